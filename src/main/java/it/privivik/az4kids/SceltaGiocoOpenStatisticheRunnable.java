/*
 * Starts Statistiche from SceltaGioco and passes 0, 0 to overridePendingTransition so no animation
 * plays. SceltaGioco is not finished.
 */
package it.privivik.az4kids;

import android.content.Intent;

class SceltaGiocoOpenStatisticheRunnable implements Runnable {

    final SceltaGioco s;

    SceltaGiocoOpenStatisticheRunnable(SceltaGioco sg) { s = sg; }

    @Override
    public void run() {
        Intent j = new Intent(s, Statistiche.class);
        s.startActivity(j);
        s.overridePendingTransition(0, 0);
    }
}
