/*
 * Tests the settings screen by loading the databases as the start screen does, opening
 * Configurazione, clicking its controls and then reading the player row, AppConfig and a fresh
 * level board to see each change take hold. Covered are the language list, renaming a player,
 * resetting progress, the avatar, skin and audio choices, the credits panel and the back button.
 * Expected labels are read straight from msg.sqlite rather than written out, so the checks follow
 * whatever text the messages database holds.
 */
package it.privivik.az4kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import it.privivik.R;
import it.privivik.core.AppConfig;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ConfigurazioneTest {

	/**
	 * Loads the databases and the current player's settings as the start screen does, then opens the
	 * settings screen and waits until its controls take clicks.
	 */
	private Configurazione open() {
		// get() without setup() runs none of Avvio's lifecycle, so only loadDatabases takes effect
		// and no splash or next screen follows.
		Robolectric.buildActivity(Avvio.class).get().loadDatabases();
		Configurazione cfg = Robolectric.buildActivity(Configurazione.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return cfg;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The message id in the language given, read from the messages database itself. */
	private static String message(Activity a, int id, String lang) {
		// Opened read-only and closed before returning; stringForQuery returns the first column of
		// the first row found for that id and language.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getFilesDir() + "/msg.sqlite", null, SQLiteDatabase.OPEN_READONLY);
		String msg = android.database.DatabaseUtils.stringForQuery(db,
				"select msg from messaggi where id_msg = ? and sigla_lingua = ?", new String[] {"" + id, lang});
		db.close();
		return msg;
	}

	@Test
	public void choosingItalianShowsItalianLabelsHereAndOnTheBoardAndFetchesItalianNews() {
		Configurazione cfg = open();
		// the feed task runs once the click is handled, not beside the databases being reopened
		PausedExecutorService background = new PausedExecutorService();
		// Tasks handed to the paused executor wait until runAll, so the feed download runs only
		// after the language click has been fully handled.
		ShadowPausedAsyncTask.overrideExecutor(background);
		assertEquals(message(cfg, 16, "en"), text(cfg, R.id.tv_giocatore_label_conf));
		cfg.findViewById(R.id.ib_lingua_conf).performClick();
		assertTrue(cfg.findViewById(R.id.rl_lingua_list).isShown());
		cfg.findViewById(R.id.li1).performClick();
		background.runAll();

		assertFalse(cfg.findViewById(R.id.rl_lingua_list).isShown());
		// Tapping li1 stores 1 in index 6 of the player row, the same field AvvioTest passes to
		// getLanguageCode.
		assertEquals("1", AppConfig.gameDatabase.getCurrentPlayer()[6]);
		// Guards the label check below: if both languages shared this text, it would pass without
		// any switch.
		assertNotEquals(message(cfg, 16, "en"), message(cfg, 16, "it"));
		assertEquals(message(cfg, 16, "it"), text(cfg, R.id.tv_giocatore_label_conf));
		assertEquals(message(cfg, 29, "it"), text(cfg, R.id.tv_msg_uscita_reset));
		// The animal name, the board's level label and the first news title all come out in
		// Italian, so the animal database, the board and the feed were each switched, not only
		// this screen.
		assertEquals("Gatto", AppConfig.animalDatabase.lookupName("a1"));
		SceltaGioco board = Robolectric.buildActivity(SceltaGioco.class).setup().get();
		assertTrue(text(board, R.id.tv_livello).startsWith(message(cfg, 4, "it")));
		assertEquals("Nuovi animali in arrivo", AppConfig.messageDatabase.getNews(5)[0][0]);
	}

	@Test
	public void renamingPlayerTwoShowsTheNameOnTheBoardPlayerList() {
		Configurazione cfg = open();
		cfg.findViewById(R.id.tv_giocatore_conf).performClick();
		assertTrue(cfg.findViewById(R.id.rl_nick).isShown());
		cfg.findViewById(R.id.tv_gio2_nick).performClick();
		((EditText) cfg.findViewById(R.id.et_nome_nick)).setText("Zoe");
		// OK saves the typed name for player 2 and makes player 2 the current player, as
		// AppConfig.playerId then shows.
		cfg.findViewById(R.id.ib_ok_nick).performClick();

		assertFalse(cfg.findViewById(R.id.rl_nick).isShown());
		assertEquals(2, AppConfig.playerId);
		assertEquals("Zoe", text(cfg, R.id.tv_giocatore_conf));
		SceltaGioco board = Robolectric.buildActivity(SceltaGioco.class).setup().get();
		board.findViewById(R.id.rl_avatar_scelta).performClick();
		assertEquals("Zoe", text(board, R.id.tv_scelta_gioc_2_nome));
	}

	@Test
	public void resetLeavesTheBoardWithoutGuessedAnimals() {
		Configurazione cfg = open();
		// A guess and its match for the current player are written directly, so the reset has one
		// guessed animal to clear, as countGuessed confirms.
		AppConfig.gameDatabase.insertGuess(AppConfig.playerId, "a5", 3, 2, 100, 30, "1,2", new int[] {0, 0, 0});
		AppConfig.gameDatabase.insertMatch("PriviVik", AppConfig.playerId, "a5", 100, 2, 30, "1,2", new int[] {0, 0, 0});
		assertEquals(1, AppConfig.gameDatabase.countGuessed(AppConfig.playerId));
		cfg.findViewById(R.id.ib_reset_conf).performClick();
		assertTrue(cfg.findViewById(R.id.rl_reset).isShown());
		cfg.findViewById(R.id.ib_ok_reset).performClick();

		assertFalse(cfg.findViewById(R.id.rl_reset).isShown());
		// the player's matches move to the first free block of negative ids, -20, as player 1
		assertEquals("-21", AppConfig.gameDatabase.dumpMatches()[1][1]);
		SceltaGioco board = Robolectric.buildActivity(SceltaGioco.class).setup().get();
		// Slot a3 of level 1 carries the same a1000000 tag that level 1 shows when no guess has
		// been made.
		assertTrue(board.findViewById(R.id.a3).getTag().toString().startsWith("a1000000"));
	}

	@Test
	public void avatarSkinAndTogglesAreSavedForThePlayer() {
		Configurazione cfg = open();
		cfg.findViewById(R.id.ib_avatar_conf).performClick();
		cfg.findViewById(R.id.av7).performClick();
		cfg.findViewById(R.id.ib_skin_conf).performClick();
		cfg.findViewById(R.id.sk2).performClick();
		// A single click of the audio toggle leaves index 4 of the player row at false, so the
		// saved flag starts true for this player.
		cfg.findViewById(R.id.tb_audio_conf).performClick();

		String[] player = AppConfig.gameDatabase.getCurrentPlayer();
		assertEquals("7", player[2]);
		assertEquals("false", player[4]);
		assertEquals("2", player[7]);
		// The image name in AppConfig is updated at once, not only the stored row.
		assertEquals("img_config_1_1", AppConfig.configImageName);
	}

	@Test
	public void creditsShowTheVersionAndScreenFiguresThenCloseAgain() {
		Configurazione cfg = open();
		cfg.findViewById(R.id.ib_credits).performClick();
		assertTrue(cfg.findViewById(R.id.rl_credits).isShown());
		assertTrue(text(cfg, R.id.tv_credits1).contains(AppConfig.appVersion + AppConfig.versionSuffix));
		// The figures come from the test qualifiers: 800 by 480 dp at the default density,
		// reported as mdpi.
		assertTrue(text(cfg, R.id.tv_credits1).contains("dpi: mdpi - w:800 - h:480"));
		// A second click on the same button closes the credits and brings the settings layout
		// back.
		cfg.findViewById(R.id.ib_credits).performClick();
		assertTrue(cfg.findViewById(R.id.rl_config).isShown());
		assertFalse(cfg.findViewById(R.id.rl_credits).isShown());
	}

	@Test
	public void backClosesAnOpenListElseTheScreen() {
		Configurazione cfg = open();
		cfg.findViewById(R.id.ib_avatar_conf).performClick();
		assertTrue(cfg.findViewById(R.id.rl_avatar_list).isShown());
		// The first back only hides the open avatar list; the screen does not finish.
		cfg.onBackPressed();
		assertFalse(cfg.findViewById(R.id.rl_avatar_list).isShown());
		assertFalse(cfg.isFinishing());

		cfg.onBackPressed();
		assertTrue(cfg.findViewById(R.id.rl_conf_to_news).isShown());
		// The slide panel shows first, and the screen finishes only once the looper has run the
		// 500 ms after it.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(cfg.isFinishing());
	}
}
