/*
 * Stand-in for the outside text-normalisation library that the game uses to compare a typed
 * answer with an animal's stored name. No registry serves that library, so this replacement
 * hands the work on to java.text.Normalizer: it decomposes the text, drops the accents
 * (combining marks) and lower-cases it.
 */
package lib.text.util.normalize;

import java.text.Normalizer;
import java.util.Locale;

public class TextNormalizer {

	/**
	 * @param text the text
	 * @return the text without accents, in lower case
	 */
	public static String normalize(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFD)
				.replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}
}
