/*
 * Closes the challenge on click after clearing scoreSavePending, which ends TimerRunnable's loop;
 * nothing is saved.
 */
package it.privivik.az4kids;

import android.view.View;

class ExitClickListener implements View.OnClickListener {
    final SfidaPriviVik activity;

    ExitClickListener(SfidaPriviVik activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)  {
        activity.scoreSavePending = false;
        activity.finish();
    }
}
