/*
 * Drives the start screen under Robolectric with animation frames paused, so the splash can only
 * advance as the test steps the main looper in 100 ms slices. The tests check what the first run
 * shows and starts, which language it settles on and which database names follow from it, the
 * fallback to English for a language without a database, and a later run that records the install
 * id and skips the intro. Every test builds Avvio with setup() and then waits SPLASH_MS, because
 * the language and the next screen are only settled after the splash.
 */
package it.privivik.az4kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import it.privivik.R;
import it.privivik.core.AppConfig;
import it.privivik.core.InstallIdManager;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class AvvioTest {

	/** The splash steps: 1000 + 1800 + 1000 + 1800 ms. */
	private static final int SPLASH_MS = 5600;

	/** The clock moves only as the test steps it, animation frames included. */
	@Before
	public void setUp() {
		ShadowChoreographer.setPaused(true);
	}

	/** Lets the given time pass, 100 ms at a time, running the handlers due in their turn. */
	private void aspetta(int ms) {
		// Steps in whole 100 ms slices, so a time that is not a multiple of 100 is rounded up:
		// aspetta(550) runs six slices, or 600 ms.
		for (int i = 0; i < ms; i += 100)
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** A finger down and up on the view, and the click it makes. */
	private void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Both events share down time t at point (1,1) inside the view; the up event is stamped 50
		// ms later.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// Idling lets the click that the touch handling posts run before the caller looks for a
		// started activity.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	@Test
	public void firstRunShowsTheIntroAndATapOpensTheLevelBoard() {
		Avvio avvio = Robolectric.buildActivity(Avvio.class).setup().get();
		aspetta(SPLASH_MS);
		View intro = avvio.findViewById(R.id.msg_intro);
		assertTrue(intro.isShown());
		assertEquals("MSG1", intro.getTag());
		assertEquals("en", AppConfig.languageCode);
		// the intro takes taps half a second after it shows
		tap(intro);
		// Nothing was queued, so the early tap was dropped rather than delayed until the intro
		// takes taps.
		assertNull(shadowOf(avvio).getNextStartedActivity());
		aspetta(500);

		tap(intro);
		Intent next = shadowOf(avvio).getNextStartedActivity();
		assertEquals(SceltaGioco.class.getName(), next.getComponent().getClassName());
		SceltaGioco board = Robolectric.buildActivity(SceltaGioco.class, next).setup().get();
		aspetta(1000);
		assertFalse(((TextView) board.findViewById(R.id.tv_livello)).getText().toString().isEmpty());
	}

	@Test
	@Config(qualifiers = "it")
	public void theLanguageChosenOnTheFirstRunRebuildsTheAnimalDatabase() {
		Robolectric.buildActivity(Avvio.class).setup();
		// Straight after setup the English database is open; the Italian one replaces it only once
		// the splash has run.
		assertEquals("en.sqlite", AppConfig.animalDatabase.getDatabaseName());
		aspetta(SPLASH_MS);
		assertEquals("it", AppConfig.languageCode);
		assertEquals("it.sqlite", AppConfig.animalDatabase.getDatabaseName());
	}

	@Test
	@Config(qualifiers = "ja")
	public void aDeviceLanguageWithoutDatabaseFallsBackToEnglish() {
		Robolectric.buildActivity(Avvio.class).setup();
		aspetta(SPLASH_MS);
		assertEquals("en", AppConfig.languageCode);
		// Index 6 of the current player's row is the value getLanguageCode turns into a code, so
		// the stored player setting fell back to English as well, not only AppConfig.languageCode.
		assertEquals("en", AppConfig.messageDatabase.getLanguageCode(Integer.valueOf(AppConfig.gameDatabase.getCurrentPlayer()[6])));
	}

	@Test
	public void laterRunsSaveTheDeviceAndGoStraightToTheLevelBoard() {
		Avvio avvio = Robolectric.buildActivity(Avvio.class).setup().get();
		// a match played on an earlier run
		AppConfig.gameDatabase.insertMatch("S", 1, "a1", 10, 3, 40, "1,2,3", new int[] {0, 0, 0});
		aspetta(SPLASH_MS);
		assertFalse(avvio.findViewById(R.id.msg_intro).isShown());
		assertEquals(SceltaGioco.class.getName(), shadowOf(avvio).getNextStartedActivity().getComponent().getClassName());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(avvio.getFilesDir() + "/utente.sqlite", null, SQLiteDatabase.OPEN_READONLY);
		// Exactly one row of info holds this install's id, so the device is recorded once.
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "info", "uuid = ?", new String[] {InstallIdManager.getInstallId(avvio)}));
		db.close();
	}
}
