package it.privivik.core;

import android.graphics.Color;
import android.graphics.Typeface;
import android.speech.tts.TextToSpeech;

import java.util.Date;

/**
 * The Class AppConfig.
 * This class stores application variables and settings.
 *
 */
public class AppConfig {


	/** The flag & value of sound enabled. */
	public static boolean soundEnabled = true;

	
	/** The application version. */
	public static String appVersion = "AnimalGame v0.46";

	/** The application major version. */
	public static String versionSuffix = "(6)";

	/** The version of the animal database. */
	public static int animalDbVersion = -1;

	
	/** The version of the game database. */
	public static int gameDbVersion = -1;

	/** The database version installed. */
	public static int dbVersionInstalled = -1;


	/** The version of the BDL_AZO database. */
	public static int azoDbVersion = -1;

	/** The version of the message database. */
	public static int messageDbVersion = -1;
	
    /** The application font. */
    public static Typeface appTypeface = null;

	/** Il livello corrente (1..8) */
	public static int currentLevel = 1;
	
	/** Activity request code for return. */
	public static int requestCode=111;

	/** The screen shown last. */
	public static String activeScreen = "";

	/** The time another screen was last shown, the mark of the bitmap cache updates. */
	public static Date screenChangeDate = null;

	/** The number of matches played on this device. */
	public static int matchCount = 0;

	/** The number of animal cards seen on this device. */
	public static int cardCount = 0;

	/** Utn Scores. */
	public static int scoreUtn = 0;

	/** Il giocatore scelto nella configurazione (1..4) */
	public static int selectedPlayerId = 1;
	
	/** Il giocatore corrente (1..4) */
	public static int playerId = 1;

	/** The current player's name. */
	public static String playerName = "";

	/** Il flag delle bio pillole */
	public static boolean pillsEnabled = true;

	/** Il flag della musica di sottofondo */
	public static boolean musicEnabled = true;

	/** Il flag degli effetti sonori */
	public static boolean effectsEnabled = true;
	
	/** The speech flag. */ 
	public static boolean speechEnabled = false;
	
	/** The current player's avatar. */
	public static int avatar = 1;	
	
	/** The id of the app language. */
	public static int languageId = 1;

	/** The skin. */
	public static int skin = 1;

	/** The app language. */
	public static String languageCode = "en";	
	
	/** The register image name. */
	public static String configImageName = "img_config_1_0";

	/** The register image name. */
	public static String worldImageName = "img_mondo_1_0";

	/** The register image name. */
	public static String challengeImageName = "img_sfide_1_0";

	/** The register image name. */
	public static String matchImageName = "img_partita_1_0";	

	/** The background image name of the challenge result. */
	public static String resultImageName = "img_partita_1_0";

	/** The background image name of the animal card. */
	public static String cardImageName = "img_partita_1_0";

	/** The background image name of the statistics. */
	public static String statsImageName = "img_partita_1_0";

    /** The image label text color. */
    public static int textColors[] = {
    	       Color.rgb(0x00, 0x00, 0x00),
    	       Color.rgb(0xf0, 0x8f, 0x00),
    	       Color.rgb(0x00,0x00,0x00)
    	};   
    
   	/** The play count of the last periodic message. */
	public static int lastPlayCount = -1;

   	/** The previews left to the player. */
	public static int previewsLeft = 0;
	
	/** The extra times left to the player. */
	public static int extraTimesLeft = 0;

   	/** The bPreview score. */
	public static int bonusPreview = 0;
	
	/** The bonusTime score. */
	public static int bonusTime = 0;

	/** The selected item index. */
	public static int selectedIndex = -1;
	
	/** True while the app moves to another of its screens, so that the music plays on. */
	public static boolean changingScreen = true;

	/** The sound mode. */
	public static int soundMode = 0;

	/** The Text To Speech object. */
	public static TextToSpeech tts=null;	

	/** Grid column names. */
    public static String[] categoryNames = new String[] {  "CATEGORIA" ,"DIMENSIONE","HABITAT","MOVIMENTO","SPECIE"};

    /** True while a multiplayer round is in play. */
    public static boolean inMultiRound=false;
    /**
     * isPaused and isFinished are plain static flags shared by every screen.
     */
    public static boolean isPaused=false;
    public static boolean isFinished=false;
    
