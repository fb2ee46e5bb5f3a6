/*
 * Finishes the Configurazione activity and passes 0, 0 so no exit animation plays.
 */
package it.privivik.az4kids;

class ConfigurazioneFinishRunnable implements Runnable {

    final Configurazione cfg;

    ConfigurazioneFinishRunnable(Configurazione c) { cfg = c; }

    @Override
    public void run() {
        cfg.finish();
        cfg.overridePendingTransition(0, 0);
    }
}
