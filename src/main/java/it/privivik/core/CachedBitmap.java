package it.privivik.core;

import android.graphics.Bitmap;

import java.util.LinkedList;

/**
 * The Class CachedBitmap.
 * A scaled bitmap of AppUtils' cache, with the pages that hold it and their count.
 */
public class CachedBitmap {

	/** The bitmap. */
	private Bitmap bitmap;

	/** The cache key (the image name). */
	private String key;

	/** The number of pages holding the bitmap. */
	private int count = 0;

	/** The pages holding the bitmap. */
	private LinkedList<String> panels = new LinkedList<String>();

	/**
	 * Instantiates a new cached bitmap.
	 *
	 * @param bitmap the bitmap
	 * @param key the cache key
	 */
	public CachedBitmap(Bitmap bitmap, String key) {
		this.bitmap = bitmap;
		this.key = key;
	}

	/**
	 * Adds the page to the holders (hold true) or takes it away (hold false).
	 *
	 * @param hold true to hold, false to release
	 * @param panel the page id
	 */
	public void acquire(boolean hold, String panel) {
		// A page holds the bitmap at most once, so repeated holds by it count once.
		if (hold && !panels.contains(panel)) {
			panels.add(panel);
			count++;
		} else if (!hold && panels.remove(panel)) {
			count--;
		}
	}

	/**
	 * Releases the hold of the page.
	 *
	 * @param panel the page id
	 * @param newPanel the mark of the update
	 */
	public void updateEntry(String panel, String newPanel) {
		// Only the hold of panel is released.
		acquire(false, panel);
	}

	public String getKey() {
		return key;
	}

	public int getCount() {
		return count;
	}

	/**
	 * The count can be set apart from the holders; acquire then moves it by one from that value.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
