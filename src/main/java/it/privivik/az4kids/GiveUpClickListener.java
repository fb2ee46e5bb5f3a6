package it.privivik.az4kids;

import android.view.View;
import android.widget.TextView;

import it.privivik.R;
import it.privivik.core.AppConfig;
import it.privivik.core.AppUtils;

/**
 * Gives up the challenge: saves it with -500 points and closes the activity.
 */
class GiveUpClickListener implements View.OnClickListener {
    final SfidaPriviVik activity;

    GiveUpClickListener(SfidaPriviVik activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)  {
        // Stops the timer loop before saving.
        activity.scoreSavePending = false;

        int[] ahBonuses = new int[3];  //indice -> 1 - bonus anteprima, 2 - bonus tempo

        ahBonuses[1]=AppConfig.bonusPreview;
        ahBonuses[2]=AppConfig.bonusTime;

        TextView tv = (TextView) activity.findViewById(R.id.tv_elapsed);
        String essa = tv.getText().toString();
        int ttr = AppUtils.parseMinutes(essa);

        // In a multiplayer round, the result is saved under multiPlayerId; otherwise it is saved under
        // playerId.
        if(AppConfig.inMultiRound) {
            AppConfig.gameDatabase.insertMatch(activity.challengeType, AppConfig.multiPlayerId,
                    activity.challenge.getAnimal(),-500,
                    activity.challenge.getHintCount(),ttr, activity.challenge.getSequence(),ahBonuses);
        } else {
            AppConfig.gameDatabase.insertMatch(activity.challengeType, AppConfig.playerId,
                    activity.challenge.getAnimal(),-500,
                    activity.challenge.getHintCount(),ttr, activity.challenge.getSequence(),ahBonuses);
        }

        activity.finish();

    }
}
