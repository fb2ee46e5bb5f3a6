/*
 * Checks the SQLite files that the helpers copy into the app's files folder. It tests that each
 * file is present after a load and that a second load leaves no numbered copies. It tests that a
 * lowered quota-database version is raised again with its rows kept, that pills cycle within one
 * language, and that level extraction follows each level's quotas. Each test works through the
 * AppConfig helpers after the load in setUp.
 */
package it.privivik.az4kids;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import it.privivik.core.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The databases built from src/main/data, read through the helpers that copy them from the assets,
 * opened as the start screen opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetDatabasesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Partite.load();
	}

	@Test
	public void copiesEachDatabaseOnFirstOpenAndKeepsItOnTheNext() {
		for (String name : new String[] {AppConfig.languageCode, "BDL_AZO", "UTN_AZO", "utente", "msg"}) {
			assertTrue(name, new File(context.getFilesDir(), name + ".sqlite").exists());
		}
		// the copies carry the versions the helpers ask for, so a second open replaces none
		Partite.load();
		assertEquals(6, AppConfig.animalDbVersion);
		assertEquals(10, AppConfig.messageDbVersion);
		for (String file : context.getFilesDir().list()) {
			// No file name may end in .sqlite and a number, such as utente.sqlite.2.
			assertFalse(file, file.matches(".*\\.sqlite\\.\\d+"));
		}
	}

	@Test
	public void anUpgradeOfTheQuotaDatabaseKeepsThePlayersCounts() {
		// a guess counts one hit in each of the seven quotas
		AppConfig.dbHelper.computeScores(1, new String[] {"1", "2", "3", "4", "5"});
		String path = new File(context.getFilesDir(), "UTN_AZO.sqlite").getPath();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		// Setting the stored version to 4, below the 5 that the checks expect, sends the next load
		// through an upgrade of this file; the seven rows written just above must survive it.
		db.setVersion(4);
		db.close();
		Partite.load();
		db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(5, db.getVersion());
		assertEquals(7, DatabaseUtils.queryNumEntries(db, "BNS_TAB"));
		db.close();
	}

	@Test
	public void nextPillolaCyclesThePillsOfTheLanguage() {
		List<String> pass = new ArrayList<>();
		String pill;
		// Draws pills until one repeats, so pass holds one full cycle; the next pass.size() - 1
		// draws must stay inside it.
		while (!pass.contains(pill = AppConfig.messageDatabase.nextPillola())) {
			pass.add(pill);
		}
		assertTrue(pass.size() >= 3);
		for (int i = 1; i < pass.size(); i++) {
			assertTrue(pass.contains(AppConfig.messageDatabase.nextPillola()));
		}
		// the seed's player 1 plays in English
		AppConfig.languageCode = "it";
		// After the switch from English to Italian, the next pill must come from outside the
		// English cycle.
		assertFalse(pass.contains(AppConfig.messageDatabase.nextPillola()));
	}

	@Test
	public void eachLevelExtractsEightAnimalsByItsQuotasUntilAllAreUsed() {
		Set<String> all = new HashSet<>();
		for (int level = 1; level <= 8; level++) {
			AppConfig.gameDatabase.nextAnimal(1, level);
			String[] ids = AppConfig.gameDatabase.getExtractedAnimals(1, level);
			assertEquals(8, ids.length);
			int[] perRarity = new int[3];
			for (String id : ids) {
				// Field 0 is the category, 1 to 3, so index 0 to 2 counts animals per category.
				perRarity[Integer.parseInt(AppConfig.azoDatabase.getAnimalFields(id)[0]) - 1]++;
				all.add(id);
			}
			assertArrayEquals(AppConfig.azoDatabase.getQuotas(level), perRarity);
		}
		// Eight levels of eight animals give 64 only if no animal is drawn on two levels.
		assertEquals(64, all.size());
	}
}
