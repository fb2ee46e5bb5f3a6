/*
 * Starts Configurazione from Notizie and passes 0, 0 to overridePendingTransition so the switch is
 * not animated. Notizie is not finished here.
 */
package it.privivik.az4kids;

import android.content.Intent;

class NotizieOpenConfigRunnable implements Runnable {

    final Notizie nt;

    NotizieOpenConfigRunnable(Notizie s) { nt = s; }

    @Override
    public void run() {
        Intent j = new Intent(nt, Configurazione.class);
        nt.startActivity(j);
        nt.overridePendingTransition(0, 0);
    }
}
