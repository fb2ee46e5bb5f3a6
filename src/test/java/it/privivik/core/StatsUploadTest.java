package it.privivik.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StatsUploadTest {

	private static final long DAY = 86400000L;

	@Rule
	public TemporaryFolder uploads = new TemporaryFolder();

	private HttpServer server;
	private Context ctx;
	private String id;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0, new File("stubs/standin"), uploads.getRoot());
		AppConfig.serviceHost = "localhost:" + server.getAddress().getPort();
		// the upload task runs as soon as it is started
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ctx = RuntimeEnvironment.getApplication();
		AppConfig.gameScreen = new GameDatabase(ctx);
		AppConfig.gameScreen.init();
		AppConfig.gameScreen.openDatabase();
		id = InstallIdManager.getInstallId(ctx);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** What a level unlock does: zips utente.sqlite and checks the device row. */
	private String unlock() {
		AppUtils.backupToZip(ctx, new File(ctx.getFilesDir(), "utente.sqlite"));
		return AppConfig.gameScreen.checkInfoStatus(id, 35, 800f, 480f, new Date());
	}

	@Test
	public void aDayOldSendUploadsTheZipOnceUntilTheServerHoldsIt() throws Exception {
		AppConfig.gameScreen.saveInfo(id, 35, 1f, 800f, 480f, new Date(System.currentTimeMillis() - 2 * DAY));
		assertEquals("invio", unlock());
		File stored = new File(uploads.getRoot(), id + ".utente.sqlite.zip");
		try (ZipFile zip = new ZipFile(stored)) {
			assertNotNull(zip.getEntry(id + ".utente.sqlite"));
		}

		Files.write(stored.toPath(), "held".getBytes());
		unlock();
		assertEquals("held", new String(Files.readAllBytes(stored.toPath())));
	}

	@Test
	public void aSendOfLessThanADayAsksNothing() throws Exception {
		AppConfig.gameScreen.saveInfo(id, 35, 1f, 800f, 480f, new Date(System.currentTimeMillis() - DAY / 2));
		assertEquals("esiste", unlock());
		assertEquals(0, uploads.getRoot().list().length);
	}
}
