/*
 * Drives SfidaPriviVik by building it with the extras the board gives, typing into et_nome_animale
 * and clicking ib_controlla. Each test then reads the screen's fields, its screenName, and what
 * GameDatabase saved for player 1. Before setup, start swaps in a uiHandler that queues every
 * posted callback in ticks, so none of them runs on its own. A test runs a queued tick itself or
 * makes one with tick(). setUp resets the multi-round flag and sound mode and loads the databases;
 * tearDown clears scoreSavePending.
 */
package it.privivik.az4kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import it.privivik.R;
import it.privivik.core.AppConfig;
import it.privivik.core.AppUtils;

import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The challenge screen: guessing, losing, giving up, hints, timer, bonuses and what follows a
 * guess. The ticks the timer thread posts are kept and run by the tests when they want.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SfidaPriviVikTest {

	/**
	 * Kept so a test can step the lifecycle by hand, as leavingTheScreenLosesTheChallenge does
	 * with pause and resume.
	 */
	private ActivityController<SfidaPriviVik> controller;
	/**
	 * The last screen built; it stays null when a test starts none, which tearDown checks.
	 */
	private SfidaPriviVik sfida;

	/** Keeps the ticks the timer thread posts, for the test to run them when it wants. */
	private final BlockingQueue<Runnable> ticks = new LinkedBlockingQueue<>();

	/** The databases and the current player's settings, as the start screen loads them. */
	@Before
	public void setUp() {
		AppConfig.inMultiRound = false;
		AppConfig.soundMode = 0;
		// get() builds Avvio without running its lifecycle, so only loadDatabases runs.
		Robolectric.buildActivity(Avvio.class).get().loadDatabases();
	}

	/** Ends the timer thread of the screen under test. */
	@After
	public void tearDown() {
		if (sfida != null) {
			sfida.scoreSavePending = false;
		}
	}

	/** Starts the challenge of the board's slot pos with the extras the board gives. */
	private SfidaPriviVik start(int pos) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SfidaPriviVik.class);
		intent.putExtra("pub", "0");
		intent.putExtra("pos", "" + pos);
		// Both pos and livello are passed as strings, as the board passes them. livello comes from
		// AppConfig.currentLevel, so a test that sets the level first starts a challenge of that
		// level.
		intent.putExtra("livello", "" + AppConfig.currentLevel);
		intent.putExtra("tipo_sfida", "PriviVik");
		return start(intent);
	}

	private SfidaPriviVik start(Intent intent) {
		controller = Robolectric.buildActivity(SfidaPriviVik.class, intent);
		sfida = controller.get();
		// The handler is swapped between get() and setup(), so it is in place before any lifecycle
		// method runs.
		sfida.uiHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				// Only the message's callback is queued and its time is ignored. Returning add's
				// result reports the post as accepted.
				return ticks.add(msg.getCallback());
			}
		};
		controller.setup();
		return sfida;
	}

	private void answer(String name) {
		((EditText) sfida.findViewById(R.id.et_nome_animale)).setText(name);
		sfida.findViewById(R.id.ib_controlla).performClick();
	}

	private String animalName() {
		return AppConfig.animalDatabase.lookupName(sfida.challenge.getAnimal());
	}

	private String text(int id) {
		return ((TextView) sfida.findViewById(id)).getText().toString();
	}

	/** A tick as the timer thread posts it, two seconds later than the last. */
	private void tick() {
		// Moving startTime back 2000 ms makes the screen see two more seconds gone. The tick then
		// runs directly on the test thread instead of being posted.
		sfida.startTime -= 2000;
		new TimerTickRunnable(new TimerRunnable(sfida)).run();
	}

	/** Guesses of the player on a level's positions, for animals that are not drawn. */
	private void guessed(int from, int to) {
		for (int p = from; p <= to; p++) {
			// Position p gets the code "a" + (1000 + p), so p = 2 saves a1002, with an empty
			// three-entry bonus array.
			AppConfig.gameDatabase.insertGuess(1, "a" + (1000 + p), p, 2, 4000, 30, "1,2", new int[3]);
		}
	}

	@Test
	public void theRightNameFromTheBoardShowsTheResultAndTheSlotShowsTheAnimal() {
		ActivityController<SceltaGioco> board = Robolectric.buildActivity(SceltaGioco.class).setup();
		board.get().findViewById(R.id.a3).performClick();
		// the first challenge starts from its help picture
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		board.get().findViewById(R.id.sfondo_help).performClick();
		// The challenge is built from the Intent that the tap on the help picture started, so it
		// has the board's own extras.
		start(shadowOf(board.get()).getNextStartedActivity());
		String animal = sfida.challenge.getAnimal();
		String hint = text(R.id.tv_indizio1).trim();
		// The name in upper case with a trailing space is still accepted.
		answer(animalName().toUpperCase() + " ");

		assertEquals("fotoEsito", sfida.screenName);
		assertTrue(sfida.findViewById(R.id.rl_sfondo_esito).isShown());
		assertEquals(" " + animalName() + " ", text(R.id.nome_animale_esito));
		assertEquals(hint, text(R.id.tv_indizio_e1).trim());
		// A guess with no tick run and no extra hint keeps the starting 5200 points.
		assertEquals("5200 ", text(R.id.tv_punti_e));
		// Index 2 of level 1's page status holds the guessed animal, matching slot a3.
		assertEquals(animal, AppConfig.gameDatabase.getPageStatus(1, 1)[2]);
		assertEquals(5200, AppConfig.gameDatabase.getScore(1, 1));
		// a first guess is the record
		assertTrue(sfida.findViewById(R.id.rl_rec_corrente_e).isShown());

		// the photo opens the info pill, the pill closes the screen
		sfida.findViewById(R.id.foto_esito_e).performClick();
		assertTrue(sfida.findViewById(R.id.rl_sfondo_pillola).isShown());
		assertFalse(text(R.id.tv_pillola).trim().isEmpty());
		sfida.findViewById(R.id.tv_pillola).performClick();
		assertTrue(sfida.isFinishing());
		// The slot's tag is checked only after the board has gone through pause, stop, restart and
		// resume.
		board.pause().stop().restart().resume();
		assertEquals(animal + "|1|3", board.get().findViewById(R.id.a3).getTag());
	}

	@Test
	public void aGuessThatReachesABonusQuotaWinsTheBonus() {
		start(1);
		String[] fields = AppConfig.azoDatabase.getAnimalFields(sfida.challenge.getAnimal());
		// one habitat guess and one category guess short of their quotas
		AppConfig.dbHelper.insertRow(1, 1, "HABITAT", "PUNTI", Integer.valueOf(fields[2]), 5, 300, 4);
		AppConfig.dbHelper.insertRow(2, 1, "CATEGORIA", "PREVIEW", Integer.valueOf(fields[0]), 5, 1, 4);
		answer(animalName());
		assertTrue(sfida.findViewById(R.id.ib_bonus).isShown());
		assertTrue(sfida.findViewById(R.id.ib_bonuspreview).isShown());
		assertFalse(sfida.findViewById(R.id.ib_bonustempo).isShown());
		// The score is 5500: the 5200 of a plain guess plus the 300 given in the PUNTI row.
		assertEquals(5500, AppConfig.gameDatabase.getScore(1, 1));
		assertEquals(1, AppConfig.gameDatabase.getBonusTotals(1)[0]);
	}

	@Test
	public void threeWrongNamesLoseTheChallenge() {
		start(1);
		answer("Unicorn");
		answer("Dragon");
		// After two wrong names the points read 5000, down from 5200, and no match is saved yet.
		assertEquals("5000", text(R.id.tv_punti));
		assertEquals(AppConfig.messageDatabase.getMessage(8), text(R.id.tv_msg_indizi_finiti));
		assertEquals(0, AppConfig.gameDatabase.countMatches(1));

		answer("Griffin");
		assertEquals("errata", sfida.screenName);
		assertTrue(sfida.findViewById(R.id.tv_msg_esito).isShown());
		// The third wrong name saves -250 for the lost challenge.
		assertEquals(-250, AppConfig.gameDatabase.getScore(1, 1));
		assertEquals("a1000000", AppConfig.gameDatabase.getPageStatus(1, 1)[0]);
		// Back closes the result
		sfida.onBackPressed();
		assertTrue(sfida.isFinishing());
	}

	@Test
	public void theSixthGuessOfALevelUnlocksTheNext() {
		// Positions 2 to 6 are filled, so the guess at position 1 is the level's sixth.
		guessed(2, 6);
		start(1);
		answer(animalName());
		sfida.findViewById(R.id.foto_esito_e).performClick();
		sfida.findViewById(R.id.tv_pillola).performClick();

		assertEquals("sbloccoLivello", sfida.screenName);
		assertTrue(sfida.findViewById(R.id.rl_sfondo_sblocco).isShown());
		assertEquals(AppConfig.messageDatabase.getMessage(2), text(R.id.tv_msg_sblocco_livello2));
		sfida.findViewById(R.id.tv_msg_sblocco_livello2).performClick();
		assertTrue(sfida.isFinishing());
	}

	@Test
	public void theLastAnimalCompletesTheLevelAndTheGame() {
		// With positions 1 to 63 guessed, the guess at position 8 on level 8 ends both the level
		// and the game.
		guessed(1, 63);
		AppConfig.currentLevel = 8;
		start(8);
		answer(animalName());
		sfida.findViewById(R.id.foto_esito_e).performClick();
		sfida.findViewById(R.id.tv_pillola).performClick();
		assertEquals("livelloCompleto", sfida.screenName);
		assertEquals(AppConfig.messageDatabase.getMessage(3), text(R.id.tv_msg_sblocco_livello2));

		sfida.findViewById(R.id.tv_msg_sblocco_livello2).performClick();
		assertEquals("giocoCompleto", sfida.screenName);
		assertEquals(64, AppConfig.soundMode);
		assertTrue(sfida.findViewById(R.id.rl_sfondo_fine).isShown());
		// The end screen shows the total from getScore(1, 0) as plain text.
		assertEquals("" + AppConfig.gameDatabase.getScore(1, 0), text(R.id.tv_msg3_fine));
		// a second tap closes
		sfida.findViewById(R.id.tv_msg2_fine).performClick();
		assertTrue(sfida.isFinishing());
	}

	@Test
	public void eachNewHintCostsTwoHundredPointsUntilNoneIsLeft() {
		start(1);
		int hints = AppConfig.animalDatabase.getDescriptions(sfida.challenge.getAnimal()).length;
		View nuovo = sfida.findViewById(R.id.ib_nuovo_indizio);
		nuovo.performClick();
		assertTrue(sfida.findViewById(R.id.tv_indizio2).isShown());
		assertFalse(text(R.id.tv_indizio2).isEmpty());
		tick();
		// 5200 - 20 for the tick - 200 for the new hint = 4980.
		assertEquals("4980", text(R.id.tv_punti));

		// a tapped hint is spoken, on a device with an English voice
		ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
		sfida.findViewById(R.id.tv_indizio2).performClick();
		assertEquals(text(R.id.tv_indizio2), shadowOf(AppConfig.tts).getLastSpokenText());

		// Two hints are already shown, so the loop starts at 2 and leaves every hint shown.
		for (int i = 2; i < hints; i++) {
			nuovo.performClick();
		}
		assertEquals(hints, sfida.challenge.getHintCount());
		assertEquals(hints, sfida.challenge.getSequence().split(",").length);
		// Zeroing penalty shows that a press with no hint left adds no cost.
		sfida.penalty = 0;
		nuovo.performClick();
		assertEquals(AppConfig.messageDatabase.getMessage(7), text(R.id.tv_msg_indizi_finiti));
		assertEquals(0, sfida.penalty);
	}

	@Test
	public void eachTickOfTheTimerThreadTakesTwentyPointsAndNoPointsLeftLoses() throws InterruptedException {
		start(1);
		// Waits up to ten seconds for the first tick the timer thread posts.
		Runnable tick = ticks.poll(10, TimeUnit.SECONDS);
		tick.run();
		assertEquals("5180", text(R.id.tv_punti));
		// One tick: 5200 - 20 = 5180, and the time reads 259 seconds.
		assertEquals(AppUtils.formatTime(259), text(R.id.tv_tempo));

		((TextView) sfida.findViewById(R.id.tv_punti)).setText("20");
		tick.run();
		assertEquals("errata", sfida.screenName);
		assertFalse(sfida.scoreSavePending);
		assertEquals(-250, AppConfig.gameDatabase.getScore(1, 1));
	}

	@Test
	public void anEmptyAnswerDoesNothing() {
		start(1);
		answer("");
		assertEquals("5200", text(R.id.tv_punti));
		assertEquals(0, sfida.wrongAnswers);
		assertEquals("sfida", sfida.screenName);
		// The empty answer leaves the challenge running with its score save still pending.
		assertTrue(sfida.scoreSavePending);
	}

	@Test
	public void givingUpAsksFirstThenSavesMinusFiveHundred() {
		start(1);
		// Back opens the exit panel instead of leaving; cancelling hides it without saving a
		// match.
		sfida.onBackPressed();
		View uscita = sfida.findViewById(R.id.rl_sfondo_uscita);
		assertTrue(uscita.isShown());
		sfida.findViewById(R.id.ib_annulla).performClick();
		assertFalse(uscita.isShown());
		assertEquals(0, AppConfig.gameDatabase.countMatches(1));

		sfida.findViewById(R.id.ib_abbandona).performClick();
		sfida.findViewById(R.id.ib_ok).performClick();
		assertTrue(sfida.isFinishing());
		// Giving up saves -500, twice the -250 of a lost challenge.
		assertEquals(-500, AppConfig.gameDatabase.getScore(1, 1));
	}

	@Test
	public void previewAndExtraTimeSpendThePlayersBonuses() {
		// bonuses won before: two previews and one extra time
		AppConfig.gameDatabase.insertMatch("PriviVik", 1, "a1", 0, 1, 10, "1", new int[] {0, 2, 1});
		start(1);
		assertEquals("2", text(R.id.tv_preview));
		sfida.findViewById(R.id.ib_preview).performClick();
		assertEquals("1", text(R.id.tv_preview));
		assertNotNull(((ImageView) sfida.findViewById(R.id.foto_preview)).getDrawable());

		sfida.findViewById(R.id.ib_extratime).performClick();
		assertEquals("0", text(R.id.tv_extratime));
		// Extra time raises the points from 5200 to 6400. A second press with none left changes
		// nothing, and both bonus counts end at -1.
		assertEquals("6400", text(R.id.tv_punti));
		sfida.findViewById(R.id.ib_extratime).performClick();
		assertEquals("6400", text(R.id.tv_punti));
		assertEquals(-1, AppConfig.bonusPreview);
		assertEquals(-1, AppConfig.bonusTime);
	}

	@Test
	public void leavingTheScreenLosesTheChallenge() {
		start(1);
		// Pausing saves the loss at once, and the screen finishes on resume.
		controller.pause();
		assertEquals(-250, AppConfig.gameDatabase.getScore(1, 1));
		controller.resume();
		assertTrue(sfida.isFinishing());
	}
}
