/*
 * Writes a player's row through GameDatabase and checks that AppUtils.loadSettings copies it into
 * the AppConfig fields. It also checks how the animal database compares a typed name with the
 * stored one. Partite.load in setUp reloads the data before each test.
 */
package it.privivik.az4kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.privivik.core.AppConfig;
import it.privivik.core.AppUtils;
import it.privivik.core.GameDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The current player's row read into the fields the screens read, and the typed answer matched
 * whatever its accents.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		Partite.load();
	}

	@Test
	public void loadSettingsReadsTheCurrentPlayerRow() {
		GameDatabase players = AppConfig.gameDatabase;
		// The player is set as current first, so loadSettings reads player 2's row. Every field is
		// written as text, numbers and booleans included.
		players.setCurrentPlayer(2);
		players.updatePlayerField(2, "nome", "Giulia");
		players.updatePlayerField(2, "avatar", "7");
		players.updatePlayerField(2, "lingua", "1");
		players.updatePlayerField(2, "skin", "2");
		players.updatePlayerField(2, "bio_pillole", "false");
		players.updatePlayerField(2, "audio", "true");
		players.updatePlayerField(2, "effetti", "false");
		players.updatePlayerField(2, "speech", "true");

		AppUtils.loadSettings();

		assertEquals(2, AppConfig.playerId);
		assertEquals("Giulia", AppConfig.playerName);
		assertEquals(7, AppConfig.avatar);
		// The stored language "1" comes out as the code "it".
		assertEquals("it", AppConfig.languageCode);
		assertEquals(2, AppConfig.skin);
		assertFalse(AppConfig.pillsEnabled);
		assertTrue(AppConfig.musicEnabled);
		assertFalse(AppConfig.effectsEnabled);
		assertTrue(AppConfig.speechEnabled);
		// No level field is written, yet the current level reads 1.
		assertEquals(1, AppConfig.currentLevel);
	}

	@Test
	public void aTypedAnswerMatchesWhateverItsAccentsAndCase() {
		// An accented capital and a trailing space still match the stored name, but a different
		// spelling does not.
		assertTrue(AppConfig.animalDatabase.matchesName("a12", "Élephant "));
		assertFalse(AppConfig.animalDatabase.matchesName("a12", "Elefant"));
	}
}
