package it.privivik.core;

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
 * Helper for the fixed BDL_AZO database, which holds level quotas and animal fields. It is opened
 * read-write from the app files folder.
 */
public class AzoDbHelper extends SQLiteOpenHelper {
    
    // Log tag per la classe
    @SuppressWarnings("unused")
		private static final String TAG = AzoDbHelper.class.getSimpleName();
  
      // Percorso (completo di slash finale) dove si trova il database sul device 
  private static String dirPath; 
    
    // Database in uso 
  private static String dbFileName = "BDL_AZO.sqlite";
    
    // Percorso dell'asset del database base 
  private  static String assetPath = "raw/BDL_AZO.sqlite";
 
    // Versione attuale del database
  private  static int version = 1;
       
    // Oggetto database
  private SQLiteDatabase database;
    
    /**
     * lastKey and pending are not read in the code shown here.
     */
    private String lastKey = "";
    
    // Lista di lavoro
    private LinkedList pending;
    
    // Formatter per le date
    private SimpleDateFormat dateFormat = null;

  /** Oggetto contesto trasmesso dall'esterno */
    private final Context context;
 
    
    /**
     * Costruttore
     * @param context oggetto contesto
     */
    public AzoDbHelper(Context context) {
    	
        // Database con il nome fisso
        super(context, dbFileName, null, version);
     
    	// Conserva il contesto
        this.context = context;
        
        // Inizializza il path della cartella dove si trovano i database
        dirPath = context.getFilesDir().getPath() + "/";

        // Crea lo spazio per la lista
        pending = new LinkedList();
        
        // Inizializza il formatter per le date
        dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
 
        return;
    } // public AzoDbHelper(Context context) {
    
    
  /**
   * Ricopia il database dalla directory dei database (il vecchio file viene
   * preventivamente rinominato con il numero di versione precedente)
   * @param db     Database
   * @param olderV Versione precedente
   * @param newerV Nuova versione
   */
  private void backupDatabase (SQLiteDatabase db, int olderV, int newerV) {

    // Chiude il database prima di procedere con l'operazione
    if (db != null) {
  		  // db here is the field after close(). The rename below uses its path, so db must not be
  		  // null.
  		  db.close();
    }
    
    // Rinomina il database come una versione precedente e ne ricopia uno
    // nuovo
    File dbFile = new File(db.getPath());
    if (dbFile != null) {
    	// The old file is kept with the previous version as its suffix. initialize() then finds
    	// the name missing and copies the asset again.
    	dbFile.renameTo(new File(dbFile.getAbsoluteFile()
    	    + "." + olderV));
    }
    initialize();
  } // private void backupDatabase (SQLiteDatabase db, int olderV, int newerV) {
    
       
    /**
     * Copia un asset */
    private void copyAsset(String fileName, String fileTarget) throws IOException {
      
      InputStream myInput = null;
      FileOutputStream myOutput = null;
  
      try {
      	// Prepara l'input
			  myInput = context.getAssets().open(fileName);
      	
      	// Prepara l' output
      	myOutput = new FileOutputStream(dirPath+fileTarget);
      	// transfer bytes from the myInput file to the myOutput file
        byte[] buff = new byte[1024];
        int length;
        while ((length = myInput.read(buff))>0) {
        	myOutput.write(buff, 0, length);
        }

		  } catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				// Una copia parziale non resta come database
				new File(dirPath+fileTarget).delete();
				throw e;
			} finally {
        try {
        	// Chiude gli stream di input e di output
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
  } // private void copyAsset(String fileName, String fileTarget) {

    
  /** Verifica se esiste il database di nome <code>dbName</code>
   * @param dbName Nome del database sotto controllo
   * @return True se il database esiste altrimenti false
   */
  private boolean databaseExists (String dbName) {
    
    // Oggetto database
    SQLiteDatabase checkDB = null;
 
    // Flag di database esistente
    boolean dbEsiste = false;
    
    //  tentare l'apertura del database 
    try {
      String myPath = dirPath + dbName;
      
    // Verifica se l'oggetto dbFileName esiste nella cartella del dispositivo 
      File f = new File(myPath);
	    if(f.exists()) {
      
        // Apri il database
        checkDB = SQLiteDatabase.openDatabase(myPath, null,
            SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // A file that exists but will not open read-write is treated as missing, and it is
        // overwritten on install.
        if(checkDB != null){

    	    // Registra il fatto che il database esiste
    	    dbEsiste = true;
     
          // Chiude il database 
          checkDB.close();
        }
      }
    } catch(SQLiteException e){	
    	// Il database non è installato 
    }
    return dbEsiste; 
  } // private boolean databaseExists (String dbName) 

 
  /** Inizializzazione della classe 
   */
  public void initialize () {
      
    // Installa il database solo se non esiste già 
    boolean exists = databaseExists(dbFileName);
    boolean doImport = false;
    int oldV = 0;
    int newV = version;

    // se esiste
    if (exists) {
      
      // Apre il database
      openDatabase();
      
      // verifica se bisogna aggiornare 
      if (database != null) {
        
      	//  Controlla l'aggiornamento 
        doImport = database.needUpgrade(version);
          
      	// Restituisce la versione attuale 
  		  oldV = database.getVersion();
      }
        
      // Chiude il database 
      close();
        
      // se deve aggiornare
      if (doImport) {
          
		    // lancia l'importazione
    	  backupDatabase(database, oldV, newV);
      }
    } 
    // non esiste 
    else {
      try {  
        // Utilizza il database sulla cartella "assets" 
 
        // copia il database sul path di destinazione
  		  copyAsset(assetPath, dbFileName);
  		  openDatabase ();

        // Se non era piazzata la versione ce la mette 
  		  if(database != null) {
   		  database.setVersion(version);

        }
        // Chiude il database 
        close();
	    } catch (Exception e) {
	    	// A failed first copy aborts the app, unlike the animal helper, because the levels
	    	// cannot work without this database.
	    	throw new Error("Error copying database"); 
      }
    }   
      
    // Apre in scrittura
   	openDatabase();
 
    //  Salva l'id di base del database
    AppConfig.azoDbVersion =  database.getVersion();
          
    // Chiude il database  
    close();
  } // public void initialize () {
     

  /** Restituisce il numero di animali con rarita' (1,2,3) per un determinato
   * livello giocabile
   * @param idLivello 
   * @return Array di 3 valori con il numero di animali da estrarre per ogni
   * categoria rarita' 
   */
  public int [] getQuotas (int idLivello) {
        
    // Nomi dei campi */
  	String nomiC [] = {"qta_ani_cat_1", "qta_ani_cat_2", "qta_ani_cat_3"};
  	// The quotas are zero when the level is missing or the database is not open. The order is
  	// rarity 1, 2, 3.
  	String ricC [] = {idLivello + ""};
  	
  	/**  Puntatore al resultset */
  	Cursor cursor;
  	      
    // Quote della categoria 
  	int[] valori = {0,0,0};

  	
    if (database != null) {
          
    	// Se non e' aperto apre il database
      if (!database.isOpen()) {
        
    		// Apre il database di lavoro
    		openDatabase();
      }
          
      // cerca il livello 
    	cursor = database.query(false , "ANA_LVL_AZO_TAB", nomiC, "id = ?", ricC,  null, null, null, "1");
        
      if (cursor.moveToPosition(0)) {

      	valori[0] = cursor.getInt(0);
      	valori[1] = cursor.getInt(1);
      	valori[2] = cursor.getInt(2);
     	}
  	  cursor.close();
  	}
  	return valori;
  }

  
  /** Restituisce i campi anagrafici dell'animale
   * @param id Identificativo dell'animale
   */
  public String[] getAnimalFields(String id) {

  	// Reperisce i campi 
    String camps[] = new String[5];
  	
    // Nomi dei campi
  	String nomiC[] = {"id_cat", "id_dim", "id_hab", "id_mov", "id_spc"};
  	  	
  	// Stringhe di ricerca
  	String ricC[] = {id.substring(1)};
        
    // Puntatore al resultset 
  	Cursor cursor;
        
    if (database != null) {
          
    	// Se non e' aperto apre il database
      if (!database.isOpen()) {
        
    		//  Apre il database di lavoro 
    		openDatabase();
      }
          
      //  Cerca l'animale 
      cursor = database.query(false, "ANA_ANI_TAB", nomiC, "id = ?", ricC,  null, null, null, "1");
        
      // The fields are null if the id is unknown. Callers parse field 0 as the rarity grade, so an
      // unknown id fails there.
      if (cursor.moveToPosition(0)) {

      	camps[0] = cursor.getString(0);
       
      	camps[1] = cursor.getString(1);
   	    camps[2] = cursor.getString(2);
        camps[3] = cursor.getString(3);
        camps[4] = cursor.getString(4);
   	}
	  cursor.close();
  	}
      
    return camps;
  } // public String [] getAnimalFields (String id) {

  

  /** Apre il database di lavoro
   */
  public void openDatabase () {
    try {
    	
      // Apri il database		
      database = SQLiteDatabase.openDatabase(dirPath + dbFileName,
          null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
      
    } catch (Exception e) {
    	
    	e.printStackTrace();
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
  public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
  }


  /* (non-Javadoc)
   * @see android.database.sqlite.SQLiteOpenHelper#close()
   */
  @Override
  public synchronized void close() {

    // Chiude l'oggetto attuale che fa riferimento al database
    if (database != null) {
       
        // The direct handle is closed first, then the helper's own handle.
        database.close();
    }
  	// Chiude il database attuale
  	super.close();

  } // public synchronized void close()
  
} // public class AzoDbHelper extends SQLiteOpenHelper {
