package it.privivik.az4kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.privivik.R;
import it.privivik.core.AppConfig;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A multiplayer round on the board: the players' names, one challenge each, the round results and
 * the totals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MultiPlayerTest {

	private ActivityController<SceltaGioco> board;

	private View view(String name) {
		SceltaGioco activity = board.get();
		return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	private String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	/** Plays the challenge the board starts for the next player, then comes back to the board. */
	private void play(String player, boolean guess) {
		view("tv_multi_inizio").performClick();
		Intent intent = shadowOf(board.get()).getNextStartedActivity();
		assertEquals("Multi", intent.getStringExtra("tipo_sfida"));
		board.pause().stop();
		ActivityController<SfidaPriviVik> controller = Robolectric.buildActivity(SfidaPriviVik.class, intent);
		SfidaPriviVik sfida = controller.get();
		// the timer's ticks are dropped: the round is decided by the answers
		sfida.uiHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				return true;
			}
		};
		controller.setup();
		assertEquals(player, ((TextView) sfida.findViewById(sfida.getResources().getIdentifier(
				"tv_multi_gioc_corrente", "id", sfida.getPackageName()))).getText().toString());
		if (guess) {
			((EditText) sfida.findViewById(R.id.et_nome_animale)).setText(
					AppConfig.menuScreen.lookupName(sfida.challenge.getAnimal()));
			sfida.findViewById(R.id.ib_controlla).performClick();
			sfida.findViewById(R.id.foto_esito_e).performClick();
		} else {
			sfida.findViewById(R.id.ib_abbandona).performClick();
			sfida.findViewById(R.id.ib_ok).performClick();
		}
		assertTrue(sfida.isFinishing());
		sfida.scoreSavePending = false;
		controller.pause().stop().destroy();
		board.restart().start().resume();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void aRoundOfTwoRanksTheGuesserFirst() {
		Robolectric.buildActivity(Avvio.class).get().loadDatabases();
		board = Robolectric.buildActivity(SceltaGioco.class).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		view("btnsfidamultiplayer").performClick();
		view("ib_sfida2").performClick();
		assertEquals(AppConfig.networkHelper.getMessage(49) + " 1", text("et_multi_gioc1"));
		((EditText) view("et_multi_gioc1")).setText("Bruno");
		((EditText) view("et_multi_gioc2")).setText("Anna");
		view("ib_multi_ok").performClick();
		assertTrue(text("tv_multi_inizio").startsWith("Bruno"));

		play("Bruno", false);
		assertTrue(text("tv_multi_inizio").startsWith("Anna"));
		play("Anna", true);

		assertEquals(View.VISIBLE, view("rl_sfondo_multi_fine").getVisibility());
		assertEquals("Anna", text("tv_multi_fine_posto1"));
		assertEquals("Bruno", text("tv_multi_fine_posto2"));

		view("ib_multi_fine_ok").performClick();
		assertEquals("Anna", text("tv_multi_tot_1"));
		assertEquals("Bruno", text("tv_multi_tot_2"));
		assertEquals(AppConfig.networkHelper.getMessage(51), text("tv_multi_ancora"));

		// another round with the same players, then cancel closes the totals
		view("ib_multi_tot_ok").performClick();
		assertTrue(text("tv_multi_inizio").startsWith("Bruno"));
		view("ib_multi_tot_ko").performClick();
		assertEquals(View.INVISIBLE, view("rl_sfondo_multi_totali").getVisibility());

		// no animals left for another round of these players
		for (int i = 0; i < 61; i++) {
			AppConfig.gameScreen.insertMatch("Multi", AppConfig.pointsA, "a1", 0, 1, 0, "1", new int[] {0, 0, 0});
		}
		view("ib_multi_fine_ok").performClick();
		assertEquals(AppConfig.networkHelper.getMessage(52), text("tv_multi_ancora"));
		assertEquals(View.INVISIBLE, view("ib_multi_tot_ko").getVisibility());
	}
}
