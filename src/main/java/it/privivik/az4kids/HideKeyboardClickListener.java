/*
 * On click, hides the cursor, moves any typed text into the hint so it stays visible while the
 * field empties, closes the keyboard and stops the current sound effect. These are the same first
 * steps CheckAnswerClickListener takes, but no answer is checked.
 */
package it.privivik.az4kids;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import it.privivik.R;
import it.privivik.core.SoundPlayer;

class HideKeyboardClickListener implements View.OnClickListener {
    final SfidaPriviVik activity;

    HideKeyboardClickListener(SfidaPriviVik activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)  {

        EditText et = (EditText) activity.findViewById(R.id.et_nome_animale);
        et.setCursorVisible(false);

        if(!"".equalsIgnoreCase(String.valueOf(et.getText()))) {
            et.setHint(et.getText());
            et.setText("");
        }

// ** FORZA CHIUSURA TASTIERA **
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

        SoundPlayer.stopEffect();

    }
}
