package it.privivik.core;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The Class Database.
 * Constants shared by the databases and the screens.
 */
public class Database {

	/** The id of the description row that holds the key of the language databases. */
	public static final int DEFAULT_ID = 11;

	/** The id of the description row that holds the key read by InstallIdManager. */
	public static final int key = DEFAULT_ID;

	/** The id of the description row that holds the key, set again by AppUtils.computeScreenMetrics. */
	public static int descriptionId = DEFAULT_ID;

	/** The names of the language databases, one for each language of the lingue table. */
	public static final String[] dbNames = { "it", "en", "es", "fr", "pt", "de", "nl", "sv", "pl", "ro" };

	/** The date format of the cache entries. */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	/** The screen densities {dpi, label}. */
	public static final String[][] dpiTable = {
		{ "120", "ldpi" }, { "160", "mdpi" }, { "213", "tvdpi" }, { "240", "hdpi" },
		{ "320", "xhdpi" }, { "480", "xxhdpi" }, { "640", "xxxhdpi" } };

	/** The delay before the challenge timer starts, in milliseconds. */
	public static final long startDelay = 1000;

	/** The seconds between two steps of the challenge counter. */
	public static final int tickPeriod = 5;

	/** The margin factor of the animal photo on dense screens. */
	public static final float densityFactor = 1.5f;

	/** True once the databases are loaded. */
	public static boolean ready = false;
}
