package it.privivik.core;

import lib.text.util.normalize.TextNormalizer;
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
import java.util.Random;

/**
 * Helper for the per-language animal databases copied from the assets into the app files folder.
 * The cache is static and shared by all instances, so building a new helper empties every list.
 */
public class AnimalDbHelper extends SQLiteOpenHelper {
 
    // Log tag per la classe
    @SuppressWarnings("unused")
	private static final String TAG = AnimalDbHelper.class.getSimpleName();
	
    // Percorso (con separatore finale) dove si trova il database sul device 
    private static String dirPath; 
    
    /** Array delle liste degli animali divise per giocatore (indice 0)
     * e grado di rarita' (indice 1) */ 
    private static LinkedList cache[][] = new LinkedList[4][3];
    
    /** Estensione dei files dei database */
    private static String extension = ".sqlite";
    
    /** Cartella degli asset dove si trovano i database */      
    private static String assetDir = "raw/"; 
    
    /** Database in uso */
    private static String dbFileName ="";
    
    /** Percorso dell'asset che contiene il database base */ 
    private static String assetPath ="";
 
    // Versione attuale del database
    private  static int version = 6;
       
    // Oggetto database
    private SQLiteDatabase database;
    
    // Decifratore per i testi degli animali
    private AesCipher decoder = null;
    
    // Formatter per le date
    private SimpleDateFormat dateFormat = null;

