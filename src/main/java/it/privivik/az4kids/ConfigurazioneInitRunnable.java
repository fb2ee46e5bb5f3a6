/*
 * Makes the configuration controls clickable again and turns their touch listeners on when run.
 */
package it.privivik.az4kids;

class ConfigurazioneInitRunnable implements Runnable {

    final Configurazione cfg;

    ConfigurazioneInitRunnable(Configurazione c) { cfg = c; }

    @Override
    public void run() {
        cfg.setControlsClickable(true);
        cfg.setTouchListeners(true);
    }
}
