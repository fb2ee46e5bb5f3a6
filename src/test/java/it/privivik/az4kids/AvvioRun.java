package it.privivik.az4kids;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.privivik.R;
import it.privivik.core.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a user would, in Robolectric: Avvio, its handlers stepped 100 ms at a time
 * until it starts the level board, on a first run (the intro, tapped), then a challenge played
 * from the board, then a later run. A
 * screenshot of each screen reached goes to target/screens. The news and stats servers are the
 * stand-in of stubs/standin, started by the tests' application. Not part of the test suite:
 * mvn -B -q test -Dtest=AvvioRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class AvvioRun {

	private int shots = 0;

	@Test
	public void run() throws IOException {
		// the device's language: -Dlocale=it (English by default)
		if (System.getProperty("locale") != null)
			RuntimeEnvironment.setQualifiers("+" + System.getProperty("locale"));
		// frames are drawn as the clock is stepped, not run ahead to the end of each animation
		ShadowChoreographer.setPaused(true);
		// a match played on the board is what makes the next start a later run
		gioca(board(avvia("first", true)));
		// The second start must skip the intro, hence false.
		board(avvia("later", false));
	}

	/** Steps Avvio until it starts the next activity, tapping the intro when it takes taps. */
	private Intent avvia(String run, boolean intro) throws IOException {
		Avvio avvio = Robolectric.buildActivity(Avvio.class).setup().get();
		String[] views = { "logo", "librorosso", "esplosione", "privivik4kids", "rl_sfondo_intro" };
		String shown = "";
		// At most 20 seconds in 100 ms steps; since counts from the last change of the visible
		// views.
		for (int ms = 0, since = 0; ms < 20000; ms += 100, since += 100) {
			String now = "";
			for (String name : views)
				if (avvio.findViewById(avvio.getResources().getIdentifier(name, "id", avvio.getPackageName())).isShown())
					now += "_" + name;
			if (!now.equals(shown)) {
				shown = now;
				since = 0;
			}
			// One screenshot per visible state, taken 500 ms after it appears.
			if (since == 500)
				screenshot(avvio, run + shown);
			View msg = avvio.findViewById(R.id.msg_intro);
			// a tap a second, as a user would, until the intro takes it
			if (since % 1000 == 700 && msg.isShown())
				Partite.tap(msg);
			Intent next = shadowOf(avvio).getNextStartedActivity();
			if (next != null) {
				// On reaching the next activity, the intro must be showing exactly when this run
				// expects it.
				if (msg.isShown() != intro)
					throw new AssertionError(run + " run: intro shown " + msg.isShown());
				System.out.println(run + " run: Avvio started " + next.getComponent().getClassName() + " after " + ms + " ms, language " + AppConfig.languageCode);
				return next;
			}
			// The clock moves only after the checks, so the first check is at time 0.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		throw new AssertionError(run + " run: Avvio started nothing");
	}

	private SceltaGioco board(Intent intent) throws IOException {
		SceltaGioco board = Robolectric.buildActivity(SceltaGioco.class, intent).setup().get();
		// Two seconds let the tasks the board posts on start run.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		CharSequence livello = ((TextView) board.findViewById(R.id.tv_livello)).getText();
		System.out.println("level board: " + livello + ", news from the stand-in: " + AppConfig.messageDatabase.getNews(10).length);
		if (livello.length() == 0)
			throw new AssertionError("the level board shows no level");
		screenshot(board, "scelta_gioco");
		return board;
	}

	/** The board's first slot: the help picture, the challenge, the animal named, the result closed. */
	private void gioca(SceltaGioco board) throws IOException {
		// a1 is the board's first slot.
		board.findViewById(R.id.a1).performClick();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		screenshot(board, "aiuto");
		board.findViewById(R.id.sfondo_help).performClick();
		// The challenge starts from the intent the board fired once the help was closed.
		SfidaPriviVik sfida = Robolectric.buildActivity(SfidaPriviVik.class, shadowOf(board).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		screenshot(sfida, "sfida");
		((EditText) sfida.findViewById(R.id.et_nome_animale)).setText(AppConfig.animalDatabase.lookupName(sfida.challenge.getAnimal()));
		// The typed text is the stored name of the animal, so the check finds a right answer.
		sfida.findViewById(R.id.ib_controlla).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		sfida.findViewById(R.id.foto_esito_e).performClick();
		sfida.findViewById(R.id.tv_pillola).performClick();
		// Printed, not asserted: a run that gets this far passes.
		System.out.println("challenge: " + AppConfig.gameDatabase.countMatches(AppConfig.playerId) + " match saved, challenge closed " + sfida.isFinishing());
	}

	private void screenshot(Activity act, String name) throws IOException {
		View decor = act.getWindow().getDecorView();
		// The size comes from the qualifiers, w800dp-h480dp in landscape.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		// The number keeps files in the order reached, e.g. "03_sfida.png".
		File file = new File("target/screens", String.format("%02d_%s.png", ++shots, name));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
