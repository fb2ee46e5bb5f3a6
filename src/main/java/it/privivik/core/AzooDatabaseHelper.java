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

/**
 * The Class AzooDatabaseHelper.
 */
public class AzooDatabaseHelper extends SQLiteOpenHelper {

	/** The Constant LOG_TAG. */
	private static final String LOG_TAG = AzooDatabaseHelper.class.getSimpleName();
	
	/** The database file name. */
	private static String DB_NAME = "UTN_AZO.sqlite";
	
	/** The database path inside the assets. */
	private static String assetDbPath = "raw/"+DB_NAME;
	
	/** The database version. */
	private static int DB_VERSION = 5;

	/** The Constant qtaValues. */
	private static String qtaValues[] = {"7", "5", "4", "3", "3" ,"3" ,"3" ,"5" ,"5" ,"5"};

	/** The database. */
	private SQLiteDatabase database;

	/** The context. */
	private final Context context;

	/** The string with status info. */
	private String statusText = "";

	/** The database directory. */
	private static String databaseDir;

	/** The quota configuration table (key, qta_dto, qta_bns). */
	private static String[][] configTable;

	/** The pending queue. */
	private LinkedList pendingQueue;

	/** The dateformat. */
	private SimpleDateFormat dateFormat = null;

	/**
	 * Instantiates a new database helper.
	 *
	 * @param context the context
	 */
	public AzooDatabaseHelper(Context context) {

		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
		databaseDir = context.getFilesDir().getPath() + "/";

		pendingQueue = new LinkedList();

		// Each row is {key, qta_dto, qta_bns}. Keys are category name plus column suffix, e.g. row
		// 0 is "CATEGORIA"+"PUNTI1" = "CATEGORIAPUNTI1", row 6 is "CATEGORIAPUNTI", row 7 is
		// "HABITAT"+"PUNTI" = "HABITATPUNTI" (categoryNames[7-5]).
		configTable = new String[10][3];
		// The bound 10 must match the lengths of qtaValues and GameDatabase.defaults, or the loop
		// throws ArrayIndexOutOfBoundsException.
		for(int i=0;i<10;i++) {
			configTable[i][1] = qtaValues[i];
			configTable[i][2] = GameDatabase.defaults[i];
			// Rows 0-6 all use CATEGORIA. Rows 7-9 use categoryNames[2..4], so no row gets the
			// DIMENSIONE prefix.
			if(i<7)
			  configTable[i][0] = AppConfig.categoryNames[0];
			  else  configTable[i][0] = AppConfig.categoryNames[i-5];
			// Rows 0-5 take their own suffix. Rows 6-9 share the plain "PUNTI" suffix.
			if(i<6)
				configTable[i][0] += AppConfig.columnSuffixes[i];
			  else
			    configTable[i][0] += AppConfig.columnSuffixes[6];
		}

		dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

	}

	/**
	 * Upgrade database.
	 *
	 * @param srcDatabase the src database
	 * @param oldVersion the old version
	 * @param newVersion the new version
	 */
	private void upgradeDatabase(SQLiteDatabase srcDatabase, int oldVersion, int newVersion) {
		File srcFile;

		// The file is closed before it is renamed, so no open handle keeps the old name in use.
		if (srcDatabase != null)
			srcDatabase.close();

		srcFile = new File(srcDatabase.getPath());
		if(srcFile != null)
			srcFile.renameTo(new File(srcFile.getAbsoluteFile() + "." + oldVersion));

		initDatabase();
		// The old rows are read from the renamed file into the fresh copy.
		srcDatabase=openDatabase(srcFile.getAbsolutePath() + "." + oldVersion);
		migrateRows(srcDatabase,oldVersion,newVersion);
		srcDatabase.close();

	}

