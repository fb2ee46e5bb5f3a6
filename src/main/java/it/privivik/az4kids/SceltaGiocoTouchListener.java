/*
 * Forwards every touch on its view to the SceltaGioco gesture detector and returns whether the
 * detector consumed the event.
 */
package it.privivik.az4kids;

import android.view.MotionEvent;
import android.view.View;

class SceltaGiocoTouchListener implements View.OnTouchListener {

    final SceltaGioco sg;

    SceltaGiocoTouchListener(SceltaGioco s) { sg = s; }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return sg.gestureDetector.onTouchEvent(event);
    }
}
