/*
 * Starts Notizie from SceltaGioco and passes 0, 0 to overridePendingTransition so no animation
 * plays. SceltaGioco is not finished.
 */
package it.privivik.az4kids;

import android.content.Intent;

class SceltaGiocoOpenNotizieRunnable implements Runnable {

    final SceltaGioco s;

    SceltaGiocoOpenNotizieRunnable(SceltaGioco sg) { s = sg; }

    @Override
    public void run() {
        Intent j = new Intent(s, Notizie.class);
        s.startActivity(j);
        s.overridePendingTransition(0, 0);
    }
}
