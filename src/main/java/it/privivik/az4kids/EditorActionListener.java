/*
 * Lets the keyboard's Done action submit the answer by clicking ib_controlla, so that button's
 * click listener runs; returning false keeps the editor's default handling of the action.
 */
package it.privivik.az4kids;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import it.privivik.R;

class EditorActionListener implements TextView.OnEditorActionListener {
    final SfidaPriviVik activity;

    EditorActionListener(SfidaPriviVik activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView et, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            ImageButton ib = (ImageButton) activity.findViewById(R.id.ib_controlla);
            ib.performClick();
        }
        return false;
    }
}
