/*
 * Finishes the Notizie activity and passes 0, 0 so no transition animation plays.
 */
package it.privivik.az4kids;

class NotizieFinishRunnable implements Runnable {

    final Notizie s;

    NotizieFinishRunnable(Notizie not) { s = not; }

    @Override
    public void run() {
        s.finish();
        s.overridePendingTransition(0, 0);
    }
}
