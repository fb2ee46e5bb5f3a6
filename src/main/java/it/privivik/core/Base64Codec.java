package it.privivik.core;

import android.util.Base64;

/**
 * The Class Base64Codec.
 * Base64 text for the ciphertexts of AesCipher, handed on to the platform's Base64.
 */
public class Base64Codec {

	/**
	 * Encodes bytes as Base64 text.
	 *
	 * @param data the bytes
	 * @return the Base64 text
	 */
	public static String encode(byte[] data) {
		// NO_WRAP leaves out line breaks, so the whole text is on one line.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * Decodes Base64 text.
	 *
	 * @param text the Base64 text
	 * @return the bytes
	 */
	public static byte[] decode(String text) {
		// DEFAULT decoding takes text with or without line breaks.
		return Base64.decode(text, Base64.DEFAULT);
	}
}
