package it.privivik.az4kids;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import it.privivik.core.AnimalDbHelper;
import it.privivik.core.AppConfig;
import it.privivik.core.AppUtils;
import it.privivik.core.AzoDbHelper;
import it.privivik.core.AzooDatabaseHelper;
import it.privivik.core.GameDatabase;
import it.privivik.core.MessageDatabase;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the player's databases as the launcher loads them, and the rows a played
 * challenge saves, written through GameDatabase's own insert methods as the challenge does.
 */
class Partite {

	/** Opens the databases and reads the current player's settings, as Avvio.loadDatabases does. */
	static void load() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		AppConfig.networkHelper = new MessageDatabase(ctx);
		AppConfig.networkHelper.prepareDatabase();
		AppConfig.networkHelper.openDatabase();
		AppConfig.gameScreen = new GameDatabase(ctx);
		AppConfig.gameScreen.init();
		AppConfig.gameScreen.openDatabase();
		AppConfig.assetCache = new AzoDbHelper(ctx);
		AppConfig.assetCache.initialize();
		AppConfig.assetCache.openDatabase();
		AppConfig.dbHelper = new AzooDatabaseHelper(ctx);
		AppConfig.dbHelper.initDatabase();
		AppConfig.dbHelper.openWritableDatabase();
		AppUtils.loadSettings();
		AppConfig.menuScreen = new AnimalDbHelper(ctx);
		AppConfig.menuScreen.initialize();
		AppConfig.menuScreen.openDatabase(1);
	}

	/** A won challenge: the guessed slot (position on the board) and the match. */
	static void won(String animal, int position, int points, int hints, int seconds, String sequence) {
		AppConfig.gameScreen.insertGuess(AppConfig.playerCount, animal, position, hints, points, seconds, sequence, new int[] {0, 0, 0});
		AppConfig.gameScreen.insertMatch("PriviVik", AppConfig.playerCount, animal, points, hints, seconds, sequence, new int[] {0, 0, 0});
	}

	/** A lost challenge: only the match, with the points the loss leaves. */
	static void lost(String animal, int points, int hints, int seconds, String sequence) {
		AppConfig.gameScreen.insertMatch("PriviVik", AppConfig.playerCount, animal, points, hints, seconds, sequence, new int[] {0, 0, 0});
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(Activity a, String name) {
		return text(a, a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}
}