	/** Oggetto contesto trasmesso dall'esterno */
    private final Context context;
 
    
    /**
     * Costruttore
     * @param context oggetto contesto
     */
    public AnimalDbHelper(Context context) {
    	
        // Database con il nome della lingua corrente
        super(context, AppConfig.languageCode + extension, null, version);
     
    	// Conserva il contesto
        this.context = context;
        
        // Inizializza il path della cartella dove si trovano i database
        dirPath = context.getFilesDir().getPath() + "/"; 	
        
        // Inizializza il nome del database in base alla lingua corrente
        dbFileName = AppConfig.languageCode + extension;
        // The asset path and file name share the language code, so the file copied from
        // "raw/it.sqlite", for example, lands as "it.sqlite" in the files folder.
        assetPath = assetDir + AppConfig.languageCode + extension;
        
        // Crea lo spazio per le liste che conterranno gli id degli animali
        cache = new LinkedList[4][3];
        
        // Inizializza le liste
        for (int i=0; i<cache.length; i++) {
        	// The cache has four players by three rarity grades, always indexed as
        	// [playerId-1][rarity-1].
        	for (int ii=0; ii<cache[i].length; ii++) {
        	  cache[i][ii] = new LinkedList();
        	}
        }

        // Inizializza il formatter per le date
        dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    }
    
    
    /**
     * Ricopia i database 
     * @param db     database
     * @param olderV versione precedente
     * @param newerV versione nuova
     */
    private void replaceDatabase (SQLiteDatabase db, int olderV, int newerV) {
    	
    	// Buffer di lavoro 
    	String saveDbFileName;
    	// dbFileName and assetPath are static and are changed inside the loop, so they are saved
    	// here and put back at the end. Otherwise later opens would point at the last database in
    	// Database.dbNames.
    	String saveAssetPath;
    	
    	// Lancia la procedura per ciascun database  
      saveDbFileName = dbFileName;
      saveAssetPath = assetPath;
    	// Each database listed in Database.dbNames is handled in turn. The working database field
    	// is set to null so that a failed open leaves it null.
    	for (int i=0; i<Database.dbNames.length; i++) {
        dbFileName = Database.dbNames[i] + extension;
        assetPath = assetDir + Database.dbNames[i] + extension;
        database = null;

        // Copia il database se non esiste e lo apre
        ensureCopied();
        // Flag 1 is OR-ed with NO_LOCALIZED_COLLATORS, which opens the database read-only
        // (SQLiteDatabase.OPEN_READONLY is 1).
        openDatabase(1);

          if (database != null) {
    		      // The database is closed before the rename so the file is not renamed while it
    		      // is still open.
    		      database.close();
    		      
    		      // Crea un backup del database attuale 
    	        File dbFile = new File(database.getPath());
              if (dbFile != null) {
              	// The old file is kept beside the new one with the previous version as its suffix.
              	// For example "it.sqlite" becomes "it.sqlite.5", and the name it leaves free is
              	// filled again by the copy below.
              	dbFile.renameTo(new File(dbFile.getAbsoluteFile()+ "." +olderV));
              	File dir = context.getFilesDir();
              	int count = dir.listFiles().length;
              	for (int i1 = 0; i1 < count; i1++) {
              	 	}
              	}
              // The file name is now free, so the fresh asset copy is made here and stamped with
              // the current version.
              ensureCopied();
          }
          	
    	} // for (int i=0; i<Database.dbNames.length; i++)
    	// The static names are restored so the rest of the helper works on the language database
    	// again.
    	dbFileName = saveDbFileName;
    	assetPath = saveAssetPath;

    } // private void replaceDatabase (SQLiteDatabase db, int olderV, int newerV) {

    
    /**
     * Elimina un animale dalla cache
     * @param elem Animale da eliminare
     */
    public static void removeFromCache (String elem) {
      
    	/** Flag di avvenuto reperimento animale */
    	boolean found = false;
    	
    	// Only the lists for the current AppConfig.playerId are searched. The search stops at
    	// the first match found, ignoring case, so one call removes at most one copy.
    	for (int i=0; 
    	    i<cache[AppConfig.playerId-1].length && !found; 
    	    i++) {
    		for (int ii=0; 
    	        ii<cache[AppConfig.playerId-1][i].size() && !found; 
    	        ii++) {
          	if (elem.equalsIgnoreCase((String)cache[AppConfig.playerId-1][i].get(ii))) {

          		// The loop ends after the removal through found, so the index shift made by
          		// remove() never skips an element.
          		cache[AppConfig.playerId-1][i].remove(ii);
          		found = true;
          	}
    		}
    	}

    } // public void removeFromCache (String elem) 

       
    /**
     * Copia un asset nella cartella dei database
     * @param fileName Posizione dell'asset fornita partendo da /assets
     * @param fileTarget Nome di destinazione
     */
    private void copyAsset(String fileName, String fileTarget) throws IOException {
      
      // Both streams start as null. If the asset fails to open, myOutput is still null when the
      // finally block runs, and only the streams that were opened are closed.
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
        // read() returns -1 at the end of the asset, and the loop also stops on a zero-length
        // read. Each chunk is at most 1024 bytes.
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


  /** Sceglie gli id degli animali da proporre
   * @param levelId Identificativo del livello da cui leggere le quote di rarita'
   * @return Array degli id degli animali scelti
   */
  public static String[] selectAnimals (int levelId) {
    
    // Flag di lista in cache allocata
    boolean isCached = false;
    
    // Quota rarita' di ciascuna categoria
    int quota[];
      
    // Array delle liste degli animali divisi per grado rarita'
    LinkedList cacheTemp [] = new LinkedList[3];
          
    // Array degli id degli animali scelti
    String theChosenOnes[] = new String [8];    
        
    // Generatore di numeri casuali 
    Random generator = new Random();
        
    // Elenco degli animali gia' visualizzati
    String q [];
        
    // Elenco degli animali gia' utilizzati
    String [] extracted;
    
    // Contatore
    int cnt;
      
    // Se non c'e' ancora la lista degli animali
    if (!isCached) {    
      // The lists are always reloaded from the animal database, because isCached is local and
      // starts false on every call.
      cacheTemp = AppConfig.animalDatabase.loadCacheLists();
      isCached = true;
    }
      
    // Se l'array in cache e' vuoto  
    if (cache[AppConfig.playerId-1][0].size() + cache[AppConfig.playerId-1][1].size() + 
        cache[AppConfig.playerId-1][2].size() == 0) {

      // Alloca le liste alla cache 
      for (cnt=0; cnt<cacheTemp.length; cnt++) {
        // The fresh lists are only installed when all three rarity lists for this player are
        // empty. Otherwise the remaining pool is reused.
        cache[AppConfig.playerId-1][cnt] = cacheTemp[cnt];
      }
    }
  
    // Toglie gli animali che sono stati gia' visti in giochi precedenti
    q = AppConfig.gameDatabase.getExtractedAnimals(AppConfig.playerId, 0);
      
    // Scandisce l'elenco degli animali gia' visualizzati 
    for (int c=0; c<q.length; c++) {
                
      // Rimuove l'animale 
      removeFromCache(q[c]);
    }
      
    // Se non ci sono abbastanza animali      
    if (cache[AppConfig.playerId-1][0].size() + cache[AppConfig.playerId-1][1].size() + 
        cache[AppConfig.playerId-1][2].size() < 8) {
          
      // Alloca l'array degli id restituiti alla misura attuale della cache 
      // (che ha l'elenco degli animali disponibili)
      theChosenOnes = new String[cache[AppConfig.playerId-1][0].size() + 
      cache[AppConfig.playerId-1][1].size() + cache[AppConfig.playerId-1][2].size()];
      
      //  Carica l'array degli id con tutti gli elementi della cache
      cnt = 0;
      // With fewer than 8 animals left, every remaining id is returned in rarity order and no
      // random pick is made.
      for (int y=0; y<cache[AppConfig.playerId-1].length; y++) {
        for (int z=0; z<cache[AppConfig.playerId-1][y].size(); z++) {
          
          theChosenOnes[cnt] = (String) cache[AppConfig.playerId-1][y].get(z);
          cnt++;
        } 
      }
        
      // Ottiene la lista degli animali gia' utilizzati 
      extracted = AppConfig.gameDatabase.getExtractedAnimals(AppConfig.playerId, -1);
      
      AppConfig.gameDatabase.getPageAnimals(AppConfig.playerId, 0);
          
      // Scandisce l'array degli animali gia' estratti 
      for (int c=0; theChosenOnes.length < 8 && c < extracted.length; c++) {

        // Amplia l'array di una dimensione
        String[] augmentedList = new String[theChosenOnes.length + 1];
            
        // Copia gli animali gia' scelti
        for (int z=0; z<theChosenOnes.length; z++) {
          
      	  augmentedList[z] = theChosenOnes[z];
        } 
            
        // Memorizza l'elemento procurato
        augmentedList [augmentedList.length - 1] = extracted [c];
        // The array is grown by one slot for each id added. With at most 8 ids, the copying costs
        // little.
        theChosenOnes = augmentedList;
            
        // Aggiorna l'elenco degli animali estratti
        AppConfig.gameDatabase.deleteExtracted(AppConfig.playerId, theChosenOnes [theChosenOnes.length - 1]);
      }
      return theChosenOnes;
    }

    // se la cache e' in grado di ricoprire il numero di animali richiesto 
    else if (cache[AppConfig.playerId-1][0].size() + cache[AppConfig.playerId-1][1].size() + 
             cache[AppConfig.playerId-1][2].size() >= 8) {
        
      // Estrae gli elementi casuali 
      // Ottiene la quota rarita' richiesta
      quota = AppConfig.azoDatabase.getQuotas(levelId);
      // cnt1 is the next free slot in the 8-slot result. If the quotas add up to more than 8,
      // storing the id overflows the array.
      int cnt1 = 0;
      
      // Scandisce i gradi di rarita'
      for (int rarita=0; rarita<quota.length; rarita++) {

        // Sceglie la quota di animali del grado di rarita'
        for (int c=0; c<quota[rarita]; c++) {
          
          // Gli elementi da considerare sono meno della quota richiesta           
          if (cache[AppConfig.playerId-1][rarita].size() <= 0) {
        	  // When a rarity list runs dry, the rest of its quota is skipped, so the result can
        	  // have null slots at the end.
        	  break;            
          }
            
          // Math.abs of the remainder stays below the list size, even when nextInt() is negative.
          // The picked id is removed so the same call cannot return it twice.
          int q1 = Math.abs(generator.nextInt() % cache[AppConfig.playerId-1][rarita].size());
          theChosenOnes[cnt1] = (String)cache[AppConfig.playerId-1][rarita].get(q1);
          cache[AppConfig.playerId-1][rarita].remove(q1);
          cnt1++;
        }
      }
      return theChosenOnes;
    }
    return theChosenOnes;
  } // public static String[] selectAnimals (int levelId) 

  
  /** Verifica se esiste il database di nome <code>dbName</code>
   * @param dbName Nome del database da verificare
   * @return True se il database esiste altrimenti false
   */
  private boolean databaseExists (String dbName) {
    
	  // Oggetto database  
    SQLiteDatabase checkDB = null;
 
    // A database counts as present only if the file exists and also opens read-only. A corrupt
    // file is reported as missing.
    boolean dbEsiste = false;
    try {
      String myPath = dirPath + dbName;
      
      // Verifica se l'oggetto dbFileName esiste nella cartella del dispositivo
      File f = new File(myPath);
	    if (f.exists()) {
    	
        // Apri il database
        checkDB = SQLiteDatabase.openDatabase(myPath, null,
        	SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS); 
  
        if (checkDB != null){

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
  }
 
    /**
     * Genera un codice id derivato
     * @param id id iniziale
     * @return id derivato
     */
    private int derivedId (int id) {
    	
    	// The derived id is 1 + id + id². For example, id 3 gives 13, which getDescription uses as
    	// the id_ani key.
    	return 1 + id + id * id; 
    	
    }
    
    
    /**
     * Restituisce il nome dell'animale che ha <code>id</code> come identificativo
     * @param id Identificativo animale
     * @return Nome dell'animale oppure stringa vuota
     */
    public String lookupName (String id) {
    	
      // Nomi dei campi
      String nomiC[] = {"nom_ani"};
      
      // Stringhe di ricerca
      String ricC[] = {id.substring(1)};
      // Cursore 
      Cursor cursor;

        
      // If the database was never opened, an empty name is returned.
      if (database != null) {
      	
      	// Se non e' aperto apre il database
      	if (!database.isOpen()) {
          
      		// Apre il database di lavoro
          openDatabase(1);
      	}

    		// Costruisce il resultset contenente l'animale
    		cursor = database.query(false, "NOM_ANI_TAB", nomiC, "id_ani = ?",
    		  ricC, null, null, "id", "1");

    	  // Se esiste il record lo legge (si aspetta di trovare al massimo un
    		// record)
    		if (cursor.getCount() > 0 && cursor.moveToPosition(0)) {
    		  try {
      	    // Names are stored encrypted. If decryption fails, the caller gets back the original
      	    // id with its first character removed.
      	    id = decoder.decrypt(cursor.getString(0));
    	      } catch(Exception e) {
    	      }
    		} else {
      	  	id = "";
    		}
    	  cursor.close();
    	} else {
    		id = "";
      }
      return id;
    }



  /** Inizializzazione della classe 
   */
  public void initialize () throws IOException {
    // This runs the first-install or upgrade path, then reads the stored version into
    // AppConfig.animalDbVersion.
    boolean doImport = false;
    int oldV = 0;
    int newV = version; 
    boolean exists = databaseExists(dbFileName);

    // se esiste
    if (exists) {
      
      // Apre il database 
      openDatabase(1);      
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
    	  replaceDatabase(database, oldV, newV);
      }
    } 
    // non esiste 
    else {
      try {  
        // Utilizza il database sulla cartella "assets" 
        copyAsset(assetPath, dbFileName);
        // Flag 0 is OPEN_READWRITE, which setVersion needs to stamp the newly copied file.
        openDatabase(0);
  
        // Se non era piazzata la versione ce la mette  
        if (database != null) {
        	database.setVersion(version);
        }
        close();
      } catch (Exception e) {
      	e.printStackTrace();
      }
    }   
      
    // Apre in sola lettura
    openDatabase(1);
    // A database that could not be copied or opened is reported to the caller.
    if (database == null || !database.isOpen())
      throw new IOException("Cannot open " + dbFileName);
  
    //  Salva l'id di base del gioco
    AppConfig.animalDbVersion =  database.getVersion();
      
    // Chiude il database  
    close();
    return;
  }
 
    
  /**
   * Apre il database di lavoro
   * @param global Flag di apertura da aggiungere a NO_LOCALIZED_COLLATORS
   */
  public void openDatabase (int global) {
    try {
     
    	// Apri il database		
      database = SQLiteDatabase.openDatabase(dirPath + dbFileName, null, 
    		global | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    	
      // Inizializza il decifratore con la chiave letta dal database
      if (decoder == null) {
     	  // The key is read once, from the animal database's description for Database.DEFAULT_ID, and
     	  // is then reused on every later open.
     	  decoder = new AesCipher(AppConfig.animalDatabase.getDescription(Database.DEFAULT_ID));
      }
    } catch (Exception e) {
    	e.printStackTrace();
    }
  }



  /**
   * Verifica se l'id animale corrisponde al nome
   * @param id
   * @param valore
   * @return True se id corrisponde a valore altrimenti false
   */
  public  boolean matchesName (String id, String valore) {
        
    // Flag di riposta positiva
    boolean response = false;
        
    // Nomi dei campi
  	String nomiC[] = {"nom_ani"};
  	
  	// Stringhe di ricerca
  	String ricC[] = {id.substring(1)};
      
  	// Cursore 
  	Cursor cursor;

    // Nome digitato
    String nomeU;

    // Nome attuale
    String nomeA;
        
    if (database != null) {
          
    	// Se non e' aperto apre il database
      if (!database.isOpen()) {
        
    		// Apre il database di lavoro
    		openDatabase(1);
      }
          
      // No row limit is set here, so every name for the id is read, the official one and the
      // alternatives, ordered by id.
      cursor = database.query(false, "NOM_ANI_TAB", nomiC, "id_ani = ?", ricC, null, null, "id", null);
          
      // Se esiste il record lo legge. L'ordinamento garantisce che il primo
      // nome restituito sia il nome ufficiale
      if (cursor.getCount() > 0) {
        while (cursor.moveToNext()) {
          try {

            // Nome digitato dall'utente
            nomeU = TextNormalizer.normalize(valore);

            // Nome reperito dal database 
          	nomeA = TextNormalizer.normalize(decoder.decrypt(cursor.getString(0)));
           
          	// Only the typed value is trimmed. Both sides are normalized first, and the comparison
          	// ignores case.
          	if (nomeU.trim().equalsIgnoreCase(nomeA)) {
          	  response = true;
          	  break;
          	}
          } catch(Exception e) {
      		  e.printStackTrace();
          }
       }
     }
     cursor.close();
   }
   return response;
 }


  /**
   * Restituisce la descrizione di <code>id</code> per l'id derivato
   * @param id Identificativo
   * @return Descrizione oppure stringa vuota
   */
  public String getDescription (int id) {

    // Nomi dei campi
    String nomiC[] = {"des_idz"};

    // Stringhe di ricerca
    String ricC[] = {"" + derivedId(id), "" + id};

    // Descrizione
    String descr;

    // Cursore
    Cursor cursor;

    if (database != null) {

      // Se non e' aperto apre il database
      if (!database.isOpen()) {

        // Apre il database di lavoro
        openDatabase(1);
      }
      cursor = database.query(false, "DES_IDZ_TAB", nomiC, "id_ani = ? and id_tpl_idz = ?",
        ricC, null, null, null, "1");
      // If no row matches, the result is an empty string. The description is returned as stored,
      // without decryption.
      descr = cursor.moveToPosition(0) ? cursor.getString(0) : "";
      cursor.close();
    } else {
      descr = "";
    }
    return descr;
  }


  /** Restituisce l'insieme degli url relativi alle descrizioni di un animale
   * @param id Identificativo dell'animale del quale desidera la descrizione
   * @return String[] nella quale ciascuna stringa e' una descrizione del
   * dinosauro
   */
  public String[][] getDescriptions (String id) {
        
    //Array di descrizioni
    String[][] descr = new String[0][2];

    // Nomi dei campi */
  	String nomiC[] = {"des_idz", "id_tpl_idz"};
  	
  	// Stringhe di ricerca
  	String ricC[] = {id.substring(1)};

    // Cursore  
  	Cursor cursor;
  	            
    if (database != null) {
          
    	// Se non e' aperto apre il database
      if (!database.isOpen()) {
        
      	// Apre il database di lavoro
        openDatabase(1);
      }
      cursor = database.query(false, "DES_IDZ_TAB", nomiC, "id_ani = ?",
        ricC, null, null, "id, id_tpl_idz", null);
          
      // Costruisce l'array di descrizioni
      descr = new String[cursor.getCount()][2];
          
      // Scandisce l'array delle descrizioni e carica i links a ciascuna
      // descrizione
      for (int r=0; r< cursor.getCount(); r++) {

      	// Se esiste il record lo legge
        if (cursor.moveToPosition(r)) {
          try {
            descr[r][0] = decoder.decrypt(cursor.getString(0));
            descr[r][1] = cursor.getString(1);
          } catch (Exception e) {
          	// If one row fails to decrypt, the rest are still read. Column 1 of that row stays
          	// null.
          	descr[r][0] = "Errore - il DB è stato modificato";
          }
  	    }
         }
     cursor.close(); 
     return descr;
   }
   return descr;
 } // public String[][] getDescriptions (String id)

  
  /**
   * Verifica se il database esiste e se è il caso lo copia
   */
  public void ensureCopied () {
   
    boolean exists = databaseExists(dbFileName);
		
    if (!exists) {    	  
		  try {  
        // Utilizza il database sulla cartella "assets" 
           copyAsset(assetPath, dbFileName);
           openDatabase(0);
  
        // Se non era piazzata la versione ce la mette  
        if (database != null) {
         	
        	 database.setVersion(version);
        }
        close();    
	    } catch (Exception e) {
      	e.printStackTrace();
      }    
    }
  
    return;
  } // public void ensureCopied() {
 
  
  /** Restituisce l'insieme degli url relativi alle descrizioni di un animale
   *  in ordine casuale
   * @param id Identificativo dell'animale del quale desidera la descrizione
   * @param idsOk String di id delle descrizioni nel giusto ordine
   * @return String[] nella quale ciascuna stringa e' una descrizione in
   *         corretta sequenza rispetto a <code>idsOk</code> 
   */
  public String[][] getOrderedDescriptions(String id, String idsOk) {
        
    // Occorre ottenere l'array degli id delle descrizioni, l'indice indica la
    // posizione corretta 
    String[] corrette = idsOk.split(",");
    
    // Ottiene tutte le descrizioni dell'animale
    String[][] descrizioni = getDescriptions(id);
    
    // Array descrizioni in giusta sequenza, divise tra corrette e mescolate 
    String ordinate[][] = new String[2][descrizioni.length];

    // Riordina le descrizioni nella giusta sequenza prendendole in base alla
    // posizione corretta degli id. s1 index scansione array di partenza,
    // s2 index scansione array identificativi della sequenza 
    int s1 = 0;
    // idsOk holds 1-based positions separated by commas. For example, "2,1" puts description 2
    // first. Each position used is marked "---" so the second pass leaves it out.
    int s2;
               
    // Scandisce l'array di descrizioni+identificativi della sequenza
    while (s1 < corrette.length) {

      // Posizione descrizione corretta 
      s2 = Integer.valueOf(corrette[s1]) - 1;
      ordinate[0][s1] = descrizioni[s2][0];   
            
      // Appone un trattino all'id descrizione guardata 
      descrizioni[s2][1] = "---";
      s1++;
    }

    // Poi li aggiunge nella sequenza di default e revisiona la sequenza degli id
    // s1: associa il dato dell'array di partenza
    // s2: associa l'indice della seconda parte dell'array destinazione
    s1 = 0;
    s2 = 0;
    // The second row holds the unused descriptions in database order. Its slots past s2 stay null.
    while (s1 < descrizioni.length) {
    
      // Se non e' stata fatta la sostituzione allora
      if (descrizioni[s1][1] != null &&
        !descrizioni[s1][1].equalsIgnoreCase("---")) {

        ordinate[1][s2] = descrizioni[s1][0];
        s2++;
      }
      s1++;
    }
    return ordinate;
  }
  
   
  /**
   * Genera le liste degli animali divisi per rarita'
   */
  public LinkedList[] loadCacheLists () {

    // Nomi dei campi
    String nomiC [] = {"id_ani"};
    
    // Valori di ricerca
    String ricC [][] = {{"133"}};
    
    // Array di liste degli animali
  	LinkedList lista[] = new LinkedList[3];
    
    // Cursore 
  	Cursor cursor;
      
    // Categorie lette 
    String categorie;

    // Scandisce l'array delle liste degli animali
    for (int s=0; s<lista.length; s++) {

    	// Crea la lista
      lista[s] = new LinkedList();	
    }
          
    if (database != null) {
      
    	// Se non e' aperto apre il database
      if (!database.isOpen()) {
      
      	// Apre il database di lavoro
      	openDatabase(1);
      
      }
          
      // Reperisce gli id degli animali
  	  cursor = database.query(true, "NOM_ANI_TAB", nomiC, "id_ani <> ?", ricC [0], null, null, null, null);

    // Legge ogni riga delle categorie reperite
    for (int r=0; r<cursor.getCount(); r++) {

    	// Se esiste il record lo legge
      if (cursor.moveToPosition(r)) {

      	// Legge l'id animale
      	ricC[0][0] = "a"+cursor.getString(0); 
      		
      	// The first animal field is the rarity grade, 1 to 3, which picks list 0 to 2. Animal 133
      	// is left out by the query above.
      	categorie = AppConfig.azoDatabase.getAnimalFields(ricC[0][0])[0];
      		
      	// Memorizza l'id in quella corretta lista in base al grado di rarita'
      	lista[Integer.valueOf(categorie)-1].addLast(ricC[0][0]);
      }
   }
  	cursor.close(); 
    }
  return lista;
 }
     

  /** Svuota la cache
   * @param categoria Indice (da 1) del gruppo di liste da svuotare 
   */
  public void resetCache (int categoria) {
  	
    /** Scandisce le liste */
    for (int c=0; c<cache[categoria-1].length; c++) {
           
      // Alloca l'array alla cache 
    	cache[categoria-1][c] = new LinkedList();
    } 
  } // public void resetCache (int categoria) {
 
  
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

  	// Chiude il database attuale
  	super.close();
      
    // Chiude l'oggetto attuale che fa riferimento al database
    if (database != null) {
       
    	// super.close() does not close this separately opened handle, so it is closed here
    	// explicitly.
    	database.close();
    }
  } // public synchronized void close() {
  
} // public class AnimalDbHelper extends SQLiteOpenHelper {
