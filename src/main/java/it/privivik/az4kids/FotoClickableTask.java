/*
 * Runnable posted by SchedaAnimale's handler: it makes the photo button clickable and drops its
 * touch listener, so taps reach the click listener set in loadAnimal.
 */
package it.privivik.az4kids;

import android.widget.ImageButton;

import it.privivik.R;

/**
 * Riabilita il click sulla foto della scheda.
 *
 */
class FotoClickableTask implements Runnable {

	final SchedaAnimale activity;
	
	FotoClickableTask(SchedaAnimale animale) {
		activity = animale;
	}

	@Override
	public void run() {
		ImageButton imageFoto = (ImageButton) activity.findViewById(R.id.foto);
		imageFoto.setClickable(true);
		imageFoto.setOnTouchListener(null);
	}
}
