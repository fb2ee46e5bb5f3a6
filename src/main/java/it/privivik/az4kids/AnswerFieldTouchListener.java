/*
 * When a touch on the answer field is released, plays a sound effect and clears both the text and
 * the hint so a fresh answer starts empty, with the cursor shown again.
 */
package it.privivik.az4kids;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import it.privivik.R;
import it.privivik.core.SoundPlayer;

class AnswerFieldTouchListener implements View.OnTouchListener {
    final SfidaPriviVik activity;

    AnswerFieldTouchListener(SfidaPriviVik activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent me) {

        int act = me.getAction();

        if(MotionEvent.ACTION_UP==act) {
            SoundPlayer.playEffect(activity.getApplicationContext(), 10, true);
            EditText edT = (EditText) activity.findViewById(R.id.et_nome_animale);
            edT.setText("");
            edT.setHint("");
            edT.setCursorVisible(true);
        }

        // Returning false leaves the event unconsumed, so the field's own touch handling still
        // runs.
        return false;
    }

}
