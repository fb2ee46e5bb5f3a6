/*
 * Re-enables the answer field, the new-hint button and the give-up button. The field gets
 * activity.touchListener back, while both buttons have their touch listener removed, so only their
 * ordinary click handling is left.
 */
package it.privivik.az4kids;

import android.widget.ImageButton;
import android.widget.TextView;

import it.privivik.R;

class EnableInputRunnable implements Runnable  {
    final SfidaPriviVik activity;

    EnableInputRunnable(SfidaPriviVik activity) {
        this.activity = activity;
    }

    @Override
    public void run()  {

        TextView etAnimal = (TextView) activity.findViewById(R.id.et_nome_animale);
        etAnimal.setClickable(true);
        etAnimal.setOnTouchListener(activity.touchListener);

        ImageButton ibNewHint = (ImageButton) activity.findViewById(R.id.ib_nuovo_indizio);
        ibNewHint.setClickable(true);
        ibNewHint.setOnTouchListener(null);

        ImageButton ibGiveUp = (ImageButton) activity.findViewById(R.id.ib_abbandona);
        ibGiveUp.setClickable(true);
        ibGiveUp.setOnTouchListener(null);

    }

}
