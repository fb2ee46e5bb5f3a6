/*
 * Cancels the reset dialog without touching any data: controls become clickable again, rl_reset is
 * hidden and currentSection returns to "config".
 */
package it.privivik.az4kids;

import android.view.View;
import android.widget.RelativeLayout;

class ResetCancelListener implements View.OnClickListener {

    final Configurazione cfg;

    ResetCancelListener(Configurazione c) { cfg = c; }

    @Override
    public void onClick(View v) {
        cfg.setControlsClickable(true);
        RelativeLayout r = (RelativeLayout) cfg.findViewById(cfg.getResources().getIdentifier("rl_reset", "id", cfg.getPackageName()));
        r.setVisibility(View.INVISIBLE);
        cfg.currentSection = "config";
    }
}
