/*
 * Keeps the player's game data in a SQLite file copied from the app's assets: players, extracted
 * and guessed animals, saved matches, cards and a device info row. init must run first: it copies
 * the asset file when none exists, or applies the version upgrade, and leaves the instance handle
 * set but closed. Every later method reopens that handle on demand and does nothing while it is
 * still null. Animal ids travel as strings with a one-character prefix that is stripped before
 * storage and added back as "a" when read. Guess positions form pages of eight, which drive
 * unlocking, level progress and completion bonuses.
 */
package it.privivik.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class GameDatabase extends SQLiteOpenHelper {

	private static final String tag = GameDatabase.class.getSimpleName();

	// bonus sizes (qta_bns) granted when the quotas of AzooDatabaseHelper's rows are reached
	public static final String[] defaults = {"500", "1", "1", "300", "1", "1", "200", "300", "300", "300"};

	// database config
	private static String basePath;
	/**
	 * The file name in the app's files directory, next to the asset it is copied from and the
	 * schema version that init writes into the file.
	 */
	private static String databaseName = "utente.sqlite";
	private static String assetDatabasePath = "raw/utente.sqlite";
	private static int databaseVersion = 4;

	// instances 
	private SQLiteDatabase database;
	
	// pending queues
	private static LinkedList[] pendingQueues;
	/**
	 * Holds the most recent sync task started by checkInfoStatus.
	 */
	private DatabaseSyncTask uploadTask = null;

	// date management
	private SimpleDateFormat displayDateFormat = null;
	/**
	 * Formats dates as yyyyMMddHHmmss strings, so comparing two stored strings with < or >=
	 * follows date order; getRecentScores relies on this.
	 */
	private SimpleDateFormat compactDateFormat = null;

	// level cache
	private static LinkedList[] levelCache = null;
	
	/**
	 * Used to reach the assets in copyAsset and handed to the sync task.
	 */
	private final Context context;

	public GameDatabase(Context context) {
		super(context, databaseName, null, databaseVersion);
		this.context = context;
		// Every file path in this class is built as basePath plus a file name, so this must be set
		// before init runs.
		GameDatabase.basePath = context.getFilesDir().getPath() + "/";
		
		// One queue per level, indexed by level - 1, so nextAnimal accepts levels 1 to 8 only. The
		// array is static and each new instance replaces it with empty queues.
		pendingQueues = new LinkedList[8];
		
		for (int i = 0; i < pendingQueues.length; i++) {
			pendingQueues[i] = new LinkedList();
		}
		
		// Both formats use the device's default locale and time zone.
		this.displayDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		this.compactDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	}
	
    /**
     * No work here: the schema comes from the asset file copied in init, and version changes are
     * applied by upgradeDatabase.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
    /**
     * Runs only when the handle exists but is closed, which is the state init leaves it in after
     * calling close(). It writes the new version first, then, for files older than version 3, adds
     * the speech column that getCurrentPlayer reads. An error from the alter, such as the column
     * already existing, is ignored so the upgrade goes on.
     */
    private void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        if ((database != null) && (!database.isOpen())) {
			this.openDatabase();
            database.setVersion(newVersion);
            if (oldVersion < 3) {
            	try {
            		database.execSQL("alter table giocatori add column speech boolen default false");
            	} catch (Exception ed) {
            	}
            }
            database.close();
        }
    }
    
    /**
     * This will copy a file in the assets folder to the internal package path with the 
     * given output filename.
     * @param assetPath Asset location
     * @param outputName Output filename
     */
    private void copyAsset(String assetPath, String outputName) throws IOException {
    	// Both streams start as null so the finally block can tell which of them were actually
    	// opened.
    	InputStream inputStream = null;
    	FileOutputStream outputStream = null;
    	try {
    	    inputStream = this.context.getAssets().open(assetPath);
    	    outputStream = new FileOutputStream(GameDatabase.basePath + outputName);
    	    byte[] buffer = new byte[1024];
    	    int length = 0;
    	    // read returns -1 at end of stream, which ends the loop; each pass writes only the
    	    // bytes just read, so the last chunk may be shorter than 1024.
    	    while((length=inputStream.read(buffer)) > 0){
    	      outputStream.write(buffer, 0, length);
    	    }
    	}
    	catch (FileNotFoundException e) {
    	    // This catch must come before the IOException one because FileNotFoundException is its
    	    // subclass. The target file is not deleted here.
    	    e.printStackTrace();
    	    throw e;
    	}
    	catch (IOException e) {
    	    e.printStackTrace();
    	    // a partial copy is not left behind as the database
    	    new File(GameDatabase.basePath + outputName).delete();
    	    throw e;
    	}
    	finally {
    	    try {
    	        if (inputStream != null)
    	            inputStream.close();
    	        if (outputStream != null) {
    	            // The output is flushed before closing; a failure while closing is only
    	            // printed and does not replace an exception already thrown.
    	            outputStream.flush();
    	            outputStream.close();
    	        }
    	    }
    	    catch (IOException e) {
    	        e.printStackTrace();
    	    }
    	}
    }
    
    /**
     * Answers true only if the file exists and SQLite can open it. A corrupt file raises
     * SQLiteException and yields false, which makes init copy the asset again.
     */
    private boolean databaseExists(String name) {
    	boolean result = false;
    	try {
	    	String path = GameDatabase.basePath + name;
	    	File file = new File(path);
	    	if (file.exists()) {
	        	// The local variable hides the field, so this check never touches the instance's
	        	// own handle.
	        	SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	        	if (database != null) {
	        		result = true;
	            	database.close();
	            }
	    	}
    	}
        catch (SQLiteException e) {
        }
    	return result;
    }

    /**
     * Counts the player's rows in schede; id 0 drops the filter and counts rows of all players.
     * The count stays 0 while no handle exists.
     */
    public int countCards(int playerId) {
    	int result = 0;
    	String[] fields = new String[] {"count(*)"};
    	String where = "id_giocatore = ?";
    	String[] parameters = new String[] {""+playerId};
    	if (playerId == 0) {
    		// show stats for all players
    		where = null;
    		parameters = null;
    	}
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			Cursor cursor = database.query(false, "schede", fields, where, parameters, null, null, null, null);
				if (cursor.moveToFirst()) {
					result = cursor.getInt(0);
				}
			cursor.close();
		}
		return result;
    }
    
    public String getSequence(int playerId, String answer) {
    	String result = "";
    	String[] fields = new String[] {"sequenza"};
    	// Animal ids carry a one-character prefix, so "a42" is looked up as 42.
    	String[] parameters = new String[] {""+playerId, answer.substring(1)};
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			// Limit "1": only the first matching guess is read; an empty string comes back when
			// the animal was never guessed.
			Cursor cursor = database.query(false, "indovinati", fields, "id_giocatore = ? and id_animale = ?", parameters, null, null, null, "1");
			if (cursor.getCount() > 0) {
				if (cursor.moveToPosition(0)) {
					result = cursor.getString(0);
				}
			}
			cursor.close();
		}
		return result;
    }
    
    /**
     * Returns "null" when no info row matches this app version and device, or when the stored date
     * cannot be parsed; "esiste" when the last send is at most 24 hours (86400000 ms) old and
     * fewer than 16 matches plus cards were added since; otherwise "invio", after starting a sync
     * task. Example: a row storing 10 matches and 5 cards, with counts now 20 and 8, gives 28 - 15
     * = 13 new entries, so within 24 hours the answer is "esiste".
     */
    public String checkInfoStatus(String uuid, int os, float width, float height, Date date) {
    	String result = "null";
    	String[] fields = new String[] {"dt_invio", "partite", "schede", "os", "width", "height"};
    	String[] parameters = new String[] {AppConfig.appVersion, uuid, ""+os, ""+width, ""+height};
    	Date compareDate = null;
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			// width and height are compared as the text produced by float concatenation, so
			// saveInfo must store and look up the same float values for a row to match.
			Cursor cursor = database.query(false, "info", fields, "versione = ? and uuid = ? and os = ? and width = ? and height = ? ", parameters, null, null, null, "1");
				if (cursor.moveToFirst()) {
					String lastSendDate = cursor.getString(0);
					int lastMatchesCount = cursor.getInt(1);
					int lastCardsCount = cursor.getInt(2);
					try {
						compareDate = compactDateFormat.parse(lastSendDate);
						// send again once 24 hours have passed or 16 new matches and cards were added
						if (((date.getTime() - compareDate.getTime()) <= 86400000L)
								&& ((AppConfig.matchCount + AppConfig.cardCount - lastMatchesCount - lastCardsCount) < 16)) {
							result = "esiste";
						} else {
							result = "invio";
							// The sync task is started here, before saveInfo writes the new send
							// date and counts.
							uploadTask = new DatabaseSyncTask(this.context);
							uploadTask.execute(new String(), new String(), new String());
						}
					} catch (Exception e) {
						result = "null";
					}
				}
			cursor.close();
		}
		return result;
    }
    
    /**
     * Decides between upgrading an existing file and copying a fresh one from assets, then reads
     * the stored version into AppConfig.
     */
    public void init() {
    	int oldVersion = 0;
    	if (databaseExists(databaseName)) {
    		// database exists, check version
    		this.openDatabase();
    		if (database != null) {
    			// The return value is not used; the stored version is read directly below.
    			database.needUpgrade(databaseVersion);
    			oldVersion = database.getVersion();
    		}
    		// Closing first leaves the handle closed, which is the state upgradeDatabase requires
    		// before it does anything.
    		this.close();
    		this.upgradeDatabase(database, oldVersion, databaseVersion);
    	} else {
    		try {
    			// A fresh copy already has the current schema, so only the version number is
    			// written into it.
    			this.copyAsset(assetDatabasePath, databaseName);
    			this.openDatabase();
    			if (database != null) {
    				database.setVersion(databaseVersion);
        		}
				this.close();
			} catch (Exception e) {
				// Any failure of the copy or of the first open stops the app with an Error, since
				// no later method can work without the file.
				throw new Error("Error copying database");
			}
    	}
		this.openDatabase();
		// gameDbVersion is taken from the stored schema version.
		AppConfig.gameDbVersion = database.getVersion();
    	this.close();
    }
    
    /**
     * Sets one column of the player's row; column is a name supplied by the caller and value is
     * stored as text.
     */
    public void updatePlayerField(int playerId, String column, String value) {
    	// update fields on table giocatori
		ContentValues values = new ContentValues();
		String[] parameters = new String[] {""+playerId}; 
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			values.put(column, value);
			database.update("giocatori", values, "id_giocatore = ?", parameters);
		}
    }
    
    /**
     * Uses checkInfoStatus to pick the write: "null" inserts a new info row with activation and
     * send dates both set to date, "invio" refreshes the send date and counts of the matching row,
     * and "esiste" writes nothing.
     */
    public void saveInfo(String uuid, int os, float dpi, float width, float height, Date date) {
    	ContentValues values = new ContentValues();
    	String what = null;
    	String[] firstArgs = new String[] {AppConfig.appVersion, uuid, ""+os, ""+width, ""+height};
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			String action = this.checkInfoStatus(uuid, os, width, height, date);
			if ("null".equalsIgnoreCase(action)) {
				values.put("versione", AppConfig.appVersion);
				values.put("uuid", uuid);
				values.put("os", os);
				values.put("dpi", dpi);
				values.put("width", width);
				values.put("height", height);
				values.put("dt_attiv", compactDateFormat.format(date));
				values.put("dt_invio", compactDateFormat.format(date));
				values.put("partite", AppConfig.matchCount);
				values.put("schede", AppConfig.cardCount);
				database.insert("info", what, values);
			} else if ("invio".equalsIgnoreCase(action)) {
				values.put("dt_invio", compactDateFormat.format(date));
				values.put("partite", AppConfig.matchCount);
				values.put("schede", AppConfig.cardCount);
				// firstArgs matches the same five columns that checkInfoStatus looked up, so only
				// that row is updated.
				database.update("info", values, "versione = ? and uuid = ? and os = ? and width = ? and height = ? ", firstArgs);
			}
		}
    }
    
    /**
     * Records that an animal was drawn for a level. The part of animalId after its first character
     * must be numeric or Integer.valueOf throws. Returns false when the insert fails or no handle
     * exists.
     */
    public boolean insertExtracted(int playerId, String animalId, int level) {
    	boolean result = true;
    	ContentValues values = new ContentValues();
    	long status = -1L;
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			String animal = animalId.substring(1);
			values.put("id_giocatore", playerId);
			values.put("id_animale", Integer.valueOf(animal));
			values.put("livello", level);
			status = database.insert("estratti", null, values);
		}
		if (status == -1L) {
			result = false;
		}
		return result;
    }
    
    /**
     * bonus must hold at least three values: points, preview and time bonus, in that order.
     * sequence is the text that getSequence returns later for the same animal.
     */
    public boolean insertGuess(int playerId, String animalId, int position, int attempts, int total, int time, String sequence, int[] bonus) {
    	ContentValues values = new ContentValues();
    	long result = -1L;
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			values.put("id_giocatore", playerId);
			values.put("id_animale", Integer.valueOf(animalId.substring(1)));
			values.put("posizione", position);
			values.put("indizi", attempts);
			values.put("punti", total);
			values.put("secondi", time);
			values.put("sequenza", sequence);
			values.put("bonus_punti", bonus[0]);
			values.put("bonus_preview", bonus[1]);
			values.put("bonus_tempo", bonus[2]);
			result = database.insert("indovinati", null, values);
		}
		if (result == -1L) {
			return false;
		} else {
			return true;
		}
    }
    
    /**
     * Stores one played match with the current time, device time zone and locale. locale is built
     * as country, underscore, language, for example "IT_it"; the level comes from
     * AppConfig.currentLevel, not from a parameter.
     */
    public synchronized boolean insertMatch(String dateFlag, int playerId, String animalId, int total, int attempts, int time, String sequence, int[] bonus) {
    	ContentValues values = new ContentValues();
    	long result = -1L;
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			Calendar calendar = Calendar.getInstance();
			TimeZone timeZone = calendar.getTimeZone();
			String language = Locale.getDefault().getCountry() + "_" + Locale.getDefault().getLanguage();
			Date date = new Date();
			values.put("tipo", dateFlag);
			values.put("id_giocatore", playerId);
			values.put("dt_partita", compactDateFormat.format(date));
			values.put("id_animale", Integer.valueOf(animalId.substring(1)));
			values.put("punti", total);
			values.put("indizi", attempts);
			values.put("secondi", time);
			values.put("livello", AppConfig.currentLevel);
			values.put("timezone", timeZone.getID());
			values.put("locale", language);
			values.put("lingua", AppConfig.languageId);
			values.put("sigla_lingua", AppConfig.languageCode);
			values.put("bonus_punti", bonus[0]);
			values.put("bonus_preview", bonus[1]);
			values.put("bonus_tempo", bonus[2]);
			values.put("sequenza", sequence);
			result = database.insert("partite", null, values);
		}
		if (result == -1L) {
			return false;
		} else {
			return true;
		}
    }
    
    /**
     * Inizia dalle posizioni per pagina
     * @param playerID
     * @param page, int
     * @return string array, "a1000000" = unlocked page, "a9000000" = locked page, otherwise the guessed animal
     */
    public String[] getPageStatus(int playerID, int page) {
    	// The array always has 64 entries although a page covers eight positions; only the first
    	// eight are filled from guesses.
    	String[] pages = new String[64];
    	String[] fields = new String[] {"id_animale", "posizione"};
    	// Page p spans positions 8p-7 to 8p, for example page 2 spans 9 to 16.
    	String[] parameters = new String[] {""+playerID, ""+((page*8)-8+1), ""+(((page*8))) };
    	int[] currentLevel = AppConfig.gameDatabase.getLevelProgress(playerID);
		// A page is open when it is at or below the highest page that has a guess, or when it is
		// the next page and the highest one already has at least 6 guesses. With no guesses,
		// getLevelProgress gives {1, 0}, so only page 1 is open.
		if ( (page <= currentLevel[0]) || ((page == (currentLevel[0]+1)) && (currentLevel[1] >= 6))) {
			for (int i = 0; i < pages.length; i++) {
				pages[i] = "a1000000";
			}
		} else {
			for (int i = 0; i < pages.length; i++) {
				pages[i] = "a9000000";
			}
		}
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			Cursor cursor = database.query(false, "indovinati", fields, "id_giocatore = ? and posizione between ? and ?", parameters, null, null, "posizione", null);
			for (int i = 0; i < cursor.getCount(); i++) {
				if (cursor.moveToPosition(i)) {
					// Converts a position to its slot within the page: on page 2, position 11 goes
					// to 11 - 8 - 1 = 2.
					pages[cursor.getInt(1) - (((page - 1) * 8)) - 1] = "a" + cursor.getInt(0);
				}
			}
			cursor.close();
		}
		return pages;
    }
    
    /**
     * Queries the guessed animals for ranking purpose 
     * @param playerID
     * @return 2d array containing: points, hints, secs, id animal
     */
    public int[][] getTopScores(int playerID, int page, int topCount) {
    	// Three placeholder rows (zero scores, animal 1000000) are returned for any rank that has
    	// no guess.
    	int rowCount = 3;
    	int[][] elements = new int[rowCount][4];
    	elements[0][0] = 0;
    	elements[0][1] = 0;
    	elements[0][2] = 0;
    	elements[0][3] = 1000000;
    	elements[1][0] = 0;
    	elements[1][1] = 0;
    	elements[1][2] = 0;
    	elements[1][3] = 1000000;
    	elements[2][0] = 0;
    	elements[2][1] = 0;
    	elements[2][2] = 0;
    	elements[2][3] = 1000000;
    	// punti is listed twice so the sort can name it as column 5; column 6 is a time-and-hint
    	// penalty of 200 per hint plus 20 per second.
    	String[] fields = new String[] {"punti", "indizi", "secondi", "id_animale", "punti", "(indizi*200) + (secondi*20)"};
    	String where = "id_giocatore = ? and posizione between ? and ?";
    	String[] parameters = new String[] {""+playerID, ""+((page*8)-8+1), ""+(((page*8))) };
    	String limit = "" + topCount;
    	if (page == 0) {
    		// show stats for all pages
    		where = "id_giocatore = ?";
    		parameters = new String[] {""+playerID};
    	}
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			// Sorts by points descending, then by penalty ascending. Two 900-point guesses with 2
			// hints and 30 s (penalty 1000) and with 1 hint and 50 s (penalty 1200) rank in that
			// order.
			Cursor cursor = database.query(false, "indovinati", fields, where, parameters, null, null, "5 desc,6", limit);
			if (cursor.getCount() > 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					if (cursor.moveToPosition(i)) {
						// Only the first four columns (points, hints, seconds, animal) are copied;
						// the sort helper columns are dropped.
						for (int x = 0; x < elements[i].length; x++)
						elements[i][x] = cursor.getInt(x);
					}
				}
			}
			cursor.close();
		}
		return elements;
    }

    /**
     * Query database for the name of a player
     * @return The player name, or an empty string
     */
    public String getPlayerName(int playerID) {
    	String[] fields = new String[] {"nome"};
    	String[] parameters = new String[] {""+playerID};
    	String result = "";
    	if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
    		Cursor cursor = database.query(false, "giocatori", fields, "id_giocatore= ?", parameters, null, null, null, null);
    		if (cursor.moveToFirst()) {
    			result = cursor.getString(0);
    		}
    		cursor.close();
    	}
    	return result;
    }

    /**
     * Opens the database, creating a current instance of it.
     */
	public void openDatabase() {
		try {
			database = SQLiteDatabase.openDatabase(GameDatabase.basePath + databaseName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (Exception e) {
			// the failure reaches the caller, not a stale handle
			throw e;
		}
	}

    /**
     * Creates a player row with flags off, avatar 1 and the current language and skin from
     * AppConfig. Returns false when the insert fails, for example on a duplicate id if the table
     * enforces one, or when no handle exists.
     */
    public boolean insertPlayer(int playerId, String playerName) {
    	ContentValues values = new ContentValues();
    	long result = -1;
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			values.put("id_giocatore", playerId);
			values.put("nome", playerName);
			values.put("corrente", "false");
			values.put("avatar", "1");
			values.put("bio_pillole", "false");
			values.put("audio", "false");
			values.put("effetti", "false");
			values.put("lingua", AppConfig.languageId);
			values.put("skin", AppConfig.skin);
    		result = database.insert("giocatori", null, values);
		}
		return (result != -1); 
    }

    /**
     * Inizia dalle posizioni per pagina
     * @param playerID
     * @param page, int
     * @return string array
     */
    public String[] getPageAnimals(int playerID, int page) {
    	// Stays empty when no handle exists; otherwise it is replaced by an array sized to the
    	// query result.
    	String[] animals = new String[0];
    	String[] fields = new String[] {"id_animale", "posizione", "id_giocatore"};
    	String where = "id_giocatore = ? and posizione between ? and ?";
    	// page*8-7 is the same first position used by the other page queries; page 0 lifts the
    	// range and lists all of the player's guesses.
    	String[] parameters = new String[] {""+playerID, ""+(((page*8)-7) ), ""+(((page*8))) };
    	if (page == 0) {
    		// show stats for all pages
    		where = "id_giocatore = ?";
    		parameters = new String[] {""+playerID};
    	}
    	for (int i = 0; i < animals.length; i++) {
    		animals[i] = "a1000000";
    	}
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			Cursor cursor = database.query(false, "indovinati", fields, where, parameters, null, null, "posizione", null);
			// One entry per guessed animal in position order, each given the "a" prefix back.
			animals = new String[cursor.getCount()];
			for (int i = 0; i < cursor.getCount(); i++) {
				if (cursor.moveToPosition(i)) {
					animals[i] = "a" + cursor.getInt(0);
				}
			}
			cursor.close();
		}
		return animals;
    }

    /**
     * Returns a random animal from the queue of the given level. If the queue is empty,
     * it is refilled with the extracted animals not yet guessed; when none is left,
     * a new set of animals is extracted first.
     * @param playerId
     * @param level
     * @return The animal, or an empty string
     */
    public synchronized String nextAnimal(int playerId, int level) {
    	// A new Random per call; the draw below is what makes the order of animals vary.
    	Random generator = new Random();
		String result = "";
		int index = 0;
		String[] elements = this.getExtractedAnimals(playerId, level);
		// When every extracted animal of the level is guessed, a new set is selected and stored
		// through gameDatabase, then read back so the queue holds the stored ids.
		if (elements.length == 0) {
			// selectAnimals decides how many animals a new set has; each one is stored as
			// extracted for this level before the list is read back.
			elements = AnimalDbHelper.selectAnimals(level);
			for (int i = 0; i < elements.length; i++) {
				AppConfig.gameDatabase.insertExtracted(playerId, elements[i], level);
			}
			elements = this.getExtractedAnimals(playerId, level);
		}
		// The queue is only refilled once it is empty, so entries left from an earlier fill are
		// drawn before any new ones.
		if (pendingQueues[level - 1].size() == 0) {
			// coda vuota --> ripopola 
			for (int i = 0; i < elements.length; i++) {
				pendingQueues[level - 1].addLast(elements[i]);
			}			
		} // else, coda con elementi --> estrai casuale
		if (pendingQueues[level - 1].size() >= 1) {
			if (pendingQueues[level - 1].size() >= 1) {
				// The remainder of nextInt by size lies between -(size-1) and size-1, so its
				// absolute value is a valid index; an empty queue leaves result as "".
				index = Math.abs(generator.nextInt() % pendingQueues[level - 1].size());
				result = (String)pendingQueues[level - 1].get(index);
				pendingQueues[level - 1].remove(index);
			}
		}
		return result;
    }

    /**
     * The order matters: first every other player below id 100 is marked not current, then the
     * chosen one is marked current. Rows with ids of 100 or more keep their flag.
     */
    public void setCurrentPlayer(int playerId) {
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			database.execSQL("update giocatori set corrente = 'false' where id_giocatore <> '" + playerId + "' and id_giocatore < 100");
			database.execSQL("update giocatori set corrente = 'true' where id_giocatore = '" + playerId + "'");
		}
    }
    
    /**
     * Returns nine columns of the player marked current, ordered by the first column and limited
     * to one row. All entries stay null when no player is current, and the last needs the speech
     * column added by the upgrade.
     */
    public String[] getCurrentPlayer() {
    	String[] values = new String[9];
    	String[] fields = new String[] {"id_giocatore", "nome", "avatar", "bio_pillole", "audio", "effetti", "lingua", "skin", "speech"};
    	String[] parameters = new String[] {"true"};
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			Cursor cursor = database.query(false, "giocatori", fields, "corrente = ?", parameters, null, null, "1", "1");
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					values[i] = cursor.getString(i);
				}
			}
			cursor.close();
		}
		return values;
    }
    
	@Override
	public synchronized void close() {
		if (database != null)
			database.close();
		super.close();
	}

    /**
     * Returns the number of rows deleted, 0 when the animal was not extracted, and -1 when no
     * handle exists.
     */
    public int deleteExtracted(int playerID, String animal) {
    	int result = -1;
    	String[] fields = new String[] {""+playerID, animal.substring(1)};
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			result = database.delete("estratti", "id_giocatore = ? and id_animale = ?", fields);
		}
		return result;
    }
    
    /**
     * Removes the player's guesses and extractions but not the player row or saved matches, then
     * calls deleteByConfigId and resetCache on AppConfig's other helpers with the same id. The
     * result counts deleted extractions only.
     */
    public int deletePlayer(int playerID) {
    	int result = -1;
    	String[] fields = new String[] {""+playerID};
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			database.delete("indovinati", "id_giocatore = ?", fields);
			result = database.delete("estratti", "id_giocatore = ?", fields);
			AppConfig.dbHelper.deleteByConfigId(playerID);
			AppConfig.animalDatabase.resetCache(playerID);
		}
		return result;
    }
    
    /**
     * Query database for the result of a guessed animal
     * @param playerId
     * @param animal
     * @return Array of integers: points, hints, seconds
     */
    public int[] getAnimalStats(int playerId, String animal) {
    	// Zeros are returned when the animal was not guessed or no handle exists.
    	int[] elements = new int[] {0,0,0};
    	String[] fields = new String[] {"punti", "indizi", "secondi"};
    	String[] parameters = new String[] {""+playerId, animal.substring(1)};
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			Cursor cursor = database.query(false, "indovinati", fields, "id_giocatore = ? and id_animale = ?", parameters, null, null, null, "1");
			if (cursor.getCount() > 0) {
				if (cursor.moveToPosition(0)) {
					elements[0] = cursor.getInt(0);
					elements[1] = cursor.getInt(1);
					elements[2] = cursor.getInt(2);
				}
			}
			cursor.close();
		}
		return elements;
    }
    
    /**
     * Queries the database for extracted animals that have not been guessed in their own level.
     * @param playerID, the player owning the match
     * @param levelID, level to retrieve results. Passing "0" means "all levels", guessed animals included.
     *        Passing "-1" means "all levels"
     * @return Array of extracted animals
     */
    public String[] getExtractedAnimals(int playerID, int levelID) {
    	String[] animals = new String[0];
    	// A single string holding two column names; SQLite still reads it as two columns, and only
    	// the first is used below.
    	String[] fields = new String[] {"id_animale, livello"};
    	// Every branch below replaces this clause. In the subquery a guessed animal counts only
    	// when its extraction level equals the page of its guess position, ((posizione-1)/8)+1: a
    	// guess at position 11 gives 10/8 + 1 = 2, so an animal extracted at level 2 is left out
    	// while one extracted at level 1 stays listed.
    	String where = "id_giocatore = ? and livello = ? and id_animale not in (select id_animale from (select e.id_animale, ((i.posizione-1)/8)+1 indice from estratti e join indovinati i on i.id_giocatore = e.id_giocatore and i.id_animale = e.id_animale where e.id_giocatore = ? and livello = ((i.posizione-1)/8)+1))";
    	String[] parameters = null;
    	if (levelID == 0) {
    		// all levels
    		where = "id_giocatore = ?";
    		parameters = new String[] {""+playerID};
    	} else if (levelID == -1) {
    		// all levels, without guessed animals
    		where = "id_giocatore = ? and id_animale not in (select id_animale from (select e.id_animale, ((i.posizione-1)/8)+1 indice from estratti e join indovinati i on i.id_giocatore = e.id_giocatore and i.id_animale = e.id_animale where e.id_giocatore = ? and livello = ((i.posizione-1)/8)+1))";
    		parameters = new String[] {""+playerID, ""+playerID};
    	} else {
    		// given level, without guessed animals
    		where = "id_giocatore = ? and livello = ? and id_animale not in (select id_animale from (select e.id_animale, ((i.posizione-1)/8)+1 indice from estratti e join indovinati i on i.id_giocatore = e.id_giocatore and i.id_animale = e.id_animale where e.id_giocatore = ? and livello = ((i.posizione-1)/8)+1))";
    		parameters = new String[] {""+playerID, ""+levelID, ""+playerID};
    	}
    	for (int i = 0; i < animals.length; i++) {
    		animals[i] = "a1000000";
    	}
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			// Results come ordered by level, then by animal id, each returned with the "a" prefix.
			Cursor cursor = database.query(false, "estratti", fields, where, parameters, null, null, "livello, id_animale", null);
			animals = new String[cursor.getCount()];
			for (int i = 0; i < cursor.getCount(); i++) {
				if (cursor.moveToPosition(i)) {
					animals[i] = "a" + cursor.getInt(0);
				}
			}
			cursor.close();
		}
		return animals;
    }
    
    /**
     * Queries the database for current list of app users
     * @return Array of strings: player ID, avatar, name, current flag, language
     */
    public String[][] getPlayers() {
    	// An empty array is returned when no handle exists.
    	String[][] usernames = new String[0][5];
    	String[] fields = new String[] {"id_giocatore", "avatar", "nome", "corrente", "lingua"};
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			// Lists only ids 1 to 4, ordered by the first column (the player id).
			Cursor cursor = database.query(false, "giocatori", fields, "id_giocatore between 1 and 4", null, null, null, "1", null);
			usernames = new String[cursor.getCount()][5];
			for (int i = 0; i < cursor.getCount(); i++) {
				if (cursor.moveToPosition(i)) {
					usernames[i][0] = cursor.getString(0);
					usernames[i][1] = cursor.getString(1);
					usernames[i][2] = cursor.getString(2);
					usernames[i][3] = cursor.getString(3);
					usernames[i][4] = cursor.getString(4);
				}
			}
			cursor.close();
		}
		return usernames;
    }

    /**
     * Clears internal level cache
     */
    public void clearLevelCache() {
    	// The next call to nextLevelAnimal loads fresh lists from animalDatabase.
    	levelCache = null;
    }

    public void renumberMatches(int playerID) {
    	// The new id is the next free negative block minus playerID. For a block of -30 and player
    	// 2 the result is -32, so the player index is kept in the last digit. Only rows of type
    	// 'PriviVik' are moved.
    	int correct = this.getMinPriviVikId() - playerID;
    	ContentValues values = new ContentValues();
    	String[] parameters = new String[] {""+playerID}; 
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			values.put("id_giocatore", correct);
			// Rows of other match types and of other ids stay unchanged.
			database.update("partite", values, "id_giocatore = ? and tipo = 'PriviVik'", parameters);
		}
    }

    /**
     * Stores a card seen by the player with the current time, time zone, locale and language,
     * built the same way as in insertMatch. Returns false when the insert fails or no handle
     * exists.
     */
    public synchronized boolean insertCard(int playerId, String animalId) {
    	ContentValues values = new ContentValues();
    	long result = -1L;
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			Calendar calendar = Calendar.getInstance();
			TimeZone timeZone = calendar.getTimeZone();
			String language = Locale.getDefault().getCountry() + "_" + Locale.getDefault().getLanguage();
			Date date = new Date();
			values.put("id_giocatore", playerId);
			values.put("dt_scheda", compactDateFormat.format(date));
			values.put("id_animale", Integer.valueOf(animalId.substring(1)));
			values.put("timezone", timeZone.getID());
			values.put("locale", language);
			values.put("lingua", AppConfig.languageId);
			values.put("sigla_lingua", AppConfig.languageCode);
			result = database.insert("schede", null, values);
		}
		if (result == -1L) {
			return false;
		} else {
			return true;
		}
    }

    /**
     * Treats levelID as a page number and returns the best guess on that page; page 0 gives the
     * best guess overall.
     */
    public int[] getLevelStats(int playerID, int levelID) { 
    	int[][] elements = this.getTopScores(playerID, levelID, 1);
    	return elements[0];
    }

    /**
     * A result of 8 means every position on the page is guessed; getScore and getPlayerStats test
     * for exactly that value.
     */
    public int countGuessedInPage(int playerID, int page) {
    	int result = 0;
    	String[] fields = new String[] {"count(*)"};
    	String[] parameters = new String[] {""+playerID, ""+((page*8)-8+1), ""+(((page*8))) };
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			Cursor cursor = database.query(false, "indovinati", fields, "id_giocatore = ? and posizione between ? and ?", parameters, null, null, null, null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToPosition(0)) {
					result = cursor.getInt(0);
				}
			}
			cursor.close();
		}
		return result;
    }
    
    
    /**
     * Returns a random animal from the first non-empty cached list.
     * @return The animal to be guessed, or null when all lists are empty.
     */
    public String nextLevelAnimal() {
    	Random generator = new Random();
		String result = "";
		int index = 0;
		// The cache is static, so a loaded set is shared by every instance until clearLevelCache
		// sets it back to null.
		if (levelCache == null) {
			// pool vuoto, poolare
			levelCache = AppConfig.animalDatabase.loadCacheLists();
		}
		// Lists are tried in order and the first non-empty one is used; only the first three are
		// consulted, so loadCacheLists must return at least three.
		if (levelCache[0].size() > 0) {
			index = 0;
		} else if (levelCache[1].size() > 0) {
			index = 1;
		} else if (levelCache[2].size() > 0) {
			index = 2;
		} else {
			result = null;
			index = -1;
		}
		
		if (index >= 0) {
			// The chosen entry is removed, so it is not drawn again until the cache is reloaded.
			int position = Math.abs(generator.nextInt() % levelCache[index].size());
			result = (String)levelCache[index].get(position);
			levelCache[index].remove(position);
		}
		return result;
    }
    
    /**
     * Returns {highest page with a guess, guesses on that page}, where page = (position-1)/8 + 1.
     * Guesses at positions 3, 17 and 20 give groups 0, 2 and 2, so the result is {3, 2}; with no
     * guesses it stays {1, 0}.
     */
    public int[] getLevelProgress(int playerId) {
    	int[] values = new int[] {1,0};
    	String[] fields = new String[] {"(posizione-1)/8", "count(*)"};
    	String[] parameters = new String[] {""+playerId};
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			Cursor cursor = database.query(false, "indovinati", fields, "id_giocatore = ?", parameters, "(posizione-1)/8", null, "1 desc", "1");
			if (cursor.getCount() > 0) {
				if (cursor.moveToPosition(0)) {
					values[0] = cursor.getInt(0) + 1;
					values[1] = cursor.getInt(1);
				}
			}
			cursor.close();
		}
		return values;
    }

    /**
     * Returns a multiple of ten strictly below every stored negative id of the single-player match
     * type, found by zeroing the last digit of the minimum and taking ten off. A minimum of -32
     * gives -30 - 10 = -40; -40 gives -50; with no such match "-10" gives -20. Without a handle
     * the result is -10.
     */
    public int getMinPriviVikId() {
    	String value = null;
    	int result = 0;
    	String[] fields = new String[] {"min(id_giocatore)"};
    	String[] parameters = new String[] {"PriviVik"};
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			Cursor cursor = database.query(false, "partite", fields, "tipo = ? and id_giocatore < 0", parameters, null, null, null, null);
			// min() gives one row, null when no negative id exists yet
			if ((cursor.getCount() > 0) && cursor.moveToPosition(0) && !cursor.isNull(0)) {
				value = cursor.getString(0);
			} else {
				// nessuna partita salvata
				value = "-10";
			}
			cursor.close();
			if (value != null) {
				value = value.substring(0, value.length() - 1) + "0";
				result = Integer.valueOf(value) - 10;
			}
		} else {
			result = -10;
		}
    	return result;
    }

    /**
     * Returns the best guess over all pages
     * @param playerId
     * @return Array: points, hints, secs, id animal
     */
    public int[] getTotals(int playerId) {
    	// Page 0 makes getTopScores rank across every page; only the best row is kept.
    	int[][] elements = this.getTopScores(playerId, 0, 1);
    	return elements[0];
    }

    /**
     * Returns current level score
     * @param playerId
     * @return
     */
    public int getScore(int playerId, int level) {
    	int result = 0;
    	int outputValue = 0;
    	// A single string holding two columns; only the sum is read, and count(*) is ignored.
    	String[] fields = new String[] {"sum(punti + bonus_punti), count(*)"};
    	String where = "id_giocatore = ? and livello = ?";
    	String[] parameters = new String[] {""+playerId, ""+level};
    	if (level == 0) {
    		// show stats for all levels
    		where = "id_giocatore = ?";
    		parameters = new String[] {""+playerId};
    	}
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			Cursor cursor = database.query(false, "partite", fields, where, parameters, null, null, null, null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToPosition(0)) {
					outputValue = cursor.getInt(0);
					// For level 0 the total also gets 5000 per complete page among pages 1 to 8,
					// plus 1200 per preview bonus and per time bonus. Example: a sum of 10000,
					// pages 1 and 2 complete and bonus totals {3, 2} give 10000 + 10000 + 6000 =
					// 26000.
					if (level == 0) {
						// all levels --> bonus for each complete level should also be added
						for (int i = 1; i <= 8; i++) {
							if (this.countGuessedInPage(playerId, i) == 8) {
								// 5000 points bonus for complete level
								outputValue = outputValue + 5000;
							}
						}
				    	int[] bonus = AppConfig.gameDatabase.getBonusTotals(playerId);
				    	outputValue = outputValue + (bonus[0] * 1200) + (bonus[1] * 1200);
					} else {
						if (this.countGuessedInPage(playerId, level) == 8) {
							// 5000 points bonus for complete level
							outputValue = outputValue + 5000;
						}
					}
					result = outputValue;
				}
			}
			cursor.close();
		}
    	return result;
    }

    /**
     * Returns the start of the next free block of ten above the highest id of a match of type
     * "Multi". A maximum of 123 becomes 120 and then 130; a maximum of 100 gives 110. No match or
     * no handle gives 100, and so does any value shorter than three characters.
     */
    public int getMaxMultiId() {
    	String value = null;
    	int result = 0;
    	String[] fields = new String[] {"max(id_giocatore)"};
    	String[] parameters = new String[] {"Multi"};
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			Cursor cursor = database.query(false, "partite", fields, "tipo = ?", parameters, null, null, null, null);
			if ((cursor.getCount() > 0) && cursor.moveToPosition(0)) {
				value = cursor.getString(0);
			} else {
				// nessuna partita salvata
				value = "100";
			}
			cursor.close();
		}
		if (value == null) {
			result = 100;
		} else if (value.length() >= 3) {
			value = value.substring(0, value.length() - 1) + "0";
			result = Integer.valueOf(value) + 10;
		} else {
			// primo inserimento: 100
			result = 100;
		}
    	return result;
    }
    
    /**
     * Counts every guess of the player across all pages.
     */
    public int countGuessed(int playerId) {
    	int result = 0;
    	String[] fields = new String[] {"count(*)"};
    	String[] parameters = new String[] {""+playerId};
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			Cursor cursor = database.query(false, "indovinati", fields, "id_giocatore = ?", parameters, null, null, null, null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToPosition(0)) {
					result = cursor.getInt(0);
				}
			}
			cursor.close();
		}
		return result;
    }

    /**
     * Queries the multiplayer matches for ranking purpose 
     * @param playerID
     * @return 2d array containing: player id, points, hints, secs; missing players are filled with fictive rows
     */
    public int[][] getMultiRanking(int playerID, int top) {
    	// One row per rank from the player id up to top, so top must be greater than playerID; the
    	// real rows plus the filler rows must fit in these top - playerID rows, and any rows left
    	// over stay all zero.
    	int[][] elements = new int[top - playerID][4];
    	int[][] tempElements = new int[0][4];
    	int[] lastElement = new int[4];
    	String[] fields = new String[] {"id_giocatore", "sum(punti)", "sum(indizi)", "sum(secondi)"};
    	String[] parameters = new String[] {"Multi", ""+playerID};
    	String limit = "" + (top - playerID); 
    	for (int i = 0; i < lastElement.length; i++)
    		lastElement[i] = 0;
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			// Sums the "Multi" matches per id above playerID and ranks them by total points
			// descending, then by penalty (200 per hint, 20 per second) ascending.
			Cursor cursor = database.query(false, "partite", fields, "tipo = ? and id_giocatore > ?", parameters, "id_giocatore", null, "sum(punti) desc, ((sum(indizi)*200) + (sum(secondi)*20))", limit);
			if (cursor.getCount() > 0) {
				tempElements = new int[cursor.getCount()][4];
				for (int i = 0; i < cursor.getCount(); i++) {
					if (cursor.moveToPosition(i)) {
						tempElements[i][0] = cursor.getInt(0);
						tempElements[i][1] = cursor.getInt(1);
						tempElements[i][2] = cursor.getInt(2);
						tempElements[i][3] = cursor.getInt(3);
						// After the loop this holds the lowest-ranked real row; it stays all zero
						// when no row was read, so fillers then get -500 points, 16 hints and 260
						// seconds.
						lastElement = tempElements[i];
					}
				}
			}
			cursor.close();
		}

		// copy first, then copy fictive elements
		for (int i = 0; i < tempElements.length; i++) {
			for (int k = 0; k < tempElements[i].length; k++) {
				elements[i][k] = tempElements[i][k];
			}
		}

		// add fictive elements
		int indice = 0;
		int offset = tempElements.length;
		// Every id from multiBaseId + 1 to multiLastId that has no real row gets a filler row built from
		// the last real row read: 500 fewer points, 16 more hints and 260 more seconds. With a
		// last row of 3000 points, 10 hints and 100 s, a filler gets 2500, 26 and 360. The indice
		// flag is reset for each id.
		for (int i = (AppConfig.multiBaseId + 1); i <= AppConfig.multiLastId; i++) {
			indice = 0;
			for (int k = 0; k < tempElements.length; k++) {
				if (tempElements[k][0] == i) {
					indice = 1;
					break;
				}
			}
			if (indice == 0) {
				elements[offset][0] = i;
				elements[offset][1] = lastElement[1] - 500;
				elements[offset][2] = lastElement[2] + 16;
				elements[offset][3] = lastElement[3] + 260;
				offset++;
			}
		}

		return elements;
    }

    /**
     * Returns the date of the rows-th most recent "Multi" match; with fewer matches it returns the
     * oldest one, and null when there is none. With dates d1 > d2 > d3 and rows = 2, the answer is
     * d2.
     */
    public String getRecentMultiDate(int rows) {
    	String value = null;
    	String[] fields = new String[] {"dt_partita"};
    	String[] parameters = new String[] {"Multi"};
		String limit = "" + rows;
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			Cursor cursor = database.query(false, "partite", fields, "tipo = ?", parameters, null, null, "dt_partita desc", limit);
			if (cursor.getCount() > 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					if (cursor.moveToPosition(i)) {
						value = cursor.getString(0);
					}
				}
			}
			cursor.close();
		}
		return value;
    }
    
    /**
     * Result layout: sum of points, hints, seconds and bonus points over all matches, matches with
     * positive points, and all matches. The level-complete bonus is added to the bonus points
     * slot.
     */
    public int[] getPlayerStats(int playerId, int level) {
    	int[] elements = new int[6];
    	String[] fields = new String[] {"sum(punti), sum(indizi), sum(secondi), sum(bonus_punti), count(*)"};
    	String where = "id_giocatore = ? and livello = ? and punti > 0";

    	String[] parameters = new String[] {""+playerId, ""+level};
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			if (level == 0) {
				// show stats for all levels
				where = "id_giocatore = ? and punti > 0";
				parameters = new String[] {""+playerId};
			}
			Cursor cursor = database.query(false, "partite", fields, where, parameters, null, null, null, null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToPosition(0)) {
					// The loop stops one short of the end, so the first query fills slots 0 to 4
					// and slot 5 waits for the failed-match count.
					for (int i = 0; i < elements.length - 1; i++) {
						elements[i] = cursor.getInt(i);
					}
					if (level == 0) {
						// all levels --> bonus for each complete level should also be added
						for (int i = 1; i <= 8; i++) {
							if (this.countGuessedInPage(playerId, i) == 8) {
								// 5000 points bonus for complete level
								elements[3] = elements[3] + 5000;
							}
						}
					} else {
						if (this.countGuessedInPage(playerId, level) == 8) {
							// 5000 points bonus for complete level
							elements[3] = elements[3] + 5000;
						}
					}
				}
			}
			cursor.close();

			// read failures, failed matches
			where = "id_giocatore = ? and livello = ? and punti <= 0";
			if (level == 0) {
				// all levels
				where = "id_giocatore = ? and punti <= 0";
			}
			
			// parameters still fits here because this clause takes the same placeholders as the
			// first one for the chosen level.
			cursor = database.query(false, "partite", fields, where, parameters, null, null, null, null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToPosition(0)) {
					// Failed matches add to the sums in slots 0 to 3; slot 5 then becomes failed
					// plus won matches. With 7 won and 2 failed, slot 4 is 7 and slot 5 is 9.
					for (int i = 0; i < elements.length - 2; i++) {
						elements[i] += cursor.getInt(i);
					}
					elements[elements.length - 1] = cursor.getInt(elements.length - 2) + elements[elements.length - 2];
				}
			}
			cursor.close();
		}
		return elements;
    }
    
    /**
     * Row 0 holds the column names and each later row one match as text; a 0 by 0 array comes back
     * when no handle exists.
     */
    public String[][] dumpMatches() {
    	String[][] matches = new String[0][0];
    	String[] fields = new String[] {"tipo", "id_giocatore", "dt_partita", "id_animale", "punti", "indizi", "secondi", "livello", "timezone", "locale", "lingua", "sigla_lingua", "bonus_punti", "bonus_preview", "bonus_tempo", "sequenza"};
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			Cursor cursor = database.query(false, "partite", fields, null, null, null, null, null, null);
			matches = new String[cursor.getCount() + 1][cursor.getColumnCount()];
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				matches[0][i] = cursor.getColumnName(i);
			}
			for (int k = 0; k < cursor.getCount(); k++) {
				if (cursor.moveToPosition(k)) {
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						matches[k + 1][i] = cursor.getString(i);
					}
				}
			}
			cursor.close();
		}
		return matches;
    }
    
    public int[][] getRecentScores(int playerID) {
    	// playerID is used as a count here: it picks how far back the date goes and also limits
    	// the rows returned.
    	String lastDate = this.getRecentMultiDate(playerID);
    	int[][] elements = new int[0][5];
    	String[] fields = new String[] {"id_giocatore", "id_animale", "punti", "indizi", "secondi"};
    	// with no multiplayer match saved there is no date: "" lets the query run and find no row
    	String[] parameters = new String[] {"Multi", lastDate == null ? "" : lastDate};
    	String limit = "" + (playerID);
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			// Keeps "Multi" matches from that date onward, comparing the compact date strings, and
			// ranks them by points, then by the hint and time penalty.
			Cursor cursor = database.query(false, "partite", fields, "tipo = ? and dt_partita >= ?", parameters, null, null, "punti desc, ((indizi*200) + (secondi*20))", limit);
			if (cursor.getCount() > 0) {
				elements = new int[cursor.getCount()][5];
				for (int i = 0; i < cursor.getCount(); i++) {
					if (cursor.moveToPosition(i)) {
						elements[i][0] = cursor.getInt(0);
						elements[i][1] = cursor.getInt(1);
						elements[i][2] = cursor.getInt(2);
						elements[i][3] = cursor.getInt(3);
						elements[i][4] = cursor.getInt(4);
					}
				}
			}
			cursor.close();
		}
		return elements;
    }
    
    /**
     * Counts "Multi" matches whose id is at or above playerId, which takes in every later block of
     * ten.
     */
    public int countMultiFrom(int playerId) {
    	int result = 0;
    	String[] fields = new String[] {"count(*)"};
    	String[] parameters = new String[] {"Multi", ""+playerId};
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			Cursor cursor = database.query(false, "partite", fields, "tipo = ? and id_giocatore >= ?", parameters, null, null, null, null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToPosition(0)) {
					result = cursor.getInt(0);
				}
			}
			cursor.close();
		}
		return result;
    }

    /**
     * Returns the bonus totals of a player
     * @param playerId
     * @return Array: sum of preview bonus, sum of time bonus
     */
    public int[] getBonusTotals(int playerId) {
    	// Both totals stay 0 when no handle exists.
    	int[] values = new int[2];
    	String[] fields = new String[] {"sum(bonus_preview), sum(bonus_tempo)"};
    	String[] parameters = new String[] {""+playerId};
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			Cursor cursor = database.query(false, "partite", fields, "id_giocatore = ?", parameters, null, null, null, null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToPosition(0)) {
					values[0] = cursor.getInt(0);
					values[1] = cursor.getInt(1);
				}
			}
			cursor.close();
		}
		return values;
    }

    /**
     * Checks whether a player has no saved matches
     * @param playerId Player ID, 0 means all players
     * @return true if no match is saved
     */
    public boolean hasNoMatches(int playerId) {
    	// Player id 0 checks across all players. The answer is also true when no handle exists,
    	// because the count then stays 0.
    	boolean result = false;
    	String[] fields = new String[] {"count(*)"};
    	String where = "id_giocatore = ?";
    	String[] parameters = new String[] {""+playerId};
    	if (playerId == 0) {
    		// show stats for all players
    		parameters = null;
    		where = null;
    	}
    	int count;
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			Cursor cursor = database.query(false, "partite", fields, where, parameters, null, null, null, null);
			count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
			cursor.close();
		} else {
			count = 0;
		}
		if (count == 0) {
			result = true;
		}
		return result;
    }

    /**
     * Player id 0 counts the matches of all players; the count stays 0 while no handle exists.
     */
    public int countMatches(int playerId) {
    	int result = 0;
    	String[] fields = new String[] {"count(*)"};
    	String where = "id_giocatore = ?";
    	String[] parameters = new String[] {""+playerId};
    	if (playerId == 0) {
    		// show stats for all players
    		parameters = null;
    		where = null;
    	}
		if (database != null) {
			if (!database.isOpen())
				this.openDatabase();
			Cursor cursor = database.query(false, "partite", fields, where, parameters, null, null, null, null);
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
			cursor.close();
		}
		return result;
    }

}
