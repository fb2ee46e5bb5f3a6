/*
 * Makes the eight images a1 to a8 clickable and attaches the activity's shared layoutTouchListener
 * to each one.
 */
package it.privivik.az4kids;

import android.widget.ImageView;

class SceltaGiocoTouchEnableRunnable implements Runnable {

    final SceltaGioco sg;

    SceltaGiocoTouchEnableRunnable(SceltaGioco s) { sg = s; }

    @Override
    public void run() {
        for (int ii = 0; ii < 8; ii++) {
            // ii runs from 0 to 7, so the ids are built as "a1" through "a8".
            ImageView aX = (ImageView) sg.findViewById(sg.getResources().getIdentifier("a" + (ii + 1), "id", sg.getPackageName()));
            aX.setClickable(true);
            aX.setOnTouchListener(sg.layoutTouchListener);
        }
    }
}
