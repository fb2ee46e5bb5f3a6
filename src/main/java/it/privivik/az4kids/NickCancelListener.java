/*
 * Cancels the nick dialog: the config controls become clickable again, the rl_nick panel is
 * hidden, the soft keyboard is closed and currentSection returns to "config". No player data is
 * written.
 */
package it.privivik.az4kids;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import it.privivik.R;

class NickCancelListener implements View.OnClickListener {

    final Configurazione cfg;

    NickCancelListener(Configurazione c) { cfg = c; }

    @Override
    public void onClick(View v) {
        RelativeLayout r;
        cfg.setControlsClickable(true);
        r = (RelativeLayout) cfg.findViewById(cfg.getResources().getIdentifier("rl_nick", "id", cfg.getPackageName()));
        r.setVisibility(View.INVISIBLE);
        EditText editTextNick = (EditText) cfg.findViewById(R.id.et_nome_nick);
        InputMethodManager kb = (InputMethodManager) cfg.getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow needs a window token, taken from the nick field. Flag 0 adds no
        // extra conditions.
        kb.hideSoftInputFromWindow(editTextNick.getWindowToken(), 0);
        cfg.currentSection = "config";
    }
}
