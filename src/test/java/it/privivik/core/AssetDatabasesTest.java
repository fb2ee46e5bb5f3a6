package it.privivik.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.IOException;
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
 * The databases built from src/main/data, read through the helpers that copy them from the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetDatabasesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Copies and opens the five databases as a fresh install does. */
	static void openDatabases(Context context, String language) throws IOException {
		AppConfig.playerCount = 1;
		AppConfig.languageCode = language;
		AppConfig.menuScreen = new AnimalDbHelper(context);
		AppConfig.menuScreen.initialize();
		AppConfig.assetCache = new AzoDbHelper(context);
		AppConfig.assetCache.initialize();
		AppConfig.dbHelper = new AzooDatabaseHelper(context);
		AppConfig.dbHelper.initDatabase();
		AppConfig.gameScreen = new GameDatabase(context);
		AppConfig.gameScreen.init();
		AppConfig.networkHelper = new MessageDatabase(context);
		AppConfig.networkHelper.prepareDatabase();
	}

	@Before
	public void setUp() throws IOException {
		openDatabases(context, "it");
	}

	@Test
	public void copiesEachDatabaseOnFirstOpenAndKeepsItOnTheNext() throws IOException {
		for (String name : new String[] {"it", "BDL_AZO", "UTN_AZO", "utente", "msg"}) {
			assertTrue(name, new File(context.getFilesDir(), name + ".sqlite").exists());
		}
		// the copies carry the versions the helpers ask for, so a second open replaces none
		openDatabases(context, "it");
		assertEquals(6, AppConfig.lastGameId);
		assertEquals(10, AppConfig.lastSessionId);
		for (String file : context.getFilesDir().list()) {
			assertFalse(file, file.matches(".*\\.sqlite\\.\\d+"));
		}
	}

	@Test
	public void getMessageAnswersInTheCurrentLanguage() {
		assertEquals("Tocca per continuare", AppConfig.networkHelper.getMessage(32));
		AppConfig.languageCode = AppConfig.networkHelper.getLanguageCode(2);
		assertEquals("Touch to continue", AppConfig.networkHelper.getMessage(32));
		// the labels the screens cut by one character end with it
		assertEquals("Points", AppConfig.networkHelper.getMessageCut(5, -1));
	}

	@Test
	public void everyLanguageOfTheButtonsNamesAndHintsEachAnimalAndHoldsEachMessage() throws IOException {
		for (int l = 0; l < Database.dbNames.length; l++) {
			String code = Database.dbNames[l];
			assertEquals(code, AppConfig.networkHelper.getLanguageCode(l + 1));
			AppConfig.languageCode = code;
			AppConfig.menuScreen = new AnimalDbHelper(context);
			AppConfig.menuScreen.initialize();
			for (int a = 1; a <= 64; a++) {
				String name = AppConfig.menuScreen.lookupName("a" + a);
				assertFalse(code + a, name.isEmpty() || name.equals("a" + a));
				assertTrue(code + a, AppConfig.menuScreen.getDescriptions("a" + a).length >= 3);
			}
			for (int m = 1; m <= 63; m++) {
				assertFalse(code + m, AppConfig.networkHelper.getMessage(m).isEmpty());
			}
		}
	}

	@Test
	public void nextPillolaCyclesThePillsOfTheLanguage() {
		List<String> pass = new ArrayList<>();
		String pill;
		while (!pass.contains(pill = AppConfig.networkHelper.nextPillola())) {
			pass.add(pill);
		}
		assertTrue(pass.size() >= 3);
		for (int i = 1; i < pass.size(); i++) {
			assertTrue(pass.contains(AppConfig.networkHelper.nextPillola()));
		}
		AppConfig.languageCode = "en";
		assertFalse(pass.contains(AppConfig.networkHelper.nextPillola()));
	}

	@Test
	public void eachLevelExtractsEightAnimalsByItsQuotasUntilAllAreUsed() {
		Set<String> all = new HashSet<>();
		for (int level = 1; level <= 8; level++) {
			AppConfig.gameScreen.nextAnimal(1, level);
			String[] ids = AppConfig.gameScreen.getExtractedAnimals(1, level);
			assertEquals(8, ids.length);
			int[] perRarity = new int[3];
			for (String id : ids) {
				perRarity[Integer.parseInt(AppConfig.assetCache.getAnimalFields(id)[0]) - 1]++;
				all.add(id);
			}
			assertArrayEquals(AppConfig.assetCache.getQuotas(level), perRarity);
		}
		assertEquals(64, all.size());
	}

	@Test
	public void matchesNameAcceptsAnAlternativeAndRefusesAWrongOne() {
		assertTrue(AppConfig.menuScreen.matchesName("a1", "micio"));
		assertFalse(AppConfig.menuScreen.matchesName("a1", "cane"));
	}

	@Test
	public void lookupNameAndOrderedDescriptionsDecrypt() {
		assertEquals("Cavalluccio marino", AppConfig.menuScreen.lookupName("a61"));
		String[][] hints = AppConfig.menuScreen.getOrderedDescriptions("a2", "3,1");
		assertEquals("Abbaia: \"bau bau!\"", hints[0][0]);
		assertEquals("È un amico fedele dell'uomo.", hints[0][1]);
		assertEquals("Scodinzola quando è felice.", hints[1][0]);
	}

	@Test
	public void getCurrentPlayerReadsPlayerOne() {
		String[] player = AppConfig.gameScreen.getCurrentPlayer();
		assertEquals("1", player[0]);
		assertEquals("Player 1", player[1]);
		assertEquals("1", player[2]);
		assertEquals(4, AppConfig.gameScreen.getPlayers().length);
	}

	@Test
	public void bonusQuotasCountInTheUserTable() {
		String[] fields = AppConfig.assetCache.getAnimalFields("a11");
		for (int i = 1; i < 5; i++) {
			assertEquals(0, AppConfig.dbHelper.computeScores(1, fields)[0]);
		}
		// the fifth animal of a habitat, a movement and a species pays each bonus
		assertNotEquals(0, AppConfig.dbHelper.computeScores(1, fields)[0]);
	}
}
