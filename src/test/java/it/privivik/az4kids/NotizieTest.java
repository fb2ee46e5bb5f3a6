/*
 * Tests the news screen against a feed that FeedDownloadTask fetches into a messages database
 * recreated for each test. A helper sets the language, starts the task and blocks on it, after
 * which the tests build Notizie and check the listed titles, the detail panel with its date and
 * text, the filtering by language, back handling and the settings button. One test instead checks
 * that loading the databases at start fetches the feed in the player's language.
 */
package it.privivik.az4kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import it.privivik.R;
import it.privivik.core.AppConfig;
import it.privivik.core.FeedDownloadTask;
import it.privivik.core.MessageDatabase;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class NotizieTest {

	/** The feed comes from the stand-in server that StandInApplication points AppConfig.newsUrl at. */
	@Before
	public void setUp() throws Exception {
		// Each test gets a new MessageDatabase on the application context, prepared and opened
		// before a download or the screen reads it; tearDown closes it again.
		AppConfig.messageDatabase = new MessageDatabase(RuntimeEnvironment.getApplication());
		AppConfig.messageDatabase.prepareDatabase();
		AppConfig.messageDatabase.openDatabase();
	}

	@After
	public void tearDown() {
		AppConfig.messageDatabase.close();
	}

	/** Fetches the feed in the given language as a language change does, and waits for it. */
	private void download(String language) throws Exception {
		// Set first because the URL passed below is the same for every language, so the language
		// the task fetches must come from AppConfig.
		AppConfig.languageCode = language;
		AppConfig.feedDownload = new FeedDownloadTask(AppConfig.newsUrl);
		// The three string arguments are empty; the URL comes through the constructor.
		AppConfig.feedDownload.execute("", "", "");
		// get blocks for the result and throws a TimeoutException after 10 seconds, so the news
		// are stored before any screen is built.
		AppConfig.feedDownload.get(10, TimeUnit.SECONDS);
	}

	private String text(Notizie notizie, int id) {
		return ((TextView) notizie.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheFeedTitlesAndATapShowsDateAndText() throws Exception {
		download("it");
		Notizie notizie = Robolectric.buildActivity(Notizie.class).setup().get();
		ListView list = notizie.findViewById(R.id.lv_notizie);
		// populateItems lays out the adapter's rows as children, so getChildCount and getChildAt
		// see them; before it the list has none.
		shadowOf(list).populateItems();
		assertEquals(3, list.getChildCount());
		assertEquals("Nuovi animali in arrivo", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title_item)).getText().toString());
		// Items 0 and 2 are checked by title; item 1 is opened below.
		assertEquals("Benvenuti", ((TextView) list.getChildAt(2).findViewById(R.id.tv_title_item)).getText().toString());

		shadowOf(list).performItemClick(1);
		assertTrue(notizie.findViewById(R.id.rl_notizia).isShown());
		assertEquals("Sfida tra amici", text(notizie, R.id.tv_notizia_title));
		// The publication date is shown shortened to weekday, day and month, in the feed's
		// language.
		assertEquals("lun, 07 dic", text(notizie, R.id.tv_notizia_pubdata));
		assertEquals("Fino a sei giocatori possono giocare sullo stesso dispositivo.", text(notizie, R.id.tv_notizia_description));

		// Tapping the detail panel itself hides it.
		notizie.findViewById(R.id.rl_notizia).performClick();
		assertFalse(notizie.findViewById(R.id.rl_notizia).isShown());
	}

	@Test
	public void theStartFetchesTheNewsOfThePlayersLanguage() throws Exception {
		Robolectric.buildActivity(Avvio.class).get().loadDatabases();
		// loadDatabases leaves its download in AppConfig.feedDownload; waiting on it makes sure
		// the news are stored before they are read.
		AppConfig.feedDownload.get(10, TimeUnit.SECONDS);
		assertEquals("en", AppConfig.languageCode);
		assertEquals("New animals coming", AppConfig.messageDatabase.getNews(20)[0][0]);
	}

	@Test
	public void newsOfAnotherLanguageStayOutOfTheList() throws Exception {
		download("it");
		// Switching back to English after an Italian download leaves the stored Italian news out:
		// the adapter holds no rows.
		AppConfig.languageCode = "en";
		Notizie notizie = Robolectric.buildActivity(Notizie.class).setup().get();
		assertEquals(0, ((ListView) notizie.findViewById(R.id.lv_notizie)).getAdapter().getCount());
	}

	@Test
	public void backClosesTheOpenNewsThenTheScreen() throws Exception {
		download("en");
		Notizie notizie = Robolectric.buildActivity(Notizie.class).setup().get();
		ListView list = notizie.findViewById(R.id.lv_notizie);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		notizie.onBackPressed();
		// Idling runs what the back press posted; the panel ends INVISIBLE, not GONE, and the
		// screen stays open.
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, notizie.findViewById(R.id.rl_notizia).getVisibility());
		assertFalse(notizie.isFinishing());

		// With the panel already closed, the left arrow finishes the screen.
		notizie.findViewById(R.id.ib_notizie_sx).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(notizie.isFinishing());
	}

	@Test
	public void theSettingsButtonOpensConfigurazione() throws Exception {
		AppConfig.languageCode = "en";
		Notizie notizie = Robolectric.buildActivity(Notizie.class).setup().get();
		notizie.findViewById(R.id.ib_notizie_conf).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Configurazione.class.getName(), shadowOf(notizie).getNextStartedActivity().getComponent().getClassName());
	}
}
