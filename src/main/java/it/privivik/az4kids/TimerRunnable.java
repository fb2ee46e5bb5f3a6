package it.privivik.az4kids;

import it.privivik.core.Database;

/**
 * Background loop that posts one UI tick for each second while a score save is pending.
 */
class TimerRunnable implements Runnable {
    final SfidaPriviVik activity;

    TimerRunnable(SfidaPriviVik activity) {
        this.activity = activity;
    }

    @Override
    public void run()  {

        try {
            // The loop starts only after startDelay; an interrupt just cuts the wait short.
            Thread.sleep(Database.startDelay);  //delay iniziale
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        while(activity.scoreSavePending) {
            try {
                // tickInterval sets the sleep length; a value other than 1000 keeps the loop alive
                // but sends no ticks.
                Thread.sleep(activity.tickInterval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(activity.tickInterval==1000) {

                // Views may only be touched on the UI thread, so each tick is posted through the
                // handler.
                activity.uiHandler.post(new TimerTickRunnable(this));

            } //if  - tick di un secondo
        } //while

    } //run

}
