/*
 * Closes an overlay on click: the controller re-enables game input, and the layout given to the
 * constructor is hidden but stays in the view tree.
 */
package it.privivik.az4kids;

import android.view.View;
import android.widget.RelativeLayout;

class DismissLayoutClickListener implements View.OnClickListener {
    final SfidaPriviVik activity;
    private final RelativeLayout layout;

    DismissLayoutClickListener(SfidaPriviVik activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onClick(View v)  {

        activity.controller.setInputEnabled(true, activity);
        layout.setVisibility(RelativeLayout.INVISIBLE);

    }
}
