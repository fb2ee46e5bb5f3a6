/*
 * Gesture listener for SceltaGioco that turns horizontal flings into clicks: a leftward fling
 * clicks btnavanti, a rightward one btnindietro, each found by resource name and clicked only if
 * clickable. Exceptions are swallowed and false is returned every time.
 */
package it.privivik.az4kids;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Permette di navigare con semplici "swipe"
 * a destra e a sinistra.
 *
 */
class SwipeNavigationListener extends GestureDetector.SimpleOnGestureListener {

	final SceltaGioco activity;

	SwipeNavigationListener(SceltaGioco gioco) {
		activity = gioco;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		try {

			// Flings drifting more than 250 px vertically do nothing.
			if(Math.abs(e1.getY() - e2.getY()) > 250)
				return false;

			// right to left swipe
			if(e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {

				// Reached when the fling moved left more than 120 px faster than 200 px/s, e.g. x
				// from 500 to 300.
				ImageView nextButton = (ImageView) activity.findViewById(activity.getResources().
						getIdentifier("btnavanti", "id", activity.getPackageName()));

				if (nextButton.isClickable()) {
					nextButton.performClick();
				}

			} else if(e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {

				ImageView backButton = (ImageView)activity.findViewById(activity.getResources().
						getIdentifier("btnindietro", "id", activity.getPackageName()));
				if (backButton.isClickable()) {
					backButton.performClick();
				}

			}
		} catch (Exception e) {
			// ignorato
		}
		return false;
	}

}
