/*
 * Tests the level board SceltaGioco, whose state is set up by writing guesses and matches straight
 * into GameDatabase after the databases are loaded as at start. Slot tags read
 * animal|level|position, so a guess of a5 at position 1 of level 1 shows as a5|1|1, while slots
 * without a guess carry a1000000 on an open level and a9000000 on one not yet unlocked. The tests
 * cover level changes by arrows and swipes, the unlock rule, which screen a slot tap opens, the
 * help, info and player panels, the news and stats transitions, and a multiplayer round from
 * naming players through turns played in SfidaPriviVik to the ranking and totals.
 */
package it.privivik.az4kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.privivik.R;
import it.privivik.core.AppConfig;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SceltaGiocoTest {

	/** The databases and the current player's settings, as the start screen loads them; no round is on. */
	@Before
	public void setUp() {
		Robolectric.buildActivity(Avvio.class).get().loadDatabases();
		// The flag is a static in AppConfig, so a round left open by an earlier test would
		// otherwise carry over into this board.
		AppConfig.inMultiRound = false;
	}

	private SceltaGioco apri() {
		SceltaGioco board = Robolectric.buildActivity(SceltaGioco.class).setup().get();
		// One second of idling lets the board's startup delays pass, so later clicks are taken.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return board;
	}

	private String testo(SceltaGioco board, int id) {
		return ((TextView) board.findViewById(id)).getText().toString();
	}

	private void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// A swipe is three events along y=50 with a move halfway; fromX above toX swipes right to
		// left, which the test shows goes up one level.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	/** A tap of the finger on the view. */
	private void tocca(View v) {
		long t = SystemClock.uptimeMillis();
		// Both events at (5,5) in the view's own coordinates, 50 ms apart; idling afterwards runs
		// the click the view posts.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Player 1 guesses animal id at the given position of the board, for 40 points. */
	private void indovina(int id, int posizione) {
		// The guess and its match both carry 3 hints, 40 points and 30 seconds, so each guess adds
		// 40 to its level's total.
		AppConfig.gameDatabase.insertGuess(1, "a" + id, posizione, 3, 40, 30, "1,2,3", new int[] {0, 0, 0});
		AppConfig.gameDatabase.insertMatch("PriviVik", 1, "a" + id, 40, 3, 30, "1,2,3", new int[] {0, 0, 0});
	}

	@Test
	public void arrowsAndSwipesChangeTheLevelAndRedrawTheSlots() {
		indovina(5, 1);
		SceltaGioco board = apri();
		// One guess of 40 points on level 1.
		assertEquals("Level: 1  -  Points: 40", testo(board, R.id.tv_livello));
		assertEquals("40", testo(board, R.id.tv_punti_totali));
		assertEquals("a5|1|1", board.findViewById(R.id.a1).getTag());
		// Slot 8 has no guess, so its tag holds a1000000 in place of an animal id.
		assertEquals("a1000000|1|8", board.findViewById(R.id.a8).getTag());

		board.findViewById(R.id.btnavanti).performClick();
		assertEquals("Level: 2  -  Points: 0", testo(board, R.id.tv_livello));
		// Level 1 has only one guess, so level 2 shows no points and its slots carry a9000000.
		assertEquals("a9000000|2|1", board.findViewById(R.id.a1).getTag());

		// A right-to-left swipe of 350 px moves from level 2 to 3; the two left-to-right swipes
		// that follow bring the board back to level 1.
		swipe(board.findViewById(R.id.rl_livello), 400, 50);
		assertEquals(3, AppConfig.currentLevel);
		swipe(board.findViewById(R.id.rl_livello), 50, 400);
		swipe(board.findViewById(R.id.rl_livello), 50, 400);
		assertEquals("a5|1|1", board.findViewById(R.id.a1).getTag());
		// On level 1 the back arrow is not clickable, so there is no lower level to reach.
		assertFalse(board.findViewById(R.id.btnindietro).isClickable());
	}

	@Test
	public void aLockedSlotShowsTheLockMessageUntilBack() {
		SceltaGioco board = apri();
		board.findViewById(R.id.btnavanti).performClick();
		board.findViewById(R.id.a3).performClick();
		assertTrue(board.findViewById(R.id.rl_bloc).isShown());
		assertEquals(AppConfig.messageDatabase.getMessage(46), testo(board, R.id.tv_bloc0));
		// No intent is queued, so the locked slot started no challenge.
		assertNull(shadowOf(board).getNextStartedActivity());
		board.onBackPressed();
		assertFalse(board.findViewById(R.id.rl_bloc).isShown());
	}

	@Test
	public void theFirstChallengeShowsTheHelpPictureThenStartsOnATap() {
		SceltaGioco board = apri();
		board.findViewById(R.id.a2).performClick();
		// With no match played, a slot tap shows the help picture instead of starting the
		// challenge.
		assertTrue(board.findViewById(R.id.rl_sfondo_help).isShown());
		// the picture takes taps only after half a second
		tocca(board.findViewById(R.id.sfondo_help));
		assertNull(shadowOf(board).getNextStartedActivity());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		tocca(board.findViewById(R.id.sfondo_help));
		Intent sfida = shadowOf(board).getNextStartedActivity();
		assertEquals(SfidaPriviVik.class.getName(), sfida.getComponent().getClassName());
		// The extras carry position, level and challenge type as strings: position 2 of level 1
		// here.
		assertEquals("2", sfida.getStringExtra("pos"));
		assertEquals("1", sfida.getStringExtra("livello"));
		assertEquals("PriviVik", sfida.getStringExtra("tipo_sfida"));
	}

	@Test
	public void anUnlockedSlotStartsTheChallengeAndAGuessedSlotOpensItsCard() {
		indovina(5, 1);
		SceltaGioco board = apri();
		// With one match already played, slot 4 of the open level 1 starts its challenge at once,
		// with no help picture first.
		board.findViewById(R.id.a4).performClick();
		Intent sfida = shadowOf(board).getNextStartedActivity();
		assertEquals(SfidaPriviVik.class.getName(), sfida.getComponent().getClassName());
		assertEquals("4", sfida.getStringExtra("pos"));
		assertEquals("1", sfida.getStringExtra("livello"));

		// A guessed slot opens the animal card, passing the animal id that its tag holds.
		board.findViewById(R.id.a1).performClick();
		Intent scheda = shadowOf(board).getNextStartedActivity();
		assertEquals(SchedaAnimale.class.getName(), scheda.getComponent().getClassName());
		assertEquals("a5", scheda.getStringExtra("animale"));
	}

	@Test
	public void sixGuessesOfALevelUnlockTheNext() {
		// Six guesses at positions 1 to 6 of level 1 are enough: level 2 gets a1000000 tags while
		// level 3 stays at a9000000, although slots 7 and 8 of level 1 are still unguessed.
		for (int p = 1; p <= 6; p++) {
			indovina(p, p);
		}
		SceltaGioco board = apri();
		board.findViewById(R.id.btnavanti).performClick();
		assertEquals("a1000000|2|1", board.findViewById(R.id.a1).getTag());
		board.findViewById(R.id.btnavanti).performClick();
		assertEquals("a9000000|3|1", board.findViewById(R.id.a1).getTag());
	}

	@Test
	public void everySixMatchesFromTheThirdThePubPictureComesFirst() {
		indovina(5, 1);
		indovina(6, 2);
		// With three matches stored, the tap on slot 4 brings up the pub picture before any
		// challenge.
		indovina(7, 3);
		SceltaGioco board = apri();
		board.findViewById(R.id.a4).performClick();
		assertTrue(board.findViewById(R.id.rl_sfondo_pub).isShown());
		assertNull(shadowOf(board).getNextStartedActivity());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// After the half-second delay a click on the picture starts the challenge for slot 4, the
		// slot first tapped.
		board.findViewById(R.id.tocca_pub).performClick();
		assertEquals("4", shadowOf(board).getNextStartedActivity().getStringExtra("pos"));
	}

	@Test
	public void theInfoPanelSpeaksItsTextsAndBackClosesHelpThenInfo() {
		SceltaGioco board = apri();
		board.findViewById(R.id.ib_help).performClick();
		assertTrue(board.findViewById(R.id.rl_info).isShown());
		assertFalse(board.findViewById(R.id.rl_pannello).isShown());
		assertEquals(AppConfig.messageDatabase.getMessage(44), testo(board, R.id.tv_info0));
		// Makes Locale.UK count as available to the shadow TTS before the text is spoken.
		ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
		board.findViewById(R.id.tv_info1).performClick();
		assertEquals(testo(board, R.id.tv_info1), shadowOf(AppConfig.tts).getLastSpokenText());

		board.findViewById(R.id.ib_info).performClick();
		assertTrue(board.findViewById(R.id.rl_sfondo_help).isShown());
		// Back closes only the topmost panel: first the help picture over the info panel, then the
		// info panel, which brings the main panel back.
		board.onBackPressed();
		assertFalse(board.findViewById(R.id.rl_sfondo_help).isShown());
		assertTrue(board.findViewById(R.id.rl_info).isShown());
		board.onBackPressed();
		assertFalse(board.findViewById(R.id.rl_info).isShown());
		assertTrue(board.findViewById(R.id.rl_pannello).isShown());
	}

	@Test
	public void pickingAnotherPlayerSwitchesTheBoardToThatPlayer() {
		SceltaGioco board = apri();
		board.findViewById(R.id.rl_avatar_scelta).performClick();
		assertTrue(board.findViewById(R.id.rl_scelta_gioc).isShown());
		String nome2 = testo(board, R.id.tv_scelta_gioc_2_nome);
		assertEquals(AppConfig.gameDatabase.getPlayerName(2), nome2);
		// Guards the checks below: player 2's name differs from the one shown before the switch,
		// so seeing it afterwards proves the switch.
		assertFalse(nome2.equals(testo(board, R.id.tv_giocatore_scelta)));

		board.findViewById(R.id.rl_scelta_gioc_2).performClick();
		assertFalse(board.findViewById(R.id.rl_scelta_gioc).isShown());
		assertEquals(2, AppConfig.playerId);
		// Index 0 of the current player row is the player id, now 2.
		assertEquals("2", AppConfig.gameDatabase.getCurrentPlayer()[0]);
		assertEquals(nome2, testo(board, R.id.tv_giocatore_scelta));
	}

	@Test
	public void newsAndStatsSlideTheirPanelsInThenOpenTheirScreens() {
		// The controller is kept so the board can be paused, stopped and resumed as when coming
		// back from Notizie.
		ActivityController<SceltaGioco> controller = Robolectric.buildActivity(SceltaGioco.class).setup();
		SceltaGioco board = controller.get();
		board.findViewById(R.id.imgnovita).performClick();
		assertTrue(board.findViewById(R.id.rl_sfide_to_news).isShown());
		// The slide panel runs 500 ms before Notizie is started.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(Notizie.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());

		controller.pause().stop().restart().resume();
		// Coming back hides the news panel again, so the stats transition starts from a plain
		// board.
		assertFalse(board.findViewById(R.id.rl_sfide_to_news).isShown());
		board.findViewById(R.id.ib_sfide_dx).performClick();
		assertTrue(board.findViewById(R.id.rl_sfide_to_stats).isShown());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(Statistiche.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
	}

	/** Plays the turn the board offers: its player guesses the animal, or gives up. */
	private void giocaTurno(ActivityController<SceltaGioco> tavola, boolean indovina) {
		SceltaGioco board = tavola.get();
		// Clicking the start text launches the turn's challenge, of type Multi.
		board.findViewById(R.id.tv_multi_inizio).performClick();
		Intent intent = shadowOf(board).getNextStartedActivity();
		assertEquals("Multi", intent.getStringExtra("tipo_sfida"));
		// The board is paused and stopped as when the challenge covers it, and resumed only after
		// the challenge has finished.
		tavola.pause().stop();
		ActivityController<SfidaPriviVik> controller = Robolectric.buildActivity(SfidaPriviVik.class, intent);
		SfidaPriviVik sfida = controller.get();
		// the ticks of the timer thread are left out
		sfida.uiHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				// Returning true without queuing drops every message sent through this handler; it
				// is set before setup so it is in place when the challenge starts.
				return true;
			}
		};
		controller.setup();
		if (indovina) {
			((EditText) sfida.findViewById(R.id.et_nome_animale)).setText(AppConfig.animalDatabase.lookupName(sfida.challenge.getAnimal()));
			sfida.findViewById(R.id.ib_controlla).performClick();
			sfida.findViewById(R.id.foto_esito_e).performClick();
		} else {
			// Giving up goes through back, the abandon button and its confirmation.
			sfida.onBackPressed();
			sfida.findViewById(R.id.ib_abbandona).performClick();
			sfida.findViewById(R.id.ib_ok).performClick();
		}
		assertTrue(sfida.isFinishing());
		controller.pause().stop();
		// Restart and resume let the board take in the finished turn and offer the next player or
		// the results.
		tavola.restart().resume();
	}

	@Test
	public void aRoundOfTwoPlayersRanksTheGuesserFirstInTheRoundAndTheTotals() {
		ActivityController<SceltaGioco> tavola = Robolectric.buildActivity(SceltaGioco.class).setup();
		SceltaGioco board = tavola.get();
		board.findViewById(R.id.btnsfidamultiplayer).performClick();
		assertTrue(board.findViewById(R.id.rl_scalalegno).isShown());
		board.findViewById(R.id.ib_sfida2).performClick();
		assertTrue(board.findViewById(R.id.rl_sfondo_multi).isShown());
		// ib_sfida2 sets up a round of two players; the second name field starts as Player 2 and
		// only the first is renamed.
		assertEquals("Player 2", testo(board, R.id.et_multi_gioc2));
		((EditText) board.findViewById(R.id.et_multi_gioc1)).setText("Anna");
		board.findViewById(R.id.ib_multi_ok).performClick();
		assertTrue(board.findViewById(R.id.rl_sfondo_multi_inizio).isShown());
		// The start text begins with the name of the player whose turn it is, then a newline.
		assertTrue(testo(board, R.id.tv_multi_inizio).startsWith("Anna\n"));

		giocaTurno(tavola, false);
		assertTrue(testo(board, R.id.tv_multi_inizio).startsWith("Player 2\n"));
		giocaTurno(tavola, true);
		assertTrue(board.findViewById(R.id.rl_sfondo_multi_fine).isShown());
		// Anna gave up and Player 2 guessed, so Player 2 ranks first; Anna's animal shows as ???
		// since she did not guess it.
		assertEquals("Player 2", testo(board, R.id.tv_multi_fine_posto1));
		assertEquals("Anna", testo(board, R.id.tv_multi_fine_posto2));
		assertEquals("???", testo(board, R.id.tv_multi_fine_nome_anim2));

		board.findViewById(R.id.ib_multi_fine_ok).performClick();
		assertTrue(board.findViewById(R.id.rl_sfondo_multi_totali).isShown());
		assertEquals("Player 2", testo(board, R.id.tv_multi_tot_1));
		assertEquals("Anna", testo(board, R.id.tv_multi_tot_2));
		// Message 51 is shown while another round can be played; the last test shows message 52
		// when none can.
		assertEquals(AppConfig.messageDatabase.getMessage(51), testo(board, R.id.tv_multi_ancora));

		// another round, with the same players
		board.findViewById(R.id.ib_multi_tot_ok).performClick();
		// The new round starts again from Anna, the first player.
		assertTrue(testo(board, R.id.tv_multi_inizio).startsWith("Anna\n"));
	}

	@Test
	public void theTotalsFillInEachPlayerWithoutAMatchAfterThoseWithOne() {
		// a round of three, as the board numbers it
		AppConfig.multiBaseId = AppConfig.gameDatabase.getMaxMultiId();
		// The players take ids multiBaseId+1 to multiBaseId+3, above the highest multiplayer id
		// already stored.
		AppConfig.multiLastId = AppConfig.multiBaseId + 3;
		int[][] ranking = AppConfig.gameDatabase.getMultiRanking(AppConfig.multiBaseId, AppConfig.multiLastId);
		// With no match in the range the ranking still lists all three players, the third being
		// multiBaseId+3.
		assertEquals(AppConfig.multiBaseId + 3, ranking[2][0]);

		// 400 points for the first player only.
		AppConfig.gameDatabase.insertMatch("Multi", AppConfig.multiBaseId + 1, "a5", 400, 2, 30, "1,2", new int[3]);
		ranking = AppConfig.gameDatabase.getMultiRanking(AppConfig.multiBaseId, AppConfig.multiLastId);
		assertEquals(AppConfig.multiBaseId + 1, ranking[0][0]);
		assertEquals(AppConfig.multiBaseId + 2, ranking[1][0]);
		assertEquals(AppConfig.multiBaseId + 3, ranking[2][0]);
		// The player with a match leads and the two without one follow in id order; the last of
		// them shows -100 points.
		assertEquals(-100, ranking[2][1]);
	}

	@Test
	public void whenTheAnimalsRunOutTheTotalsEndTheChallenge() {
		ActivityController<SceltaGioco> tavola = Robolectric.buildActivity(SceltaGioco.class).setup();
		SceltaGioco board = tavola.get();
		board.findViewById(R.id.ib_sfida2).performClick();
		board.findViewById(R.id.ib_multi_ok).performClick();
		// 63 animals played in earlier rounds by these players
		for (int i = 1; i <= 63; i++) {
			// All 63 rows, animals a1 to a63, go to the first player of this round, so the round
			// has no animals left to offer.
			AppConfig.gameDatabase.insertMatch("Multi", AppConfig.multiBaseId + 1, "a" + i, 100, 1, 10, "1", new int[3]);
		}
		giocaTurno(tavola, false);
		// Both players give up, which ends the round and shows its results.
		giocaTurno(tavola, false);
		board.findViewById(R.id.ib_multi_fine_ok).performClick();
		assertEquals(AppConfig.messageDatabase.getMessage(52), testo(board, R.id.tv_multi_ancora));
		// Message 52 takes the place of 51 and ib_multi_tot_ko is hidden, so only the OK choice is
		// left.
		assertFalse(board.findViewById(R.id.ib_multi_tot_ko).isShown());

		board.findViewById(R.id.ib_multi_tot_ok).performClick();
		assertFalse(board.findViewById(R.id.rl_sfondo_multi_totali).isShown());
		// OK here closes the totals and ends the multiplayer round instead of starting another.
		assertFalse(AppConfig.inMultiRound);
	}
}
