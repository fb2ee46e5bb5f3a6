/*
 * On click, when countGuessed for the player is 64 and the final screen is not already showing, it
 * backs up the utente.sqlite file from the app's files directory and switches sounds. It then
 * swaps the unlock background for the final one and fills the final score labels. On any other
 * click it clears scoreSavePending and finishes the activity.
 */
package it.privivik.az4kids;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.privivik.R;
import it.privivik.core.AppConfig;
import it.privivik.core.AppUtils;
import it.privivik.core.SoundPlayer;

import java.io.File;

class WinClickListener implements View.OnClickListener {
    final SfidaPriviVik activity;

    WinClickListener(SfidaPriviVik activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)  {

        // The end screen is shown only when countGuessed returns 64 and it is not already
        // showing, so a second click goes to the else branch and closes.
        if ((AppConfig.gameDatabase.countGuessed(AppConfig.playerId)) == 64 &&
                !"giocoCompleto".equalsIgnoreCase(activity.screenName)) {

            activity.screenName = "giocoCompleto";

            File fd = activity.getFilesDir();

            // The files directory is searched for utente.sqlite, ignoring case; only the first
            // match is zipped, and if there is no match no backup is made.
            for (int intFile = 0; intFile < fd.listFiles().length; intFile++) {
                if (fd.listFiles()[intFile].getName().equalsIgnoreCase("utente.sqlite")) {
                    AppUtils.backupToZip(activity.getApplicationContext(), fd.listFiles()[intFile]);
                    break;
                }
            }

            AppConfig.soundMode = 64;
            SoundPlayer.stopMusic();
            SoundPlayer.playEffect(activity.getApplicationContext(), 16, false);
            SoundPlayer.playMusic(activity.getApplicationContext(), 2, true);

            // The unlock background is hidden, and the final background is made visible and
            // brought in front of the other layouts.
            RelativeLayout rl = (RelativeLayout) activity.findViewById(R.id.rl_sfondo_sblocco);
            rl.setVisibility(RelativeLayout.INVISIBLE);

            rl = (RelativeLayout) activity.findViewById(R.id.rl_sfondo_fine);
            rl.setVisibility(RelativeLayout.VISIBLE);
            rl.bringToFront();

            //Finale del gioco

            int[] bonusTotals = AppConfig.gameDatabase.getBonusTotals(AppConfig.playerId);
            // getBonusTotals gives the previews left in slot 0 and the extra times left in slot 1;
            // both are stored in AppConfig before being turned into points.
            AppConfig.previewsLeft = bonusTotals[0];
            AppConfig.extraTimesLeft = bonusTotals[1];

            // Each preview or extra time left is worth 1200 points, for example 3 gives 3600.
            int previewPoints = AppConfig.previewsLeft * 1200;

            int extraTimePoints = AppConfig.extraTimesLeft * 1200;

            // getScore with 0 gives the score shown pulsing in tv_msg3_fine.
            int sc = AppConfig.gameDatabase.getScore(AppConfig.playerId, 0);

            String s = " " + AppConfig.messageDatabase.getMessage(5);

            // Message 5 gets a leading space and loses its last character; the result ends each
            // bonus line, so 3 previews read "3 = 3600" followed by this suffix.
            s = s.substring(0, s.length() - 1);

            TextView tvN = (TextView) activity.findViewById(R.id.tv_msg3_fine);
            tvN.setTypeface(AppUtils.loadTypeface(activity));

            tvN.setText("" + sc);
            tvN.setAnimation(AppUtils.pulseForeverAlt(activity.screenMetrics, 1.0f));

            tvN = (TextView) activity.findViewById(R.id.tv_msg4_fine);
            tvN.setTypeface(AppUtils.loadTypeface(activity));
            tvN.setText(AppConfig.previewsLeft + " = " + previewPoints + s);

            tvN = (TextView) activity.findViewById(R.id.tv_msg5_fine);
            tvN.setTypeface(AppUtils.loadTypeface(activity));
            tvN.setText(AppConfig.extraTimesLeft + " = " + extraTimePoints + s);

            tvN = (TextView) activity.findViewById(R.id.tv_msg1_fine);

            TextView tvN1 = (TextView) activity.findViewById(R.id.tv_msg2_fine);

            tvN.setText(AppConfig.messageDatabase.getMessage(30));
            tvN1.setText(AppConfig.messageDatabase.getMessage(31));

            // Of the two message views, only tv_msg2_fine accepts clicks.
            tvN.setClickable(false);
            tvN1.setClickable(true);

        } else {
            // Clearing scoreSavePending lets TimerRunnable's loop end before the activity
            // finishes.
            activity.scoreSavePending = false;
            activity.finish();
        }

    }
}
