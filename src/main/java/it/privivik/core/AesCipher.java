package it.privivik.core;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Class AesCipher.
 */
public class AesCipher {
	
	/** The AES key. */
	private String key = "YOUR_AES_KEY";
	
	/** The key hash value. */
	private final String keyHash = Integer.toHexString("abcdefg".hashCode());
	
	/**
	 * Instantiates a new aes cipher.
	 *
	 * @param key the encryption/decryption key
	 */
	public AesCipher(String key) {
		this.key = key;
	}

	/**
	 * Encrypt the string (UTF-8) using AES in CBC mode and PKC5Padding.
	 *
	 * @param value the string to encrypt
	 * @return the base64 encoded ciphertext 
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 * @throws InvalidAlgorithmParameterException the invalid algorithm parameter exception
	 * @throws InvalidKeyException the invalid key exception
	 * @throws NoSuchAlgorithmException the no such algorithm exception
	 * @throws BadPaddingException the bad padding exception
	 * @throws IllegalBlockSizeException the illegal block size exception
	 * @throws NoSuchPaddingException the no such padding exception
	 */
	public String encrypt(String value) throws UnsupportedEncodingException,
	InvalidAlgorithmParameterException, InvalidKeyException,
	NoSuchAlgorithmException, BadPaddingException,
	IllegalBlockSizeException, NoSuchPaddingException {
		// The same key string supplies both the AES key bytes and the IV bytes.
		final String initialVector=key;
		
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		byte[] key = new byte[32];
		byte[] iv = new byte[16];

		byte[] keyTxt = initialVector.getBytes("UTF-8");
		byte[] ivTxt = initialVector.getBytes("UTF-8");
		// The IV is the first 16 UTF-8 bytes of the key string. A shorter string leaves the
		// remaining IV bytes at zero.
		System.arraycopy(ivTxt, 0, iv, 0, ivTxt.length > iv.length ? iv.length : ivTxt.length);

		// The key string must encode to at least 32 UTF-8 bytes, or arraycopy throws
		// IndexOutOfBoundsException. Only the first 32 bytes are used, which gives AES-256.
		System.arraycopy(keyTxt, 0, key, 0, key.length);

		cipher.init(Cipher.ENCRYPT_MODE,new SecretKeySpec(key, "AES"),new IvParameterSpec(iv));
		String result = String.valueOf(Base64Codec.encode(cipher.doFinal(value.getBytes("UTF-8"))));
		return (result);
	}

	/**
	 * Decrypt raw bytes using AES in CBC mode without padding.
	 *
	 * @param encrypted the encrypted bytes
	 * @return the decrypted bytes
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 * @throws InvalidAlgorithmParameterException the invalid algorithm parameter exception
	 * @throws InvalidKeyException the invalid key exception
	 * @throws NoSuchAlgorithmException the no such algorithm exception
	 * @throws BadPaddingException the bad padding exception
	 * @throws IllegalBlockSizeException the illegal block size exception
	 * @throws NoSuchPaddingException the no such padding exception
	 */
	public byte[] decryptBytes(byte encrypted[]) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
	InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
	IllegalBlockSizeException, NoSuchPaddingException {

		final String initialVector=key;
		
		// With NoPadding the input length must be a multiple of 16. Any padding bytes stay in the
		// returned array.
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		byte[] key = new byte[32];
		byte[] iv = new byte[16];

		byte[] keyTxt = initialVector.getBytes("UTF-8");
		byte[] ivTxt = initialVector.getBytes("UTF-8");
		System.arraycopy(ivTxt, 0, iv, 0, ivTxt.length > iv.length ? iv.length : ivTxt.length);

		System.arraycopy(keyTxt, 0, key, 0, key.length);

		cipher.init(Cipher.DECRYPT_MODE,new SecretKeySpec(key, "AES"),new IvParameterSpec(iv));
		return(cipher.doFinal(encrypted));
	}

	/**
	 * Decrypt a base64 encoded string to plain text using AES in CBC mode and PKCS5Padding.
	 *
	 * @param encrypted the encrypted
	 * @return the string
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 * @throws InvalidAlgorithmParameterException the invalid algorithm parameter exception
	 * @throws InvalidKeyException the invalid key exception
	 * @throws NoSuchAlgorithmException the no such algorithm exception
	 * @throws BadPaddingException the bad padding exception
	 * @throws IllegalBlockSizeException the illegal block size exception
	 * @throws NoSuchPaddingException the no such padding exception
	 */
	public String decrypt(String encrypted)throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
	InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
	IllegalBlockSizeException, NoSuchPaddingException 
	{
		final String initialVector=key;
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		byte[] key = new byte[32];
		byte[] iv = new byte[16];

		byte[] keyTxt = initialVector.getBytes("UTF-8");
		byte[] ivTxt = initialVector.getBytes("UTF-8");
		System.arraycopy(ivTxt, 0, iv, 0, ivTxt.length > iv.length ? iv.length : ivTxt.length);

		System.arraycopy(keyTxt, 0, key, 0, key.length);

		cipher.init(Cipher.DECRYPT_MODE,new SecretKeySpec(key, "AES"),new IvParameterSpec(iv));
		// The input is Base64 decoded first, matching the output of encrypt.
		byte[] original = cipher.doFinal(Base64Codec.decode(encrypted));
		return (new String(original, "UTF-8"));
	}
}
