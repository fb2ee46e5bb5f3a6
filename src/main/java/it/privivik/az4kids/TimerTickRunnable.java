/*
 * Performs one timer tick on the UI thread; TimerRunnable posts it whenever a sleep ends while
 * tickInterval is 1000. The tick works out the elapsed time from activity.startTime plus the start
 * delay and charges 20 points plus any pending hint penalty against the score in tv_punti. It then
 * refreshes the score, remaining-time and elapsed labels. When the score reaches zero or the
 * formatted time matches formatTime(0), it ends the round: it stops the timer loop, disables
 * input, saves -250 and shows the losing outcome.
 */
package it.privivik.az4kids;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import it.privivik.R;
import it.privivik.core.AppConfig;
import it.privivik.core.AppUtils;
import it.privivik.core.Database;
import it.privivik.core.SoundPlayer;

class TimerTickRunnable implements Runnable {
    final TimerRunnable timer;

    TimerTickRunnable(TimerRunnable timerRunnable) {
        timer = timerRunnable;
    }

    @Override
    public void run() {


        // Elapsed milliseconds are counted from startTime plus Database.startDelay, the same delay
        // TimerRunnable sleeps before its loop starts.
        long diff = System.currentTimeMillis() - (timer.activity.startTime + Database.startDelay);
        // secOld leaves out the penalty; it is what tv_elapsed shows and what parseMinutes later
        // reads.
        int secOld= Long.valueOf(diff).intValue()/1000;
        // The pending penalty/20 is added as milliseconds; a penalty of 200 adds 10 ms. sec
        // includes this, secOld does not.
        diff=diff + (timer.activity.penalty/20);
        int sec=Long.valueOf(diff).intValue()/1000;

        String min = AppUtils.formatTime(sec);

        String sec1 = AppUtils.formatTime(secOld);

        // Whenever sec modulo Database.tickPeriod equals 1, counter advances and wraps from 10
        // back to 1; for example, 9 becomes 10, and the next time 10 becomes 1.
        if(Long.valueOf(sec).intValue() % Database.tickPeriod==1) {
            // ogni tot secondi
            if(timer.activity.counter==10) {
                timer.activity.counter=1;
            } else {
                timer.activity.counter++;
            }
        }

        TextView tvT = (TextView) timer.activity.findViewById(R.id.tv_punti);
        TextView tvTT0 = (TextView) timer.activity.findViewById(R.id.tv_tempo);


        TextView tvTT1 = (TextView) timer.activity.findViewById(R.id.tv_elapsed);

        // Each tick takes 20 points plus the penalty gathered since the last tick; for example,
        // 3000 with one hint's 200 pending becomes 2780.
        int npunti = Integer.parseInt(tvT.getText().toString())
                - Long.valueOf(timer.activity.penalty+20).intValue();

        // The penalty is cleared here so that each hint is charged only once.
        timer.activity.penalty = 0;

        // The round ends when the points are zero or below, or when the formatted sec equals
        // formatTime(0).
        if(npunti<=0 || min.equalsIgnoreCase(AppUtils.formatTime(0))) {

            int[] bonuses = new int[3];  //indice -> 1 - bonus anteprima, 2 - bonus tempo

            bonuses[1] = AppConfig.bonusPreview;
            bonuses[2] = AppConfig.bonusTime;


            // Clearing scoreSavePending ends TimerRunnable's loop, and setting tickInterval to
            // 10000 keeps it from posting another tick after its current sleep.
            timer.activity.scoreSavePending = false;

            timer.activity.tickInterval= 10000;  // Punteggio esaurito

            tvT.setText("0");
            tvTT0.setText("" + AppUtils.formatTime(0));
            // The elapsed label gets secOld, so the minutes saved below leave out the penalty
            // milliseconds.
            tvTT1.setText(sec1);

            timer.activity.controller.setInputEnabled(false, timer.activity);

            int minutes = AppUtils.parseMinutes(tvTT1.getText().toString());

            // In a multiplayer round, the result is saved under multiPlayerId; otherwise it is saved under
            // playerId.
            if(AppConfig.inMultiRound) {
                AppConfig.gameDatabase.insertMatch(timer.activity.challengeType, AppConfig.multiPlayerId,
                        timer.activity.challenge.getAnimal(),-250,
                        timer.activity.challenge.getHintCount(),minutes,timer.activity.challenge.getSequence(),bonuses);
            } else {
                AppConfig.gameDatabase.insertMatch(timer.activity.challengeType, AppConfig.playerId,
                        timer.activity.challenge.getAnimal(),-250,
                        timer.activity.challenge.getHintCount(),minutes,timer.activity.challenge.getSequence(),bonuses);
            }

            // As in HideKeyboardClickListener, any typed text moves into the hint and the keyboard
            // closes, since input has just been disabled.
            EditText et = (EditText) timer.activity.findViewById(R.id.et_nome_animale);
            et.setCursorVisible(false);

            if(!"".equalsIgnoreCase(String.valueOf(et.getText()))) {
                et.setHint(et.getText());
                et.setText("");
            }

            InputMethodManager imm = (InputMethodManager) timer.activity.getSystemService(Context.INPUT_METHOD_SERVICE);  // ** FORZA CHIUSURA TASTIERA **
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
            SoundPlayer.stopEffect();
            timer.activity.controller.showOutcome(timer.activity.challenge,
                    timer.activity, -250, timer.activity.challenge.getHintCount(),minutes, timer.activity.challenge.getSequence());

            timer.activity.screenName = "errata";

        } else {
            tvT.setText("" + npunti);

            // The remaining time is the points left divided by the 20 charged per tick; for
            // example, 2780 gives formatTime(139).
            tvTT0.setText("" + AppUtils.formatTime(npunti/20));
            tvTT1.setText(sec1);
        }


    }
}
