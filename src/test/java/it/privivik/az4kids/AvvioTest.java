package it.privivik.az4kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import it.privivik.R;
import it.privivik.core.AppConfig;
import it.privivik.core.InstallIdManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class AvvioTest {

	/** The splash steps: 1000 + 1800 + 1000 + 1800 ms, then 500 ms until the intro takes taps. */
	private static final int SPLASH_MS = 6100;

	@Test
	public void firstRunShowsTheIntroAndATapOpensTheLevelBoard() {
		Avvio avvio = Robolectric.buildActivity(Avvio.class).setup().get();
		ShadowLooper.idleMainLooper(SPLASH_MS, TimeUnit.MILLISECONDS);
		View intro = avvio.findViewById(R.id.msg_intro);
		assertTrue(intro.isShown());
		assertEquals("MSG1", intro.getTag());
		assertNull(shadowOf(avvio).getNextStartedActivity());
		assertEquals("en", AppConfig.languageCode);

		intro.performClick();
		Intent next = shadowOf(avvio).getNextStartedActivity();
		assertEquals(SceltaGioco.class.getName(), next.getComponent().getClassName());
		SceltaGioco board = Robolectric.buildActivity(SceltaGioco.class, next).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(((TextView) board.findViewById(R.id.tv_livello)).getText().toString().isEmpty());
	}

	@Test
	@Config(qualifiers = "it")
	public void theLanguageChosenOnTheFirstRunRebuildsTheAnimalDatabase() {
		Robolectric.buildActivity(Avvio.class).setup();
		assertEquals("en.sqlite", AppConfig.menuScreen.getDatabaseName());
		ShadowLooper.idleMainLooper(SPLASH_MS, TimeUnit.MILLISECONDS);
		assertEquals("it", AppConfig.languageCode);
		assertEquals("it.sqlite", AppConfig.menuScreen.getDatabaseName());
	}

	@Test
	@Config(qualifiers = "ja")
	public void aDeviceLanguageWithoutDatabaseFallsBackToEnglish() {
		Robolectric.buildActivity(Avvio.class).setup();
		ShadowLooper.idleMainLooper(SPLASH_MS, TimeUnit.MILLISECONDS);
		assertEquals("en", AppConfig.languageCode);
		assertEquals("en", AppConfig.networkHelper.getLanguageCode(Integer.valueOf(AppConfig.gameScreen.getCurrentPlayer()[6])));
	}

	@Test
	public void laterRunsSaveTheDeviceAndGoStraightToTheLevelBoard() {
		Avvio avvio = Robolectric.buildActivity(Avvio.class).setup().get();
		// a match played on an earlier run
		AppConfig.gameScreen.insertMatch("S", 1, "a1", 10, 3, 40, "1,2,3", new int[] {0, 0, 0});
		ShadowLooper.idleMainLooper(SPLASH_MS, TimeUnit.MILLISECONDS);
		assertFalse(avvio.findViewById(R.id.msg_intro).isShown());
		assertEquals(SceltaGioco.class.getName(), shadowOf(avvio).getNextStartedActivity().getComponent().getClassName());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(avvio.getFilesDir() + "/utente.sqlite", null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "info", "uuid = ?", new String[] {InstallIdManager.getInstallId(avvio)}));
		db.close();
	}
}
