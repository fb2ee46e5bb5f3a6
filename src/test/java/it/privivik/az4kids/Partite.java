package it.privivik.az4kids;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import it.privivik.core.AppConfig;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: the player's databases as the launcher loads them, and the rows a played
 * challenge saves, written through GameDatabase's own insert methods as the challenge does.
 */
class Partite {

	/** The databases and the current player's settings as the start screen loads them. */
	static void load() {
		// Built without setup, so no onCreate runs; only loadDatabases does.
		Robolectric.buildActivity(Avvio.class).get().loadDatabases();
	}

	/** The level board, once it takes taps. */
	static SceltaGioco board() {
		SceltaGioco board = Robolectric.buildActivity(SceltaGioco.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return board;
	}

	/** A won challenge: the guessed slot (position on the board) and the match. */
	static void won(String animal, int position, int points, int hints, int seconds, String sequence) {
		// insertGuess takes hints before points and insertMatch takes points before hints, so the
		// two calls pass the same values in swapped places.
		AppConfig.gameDatabase.insertGuess(AppConfig.playerId, animal, position, hints, points, seconds, sequence, new int[] {0, 0, 0});
		AppConfig.gameDatabase.insertMatch("PriviVik", AppConfig.playerId, animal, points, hints, seconds, sequence, new int[] {0, 0, 0});
	}

	/** A lost challenge: only the match, with the points the loss leaves. */
	static void lost(String animal, int points, int hints, int seconds, String sequence) {
		// There is no guess row, so the slot stays unguessed on the board.
		AppConfig.gameDatabase.insertMatch("PriviVik", AppConfig.playerId, animal, points, hints, seconds, sequence, new int[] {0, 0, 0});
	}

	/** A finger down and up in the middle of the view. */
	static void tap(View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// Centre of the view in window coordinates; the events go to the root view, so the touch
		// is routed as a real one would be, to whatever view lies on top there.
		float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(Activity a, String name) {
		return text(a, a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}
}