	/**
	 * Copy asset's database to app's directory.
	 *
	 * @param assetName the asset name
	 * @param fileName the file name
	 */
	private void copyAsset(String assetName, String fileName) throws IOException {
		InputStream myInput = null;
		FileOutputStream myOutput = null;

		try {
			myInput = context.getAssets().open(assetName);

			// Path to the just created empty db
			String outFileName = databaseDir + fileName;
			myOutput = new FileOutputStream(outFileName);

			// transfer bytes from the input file to the output file
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the loop. A return of 0 also ends it.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			// a partial copy is not left behind as the database
			new File(databaseDir + fileName).delete();
			throw e;
		}
		finally {
			// The streams that were opened are closed here whether or not the copy succeeded.
			try {
				if (myInput != null)
					myInput.close();
				if (myOutput != null) {
					myOutput.flush();
					myOutput.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Migrate rows upon version change.
	 *
	 * @param srcDatabase the src database
	 * @param oldVersion the old version
	 * @param newVersion the new version
	 */
	private void migrateRows(SQLiteDatabase srcDatabase, int oldVersion, int newVersion) {
		if (srcDatabase == null || database == null)
			return;
		String columns[] = {"id","id_cfg_utn","tpl_dto","tpl_bns","id_dto","qta_dto","qta_bns","qta_utn"};

		Cursor cursor;

		// Every upgrade copies all the rows, ordered by the first column ("1").
		if(newVersion > oldVersion) {
			if (srcDatabase.isOpen()) {
				if (!database.isOpen())
					openWritableDatabase();
				cursor = srcDatabase.query(false, "BNS_TAB", columns, null, null, null, null, "1", null);
				for (int n=0;n<cursor.getCount();n++) {

					if (cursor.moveToPosition(n)) {
						insertRow(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7));
					}
				}
				cursor.close();
				database.close();
			}
		}

	}

	/**
	 * Check if the database file exists and can be opened.
	 *
	 * @param source the source
	 * @return true, if successful
	 */
	private boolean databaseExists(String source) {

		// Existence means the file is present and SQLite can open it. A file that fails to open
		// counts as absent.
		SQLiteDatabase checkDB = null;
		boolean exists=false;

		try{
			String myPath = databaseDir + source;
			File fi= new File(myPath);

			if(fi.exists()) {
				checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				if(checkDB != null) {
					exists = true;
					checkDB.close();
				}
			}
		}catch(SQLiteException ex){

		}
		return exists;
	}

	public int deleteByConfigId(int configId) {
		String[] whereArgs;
		String sql;

		whereArgs = new String[1];
		whereArgs[0] = ""+configId;
		sql = "id_cfg_utn = ?";

		// Returns the number of rows deleted, or -1 when no database handle has been opened yet.
		if (database != null) {
			if (!database.isOpen())
				openWritableDatabase();
			return(database.delete("bns_tab", sql, whereArgs));
		}
		return -1;
	}


	/**
	 * Verify avaible actions quota.
	 *
	 * @param configId the config id
	 * @param tplDto the template dto
	 * @param tplBns the template bns
	 * @param idDto the id_dto
	 * @return the bonus quantity when the quota is reached, otherwise 0
	 */

	public int addOrIncrementQuota(int configId, String tplDto, String tplBns, String idDto) {

		// For each key, qta_utn counts hits up to qta_dto; reaching it pays qta_bns. With qta_dto
		// 3 the calls return 0, 0, then the bonus, and the counter restarts at 0.
		int result=0,rfr=0,rfd=0,qd=0;
		String[] columns;
		Cursor cursor;
		String[] whereArgs;
		String sql;
		ContentValues values;

		columns = new String[3];
		columns[0] = "QTA_DTO";
		columns[1] = "QTA_BNS";
		columns[2] = "QTA_UTN";

		whereArgs = new String[4];
		whereArgs[0] = ""+configId;
		whereArgs[1] = tplDto;
		whereArgs[2] = tplBns;
		whereArgs[3] = idDto;

		values = new ContentValues();

		if(database!=null) {
			if (!database.isOpen())
				openWritableDatabase();

			sql = "ID_CFG_UTN = ? and TPL_DTO = ? and TPL_BNS = ? and ID_DTO = ?";
			cursor = database.query(false,"BNS_TAB",columns,sql,whereArgs,null,null,null,null);

			// When no row exists yet, one is created with qta_utn 1 and the call returns 0.
			if (cursor.getCount()<1) {
				cursor.close();
				String[] maxValues = new String[1]; //Array che contiene il nome della colonna che si vuole recuperare
				// The new id is one past the current maximum, so ids stay unique only while rows
				// are inserted through this helper.
				maxValues[0] = "max(id)";
				int index=0;
				Cursor cursor2 = database.query(false,"BNS_TAB",maxValues,null,null,null,null,null,null);
				if(cursor2.moveToPosition(0))
					index = cursor2.getInt(0)+1;
				cursor2.close();
				String key = tplDto+tplBns;
				// Only CATEGORIA keys include idDto, e.g. "CATEGORIA"+"PUNTI"+"1" gives
				// "CATEGORIAPUNTI1". A key with no matching row leaves both quotas at 0.
				if(tplDto.equalsIgnoreCase("CATEGORIA"))
					key+=idDto;
				for(int n=0;n<configTable.length;n++) {
					if(key.equalsIgnoreCase(configTable[n][0])) {
						rfd = Integer.valueOf(configTable[n][1]);
						rfr = Integer.valueOf(configTable[n][2]);
						break;
					}
				}
				values.put("id",index);
				values.put("id_cfg_utn",configId);
				values.put("tpl_dto",tplDto);
				values.put("tpl_bns",tplBns);
				// idDto must be numeric here; otherwise Integer.valueOf throws
				// NumberFormatException.
				values.put("id_dto",Integer.valueOf(idDto));
				values.put("qta_dto",rfd);
				values.put("qta_bns",rfr);
				values.put("qta_utn",1);
				database.insert("BNS_TAB",null,values);
			} else {
				if(cursor.moveToPosition(0)) {
					rfd = cursor.getInt(0);
					rfr = cursor.getInt(1);
					qd = cursor.getInt(2);
					qd++;
					// quota reached: reset the counter and grant the bonus
					if(qd==rfd) {
						qd=0;
						result=rfr;
					} else
						result=0;
				} else qd=1;
				cursor.close();
				whereArgs = new String[4];
				whereArgs[0] = ""+configId;
				whereArgs[1] = tplDto;
				whereArgs[2] = tplBns;
				whereArgs[3] = idDto;
				// Only qta_utn is written back; the quota columns keep their stored values.
				values.put("qta_utn",qd);

				database.update("BNS_TAB",values,sql,whereArgs);
			}
		}
		return(result);
	}

	/**
	 * Open db.
	 *
	 * @param path the path
	 * @return the SQLite database
	 */
	public SQLiteDatabase openDatabase(String path) {
		SQLiteDatabase target=null;

		try {
			target = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return(target);
	}


	/**
	 * Creates and initializes the database.
	 */
	public void initDatabase() {
		int version=0;
		SQLiteDatabase tmpDatabase;
		boolean upgradeNeeded=false;

		// The version is read, then the file is closed before upgradeDatabase, which renames the
		// file.
		if (databaseExists(DB_NAME)) {
			openWritableDatabase();
			tmpDatabase=database;
			if (tmpDatabase != null) {
				upgradeNeeded=tmpDatabase.needUpgrade(DB_VERSION);
				version=tmpDatabase.getVersion();
			}
			close();
			if (upgradeNeeded) {
				if (tmpDatabase!=null)
					upgradeDatabase(tmpDatabase, version, DB_VERSION);
			}
		} else {
			try {
				// copy the database from the assets to the files directory
				copyAsset(assetDbPath, DB_NAME);
				openWritableDatabase();
				if (database != null)
					database.setVersion(DB_VERSION);
				close();
			} catch (Exception ex) {
				throw new Error("Error copying database");
			}
		}

		// Reopened only to publish the installed version to AppConfig.dbVersionInstalled.
		openWritableDatabase();
		AppConfig.dbVersionInstalled= database.getVersion();
		close();

	}


	/**
	 * Insert row.
	 *
	 * @param id the value of id key
	 * @param id_cfg_utn the id_cfg_utn key
	 * @param tpl_dto the tpl_dto key
	 * @param tpl_bns the tpl_bns key
	 * @param id_dto the id_dto key
	 * @param qta_dto the qta_dto key
	 * @param qta_bns the qta_bns key
	 * @param qta_utn the qta_utn key
	 */
	public void insertRow(int id, int id_cfg_utn, String tpl_dto, String tpl_bns, int id_dto, int qta_dto, int qta_bns, int qta_utn) {

		ContentValues values=new ContentValues();

		if(database!=null) {
			if (!database.isOpen())
				openWritableDatabase();
			values.put("id",id);
			values.put("id_cfg_utn",id_cfg_utn);
			values.put("tpl_dto",tpl_dto);
			values.put("tpl_bns",tpl_bns);
			values.put("id_dto",id_dto);
			values.put("qta_dto",qta_dto);
			values.put("qta_bns",qta_bns);
			values.put("qta_utn",qta_utn);
			database.insert("BNS_TAB",null,values);
		}

	}

	/**
	 * ids must hold at least five values, in the order CATEGORIA, DIMENSIONE, HABITAT, MOVIMENTO,
	 * SPECIE. results holds [points, preview, time].
	 */
	public int[] computeScores(int configId, String ids[]) {
		int[] results = new int[3];

		results[0] = addOrIncrementQuota(configId,"CATEGORIA","PUNTI",ids[0]);
		results[1] = addOrIncrementQuota(configId,"CATEGORIA","PREVIEW",ids[0]);
		results[2] = addOrIncrementQuota(configId,"CATEGORIA","TEMPO",ids[0]);
		results[0] += addOrIncrementQuota(configId,"DIMENSIONE","PUNTI",ids[1]);
		results[0] += addOrIncrementQuota(configId,"HABITAT","PUNTI",ids[2]);
		results[0] += addOrIncrementQuota(configId,"MOVIMENTO","PUNTI",ids[3]);
		results[0] += addOrIncrementQuota(configId,"SPECIE","PUNTI",ids[4]);
		// The preview and time bonuses from AppConfig are added on every call, whatever the quotas
		// return.
		results[1] += AppConfig.bonusPreview;
		results[2] += AppConfig.bonusTime;
		return(results);
	}

	/**
	 * Open db writable.
	 */
	public void openWritableDatabase() {
		try {
			// The result is assigned to database; if opening throws, database keeps its previous
			// value.
			database = SQLiteDatabase.openDatabase(databaseDir + DB_NAME, null,
					SQLiteDatabase.OPEN_READWRITE + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}


	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#close()
	 */
	@Override
	public synchronized void close() {
		// The handle opened by openWritableDatabase is separate from the one SQLiteOpenHelper
		// manages, so both are closed.
		if(database!=null)
			database.close();
		super.close();
	}

}
