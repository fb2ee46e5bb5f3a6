/*
 * Gives up the current challenge on click: it clears scoreSavePending so that TimerRunnable's loop
 * ends, saves a fixed -500 result with the minutes read from the elapsed label, and closes the
 * activity.
 */
package it.privivik.az4kids;

import android.view.View;
import android.widget.TextView;

import it.privivik.R;
import it.privivik.core.AppConfig;
import it.privivik.core.AppUtils;

class GiveUpClickListener implements View.OnClickListener {
    final SfidaPriviVik activity;

    GiveUpClickListener(SfidaPriviVik activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)  {
        activity.scoreSavePending = false;

        // Slot 0 stays 0, while slots 1 and 2 take the current AppConfig.bonusPreview and
        // bonusTime values.
        int[] bonuses = new int[3];  //indice -> 1 - bonus anteprima, 2 - bonus tempo

        bonuses[1]=AppConfig.bonusPreview;
        bonuses[2]=AppConfig.bonusTime;

        TextView tv = (TextView) activity.findViewById(R.id.tv_elapsed);
        String elapsed = tv.getText().toString();
        // The minutes come from the label text that TimerTickRunnable writes on each tick, not
        // from a clock.
        int minutes = AppUtils.parseMinutes(elapsed);

        // In a multiplayer round, the result is saved under multiPlayerId; otherwise it is saved under
        // playerId.
        if(AppConfig.inMultiRound) {
            AppConfig.gameDatabase.insertMatch(activity.challengeType, AppConfig.multiPlayerId,
                    activity.challenge.getAnimal(),-500,
                    activity.challenge.getHintCount(),minutes, activity.challenge.getSequence(),bonuses);
        } else {
            AppConfig.gameDatabase.insertMatch(activity.challengeType, AppConfig.playerId,
                    activity.challenge.getAnimal(),-500,
                    activity.challenge.getHintCount(),minutes, activity.challenge.getSequence(),bonuses);
        }

        activity.finish();

    }
}
