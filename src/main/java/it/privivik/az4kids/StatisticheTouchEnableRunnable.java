/*
 * Turns the Statistiche screen's touch listeners on by calling setTouchListeners(true) when run.
 */
package it.privivik.az4kids;

class StatisticheTouchEnableRunnable implements Runnable {

    final Statistiche statistiche;

    StatisticheTouchEnableRunnable(Statistiche s) { statistiche = s; }

    @Override
    public void run() {
        statistiche.setTouchListeners(true);
    }
}
