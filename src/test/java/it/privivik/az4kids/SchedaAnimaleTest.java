/*
 * Checks the animal card screen, which opens from an Intent carrying the animal code in the
 * "animale" extra. The tests cover the name, hints and points of a won challenge, the record
 * panel, and the photo that closes the card. Before each test, setUp reloads the game data through
 * Partite.load. Each test then seeds challenges with Partite.won and either taps a board slot or
 * builds the card directly with open. Card fields are read through Partite.text, by view id or by
 * resource name.
 */
package it.privivik.az4kids;

import static it.privivik.az4kids.Partite.text;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Every test runs in an 800dp by 480dp landscape configuration, so the screens inflate the
 * resources that match those qualifiers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SchedaAnimaleTest {

	@Before
	public void setUp() {
		Partite.load();
	}

	/**
	 * Builds the card the way the board starts it: the Intent targets SchedaAnimale with the code
	 * under "animale". setup() then takes the card through create, start and resume, so its views
	 * are filled before any test reads them.
	 */
	private static SchedaAnimale open(String animal) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchedaAnimale.class);
		intent.putExtra("animale", animal);
		return Robolectric.buildActivity(SchedaAnimale.class, intent).setup().get();
	}

	@Test
	public void aGuessedSlotOfTheBoardOpensTheCardWithNameHintsInTheOrderShownAndPoints() {
		// the cow guessed in slot 1 with its second hint shown first, then the first
		Partite.won("a3", 1, 2400, 2, 35, "2,1");
		SceltaGioco board = Partite.board();
		board.findViewById(R.id.a1).performClick();
		// The click on slot a1 only records the started Intent. The card is then built from that
		// Intent, so it receives exactly the extras the board put in.
		Intent intent = shadowOf(board).getNextStartedActivity();
		assertEquals("a3", intent.getStringExtra("animale"));
		SchedaAnimale card = Robolectric.buildActivity(SchedaAnimale.class, intent).setup().get();
		assertEquals(" Cow ", text(card, R.id.nome_animale));
		// Slot s1 holds the cow's second hint and s2 its first, following the "2,1" order passed
		// to won. Each hint text ends in a newline.
		assertEquals("It has black and white or brown patches.\n", text(card, "tv_indizio_s1"));
		assertEquals("It lives on the farm and eats grass.\n", text(card, "tv_indizio_s2"));
		// the hint not shown follows them
		assertEquals("It gives us milk and says \"moo\".\n", text(card, "tv_indizio_s3"));
		// The points and the hint count keep the trailing space the card adds to them.
		assertEquals("2400 ", text(card, R.id.tv_punti));
		assertEquals("2 ", text(card, R.id.tv_indizi));
		// After the card is shown, player 1 has exactly one card counted.
		assertEquals(1, AppConfig.gameDatabase.countCards(1));
	}

	@Test
	public void anotherAnimalsRecordIsShownWithItsNameAndPoints() {
		Partite.won("a3", 1, 2400, 2, 35, "2,1");
		// The dog's 3000 points beat the cow's 2400, so the cow's card shows the dog in its record
		// title panel.
		Partite.won("a2", 2, 3000, 1, 20, "1");
		SchedaAnimale card = open("a3");
		assertEquals(View.VISIBLE, card.findViewById(R.id.rl_rec_titolo).getVisibility());
		assertEquals(" Dog ", text(card, R.id.tv_rec_nome_animale));
		assertEquals("3000 ", text(card, R.id.tv_rec_punti));
		// the record's own card says it is the current record
		card = open("a2");
		assertEquals(View.VISIBLE, card.findViewById(R.id.rl_rec_corrente).getVisibility());
		// On the record holder's own card, the title panel is made INVISIBLE rather than GONE,
		// while the current-record panel is VISIBLE.
		assertEquals(View.INVISIBLE, card.findViewById(R.id.rl_rec_titolo).getVisibility());
	}

	@Test
	public void tappingThePhotoClosesTheCardOnlyOnceItTakesClicks() {
		Partite.won("a3", 1, 2400, 2, 35, "2,1");
		SchedaAnimale card = open("a3");
		View foto = card.findViewById(R.id.foto);
		// until FotoClickableTask runs, the card's touch listener takes the touches
		assertEquals(card, shadowOf(foto).getOnTouchListener());
		// Half a second of main-looper time lets the delayed task run. After it the photo has no
		// touch listener, so a click reaches the photo itself.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(foto).getOnTouchListener());
		foto.performClick();
		assertTrue(card.isFinishing());
		assertTrue(AppConfig.changingScreen);
	}
}
