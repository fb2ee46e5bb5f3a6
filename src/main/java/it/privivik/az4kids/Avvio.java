package it.privivik.az4kids;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import it.privivik.R;
import it.privivik.core.AnimalDbHelper;
import it.privivik.core.AppConfig;
import it.privivik.core.AppUtils;
import it.privivik.core.AzoDbHelper;
import it.privivik.core.AzooDatabaseHelper;
import it.privivik.core.Database;
import it.privivik.core.FeedDownloadTask;
import it.privivik.core.GameDatabase;
import it.privivik.core.MessageDatabase;

import java.io.IOException;

/**
 * Activity di avvio. Carica i database, mostra la sequenza iniziale (passi di
 * AvvioAnimationRunnable) e, al primo avvio, il messaggio di benvenuto: un tocco su di esso
 * apre la scelta del gioco.
 */
public class Avvio extends Activity implements View.OnClickListener, View.OnTouchListener {

	static final String TAG = Avvio.class.getSimpleName();

	/** The screen figures of AppUtils.computeScreenMetrics. */
	float[] metrics;

	/**
	 * Created with the activity, so both tasks run on the main thread.
	 */
	Handler handler = new Handler();
	Runnable animationTask = new AvvioAnimationRunnable(this);
	Runnable introTask = new IntroClickableTask(this);

	/**
	 * Runs the next step of the splash sequence after the given delay.
	 */
	void scheduleDelayed(int milliseconds) {
		// Removing first keeps at most one pending step: a new call replaces the old delay instead
		// of adding a second run.
		handler.removeCallbacks(animationTask);
		handler.postDelayed(animationTask, milliseconds);
	}

	/**
	 * Makes the intro images clickable after the given delay.
	 */
	void scheduleNext(int milliseconds) {
		// Same rule as scheduleDelayed: one pending intro task at most.
		handler.removeCallbacks(introTask);
		handler.postDelayed(introTask, milliseconds);
	}

	/**
	 * Creates and opens the database helpers and reads the current player's settings. The animal
	 * database is the one of the language in those settings, so it is created last: called again
	 * once the language is chosen, this rebuilds it.
	 */
	void loadDatabases() {
		Context ctx = getApplicationContext();
		// The fields are null on the first call; later calls close the previous helpers before
		// replacing them.
		for (SQLiteOpenHelper helper : new SQLiteOpenHelper[] { AppConfig.animalDatabase, AppConfig.azoDatabase,
				AppConfig.dbHelper, AppConfig.messageDatabase, AppConfig.gameDatabase }) {
			if (helper != null)
				helper.close();
		}
		AppConfig.messageDatabase = new MessageDatabase(ctx);
		AppConfig.messageDatabase.prepareDatabase();
		AppConfig.messageDatabase.openDatabase();
		AppConfig.gameDatabase = new GameDatabase(ctx);
		AppConfig.gameDatabase.init();
		AppConfig.gameDatabase.openDatabase();
		AppConfig.matchCount = AppConfig.gameDatabase.countMatches(0);
		AppConfig.cardCount = AppConfig.gameDatabase.countCards(0);
		AppConfig.azoDatabase = new AzoDbHelper(ctx);
		AppConfig.azoDatabase.initialize();
		AppConfig.azoDatabase.openDatabase();
		AppConfig.dbHelper = new AzooDatabaseHelper(ctx);
		AppConfig.dbHelper.initDatabase();
		AppConfig.dbHelper.openWritableDatabase();
		// Settings are read after the player database is open and before the animal database,
		// whose language they decide.
		AppUtils.loadSettings();
		AppConfig.animalDatabase = new AnimalDbHelper(ctx);
		try {
			// A failed copy is only printed; openDatabase still runs on whatever file is there.
			AppConfig.animalDatabase.initialize();
		} catch (IOException e) {
			e.printStackTrace();
		}
		AppConfig.animalDatabase.openDatabase(1);
		// Set only once every helper above is open.
		Database.ready = true;
		// Le notizie della lingua del giocatore
		AppConfig.feedDownload = new FeedDownloadTask(AppConfig.newsUrl);
		// Started last, so the feed is asked for after the settings have set the language.
		AppConfig.feedDownload.execute("", "", "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.avvio);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		metrics = AppUtils.computeScreenMetrics(this);
		AppUtils.resizeLayout(this, TAG, metrics);
		loadDatabases();

		// Le immagini della sequenza hanno il nome della loro view
		for (String name : new String[] { "logo", "librorosso", "cappello", "esplosione", "libro", "privivik4kids" }) {
			// Each name must match a view id in the avvio layout: an unknown name gives id 0, no
			// view and a NullPointerException.
			ImageView img = (ImageView) findViewById(getResources().getIdentifier(name, "id", getPackageName()));
			img.setImageBitmap(AppUtils.getScaledBitmap(name, "png", "avvio", metrics, false, getApplicationContext(), TAG));
		}
		// The intro images take clicks only once IntroClickableTask removes the touch listener.
		for (int id : new int[] { R.id.msg_intro, R.id.msg_intro_dx }) {
			// The touch listener takes every touch, so these clicks do nothing until that listener
			// is removed.
			findViewById(id).setOnClickListener(this);
			findViewById(id).setOnTouchListener(this);
		}
		// The first step of the sequence runs one second after creation.
		scheduleDelayed(1000);
	}

	/**
	 * A tap on the intro message opens the game choice.
	 */
	@Override
	public void onClick(View v) {
		// Both intro views land here, but only the tag of msg_intro decides; until it is "MSG1" a
		// click does nothing.
		if ("MSG1".equals(findViewById(R.id.msg_intro).getTag())) {
			startActivity(new Intent(this, SceltaGioco.class));
		}
	}

	/**
	 * Returning true marks every touch as consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
