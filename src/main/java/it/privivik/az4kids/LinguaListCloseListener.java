/*
 * Closes the language list overlay on a click: the configuration controls become clickable again,
 * the rl_lingua_list panel is hidden and its scroll view is reset.
 */
package it.privivik.az4kids;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

class LinguaListCloseListener implements View.OnClickListener {

    final Configurazione cfg;

    LinguaListCloseListener(Configurazione c) { cfg = c; }

    @Override
    public void onClick(View v) {
        cfg.setControlsClickable(true);
        RelativeLayout r = (RelativeLayout) cfg.findViewById(cfg.getResources().getIdentifier("rl_lingua_list", "id", cfg.getPackageName()));
        r.setVisibility(View.INVISIBLE);
        ScrollView linguaScrollView = (ScrollView) cfg.findViewById(cfg.getResources().getIdentifier("sv_lingua_list", "id", cfg.getPackageName()));
        // Resetting to 0, 0 makes the list open at its top the next time it is shown.
        linguaScrollView.scrollTo(0, 0);
    }
}
