/*
 * Runnable bound to an Avvio activity that finds the msg_intro_dx and msg_intro image views by
 * resource name, makes both clickable and removes their touch listeners.
 */
package it.privivik.az4kids;

import android.widget.ImageView;

/**
 * Riabilita i click sulle immagini della intro.
 *
 */
class IntroClickableTask implements Runnable {
	
	final Avvio activity;
	
	IntroClickableTask(Avvio avvio) {
		activity = avvio;
	}

	@Override
	public void run() {
		for (int i = 0; i < 8; i++) {
			ImageView imgIntro = (ImageView)activity.findViewById(activity.getResources().
					getIdentifier("msg_intro_dx", "id", activity.getPackageName()));
			imgIntro.setClickable(true);
			imgIntro.setOnTouchListener(null);
			imgIntro = (ImageView)activity.findViewById(activity.getResources().
					getIdentifier("msg_intro", "id", activity.getPackageName()));
			imgIntro.setClickable(true);
			imgIntro.setOnTouchListener(null);
		}
	}

}
