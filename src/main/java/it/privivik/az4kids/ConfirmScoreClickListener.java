package it.privivik.az4kids;

import android.view.View;
import android.widget.TextView;

import it.privivik.R;
import it.privivik.core.AppConfig;
import it.privivik.core.AppUtils;

/**
 * Confirms the end of the challenge and saves it with a fixed score of -500, always using multiPlayerId.
 */
class ConfirmScoreClickListener implements View.OnClickListener {
    final SfidaPriviVik activity;

    ConfirmScoreClickListener(SfidaPriviVik activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)  {

        activity.scoreSavePending = false;

        // Slot 0 stays 0 here; only the preview and time bonuses are passed on.
        int[] bonuses = new int[3];  //indice -> 1 - bonus anteprima, 2 - bonus tempo

        bonuses[1] = AppConfig.bonusPreview;
        bonuses[2] = AppConfig.bonusTime;

        TextView tv = (TextView) activity.findViewById(R.id.tv_elapsed);
        String elapsed = tv.getText().toString();
        // The elapsed time is read back from the label text, so the label must hold text that
        // parseMinutes can read.
        int minutes = AppUtils.parseMinutes(elapsed);

        // The flags are set before insertMatch runs.
        AppConfig.inMultiRound = false;
        AppConfig.isFinished = true;

        AppConfig.gameDatabase.insertMatch(activity.challengeType, AppConfig.multiPlayerId,
                activity.challenge.getAnimal(),-500,
                activity.challenge.getHintCount(),minutes, activity.challenge.getSequence(), bonuses);
        activity.finish();

    }

}
