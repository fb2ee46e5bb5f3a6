/*
 * Checks AppUtils.getScaledBitmap's per-page cache. A bitmap loaded for two pages is kept until
 * neither holds it; once updateCacheEntries has released every page that held it, a new load
 * builds a new bitmap.
 */
package it.privivik.core;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	private final float[] metrics = {1f, 480f, 320f, 570f, 3.5f, 1f, 1f, 1f};

	/**
	 * Every load uses the same format, folder and metrics, so only the name and the page differ
	 * between calls.
	 */
	private Bitmap load(String name, String page) {
		return AppUtils.getScaledBitmap(name, "png", "scelta", metrics, false, RuntimeEnvironment.getApplication(), page);
	}

	@Test
	public void cachesABitmapPerPageUntilNoPageHoldsIt() {
		Bitmap shared = load("img_shared", "pageA");
		assertSame(shared, load("img_shared", "pageB"));
		// Releasing pageA leaves pageB's hold in place, so pageB still gets the same bitmap.
		AppUtils.updateCacheEntries("pageA", "stamp");
		assertSame("pageB still holds it", shared, load("img_shared", "pageB"));

		Bitmap single = load("img_single", "pageS");
		assertSame(single, load("img_single", "pageS"));
		AppUtils.updateCacheEntries("pageS", "stamp");
		// pageS was the only holder, so after its release the bitmap is built again.
		assertNotSame("dropped once no page holds it", single, load("img_single", "pageS"));
	}
}
