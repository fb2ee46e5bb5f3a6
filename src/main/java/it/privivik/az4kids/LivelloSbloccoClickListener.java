/*
 * Each click rereads the animal count for AppConfig.currentLevel and checks sfida.screenName,
 * which names the message screen now showing. A branch is skipped when screenName already holds
 * its name, so a repeat click falls through to the next test. Both message branches swap
 * rl_sfondo_pillola for rl_sfondo_sblocco and play effect 15. Only the unlock branch first backs
 * up utente.sqlite and reports device info.
 */
package it.privivik.az4kids;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.privivik.R;
import it.privivik.core.AppConfig;
import it.privivik.core.AppUtils;
import it.privivik.core.InstallIdManager;
import it.privivik.core.SoundPlayer;

import java.io.File;
import java.util.Date;

/**
 * Handles a click on the unlock screen. Exactly 6 guessed animals on a level below 8 show the
 * unlock message; exactly 8 shows the completion message; any other count closes the activity.
 */
class LivelloSbloccoClickListener implements View.OnClickListener {

    final SfidaPriviVik sfida;

    LivelloSbloccoClickListener(SfidaPriviVik s) { sfida = s; }

    @Override
    public void onClick(View v) {
        // Example: level 3 with 6 animals shows the unlock message, while 6 animals at level 8 end
        // in the closing branch.
        if (AppConfig.gameDatabase.getPageAnimals(AppConfig.playerId, AppConfig.currentLevel).length == 6 && AppConfig.currentLevel < 8 && sfida.screenName != "sbloccoLivello") {
            // Backup del database utente e salvataggio dei dati del dispositivo
            File dir = sfida.getFilesDir();
            // The scan stops at the first file named utente.sqlite, matched ignoring case, so at
            // most one file is zipped.
            for (int j = 0; j < dir.listFiles().length; j++) {
                if (dir.listFiles()[j].getName().equalsIgnoreCase("utente.sqlite")) {
                    AppUtils.backupToZip(sfida.getApplicationContext(), dir.listFiles()[j]);
                    break;
                }
            }
            String uniqueID = InstallIdManager.getInstallId(sfida.getApplicationContext());
            DisplayMetrics metrics = new DisplayMetrics();
            sfida.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // h riceve il lato lungo dello schermo, w quello corto
            float w = metrics.heightPixels;
            float h = metrics.widthPixels;
            // Example: a 1080x1920 portrait screen ends with h = 1920 and w = 1080.
            if (w > h) {
                h = metrics.heightPixels;
                w = metrics.widthPixels;
            }
            // Unlike the startup record, no density is sent, and the call runs only with a
            // non-null install id.
            if (uniqueID != null)
                AppConfig.gameDatabase.checkInfoStatus(uniqueID, Build.VERSION.SDK_INT, h, w, new Date());

            // It is set before the views change, so a second click skips this branch.
            sfida.screenName = "sbloccoLivello";
            RelativeLayout sfondo = (RelativeLayout) sfida.findViewById(R.id.rl_sfondo_pillola);
            sfondo.setVisibility(View.INVISIBLE);
            sfondo = (RelativeLayout) sfida.findViewById(R.id.rl_sfondo_sblocco);
            sfondo.setVisibility(View.VISIBLE);
            sfondo.bringToFront();
            TextView msg1 = (TextView) sfida.findViewById(R.id.tv_msg_sblocco_livello1);
            TextView msg2 = (TextView) sfida.findViewById(R.id.tv_msg_sblocco_livello2);
            // Message 1 heads both screens; message 2 is used here and message 3 in the completion
            // branch. Only msg2 accepts clicks.
            msg1.setText(AppConfig.messageDatabase.getMessage(1));
            msg2.setText(AppConfig.messageDatabase.getMessage(2));
            msg1.setClickable(false);
            msg2.setClickable(true);
            SoundPlayer.playEffect(sfida.getApplicationContext(), 15, false);
        } else if (AppConfig.gameDatabase.getPageAnimals(AppConfig.playerId, AppConfig.currentLevel).length == 8 && sfida.screenName != "livelloCompleto") {
            sfida.screenName = "livelloCompleto";
            RelativeLayout sfondo = (RelativeLayout) sfida.findViewById(R.id.rl_sfondo_pillola);
            sfondo.setVisibility(View.INVISIBLE);
            sfondo = (RelativeLayout) sfida.findViewById(R.id.rl_sfondo_sblocco);
            sfondo.setVisibility(View.VISIBLE);
            sfondo.bringToFront();
            TextView msg1 = (TextView) sfida.findViewById(R.id.tv_msg_sblocco_livello1);
            TextView msg2 = (TextView) sfida.findViewById(R.id.tv_msg_sblocco_livello2);
            msg1.setText(AppConfig.messageDatabase.getMessage(1));
            msg2.setText(AppConfig.messageDatabase.getMessage(3));
            msg1.setClickable(false);
            msg2.setClickable(true);
            // Advances the level by one and never past 8, e.g. 7 becomes 8 and 8 stays 8.
            if (AppConfig.currentLevel < 8) AppConfig.currentLevel++;
            SoundPlayer.playEffect(sfida.getApplicationContext(), 15, false);
        } else {
            // scoreSavePending is cleared before finishing, both when neither message applies and
            // when the matching one is already shown.
            sfida.scoreSavePending = false;
            sfida.finish();
        }
    }
}
