package it.privivik.az4kids;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import it.privivik.R;
import it.privivik.core.AppConfig;
import it.privivik.core.AppUtils;
import it.privivik.core.SoundPlayer;

/**
 * Confirms the nick dialog: the chosen slot becomes the active player, its name is saved and its
 * settings are reloaded. The skin is captured first so a change can be detected after
 * loadSettings.
 */
class NickConfirmListener implements View.OnClickListener {

    final Configurazione cfg;

    NickConfirmListener(Configurazione c) { cfg = c; }

    @Override
    public void onClick(View v) {
        RelativeLayout r;
        int oldSkin = AppConfig.skin;
        cfg.setControlsClickable(true);
        r = (RelativeLayout) cfg.findViewById(cfg.getResources().getIdentifier("rl_nick", "id", cfg.getPackageName()));
        r.setVisibility(View.INVISIBLE);
        EditText compilaNick = (EditText) cfg.findViewById(R.id.et_nome_nick);
        InputMethodManager kb = (InputMethodManager) cfg.getSystemService(Context.INPUT_METHOD_SERVICE);
        kb.hideSoftInputFromWindow(compilaNick.getWindowToken(), 0);
        // Must run before the sound mode and name writes, which use playerId.
        AppConfig.playerId = AppConfig.selectedPlayerId;
        AppConfig.soundMode = AppConfig.gameDatabase.countGuessed(AppConfig.playerId);
        EditText nomeNick = (EditText) cfg.findViewById(cfg.getResources().getIdentifier("et_nome_nick", "id", cfg.getPackageName()));
        AppConfig.gameDatabase.updatePlayerField(AppConfig.playerId, "nome", nomeNick.getText().toString());
        AppConfig.gameDatabase.setCurrentPlayer(AppConfig.playerId);
        AppUtils.loadSettings();
        ImageView sfondo = (ImageView) cfg.findViewById(cfg.getResources().getIdentifier("sfondo_conf", "id", cfg.getPackageName()));
        AppUtils.getScaledBitmap(AppConfig.configImageName, "jpg", "config", cfg.screenParams, false, cfg.getApplicationContext(), Configurazione.logTag, sfondo);
        cfg.refreshLabels();
        AppUtils.reopenDatabases(cfg.getApplicationContext());
        // Music is stopped if it is off. If no other screen is being opened, playMusic is called.
        // Otherwise music restarts only when the skin changed.
        if (!AppConfig.musicEnabled) {
            SoundPlayer.stopMusic();
        } else if (!AppConfig.changingScreen) {
            SoundPlayer.playMusic(cfg.getApplicationContext(), 1, true);
        } else if (oldSkin != AppConfig.skin) {
            SoundPlayer.stopMusic();
            SoundPlayer.playMusic(cfg.getApplicationContext(), 1, true);
        }
        cfg.bindConfigButtons();
        cfg.currentSection = "config";
    }
}
