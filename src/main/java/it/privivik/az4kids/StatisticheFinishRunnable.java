/*
 * Finishes the Statistiche activity and passes 0, 0 so no transition animation plays.
 */
package it.privivik.az4kids;

class StatisticheFinishRunnable implements Runnable {

    final Statistiche s;

    StatisticheFinishRunnable(Statistiche s) { this.s = s; }

    @Override
    public void run() {
        s.finish();
        s.overridePendingTransition(0, 0);
    }
}
