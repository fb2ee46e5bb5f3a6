package it.privivik.az4kids;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.DisplayMetrics;

import com.sun.net.httpserver.HttpServer;

import it.privivik.R;
import it.privivik.core.AppConfig;
import it.privivik.core.InstallIdManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

/**
 * The player's database goes to the stats server (the stand-in) when a level is unlocked and the
 * last send is a day old, or at a start once 16 new matches and cards were saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class StatsUploadTest {

	/**
	 * 24 × 60 × 60 × 1000 ms.
	 */
	private static final long DAY = 86400000L;

	@Rule
	public TemporaryFolder uploads = new TemporaryFolder();

	private HttpServer server;
	private String id;

	@Before
	public void setUp() throws Exception {
		// Port 0 takes a free port, read back on the next line. Uploads go to a temporary folder,
		// so each test starts with none.
		server = StandInServer.start(0, new File("stubs/standin"), uploads.getRoot());
		AppConfig.serviceHost = "localhost:" + server.getAddress().getPort();
		// the upload task runs as soon as it is started
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context context = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(Avvio.class).get().loadDatabases();
		// Read after the databases are loaded.
		id = InstallIdManager.getInstallId(context);
		// six animals of level 1 guessed: the info pill shows the unlock of level 2
		for (int p = 1; p <= 6; p++) {
			// Ids a1001 to a1006.
			AppConfig.gameDatabase.insertGuess(1, "a" + (1000 + p), p, 2, 4000, 30, "1,2", new int[3]);
		}
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** The device row as the unlock reads it, last sent at the given time. */
	private void sent(long when) {
		DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		// h is the longer side and w the shorter, whatever the orientation.
		float h = Math.max(metrics.widthPixels, metrics.heightPixels);
		float w = Math.min(metrics.widthPixels, metrics.heightPixels);
		AppConfig.gameDatabase.saveInfo(id, Build.VERSION.SDK_INT, metrics.density, h, w, new Date(when));
	}

	/** A challenge screen whose info pill is tapped with six animals of the level guessed. */
	private void unlock() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SfidaPriviVik.class);
		intent.putExtra("pub", "0");
		// No answer is given: the pill is tapped straight away.
		intent.putExtra("pos", "7");
		intent.putExtra("tipo_sfida", "PriviVik");
		SfidaPriviVik sfida = Robolectric.buildActivity(SfidaPriviVik.class, intent).setup().get();
		sfida.findViewById(R.id.tv_pillola).performClick();
		assertEquals("sbloccoLivello", sfida.screenName);
		// Stops the screen's timer thread.
		sfida.scoreSavePending = false;
	}

	/** A start of the app, its splash stepped until it opens the level board. */
	private void start() {
		Avvio avvio = Robolectric.buildActivity(Avvio.class).setup().get();
		// Steps 100 ms at a time, for at most 6 s, until the splash starts its next screen.
		for (int ms = 0; ms < 6000 && shadowOf(avvio).getNextStartedActivity() == null; ms += 100)
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** Matches and cards saved by player 1, from the given animal on. */
	private void played(int from, int matches, int cards) {
		for (int i = 0; i < matches; i++)
			AppConfig.gameDatabase.insertMatch("PriviVik", 1, "a" + (from + i), 100, 2, 30, "1,2", new int[3]);
		for (int i = 0; i < cards; i++)
			AppConfig.gameDatabase.insertCard(1, "a" + (from + i));
	}

	/** The matches and cards counted in the device's info row. */
	private int[] infoRow() {
		// Opened read-only and closed in finally.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getFilesDir() + "/utente.sqlite", null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor row = db.rawQuery("select partite, schede from info where uuid = ?", new String[] {id})) {
			row.moveToFirst();
			return new int[] {row.getInt(0), row.getInt(1)};
		} finally {
			db.close();
		}
	}

	@Test
	public void aStartAfterSixteenNewMatchesAndCardsInADayUploadsTheZip() {
		// the zip of a level unlock, made before the device has its info row
		unlock();
		played(1, 1, 1);
		start();
		// After one match and one card, the info row counts 1 and 1.
		assertArrayEquals(new int[] {1, 1}, infoRow());
		// 8 matches + 7 cards = 15 new items: one short, so nothing is sent and the row keeps its
		// counts.
		played(2, 8, 7);
		start();
		assertEquals(0, uploads.getRoot().list().length);
		assertArrayEquals(new int[] {1, 1}, infoRow());

		// One more match makes 16 new items. The row then counts 1 + 8 + 1 = 10 matches and 1 + 7
		// = 8 cards.
		played(10, 1, 0);
		start();
		assertEquals(1, uploads.getRoot().list().length);
		assertArrayEquals(new int[] {10, 8}, infoRow());
	}

	@Test
	public void anUnlockADayAfterTheLastSendUploadsTheZipOnce() throws Exception {
		// Two days ago is more than a day before the unlock.
		sent(System.currentTimeMillis() - 2 * DAY);
		unlock();
		// Stored under "<id>.utente.sqlite.zip", holding the entry "<id>.utente.sqlite".
		File stored = new File(uploads.getRoot(), id + ".utente.sqlite.zip");
		try (ZipFile zip = new ZipFile(stored)) {
			assertNotNull(zip.getEntry(id + ".utente.sqlite"));
		}

		// the stand-in now holds the device's file: a second unlock sends nothing
		Files.write(stored.toPath(), "held".getBytes());
		unlock();
		assertEquals("held", new String(Files.readAllBytes(stored.toPath())));
	}

	@Test
	public void anUnlockWithinADayOfTheLastSendUploadsNothing() {
		// Half a day is within a day of the unlock.
		sent(System.currentTimeMillis() - DAY / 2);
		unlock();
		assertEquals(0, uploads.getRoot().list().length);
	}
}
