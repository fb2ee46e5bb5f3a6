/*
 * Round-trips a short text through AesCipher with a 32-character key and with a longer one. For
 * each key it checks that the ciphertext differs from the text and decrypts back to it.
 */
package it.privivik.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCipherTest {

	@Test
	public void decryptsWhatItEncryptedWithALongEnoughKey() throws Exception {
		for (String key : new String[] {"0123456789abcdef0123456789abcdef", "una chiave più lunga di trentadue byte!"}) {
			AesCipher cipher = new AesCipher(key);
			String secret = cipher.encrypt("Elefante africano");
			assertNotEquals("Elefante africano", secret);
			assertEquals("Elefante africano", cipher.decrypt(secret));
		}
	}
}
