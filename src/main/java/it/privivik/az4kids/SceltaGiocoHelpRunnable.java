/*
 * Makes the help and pub backgrounds and their two tap labels clickable. It also clears the touch
 * listener on all four, so touches reach each view's own click handling.
 */
package it.privivik.az4kids;

import android.widget.ImageView;
import android.widget.TextView;

class SceltaGiocoHelpRunnable implements Runnable {

    final SceltaGioco sg;

    SceltaGiocoHelpRunnable(SceltaGioco s) { sg = s; }

    @Override
    public void run() {
        ImageView sfondoHelp = (ImageView) sg.findViewById(sg.getResources().getIdentifier("sfondo_help", "id", sg.getPackageName()));
        sfondoHelp.setClickable(true);
        // Setting the listener to null removes any previous touch listener. The same pair of calls
        // is repeated for each of the four views.
        sfondoHelp.setOnTouchListener(null);
        TextView toccaHelp = (TextView) sg.findViewById(sg.getResources().getIdentifier("tocca_help", "id", sg.getPackageName()));
        toccaHelp.setClickable(true);
        toccaHelp.setOnTouchListener(null);
        ImageView sfondoPub = (ImageView) sg.findViewById(sg.getResources().getIdentifier("sfondo_pub", "id", sg.getPackageName()));
        sfondoPub.setClickable(true);
        sfondoPub.setOnTouchListener(null);
        TextView toccaPub = (TextView) sg.findViewById(sg.getResources().getIdentifier("tocca_pub", "id", sg.getPackageName()));
        toccaPub.setClickable(true);
        toccaPub.setOnTouchListener(null);
    }
}
