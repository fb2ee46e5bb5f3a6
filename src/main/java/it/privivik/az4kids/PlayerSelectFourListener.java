package it.privivik.az4kids;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.privivik.R;
import it.privivik.core.AppConfig;

/**
 * Selects player slot 4: sets selectedPlayerId to 4, highlights the clicked label, loads that
 * slot's name into the nick field and resets the other three labels to the unselected style.
 * Setting selectedPlayerId first is needed because the name lookup reads it.
 */
class PlayerSelectFourListener implements View.OnClickListener {

    final Configurazione cfg;
    private final EditText nomeNick;

    PlayerSelectFourListener(Configurazione c, EditText nick) { cfg = c; nomeNick = nick; }

    @Override
    public void onClick(View v) {
        AppConfig.selectedPlayerId = 4;
        ((TextView) v).setBackgroundResource(R.drawable.player_scelto);
        nomeNick.setText(AppConfig.gameDatabase.getPlayerName(AppConfig.selectedPlayerId));
        TextView g1 = (TextView) cfg.findViewById(cfg.getResources().getIdentifier("tv_gio1_nick", "id", cfg.getPackageName()));
        TextView g2 = (TextView) cfg.findViewById(cfg.getResources().getIdentifier("tv_gio2_nick", "id", cfg.getPackageName()));
        TextView g3 = (TextView) cfg.findViewById(cfg.getResources().getIdentifier("tv_gio3_nick", "id", cfg.getPackageName()));
        g1.setBackgroundResource(R.drawable.player_altri);
        g2.setBackgroundResource(R.drawable.player_altri);
        g3.setBackgroundResource(R.drawable.player_altri);
    }
}
