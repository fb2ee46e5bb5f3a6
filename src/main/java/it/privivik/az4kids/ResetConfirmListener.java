package it.privivik.az4kids;

import android.view.View;
import android.widget.RelativeLayout;

import it.privivik.core.AppConfig;

/**
 * Confirms the reset: clears the current player's scores and stats, reloads the sound mode, sets
 * the level back to 1 and returns to the config section.
 */
class ResetConfirmListener implements View.OnClickListener {

    final Configurazione cfg;

    ResetConfirmListener(Configurazione c) { cfg = c; }

    @Override
    public void onClick(View v) {
        cfg.setControlsClickable(true);
        RelativeLayout r = (RelativeLayout) cfg.findViewById(cfg.getResources().getIdentifier("rl_reset", "id", cfg.getPackageName()));
        r.setVisibility(View.INVISIBLE);
        AppConfig.gameDatabase.deletePlayer(AppConfig.playerId);
        AppConfig.gameDatabase.renumberMatches(AppConfig.playerId);
        AppConfig.soundMode = AppConfig.gameDatabase.countGuessed(AppConfig.playerId);
        AppConfig.currentLevel = 1;
        cfg.currentSection = "config";
    }
}
