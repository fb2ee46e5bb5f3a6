/*
 * Closes the skin list overlay on a click: the configuration controls become clickable again, the
 * rl_skin_list panel is hidden and its scroll view is reset.
 */
package it.privivik.az4kids;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

class SkinListCloseListener implements View.OnClickListener {

    final Configurazione cfg;

    SkinListCloseListener(Configurazione c) { cfg = c; }

    @Override
    public void onClick(View v) {
        cfg.setControlsClickable(true);
        RelativeLayout r = (RelativeLayout) cfg.findViewById(cfg.getResources().getIdentifier("rl_skin_list", "id", cfg.getPackageName()));
        r.setVisibility(View.INVISIBLE);
        ScrollView skinScrollView = (ScrollView) cfg.findViewById(cfg.getResources().getIdentifier("sv_skin_list", "id", cfg.getPackageName()));
        // Resetting to 0, 0 makes the list open at its top the next time it is shown.
        skinScrollView.scrollTo(0, 0);
    }
}
