package it.privivik.az4kids;

/**
 * Runnable that turns the statistics touch listeners back on.
 */
class StatisticheRefreshRunnable implements Runnable {

    final Statistiche statistiche;

    StatisticheRefreshRunnable(Statistiche s) { statistiche = s; }

    @Override
    public void run() {
        statistiche.setTouchListeners(true);
    }
}
