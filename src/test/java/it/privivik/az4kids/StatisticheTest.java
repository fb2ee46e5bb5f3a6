/*
 * Checks the statistics screen after setUp has seeded one won and one lost level-1 challenge for
 * the current player. The tests read the totals, the skill label and the records, both when opened
 * from the board and when built directly. They also cover the delay before record rows take taps,
 * the player list behind the avatar, and how Back first closes that list and then leaves after a
 * short delay.
 */
package it.privivik.az4kids;

import static it.privivik.az4kids.Partite.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import it.privivik.R;
import it.privivik.core.AppConfig;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class StatisticheTest {

	@Before
	public void setUp() {
		Partite.load();
		// two challenges of level 1: the cow guessed, the pig lost by three wrong answers
		Partite.won("a3", 1, 2400, 2, 35, "2,1");
		Partite.lost("a5", -250, 3, 50, "1,2,3");
	}

	private static Statistiche open() {
		return Robolectric.buildActivity(Statistiche.class).setup().get();
	}

	@Test
	public void theBoardsStatsShowGamesPlayedAndWonAndTheWonAnimalAmongTheRecords() {
		SceltaGioco board = Partite.board();
		board.findViewById(R.id.imgstatistiche).performClick();
		// Half a second lets the board's delayed start of the screen happen before its Intent is
		// read.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		Intent intent = shadowOf(board).getNextStartedActivity();
		Statistiche stats = Robolectric.buildActivity(Statistiche.class, intent).setup().get();
		assertEquals("2", text(stats, "tv_giocate"));
		assertEquals("1", text(stats, "tv_vinte"));
		// 2400 won - 250 lost = 2150 points.
		assertEquals("2150", text(stats, "tv_punti"));
		// 2150 points over 2 games: the skill label of the 1000..1999 band
		assertEquals(AppConfig.messageDatabase.getMessage(38), text(stats, "tv_abil"));
		assertEquals("Cow", text(stats, "tv_rec1_maxp_anim"));
		assertEquals("2400", text(stats, "tv_rec1_maxp_punti"));
		// Both challenges count on level 1 and none on level 2.
		assertEquals("2", text(stats, "tv_liv1_giocate"));
		assertEquals("0", text(stats, "tv_liv2_giocate"));
	}

	@Test
	public void tappingARecordOpensItsCardOnceTheScreenTakesTaps() {
		// Only create() runs at first, so the touch listener can be checked before the rest of the
		// lifecycle starts the one-second delay.
		ActivityController<Statistiche> controller = Robolectric.buildActivity(Statistiche.class).create();
		Statistiche stats = controller.get();
		View record = stats.findViewById(R.id.rl_rec1_col2_stats);
		// the screen's touch listener takes the touches for a second
		assertEquals(stats, shadowOf(record).getOnTouchListener());
		controller.start().postCreate(null).resume().visible();
		// After a second of looper time the listener is gone, and taps reach the record rows.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(shadowOf(record).getOnTouchListener());
		// an empty record row opens nothing
		stats.findViewById(R.id.ib_rec2_maxp_stats).performClick();
		assertNull(shadowOf(stats).getNextStartedActivity());
		// a finger's tap on the record's name
		Partite.tap(stats.findViewById(R.id.tv_rec1_maxp_anim));
		// A tap on the record's name starts SchedaAnimale with the cow's code.
		Intent card = shadowOf(stats).getNextStartedActivity();
		assertEquals(SchedaAnimale.class.getName(), card.getComponent().getClassName());
		assertEquals("a3", card.getStringExtra("animale"));
	}

	@Test
	public void choosingAnotherPlayerFromTheAvatarShowsTheirStatistics() {
		Statistiche stats = open();
		// The avatar opens the player list, whose second row reads "Player 2".
		stats.findViewById(R.id.ib_avatar_stats).performClick();
		assertEquals(View.VISIBLE, stats.findViewById(R.id.rl_stats_gioc).getVisibility());
		assertEquals("Player 2", text(stats, "tv_stats_gioc_2_nome"));
		stats.findViewById(R.id.rl_stats_gioc_2).performClick();
		// Picking that row makes player 2 current, and the stats reload to their zero games.
		assertEquals(2, AppConfig.playerId);
		assertEquals("Player 2", text(stats, "tv_giocatore_stats"));
		assertEquals("0", text(stats, "tv_giocate"));
	}

	@Test
	public void backClosesThePlayerListFirstThenReturnsToTheBoard() {
		Statistiche stats = open();
		stats.findViewById(R.id.ib_avatar_stats).performClick();
		stats.onBackPressed();
		assertEquals(View.INVISIBLE, stats.findViewById(R.id.rl_stats_gioc).getVisibility());
		assertFalse(stats.isFinishing());
		stats.onBackPressed();
		// The second Back shows the panel for going back to the challenges. The screen finishes
		// only after 500 ms more.
		assertEquals(View.VISIBLE, stats.findViewById(R.id.rl_stats_to_sfide).getVisibility());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(stats.isFinishing());
	}
}