    /**
     * The player ids of a multiplayer round: its players are multiBaseId+1 to multiLastId, and
     * multiPlayerId is the one whose turn it is.
     */
    public static int multiLastId=0;
    public static int multiBaseId=0;
    public static int multiPlayerId=0;

    /** The prefix of the default multiplayer names. */
    public static String namePrefix="<prefisso>";
    
    /** The multiplayer round number. */
    public static int roundNumber = 0;
    
    /** The news feed download. */
    public static FeedDownloadTask feedDownload = null;
        
    
    /** The constant file path settings */
    public static String dataFolder="dati";
	
    /** Grid column suffixes (cfg_update). */
    public static String[] columnSuffixes = new String[] {  "PUNTI1" ,"PREVIEW1","TEMPO1","PUNTI2","PREVIEW2","TEMPO2","PUNTI"};

    /** The service host. */
    public static String serviceHost=new String("services.vendor.example");

    /** The service suffix. */
    public static String serviceSuffix=new String("");

    /** The upload path. */
    public static String uploadPath=new String("/A4K_Stat_Ws/UploadFile?fileName=");

	/** The upload ask path. */
	public static String askUploadPath = new String("/A4K_Stat_Ask_Ws/AskForUpload?deviceId=");

	/** The news url. */
    public static String newsUrl=new String("http://www.vendor.example/Feeds/AppNews");

    
    // --------------------------
    // Objects Instances
    // -------------------
    
    /** istanza database quote e campi degli animali.*/
    public static AzoDbHelper azoDatabase=null;
    
    /** istanza database helper.*/
    public static AzooDatabaseHelper dbHelper=null;
    
    /** istanza database servizio.*/
    public static MessageDatabase messageDatabase=null;
    
    /** istanza database gioco.*/
    public static GameDatabase gameDatabase=null;
    
    /** istanza database animali.*/
    public static AnimalDbHelper animalDatabase=null;

    /** The screen scaler. */
    public static float densityScale= 1.0f;

    /** densita' 0.75 scaler - l, 240x320. */
	public static float[] ldpiDimens = { 0.75f , 320f, 240f, 400f , 120f };
    /** densita' 1 scaler - m, 320x480. */    
	public static float[] mdpiDimens = { 1.0f  , 480f, 320f, 570f , 160f };
    /** densita' 1.33125 scaler - tv, 524x838. */    
	public static float[] tvdpiDimens = { 1.33125f  , 838f, 524f, 989f, 213f };
	/** densita' 1.5 scaler - h, 480x800. */    
	public static float[] hdpiDimens = { 1.5f  , 800f, 480f, 933f , 240f };
	/** densita' 2 scaler - xh, 720x1196. */
	public static float[] xhdpiDimens = { 2.0f  , 1196f, 720f, 1396f  , 320f };
    /** densita' 3 scaler - xxh, 1080x1920. */
	public static float[] xxhdpiDimens = { 3.0f  , 1920f, 1080f, 2203f , 480f };
    /** base font size sy. */
    public static float[] titleSizes = { 23f,19f,15f,13f, 11f };
    /**
     * Each size table has five entries, matching titleSizes.
     */
    public static float[] subtitleSizes = { 30f,25f,20f,18f, 15f };
    /**
     * bodySizes has the same five-entry layout as titleSizes.
     */
    public static float[] bodySizes = { 40f,33f,27f,24f, 20f };
    /**
     * captionSizes has the same five-entry layout as titleSizes.
     */
    public static float[] captionSizes = { 45f,38f,30f,27f, 22f };

    /** base icon size sy. */
    public static float[] iconSizes = { 40f,50f,40f,36f, 29f };

    /** base button size sy. */
    public static float[] buttonSizes = { 80f,67f,60f,48f, 38f };

    // base font size sy
    public static float titleTextSize = 30f;
    /**
     * These are defaults; they hold until code overwrites them at run time.
     */
    public static float subtitleTextSize = 25f;
    public static float bodyTextSize = 20f;
    public static float captionTextSize = 18f;
    public static float smallTextSize = 14f;
    
    /**
     * TitledArrayAdapter passes scaleX directly to TextView.setTextSize, so this value is used as
     * a text size, not only as a scale factor.
     */
    public static float scaleX=1.0f;
    public static float scaleY=1.0f;

   /** costanti **/
   public static String newsListKey ="listaNews";


}
