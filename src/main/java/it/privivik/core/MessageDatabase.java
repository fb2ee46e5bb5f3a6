/*
 * Serves localized messages, language codes, random tips from the "pillole" table and cached RSS
 * news from a SQLite file copied out of the app's raw asset into the files directory.
 * prepareDatabase must run first: it installs or replaces that file, records its version in
 * AppConfig.messageDbVersion and leaves the handle in database closed. Until then database is null
 * and every query method returns its empty default. Each query method reopens the closed handle on
 * demand, and most filter rows by AppConfig.languageCode.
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
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MessageDatabase extends SQLiteOpenHelper {

	private static final String TAG = MessageDatabase.class.getSimpleName();

	/**
	 * File name inside dirPath and the asset it is copied from on first run or upgrade.
	 */
	private static String dbName = "msg.sqlite";
	private static String dbAssetPath = "raw/msg.sqlite";

	/**
	 * prepareDatabase compares this against the version stored in the file; a lower stored version
	 * makes the file get renamed and replaced.
	 */
	private static int dbVersion = 10;

	private SQLiteDatabase database;

	private final Context context;

	/**
	 * Static, set by each constructor call to the app files directory with a trailing slash, so it
	 * can be concatenated directly with a file name.
	 */
	private static String dirPath;
	
	/**
	 * Language whose tips currently fill pillolaQueue; a different AppConfig.languageCode makes
	 * nextPillola discard the queue.
	 */
	private String lastLanguage = "";
	
	private LinkedList pillolaQueue;
	
	private SimpleDateFormat dateFormat = null;

	public MessageDatabase(Context context) {
		super(context, dbName, null, dbVersion);
		this.context = context;
		MessageDatabase.dirPath = context.getFilesDir().getPath() + "/";
		this.pillolaQueue = new LinkedList();
		this.dateFormat = new SimpleDateFormat ("yyyy.MM.dd HH:mm:ss");
	}

	/**
	 * Matches the code case-insensitively, unlike getLanguageId, so "IT" and "it" both count.
	 */
	public boolean languageExists(String language) {
		boolean ret = false;
		String[] columns = { "count(*)" };
		String[] filters = { language };
		int records = 0;
		if (this.database != null) {
			if (!this.database.isOpen())
				openDatabase();
			Cursor cursor = this.database.query(false, "lingue", columns,
					"lower(sigla) = lower(?)", filters, null, null, null, null);
			if (cursor.moveToFirst())
				records = cursor.getInt(0);
			cursor.close();
			if (records > 0)
				ret = true;
		}

		return ret;
	}

	public int getLanguageId(String language) {
		int ret = 0;
		String[] columns = { "id_lingua" };
		String[] filters = { language };
		if (this.database != null) {
			if (!this.database.isOpen())
				openDatabase();
			// Exact-case match ordered by id with limit 1, so duplicates resolve to the lowest id;
			// 0 is returned when nothing matches.
			Cursor cursor = this.database.query(false, "lingue", columns,
					"sigla = ?", filters, null, null, "id_lingua", "1");

			if (cursor.moveToFirst())
				ret = cursor.getInt(0);
			cursor.close();
		}

		return ret;
	}

	public String getLanguageCode(int idLingua) {
		String ret = "";
		String[] columns = { "sigla" };
		String[] filters = { idLingua + "" };
		if (this.database != null) {
			if (!this.database.isOpen())
				openDatabase();
			Cursor cursor = this.database.query(false, "lingue", columns,
					"id_lingua = ?", filters, null, null, "1", "1");
			if (cursor.moveToFirst())
				ret = cursor.getString(0);
			cursor.close();
		}

		return ret;
	}

	public String getMessage(int idMessage) {
		return this.getMessageCut(idMessage, 0);
	}

	/**
	 * The substring end is the stored length plus cutOffset, so a negative offset drops trailing
	 * characters: "Ciao!!!" with -3 gives "Ciao"; 0 returns the whole text, which is how
	 * getMessage uses it.
	 */
	public String getMessageCut(int idMessage, int cutOffset) {
		String msg = "";

		String[] columns = { "msg" };
		String[] filters = { idMessage + "", AppConfig.languageCode };
		if (this.database != null) {
			if (!this.database.isOpen())
				openDatabase();
			Cursor cursor = this.database.query(false, "messaggi", columns,
					"id_msg = ? and sigla_lingua = ?", filters, null, null,
					null, "1");
			if (cursor.moveToPosition(0))
				msg = cursor.getString(0).substring(
						0,
						cursor.getString(0).length() + cutOffset);
			cursor.close();
		}

		return msg;
	}

	/**
	 * Opens the existing file only to read its version, then closes it before renaming so no
	 * handle stays on the moved file.
	 */
	public void prepareDatabase() {
		if (databaseExists(dbName)) {
			openDatabase();
			int oldVersion = 0;
			boolean needUpgrade = false;
			if (this.database != null) {
				needUpgrade = this.database.needUpgrade(dbVersion);
				oldVersion = this.database.getVersion();
			}
			this.close();
			if (needUpgrade)
				backupDatabase(this.database, oldVersion, dbVersion);
		} else {
			try {
				copyAsset(dbAssetPath, dbName);
				openDatabase();
				if (this.database != null)
					this.database.setVersion(dbVersion);
				this.close();
			} catch (Exception e) {
				// A failed copy is fatal, since every other method depends on this file.
				throw new Error("Error copying database");
			}
		}
		openDatabase();
		
		// update last session id
		AppConfig.messageDbVersion = this.database.getVersion();
		
		this.close();
	}

	// renames the outdated database file and installs a fresh copy
	private void backupDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (db != null)
			db.close();
		File prevDB = new File(db.getPath());
		if (prevDB != null)
			prevDB.renameTo(new File(prevDB.getAbsoluteFile() + "." + oldVersion));
		
		prepareDatabase();
	}

	private void copyAsset(String assetPath, String dbName) throws IOException {
		InputStream in = null;
		FileOutputStream fout = null;
		try {
			in = this.context.getAssets().open(assetPath);
			fout = new FileOutputStream(MessageDatabase.dirPath + dbName);
			byte[] buffer = new byte[1024];
			int length = 0;

			// Copies in 1 KB chunks until read reports end of stream.
			while ((length = in.read(buffer)) > 0)
				fout.write(buffer, 0, length);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			// a partial copy is not left behind as the database
			new File(MessageDatabase.dirPath + dbName).delete();
			throw e;
		} finally {
			try {
				if (in != null)
					in.close();
				if (fout != null) {
					fout.flush();
					fout.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True only if the file exists and SQLite can open it; a file that is not a database raises
	 * SQLiteException, yields false and gets overwritten by the asset.
	 */
	private boolean databaseExists(String dbName) {
		SQLiteDatabase checkDB = null;
		try {
			String dbPath = MessageDatabase.dirPath + dbName;

			File file = new File(dbPath);
			if (file.exists())
				checkDB = SQLiteDatabase.openDatabase(dbPath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			if (checkDB != null)
				return true;
			return false;
		} catch (SQLiteException e) {
			return false;
		} finally {
			if (checkDB != null)
				checkDB.close();
		}
	}

	/**
	 * The lang argument is not used; matching uses AppConfig.languageCode.
	 */
	public boolean newsExists(String title, String lang) {
		boolean exists = false;

		String[] columns = { "title" };
		String[] filters = { title , AppConfig.languageCode};

		if (this.database != null) {
			if (!this.database.isOpen())
				openDatabase();
			Cursor cursor = this.database.query(false, "news", columns,
					"title = ? and language = ?", filters, null, null, null, null);
			if (cursor.getCount() > 0)
				exists = true;
			cursor.close();
		}

		return exists;
	}

	/**
	 * Walks the list from last to first, so the first item gets the highest rowid and getNews,
	 * which sorts by rowid descending, lists it first. Titles already stored for the current
	 * language are skipped. The result reflects only the last insert attempted, and it is false
	 * when every item already existed.
	 */
	public boolean insertNews(List news) {
		long ret = -1;
		// Reused for every insert; each row overwrites all six keys, so nothing carries over from
		// the previous item.
		ContentValues values = new ContentValues();

		if (this.database != null) {
			if (!this.database.isOpen())
				openDatabase();

			if (news != null) {
				for (int i = news.size() - 1; i >= 0; i--) {
					NewsItem item = (NewsItem) news.get(i);
					if (!(this.newsExists(item.getTitle(), AppConfig.languageCode))) {
						values.put("title", item.getTitle());
						values.put("author", item.getAuthor());
						values.put("pub_date", item.getPubDate());
						values.put("description", item.getDescription());
						values.put("language", AppConfig.languageCode);
						values.put("link", item.getLink());
						ret = this.database.insert("news", null, values);
					}
				}
			}
		}

		return (ret != -1);
	}

	public void openDatabase() {
		String dbPath = MessageDatabase.dirPath + MessageDatabase.dbName;
		try {
			this.database = SQLiteDatabase.openDatabase(dbPath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (Exception e) {			
			e.printStackTrace();
		} 		
	}

	/**
	 * Closes this class's own handle as well as any the helper opened.
	 */
	@Override
	public synchronized void close() {
		if (this.database != null)
			this.database.close();
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Shortest tip length minus 3, used by nextPillola as the range for a random character
	 * position; 0 when the database is not set.
	 */
	public int getMinLength() {
		int minLength = 0;
		String[] columns = { "min(length(pillola)) - 3" };
		String[] filters = { AppConfig.languageCode };
		if (this.database != null) {
			if (!this.database.isOpen())
				openDatabase();
			Cursor cursor = this.database.query(false, "pillole", columns,
					"sigla_lingua = ?", filters, null, null, null, null);
			if (cursor.moveToPosition(0))
				minLength = cursor.getInt(0);
			cursor.close();
		}

		return minLength;
	}

	/**
	 * Serves tips one at a time from a queue, refilling it from the table in a randomized order
	 * once it is empty.
	 */
	public String nextPillola() {
		String[] columns = { "pillola" };
		String[] filters = { AppConfig.languageCode };

		int minLength = this.getMinLength();

		String randomSort = null;

		Random r = new Random();

		if (!AppConfig.languageCode.equalsIgnoreCase(lastLanguage))
			this.pillolaQueue = null;

		if (this.pillolaQueue == null)
			this.pillolaQueue = new LinkedList();

		if (this.pillolaQueue == null || this.pillolaQueue.size() == 0) {
			// Sorts by one character at a random position. If the shortest tip has 20 characters,
			// minLength is 17 and abs(nextInt % 17) + 3 falls in 3..19, always inside every tip.
			// At 1 or less the order is left to SQLite.
			if (minLength > 1)
				randomSort = "substr(pillola,"
						+ (Math.abs(r.nextInt() % minLength) + 3) + ",1)";

			if (this.database != null) {
				if (!this.database.isOpen())
					openDatabase();
				Cursor cursor = this.database.query(false, "pillole", columns,
						"sigla_lingua = ?", filters, null, null, randomSort,
						null);

				// Recorded only when the query runs, so a later language change is detected
				// against the language actually loaded.
				lastLanguage = AppConfig.languageCode;
				for (int i = 0; i < cursor.getCount(); i++) {
					if (cursor.moveToPosition(i)) {
						this.pillolaQueue.addLast(cursor.getString(0));
					}
				}
				cursor.close();
			}
		}

		// Takes the head and removes it, so each tip in a batch is returned once before the next
		// refill.
		String ret = (String) this.pillolaQueue.get(0);
		this.pillolaQueue.remove(0);

		return ret;
	}

	/**
	 * Returns up to limit rows, newest insert first, as title, author, pub_date and description.
	 * It returns a zero-length array when nothing matches.
	 */
	public String[][] getNews(int limit) {
		String[][] arrNews = new String[0][4];
		String[] columns = { "title", "author", "pub_date", "description" };
		// The second filter keeps links containing the code followed by a dash, e.g. "%it-%" for
		// Italian.
		String[] filters = { AppConfig.languageCode , "%" + AppConfig.languageCode + "-%"};
		String limitStr = limit + "";

		if (this.database != null) {
			if (!this.database.isOpen())
				openDatabase();
			Cursor cursor = this.database.query(false, "news", columns, "language = ? and lower(link) like ?", filters, null,
					null, "rowid desc", limitStr);
			if (cursor.getCount() > 0) {
				arrNews = new String[cursor.getCount()][4];

				for (int i = 0; i < cursor.getCount(); i++) {
					if (cursor.moveToPosition(i)) {
						for (int j = 0; j < 4; j++) {
							// Raw value stored first, so a pub_date that fails to parse is kept as
							// received.
							arrNews[i][j] = cursor.getString(j);
						
			                if (j == 2) { // ej., Thu, 09 Jun 2011 07:00:00 +0200
			                	String dt = cursor.getString(j);
			    				
			    				// Display locale follows the app language; any other code uses the
			    				// device default.
			    				Locale locale = Locale.getDefault();
			    				
			    				if (AppConfig.languageCode.equalsIgnoreCase("it"))
			    		        	locale = Locale.ITALY;
			    		        else if (AppConfig.languageCode.equalsIgnoreCase("en"))
			    		        	locale = Locale.ENGLISH;
			    		        else if (AppConfig.languageCode.equalsIgnoreCase("es"))
			    		        	locale = new Locale("es", "ES");
			    		        else if (AppConfig.languageCode.equalsIgnoreCase("fr"))
			    		        	locale = Locale.FRANCE;
			    		        else if (AppConfig.languageCode.equalsIgnoreCase("pt"))
			    		        	locale = new Locale("pt", "BR");
			    				
			    				// parse the RSS date and show it as a short localized day and month
			    				SimpleDateFormat rssFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z",
			    						Locale.ENGLISH);
			    				// The RSS text is parsed in English and rewritten as abbreviated
			    				// weekday, day of month and abbreviated month in the display
			    				// locale.
			    				SimpleDateFormat displayFormat;
			    				try {
			    					displayFormat = new SimpleDateFormat("EEE, dd MMM", locale);
			    				} catch (AssertionError e) {
			    					displayFormat = new SimpleDateFormat("EEE, dd MMM", Locale.ENGLISH);
			    				}
			    				try {
			    					arrNews[i][j] = displayFormat.format(rssFormat.parse(dt));
			    				} catch (Exception e) {
			    					e.printStackTrace();
			    				}
							}

						}
					}

				}
			}
			cursor.close();

		}

		return arrNews;
	}

}
