/*
 * Static helpers for a game's Android screens. They size bitmaps to the device density and screen,
 * cache those bitmaps per page, build view animations, format times, load player settings and
 * reopen databases. computeScreenMetrics produces the eight-entry float array that most other
 * helpers take as scaling: density, long and short side in pixels, diagonal in pixels, whole-inch
 * diagonal, then the overall, width and height scale factors. That call also sets
 * Database.descriptionId, which loadDecodedBitmap reads once to build its shared decoder, and it
 * fills the text sizes in AppConfig. getScaledBitmap keeps bitmaps in a shared LruCache and in
 * per-panel lists, and updateCacheEntries later drops entries that no panel still holds. All state
 * here is static, so cached bitmaps, the decoder and the last built animations are shared by every
 * caller.
 */
package it.privivik.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers for bitmaps, animations, screen metrics, settings and text to speech.
 */
public class AppUtils {
	
    /**
     * All state and helpers are static, so an instance carries nothing of its own.
     */
    public AppUtils() {}
	 
    private final static String tag = AppUtils.class.getSimpleName();
    
    // animations
	private static Animation currentAnimation;
	/**
	 * Each slide helper below builds a new animation and also stores it in currentAnimation or
	 * nextAnimation, so these fields only ever hold the one built last.
	 */
	private static Animation nextAnimation;
	/**
	 * Set by computeScreenMetrics to the controller that hides the system UI; it stays null while
	 * needsSoftwareMenu returns true.
	 */
	private static SystemUiController monitor = null; 

	/**
	 * Reports whether the app or its caller holds WRITE_EXTERNAL_STORAGE; backupToZip uses it to
	 * decide whether to write a second copy on external storage.
	 */
	private static boolean hasStoragePermission(Context ctx) {
	    boolean waspermit = false; // default permission state
	    int res = ctx.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	    if (res == PackageManager.PERMISSION_GRANTED) {
	        // we have permission
	        waspermit = true;
	    }
	    else {
	        // no permission
	        waspermit = false;
	    }
	    return waspermit;
	}
	
	/**
	 * Reads a raw resource in 1024-byte chunks, optionally passes each chunk through
	 * decoder.decryptBytes, joins the chunks and decodes the result as a bitmap. reverseorder true
	 * means decrypt. If decoding yields null, the stream is reopened and the whole read is
	 * repeated in the other mode, so a wrong first guess by the caller still loads the image.
	 * Returns null if both modes fail or any exception is thrown, after printing the trace.
	 */
	public static final Bitmap loadDecodedBitmap(Context ctx, int rscId, boolean reverseorder) {
		// The decoder is built once, from the description stored under Database.descriptionId at
		// the time of the first call; later changes to that id do not rebuild it.
		if(decoder == null) {
			decoder = new AesCipher(AppConfig.animalDatabase.getDescription(Database.descriptionId));
		}
		final int chunksize = 1024;
        Resources res = ctx.getResources();
        // codedbuffer holds everything joined so far; each loop pass builds a new array one chunk
        // longer and copies both parts into it.
        byte[] codedbuffer = new byte[] {};
        Bitmap resbitmap = null;
        try {
            InputStream rscinp = res.openRawResource(rscId);
            byte[] chunk = new byte[chunksize];
            byte[] joinedbuffer = new byte[] {};
            while(rscinp.read(chunk) > 0) {
            	byte[] clearbuffer;
            	if(reverseorder) {
            		// decode each chunk before appending it
            		clearbuffer = decoder.decryptBytes(chunk);
            	}
            	else {
            		// append the raw chunk
            		clearbuffer = chunk;
            	}
            	joinedbuffer = new byte[codedbuffer.length + clearbuffer.length];
            	for(int i=0;i<codedbuffer.length;i++) {
            		joinedbuffer[i] = codedbuffer[i];
            	}
            	for(int i=0;i<clearbuffer.length;i++) {
            		joinedbuffer[codedbuffer.length+i] = clearbuffer[i];
            	}
            	codedbuffer = joinedbuffer;
            }
            // joinedbuffer equals codedbuffer here; for an empty resource it is the zero-length
            // array, decodeByteArray returns null and the retry below runs.
            resbitmap = BitmapFactory.decodeByteArray(joinedbuffer, 0, joinedbuffer.length);
            if(resbitmap == null) {
                // try the other decoding mode
                rscinp.close();
                // The first stream is at its end, so a fresh one is opened to read the same bytes
                // again.
                rscinp = res.openRawResource(rscId);
            	// Flip the mode, so raw becomes decrypted and decrypted becomes raw.
            	if(!reverseorder) {
            		reverseorder = true;
            	}
            	else {
            		reverseorder = false;
            	}
                chunk = new byte[chunksize];
                codedbuffer = new byte[] {};
                joinedbuffer = new byte[] {};
                while(rscinp.read(chunk) > 0) {
                	byte[] clearbuffer;
                	if(reverseorder) {
                		// decode each chunk before appending it
                		clearbuffer = decoder.decryptBytes(chunk);
                	}
                	else {
                		// append the raw chunk
                		clearbuffer = chunk;
                	}
                	joinedbuffer = new byte[codedbuffer.length + clearbuffer.length];
                	for(int i=0;i<codedbuffer.length;i++) {
                		joinedbuffer[i] = codedbuffer[i];
                	}
                	for(int i=0;i<clearbuffer.length;i++) {
                		joinedbuffer[codedbuffer.length+i] = clearbuffer[i];
                	}
                	codedbuffer = joinedbuffer;
                }
                // No further retry follows, so a null here is returned as it is.
                resbitmap = BitmapFactory.decodeByteArray(joinedbuffer, 0, joinedbuffer.length);
            }
            rscinp.close();
            return resbitmap;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resbitmap;
	}
	
	/**
	 * Same as the full overload with no target view, so the bitmap is only returned and is never
	 * set as a background.
	 */
	public static Bitmap getScaledBitmap(String name, String resid, String prefix, float scaling[], boolean decode, Context context, String panelid) {
		return getScaledBitmap(name, resid, prefix, scaling, decode, context, panelid, null);
	}
	
	/**
	 * Returns a bitmap for the drawable resource named name, scaled for the screen described by
	 * scaling (the array from computeScreenMetrics) and for the screen kind given by prefix. A
	 * cache hit reuses the stored bitmap and records panelid as another holder. A miss loads,
	 * scales, caches and lists the bitmap under panelid. With a targetview, the bitmap is also set
	 * as that view's background and is kept at its own size plus one pixel instead of being
	 * scaled.
	 */
	public static Bitmap getScaledBitmap(String name, String resid, String prefix, float scaling[], boolean decode, Context context, String panelid, View targetview) {
		if(bitmapCache == null) {
			// With LruCache's default sizeOf each entry counts as 1, so this cache holds up to
			// 2048 bitmaps before it evicts the least recently used.
			bitmapCache = new LruCache(2048);
		}
		if(pageLists == null) {
			// Maps a panel id to the LinkedList of CachedBitmap entries acquired for that panel;
			// updateCacheEntries walks these lists.
			pageLists = new HashMap();
		}
		// the drawable is looked up by its cache name
		int drawableid = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		// scale bitmap for display according to image and density
		float imgscaler;
		// The outer branch picks the density bucket from scaling[0] and the inner one picks the
		// screen from prefix; each formula multiplies scaling[5], the overall scale factor.
		// Example: hdpi (1.5) with prefix scelta4 and scaling[5] of 1.2 gives 2.1*1.2/(1.1*1.5),
		// about 1.53, so the bitmap grows by about half.
		if(scaling[0] == 0.75f) {
			// ldpi
			if(prefix.equalsIgnoreCase("avvio")) {
				imgscaler = 0.4358723f * scaling[5] * 0.95f;
			}
			else if(prefix.equalsIgnoreCase("avvio2")) {
				imgscaler = 0.4358723f * scaling[5] * 1.1f;
			}
			else if(prefix.equalsIgnoreCase("sfidamax")) {
				imgscaler = 0.4358723f * scaling[5] * 0.85f;
			}
			else if(prefix.equalsIgnoreCase("scelta4")) {
				imgscaler = 0.4358723f * scaling[5] * 0.75f * 2.0f;
			}
			else if(prefix.equalsIgnoreCase("scelta5")) {
				imgscaler = 0.4358723f * scaling[5] * 0.75f * 1.38f;
			}
			else if(prefix.equalsIgnoreCase("scelta6")) {
				imgscaler = 0.4358723f * scaling[5] * 0.75f * 1.38f;
			}
			else if(prefix.equalsIgnoreCase("sfidamin")) {
				imgscaler = 0.4358723f * scaling[5] * 0.65f;
			}
			else {
				imgscaler = 0.4358723f * scaling[5] * scaling[0];
			}
		}
		else if(scaling[0] == 1f) {
			// mdpi
			if(prefix.equalsIgnoreCase("avvio")) {
				imgscaler = 0.45f * scaling[5];
			}
			else if(prefix.equalsIgnoreCase("avvio2")) {
				imgscaler = 0.61538464f * scaling[5];
			}
			else if(prefix.equalsIgnoreCase("sfidamax")) {
				imgscaler = 0.8f * scaling[5] * 0.61538464f;
			}
			else if(prefix.equalsIgnoreCase("scelta4")) {
				imgscaler = 1.45f * scaling[5] * 0.61538464f;
			}
			else if(prefix.equalsIgnoreCase("scelta5")) {
				imgscaler = 1.1f * scaling[5] * 0.61538464f;
			}
			else if(prefix.equalsIgnoreCase("scelta6")) {
				imgscaler = 1.1f * scaling[5] * 0.61538464f;
			}
			else {
				imgscaler = 0.75f * scaling[5] * 0.61538464f;
			}
		}
		else if(Float.valueOf(scaling[0]*160).intValue() == 213) {
			// tvdpi
			if(prefix.equalsIgnoreCase("avvio")) {
				imgscaler = 1.0f * scaling[5] / (1.1f * scaling[0]);
			}
			else if(prefix.equalsIgnoreCase("avvio2")) {
				imgscaler = 1.5f * scaling[5] / scaling[0];
			}
			else if(prefix.equalsIgnoreCase("sfidamax")) {
				imgscaler = 1.1f * scaling[5] / scaling[0];
			}
			else if(prefix.equalsIgnoreCase("scelta4")) {
				imgscaler = 2.1f * scaling[5] / (1.1f * scaling[0]);
			}
			else if(prefix.equalsIgnoreCase("scelta5")) {
				imgscaler = 1.6f * scaling[5] / (1.1f * scaling[0]);
			}
			else if(prefix.equalsIgnoreCase("scelta6")) {
				imgscaler = 1.6f * scaling[5] / (1.1f * scaling[0]);
			}
			else {
				imgscaler = scaling[5] / scaling[0];
			}
		}
		else if(scaling[0] == 1.5f) {
			// hdpi
			if(prefix.equalsIgnoreCase("avvio")) {
				imgscaler = scaling[5] / (1.1f * scaling[0]);
			}
			else if(prefix.equalsIgnoreCase("avvio2")) {
				imgscaler = 1.5f * scaling[5] / scaling[0];
			}
			else if(prefix.equalsIgnoreCase("sfidamax")) {
				imgscaler = 1.1f * scaling[5] / scaling[0];
			}
			else if(prefix.equalsIgnoreCase("scelta4")) {
				imgscaler = 2.1f * scaling[5] / (1.1f * scaling[0]);
			}
			else if(prefix.equalsIgnoreCase("scelta5")) {
				imgscaler = 1.75f * scaling[5] / (1.1f * scaling[0]);
			}
			else if(prefix.equalsIgnoreCase("scelta6")) {
				imgscaler = 1.75f * scaling[5] / (1.1f * scaling[0]);
			}
			else {
				imgscaler = scaling[5] / scaling[0];
			}
		}
		else if(scaling[0] == 2f) {
			// xhdpi
			if(prefix.equalsIgnoreCase("scelta4")) {
				imgscaler = 2.0f * scaling[5];
			}
			else if(prefix.equalsIgnoreCase("scelta5")) {
				imgscaler = 1.5f * scaling[5];
			}
			else if(prefix.equalsIgnoreCase("scelta6")) {
				imgscaler = 1.5f * scaling[5];
			}
			else if(prefix.equalsIgnoreCase("avvio2")) {
				imgscaler = 1.5f * scaling[5];
			}
			else {
				imgscaler = 1.0f * scaling[5];
			}
		}
		else if(scaling[0] == 3f) {
			// xxhdpi
			if(prefix.equalsIgnoreCase("avvio")) {
				imgscaler = 2.0f * scaling[5] * 0.8f;
			}
			else if(prefix.equalsIgnoreCase("scelta4")) {
				imgscaler = 2.0f * scaling[5] * 2.0f / 1.33f;
			}
			else if(prefix.equalsIgnoreCase("scelta5")) {
				imgscaler = 1.5f * scaling[5] * 2.0f / 1.33f;
			}
			else if(prefix.equalsIgnoreCase("scelta6")) {
				imgscaler = 1.5f * scaling[5] * 2.0f / 1.33f;
			}
			else if(prefix.equalsIgnoreCase("avvio2")) {
				imgscaler = 1.5f * scaling[5] * 2.0f / 1.33f;
			}
			else {
				imgscaler = 2.0f * scaling[5] / 1.33f;
			}
		}
		else if(scaling[0] == 4f) {
			// xxxhdpi
			imgscaler = 2.0f * scaling[5];
		}
		else {
			// Any density not listed above gets imgscaler 1, which takes the plus-one-pixel copy
			// path below.
			imgscaler = 1f;
		}
		// fh multiplies only the height, and it can differ from 1 only for prefix scelta4.
		float fh = 1f;
		if(prefix.equalsIgnoreCase("scelta4")) {
			if(scaling[6] < scaling[7]
			|| (scaling[0] == 2f) && (scaling[5] > 1.5f)
			) {
				fh = (scaling[5]<0)?1f/scaling[5]:1f;
			}
		}
		// The cache key is the resource name alone, so the same drawable requested later with
		// another prefix or scaling returns the bitmap as it was scaled on the first request.
		CachedBitmap cb = (CachedBitmap) bitmapCache.get(name);
		Bitmap resbitmap = null;
		Bitmap roughbitmap = null;
		if(cb == null) {
			if(decode) {
				// true asks loadDecodedBitmap to try decrypting first; that method falls back to
				// the raw bytes on its own.
				roughbitmap = loadDecodedBitmap(context, drawableid, true);
			}
			else {
				roughbitmap = BitmapFactory.decodeResource(context.getResources(), drawableid);
			}
			if(roughbitmap == null) {
				// set missing bitmap
				int errorid = context.getResources().getIdentifier("aerrore", "drawable", context.getPackageName());
				roughbitmap = BitmapFactory.decodeResource(context.getResources(), errorid);
			}
			// On the background path the bitmap is copied one pixel larger in each direction
			// rather than scaled by imgscaler, then set through the setter that matches the API
			// level.
			if(targetview != null) {
				// used as background: keep the original size
				resbitmap = Bitmap.createScaledBitmap(
							roughbitmap,
								Float.valueOf((roughbitmap.getWidth()+1))
								.intValue(),
								Float.valueOf((roughbitmap.getHeight()+1))
								.intValue(),
							true);
				BitmapDrawable bgdrawable = new BitmapDrawable(context.getResources(), resbitmap);
				// View.setBackground exists from API 16; older devices need setBackgroundDrawable.
				if(Build.VERSION.SDK_INT < 16) {
					setBackgroundLegacy(bgdrawable, targetview);
				}
				else {
					setBackground(bgdrawable, targetview);
				}
			}
			else if(imgscaler != 1f) {
					// Example: a 200x100 bitmap with imgscaler 1.5 and fh 1 becomes 300x150; the
					// float products are truncated by intValue.
					resbitmap = Bitmap.createScaledBitmap(
						roughbitmap,
							Float.valueOf((roughbitmap.getWidth() * imgscaler))
							.intValue(),
							Float.valueOf((imgscaler * roughbitmap.getHeight() * fh))
							.intValue(),
						true);
			}
			else {
				// With imgscaler exactly 1 the copy is one pixel larger in each direction, so a
				// 200x100 source becomes 201x101.
				resbitmap = Bitmap.createScaledBitmap(
					roughbitmap,
							Float.valueOf((roughbitmap.getWidth()+1))
							.intValue(),
							Float.valueOf((roughbitmap.getHeight()+1))
							.intValue(),
							true);
			}
			// prepare entry
			CachedBitmap reccb = new CachedBitmap(resbitmap, name);
			// The new entry is acquired for panelid at once, so that page counts as a holder from
			// the start; updateCacheEntries later releases it.
			reccb.acquire(true, panelid);
			bitmapCache.put(name, reccb);
			// A panel seen for the first time gets a new list, and the put below is needed because
			// that list is not yet in the map.
			LinkedList currlist = (LinkedList) pageLists.get(panelid);
			if(currlist == null) {
				currlist = new LinkedList();
			}
			currlist.addLast(reccb);
			pageLists.put(panelid, currlist);
			// clean up
			if(name.length()>3) {
				// drop the cached variant with the alternative suffix
				String subname2 = name.substring(0, name.length()-3) + "_" + cacheSuffix;
				// The source is recycled here, after the scaled copy exists, and set to null so
				// the final recycle below skips it.
				if(roughbitmap != null) {
					roughbitmap.recycle();
					roughbitmap = null;
				}
				// Example: name abcdefg gives the key abcd_ followed by cacheSuffix. That entry is
				// removed from the cache, its count is set to 0 and its bitmap is recycled.
				cb = (CachedBitmap) bitmapCache.get(subname2);
				bitmapCache.remove(subname2);
				if(cb != null){
					cb.setCount(0);
					Bitmap roughbitmap2 = cb.getBitmap();
					if(roughbitmap2 != null) {
						roughbitmap2.recycle();
					}
				}
			}
		}
		else {
			// A hit records panelid as another holder of the cached entry and returns its bitmap
			// unchanged.
			cb.acquire(true, panelid);
			resbitmap = cb.getBitmap();
			if(targetview != null) {
				BitmapDrawable bgdrawable = new BitmapDrawable(context.getResources(), resbitmap);
				if(Build.VERSION.SDK_INT < 16) {
					setBackgroundLegacy(bgdrawable, targetview);
				}
				else {
					setBackground(bgdrawable, targetview);
				}
			}
		}
		// This is only non-null after a miss with a name of three characters or fewer; the scaled
		// copy is the bitmap that is cached and returned.
		if(roughbitmap != null) {
			roughbitmap.recycle();
		}
		return resbitmap;
	}
	
	/**
	 * Moves the view in from one full width to its right into its own place; a repeat count of 0
	 * plays it once.
	 */
	public static final Animation slideInRight(final int duration, boolean fillafter) {
        // RIGHT SLIDE IN
    	currentAnimation = new TranslateAnimation
                (Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
                );
    	currentAnimation.setDuration(duration);
    	currentAnimation.setStartOffset(0);
    	currentAnimation.setRepeatMode(Animation.RESTART);
    	currentAnimation.setRepeatCount(0);
    	currentAnimation.setFillAfter(fillafter);
        return currentAnimation;
	}
	
	/**
	 * For every entry listed under panelid, CachedBitmap.updateEntry is given panelid and
	 * reapanelid. Entries whose count then falls to zero or below are dropped from both the cache
	 * and the list. Nothing happens until getScaledBitmap has created the cache and the map.
	 */
	public static void updateCacheEntries(String panelid, String reapanelid) {
		// remove current page resources
		if(pageLists != null
		&& bitmapCache != null) {
			LinkedList currlist = (LinkedList) pageLists.get(panelid);
			if(currlist != null) {
				// Walks backwards so that removing index i does not shift entries not yet visited.
				for(int i=currlist.size()-1; i>=0;i--) {
					CachedBitmap localcb = (CachedBitmap) currlist.get(i);
					localcb.updateEntry(panelid, reapanelid);
					String namekey = localcb.getKey();
					if(localcb.getCount() <= 0) {
						// no more users: remove entry
						bitmapCache.remove(namekey);
						currlist.remove(i);
					}
				}
			}
		}
	}
	
	/**
	 * Mirror of slideInRight: the view starts one width to the left.
	 */
	public static final Animation slideInLeft(final int duration, boolean fillafter) {
        // LEFT SLIDE IN
    	currentAnimation = new TranslateAnimation
                (Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                 Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    	currentAnimation.setDuration(duration);
    	currentAnimation.setStartOffset(0);
    	currentAnimation.setRepeatMode(Animation.RESTART);
    	currentAnimation.setRepeatCount(0);
    	currentAnimation.setFillAfter(fillafter);
        return currentAnimation;
	}
	
	/**
	 * Uses the platform fade_in resource and overrides its timing; delay is the start offset in
	 * milliseconds, and fill keeps the final alpha after the end.
	 */
	public static final Animation fadeIn(Context ctx, boolean fill, int delay, int duration) {
		Animation retanimation = AnimationUtils.loadAnimation
		(ctx, android.R.anim.fade_in);
		retanimation.setDuration(duration);
		retanimation.setStartOffset(delay);
		retanimation.setRepeatMode(0);
		retanimation.setRepeatCount(0);
		retanimation.setFillAfter(fill);
		
		return retanimation;
	
	}

	/**
	 * Like fadeIn above, but repeatCount extra plays follow the first one.
	 */
	public static final Animation fadeIn(Context ctx, boolean fill, int delay, int duration, int repeatCount) {
		Animation retanimation = AnimationUtils.loadAnimation
		(ctx, android.R.anim.fade_in);
		retanimation.setDuration(duration);
		retanimation.setStartOffset(delay);
		retanimation.setRepeatMode(0);
		retanimation.setRepeatCount(repeatCount);
		retanimation.setFillAfter(fill);
		
		return retanimation;
	}

    /**
     * Slides the view down by its own height after a 300 ms wait, over 800 ms.
     */
    public static final Animation slideOutBottom() {
    nextAnimation = new TranslateAnimation
                (Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                 Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
    nextAnimation.setDuration(800);
    nextAnimation.setStartOffset(300);
    nextAnimation.setRepeatMode(0);
    nextAnimation.setRepeatCount(0);
    return nextAnimation;
    }
	
    /**
     * Starts one own height below and rises into place, 300 ms after start, over 800 ms. The first
     * X type is RELATIVE_TO_PARENT but its value is 0, so X does not move.
     */
    public static final Animation slideInBottom() {
        // BOTTOM SLIDE IN
    currentAnimation = new TranslateAnimation
                (Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                 Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    currentAnimation.setDuration(800);
    currentAnimation.setStartOffset(300);
    currentAnimation.setRepeatMode(0);
    currentAnimation.setRepeatCount(0);    
        return currentAnimation;
    }
    
    /**
     * Drops the view one and a half heights down over one second, with no delay.
     */
    public static final Animation slideOutFar() {
        // BOTTOM SLIDE OUT
    nextAnimation = new TranslateAnimation
                (Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                 Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.5f);
    nextAnimation.setDuration(1000);
    nextAnimation.setStartOffset(0);
    nextAnimation.setRepeatMode(0);
    nextAnimation.setRepeatCount(0);    
        return nextAnimation;
    }

	/**
	 * Grows from 1.0 to 1.1 about the view's centre and repeats without end. The start offset is
	 * 1000 minus 1000*deltaScalingSpeed milliseconds, so 0.25 waits 750 ms and 1 starts at once.
	 */
	public static final Animation pulseForever(float[] scaling, float deltaScalingSpeed) {
    	// ZOOM INFINITE
    	float scaleUp = 1.1f;
    	float scaleDown = 1.0f;
    	Animation pulseAnimation = new ScaleAnimation(
    			scaleDown, scaleUp,
    			scaleDown, scaleUp, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    	pulseAnimation.setDuration(1000);
    	pulseAnimation.setStartOffset(1000 - Float.valueOf(1000f * deltaScalingSpeed).intValue());
    	pulseAnimation.setRepeatMode(0);
    	pulseAnimation.setRepeatCount(Animation.INFINITE);
    	return pulseAnimation;
	}
	
	/**
	 * Same pulse as pulseForever, written with literal values.
	 */
	public static final Animation pulseForeverAlt(float scaling[], float deltaScalingSpeed) {
    	// ZOOM INFINITE
        Animation pulseAnimation = new ScaleAnimation(
        		1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulseAnimation.setDuration(1000);
        pulseAnimation.setStartOffset(1000 - Float.valueOf(1000f * deltaScalingSpeed).intValue());
        pulseAnimation.setRepeatMode(0);
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        return pulseAnimation;
	}
	
	/**
	 * A smaller pulse, 5% wider and 2% taller, with the X pivot one view width to the left of the
	 * view, so the growth also pushes the view to the right.
	 */
	public static final Animation pulseSubtle(float scaling[], float deltaScalingSpeed) {
    	// ZOOM INFINITE
        Animation pulseAnimation = new ScaleAnimation(
        		1.0f, 1.05f, 1.0f, 1.02f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulseAnimation.setDuration(1000);
        pulseAnimation.setStartOffset(1000 - Float.valueOf(1000f * deltaScalingSpeed).intValue());
        pulseAnimation.setRepeatMode(0);
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        return pulseAnimation;
	}
	
	/**
	 * Moves the view three quarters of its width to the left. On ldpi (density 0.75) it moves one
	 * full height down; on other densities it moves three quarters of a height down.
	 */
	public static final Animation slideBob(float[] scaling, int duration, boolean fillAfter, int startOffset) {
    	// slide towards the lower left
    	float offsetScaling = (scaling[0]==0.75f)?1.0f:0.75f;
    	Animation bobAnimation = new TranslateAnimation
                (Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.75f,
                 Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, offsetScaling);
    	bobAnimation.setDuration(duration);
    	bobAnimation.setStartOffset(startOffset);
    	bobAnimation.setRepeatMode(Animation.RESTART);
    	bobAnimation.setRepeatCount(0);
    	bobAnimation.setFillAfter(fillAfter);
    	return bobAnimation;
	}
	
	/**
	 * Grows from 0.8 to 1.75 about a pivot 15% across and 15% down the parent.
	 */
	public static final Animation scaleGrow(float scaling[], final int duration, boolean fillAfter, int offset) {
		float growScaling = 1.75f;
    	Animation retanimation = new ScaleAnimation(
        		0.8f, growScaling,
        		0.8f, growScaling,
        		Animation.RELATIVE_TO_PARENT, 0.15f, Animation.RELATIVE_TO_PARENT, 0.15f);
    	retanimation.setDuration(duration);
    	retanimation.setStartOffset(offset);
    	retanimation.setRepeatMode(Animation.RESTART);
    	retanimation.setRepeatCount(0);
    	retanimation.setFillAfter(fillAfter);
    	return retanimation;
	}
	
	public static final Animation scaleBounce(float[] scaling, int duration, boolean fillAfter) {
		// scaleBounceDelayed with no start delay.
		return scaleBounceDelayed(scaling, duration, fillAfter, 0);
	}
	
	/**
	 * Scales from nothing up to 0.88125 about a point 15% across and 20% down the parent.
	 */
	public static final Animation scaleBounceDelayed(float[] scaling, int duration, boolean fillAfter, int delay) {
    	Animation retanimation = new ScaleAnimation(
        		0f, 0.88125f,
        		0f, 0.88125f,
        		Animation.RELATIVE_TO_PARENT, 0.15f, Animation.RELATIVE_TO_PARENT, 0.20f);
    	retanimation.setDuration(duration);
    	retanimation.setStartOffset(delay);
    	retanimation.setRepeatMode(Animation.RESTART);
    	retanimation.setRepeatCount(0);
    	retanimation.setFillAfter(fillAfter);
    	return retanimation;
	}
	
	/**
	 * Starts at 4*1.46875 = 5.875 times the view's size and shrinks to normal; fill after is off,
	 * so the view shows at normal scale once the animation ends.
	 */
	public static final Animation zoomSettle(float scaling[], int duration) {
        Animation settleAnimation = new ScaleAnimation(
        		4f * 1.46875f, 1.00f,
        		4f * 1.46875f, 1.00f, Animation.RELATIVE_TO_PARENT, 0.1f, Animation.RELATIVE_TO_PARENT, 0.11f);
        settleAnimation.setDuration(duration);
        settleAnimation.setStartOffset(0);
        settleAnimation.setRepeatMode(Animation.RESTART);
        settleAnimation.setRepeatCount(0);
        settleAnimation.setFillAfter(false);
        return settleAnimation;
	}
	
	public static final Animation slideSwing(float[] scaling, int duration, boolean fillAfter, int startOffset) {
    	// slide in from the upper right
    	float offsetScaling = (scaling[0]==0.75f)?1.75f:1.75f;
    	Animation swingAnimation = new TranslateAnimation
                (Animation.RELATIVE_TO_SELF, offsetScaling, Animation.RELATIVE_TO_SELF, 0.0f,
                 Animation.RELATIVE_TO_SELF, -offsetScaling, Animation.RELATIVE_TO_SELF, 0.0f);
    	swingAnimation.setDuration(duration);
    	swingAnimation.setStartOffset(startOffset);
    	swingAnimation.setRepeatMode(Animation.RESTART);
    	swingAnimation.setRepeatCount(0);
    	swingAnimation.setFillAfter(fillAfter);
    	return swingAnimation;
	}
	
	/**
	 * Falls from one own height above into place, 100 ms after start, over 500 ms.
	 */
	public static final Animation slideDownIn() {
                // SLIDE TOP IN
                currentAnimation = new TranslateAnimation
                        (Animation.RELATIVE_TO_PARENT, 0.0f,
                         Animation.RELATIVE_TO_SELF, 0,
                         Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                currentAnimation.setDuration(500);
                currentAnimation.setStartOffset(100);
                currentAnimation.setRepeatMode(0);
                currentAnimation.setRepeatCount(0);
                return currentAnimation;
	}
	
	/**
	 * Rises from two own heights below into place over one second.
	 */
	public static final Animation slideInFromBelow() {
                // SLIDE IN FROM BELOW
                currentAnimation = new TranslateAnimation
                        (Animation.RELATIVE_TO_PARENT, 0.0f,
                         Animation.RELATIVE_TO_SELF, 0,
                         Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                currentAnimation.setDuration(1000);
                currentAnimation.setStartOffset(0);
                currentAnimation.setRepeatMode(0);
                currentAnimation.setRepeatCount(0);
                return currentAnimation;
	}
	
	/**
	 * Fixed-timing form of slideInRight: 800 ms after a 100 ms wait, with no fill after.
	 */
	public static final Animation slideInRight() {
                // RIGHT SLIDE IN
                currentAnimation = new TranslateAnimation
                        (Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                currentAnimation.setDuration(800);
                currentAnimation.setStartOffset(100);
                currentAnimation.setRepeatMode(Animation.RESTART);
                currentAnimation.setRepeatCount(0);
                return currentAnimation;
	}
	
	/**
	 * Grows from 0.2 to 1.125 about the view's top-left corner (absolute pivot 0,0) over two
	 * seconds.
	 */
	public static final Animation zoomIn(float[] scaling) {
    	// ZOOM IN
    	final int duration = 2000;
    	final  float fromX = 0.2f;
    	final  float toX = 1.125f;
    	final  float fromY = 0.2f;
    	final  float toY = 1.125f;
    	final  float pivotX = -0.0f;
    	final  float pivotY = -0.0f;
        Animation zoomAnimation = new ScaleAnimation(fromX, toX, 
        		fromY, toY,
        		Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, pivotY);
    	zoomAnimation.setDuration(duration);
    	zoomAnimation.setStartOffset(0);
    	zoomAnimation.setRepeatMode(0);
    	zoomAnimation.setRepeatCount(0);
        return zoomAnimation;
	}
	
	/**
	 * Returns a set that scales from nothing up to growScaling about the centre and, from API 11
	 * on, fades out over the second half; AnimationSet(true) makes both parts share one
	 * interpolator.
	 */
	public static final AnimationSet scaleFadeOut(float[] scaling, int duration, Context ctx) {
		AnimationSet animationset = new AnimationSet(true);
		// growScaling is 1.5 only at density 2 with a long side over 1024 pixels, and 1 otherwise;
		// for example, 1280x800 at density 2 gives 1.5.
		float growScaling = ((scaling[0]==0.75f)?1f:(scaling[0]==2f && scaling[1]>1024f)?1.5f:1f);
    	Animation scaleanimation = new ScaleAnimation(
    					0f, growScaling,
    					0f, growScaling,
	        			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    	scaleanimation.setDuration(duration);
    	scaleanimation.setStartOffset(0);
    	scaleanimation.setRepeatMode(Animation.RESTART);
    	scaleanimation.setRepeatCount(0);
    	scaleanimation.setFillAfter(false);
    	Animation fadeAnimation = null;
    	if(Build.VERSION.SDK_INT >= 11) {
        	scaleanimation.setFillAfter(true);
        	fadeAnimation = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_out);
        	// duration/2 is integer division, so 1001 gives a fade that starts at 500 ms and lasts
        	// 500 ms.
        	fadeAnimation.setDuration(Float.valueOf(duration / 2).intValue());
        	fadeAnimation.setStartOffset(Float.valueOf(duration / 2).intValue());
        	fadeAnimation.setRepeatMode(0);
        	fadeAnimation.setRepeatCount(0);
        	fadeAnimation.setFillAfter(true);
    	}
    	animationset.addAnimation(scaleanimation);
    	if(fadeAnimation != null) {
    		animationset.addAnimation(fadeAnimation);
    	}
    	return animationset;
	}
    
	/**
	 * Maps a value to 37..41 in steps of a thousand: anything below 1000 (negatives too) gives 37,
	 * 2500 gives 39, and 4000 or more gives 41.
	 */
	public static final int bucketIndex(int math) {
		int selectorind;
		if(math < 1000)
			selectorind = 37;
		else if(math < 2000)
			selectorind = 38;
		else if(math < 3000)
			selectorind = 39;
		else if(math < 4000)
			selectorind = 40;
		else
			selectorind = 41;
		return selectorind;
	}
    
	/**
	 * Leaves to the right by its own width, 800 ms after a 100 ms wait.
	 */
	public static final Animation slideOutRight() {
				// SLIDE OUT TO THE RIGHT
				currentAnimation = new TranslateAnimation
						(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
				currentAnimation.setDuration(800);
				currentAnimation.setStartOffset(100);
				currentAnimation.setRepeatMode(Animation.RESTART);
				currentAnimation.setRepeatCount(0);
				return currentAnimation;
	}
    
    /**
     * Parses "HH:MM" into total minutes, so "01:30" gives 90. Null or any string not exactly five
     * characters gives 0, and non-digit parts throw NumberFormatException. The character at index
     * 2 is never checked.
     */
    public static final synchronized int parseMinutes(final String timestring) {
    	int minutesleft = 0;
		if(timestring != null && timestring.length() == 5) {
	    	String hourstring = timestring.substring(0, 2);
	    	String minstring = timestring.substring(3);
	    	int minutes = Integer.parseInt(minstring);
	    	int hours = Integer.parseInt(hourstring);
	    	minutesleft = minutes + hours * 60;
		}
		return minutesleft;
    }
    
    /**
     * Formats seconds as H:MM:SS above one hour and as MM:SS otherwise. Example: 3725 gives s=5,
     * m=62, h=1 and the text "1:02:05"; exactly 3600 takes the short branch and gives "60:00".
     */
    public static final synchronized String formatTime(int secondsleft) {
        String resstr = "";
        String hldstr = "";
        if(secondsleft > 3600) {
            int s = secondsleft % 60;
            int m = (secondsleft - s) / 60;
            // h is the whole hours, while m%60 and s%60 are the leftover minutes and seconds.
            int h = (m - m % 60) / 60;
            if(m  % 60 < 10) {
	            if((s % 60) < 10) {
	            	hldstr  = hldstr + h + ":" + "0" + (m % 60) + ":" + "0" + (s % 60);
	            }
	            else {
	            	hldstr  = hldstr + h + ":" + "0" + (m % 60) + ":" + (s % 60); 
	            }
            }
            else {
	            if((s % 60) < 10) {
            		hldstr  = hldstr + h + ":" + (m % 60) + ":" + "0" + (s % 60);
	            }
	            else {
	            	hldstr  = hldstr + h + ":" + (m % 60) + ":" + (s % 60); 
	            }
            }
            resstr = hldstr;
        }
        else {
            int s = secondsleft % 60;
            // Minutes are not capped here, so 3599 gives "59:59".
            int m = (secondsleft - s) / 60;
            if(m < 10) {
            	hldstr = "0" + m;
            }
            else {
            	hldstr = "" + m;
            }
            if(s < 10) {
            	hldstr = hldstr + ":" + "0" + s;
            }
            else {
            	hldstr = hldstr + ":" + s;
            }
            resstr = hldstr;
        }
        return resstr;
	}

	/**
	 * Returns a message key at most once per change in the player's match count, and "" otherwise.
	 * For a new count c with (c+3)%6==0 (3, 9, 15) the key is prefix + "1_" +
	 * AppConfig.languageCode. For c%6==0 (0, 6, 12) it is prefix + "2_" + the code. Other counts
	 * give "".
	 */
	public static final synchronized String getPeriodicMessageKey(Resources resources, String key, String prefix, int index) {
		int playCount = AppConfig.gameDatabase.countMatches(AppConfig.playerId);
		String messageKey = "";
		// The count is stored before testing, so a second call with no new match returns "" even
		// when that count would produce a key.
		if(AppConfig.lastPlayCount != playCount) {
			AppConfig.lastPlayCount = playCount;
			if((playCount + 3) % 6 == 0) {
				messageKey = prefix + "1_" + AppConfig.languageCode;
			}
			else {
				// Adding 6 leaves the remainder mod 6 unchanged, so the test below is c%6==0.
				playCount += 6;
				if(playCount % 6 == 0) {
					messageKey = prefix + "2_" + AppConfig.languageCode;
				}
			}
		}
		return messageKey;
	}

	/**
	 * Copies the current player's row from the game database into AppConfig, picks the image set
	 * for the skin, then sets the level from the progress pair.
	 */
	public static final void loadSettings() {
		// Fields are read by fixed index: 0 id, 1 name, 2 avatar, 3 to 5 flags, 6 language id, 7
		// skin, 8 speech flag. Integer parse failures throw NumberFormatException.
		String[] settings = AppConfig.gameDatabase.getCurrentPlayer();
		AppConfig.playerId = Integer.valueOf(settings[0]);
		AppConfig.playerName = settings[1];
		AppConfig.avatar = Integer.valueOf(settings[2]);
		AppConfig.pillsEnabled = Boolean.valueOf(settings[3]);
		AppConfig.musicEnabled = Boolean.valueOf(settings[4]);
		AppConfig.effectsEnabled = Boolean.valueOf(settings[5]);
		AppConfig.skin = Integer.valueOf(settings[7]);
		AppConfig.languageId = Integer.valueOf(settings[6]);
		// This has to follow the languageId line, since the code is looked up from that index.
		AppConfig.languageCode = AppConfig.messageDatabase.getLanguageCode(AppConfig.languageId);
		AppConfig.speechEnabled = Boolean.valueOf(settings[8]);
		// Runs after skin has been read from index 7, since the image names depend on it.
		selectImageSet();
		int[] progress = AppConfig.gameDatabase.getLevelProgress(AppConfig.playerId);
		// The level moves one past progress[0] when progress[1] is at least 6 and progress[0] is
		// below 8, so progress {7, 6} gives level 8 and {8, 6} stays at 8.
		if(progress[1] >= 6 && progress[0] < 8) {
			AppConfig.currentLevel = progress[0] + 1;
		}
		else {
			AppConfig.currentLevel = progress[0];
		}
	}

	/**
	 * Closes any existing instances of the three databases, replaces them with new helpers for
	 * context, prepares them and opens them. An IOException during preparation is only printed,
	 * and the open calls still run.
	 */
	public static final void reopenDatabases(Context context) {
		// instanceof is false for null, so a first call with no databases skips the close.
		if(AppConfig.animalDatabase instanceof AnimalDbHelper) {
			AppConfig.animalDatabase.close();
			AppConfig.animalDatabase = null;
		}
		if(AppConfig.gameDatabase instanceof GameDatabase) {
			AppConfig.gameDatabase.close();
			AppConfig.gameDatabase = null;
		}
		if(AppConfig.messageDatabase instanceof MessageDatabase) {
			AppConfig.messageDatabase.close();
			AppConfig.messageDatabase = null;
		}
		AppConfig.animalDatabase = new AnimalDbHelper(context);
		AppConfig.gameDatabase = new GameDatabase(context);
		AppConfig.messageDatabase = new MessageDatabase(context);
		try {
			AppConfig.gameDatabase.init();
			AppConfig.messageDatabase.prepareDatabase();
			// last, so that its failure leaves the other two ready
			AppConfig.animalDatabase.initialize();
		} catch(IOException e) {
			e.printStackTrace();
		}
		// Opening comes only after all three preparation steps have been attempted.
		AppConfig.animalDatabase.openDatabase(1);
		AppConfig.gameDatabase.openDatabase();
		AppConfig.messageDatabase.openDatabase();
	}
    
    @TargetApi(16)
    private static void setBackground(Drawable d, View targetview) {
    	// Called only on API 16 and up, as the annotation marks.
    	targetview.setBackground(d);
    }
    
    private static void setBackgroundLegacy(Drawable d, View targetview) {
    	// The older setter, used below API 16 where setBackground does not exist.
    	targetview.setBackgroundDrawable(d);
    }

    /**
     * True when the device has neither a permanent menu key nor a back key; below API 14 it is
     * always false.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static boolean lacksMenuKeyBetter(Activity act) {
    	boolean lackstatus = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ViewConfiguration vc = ViewConfiguration.get(act);
            boolean hasmenu = vc.hasPermanentMenuKey();
            boolean hasbackkey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            lackstatus = !(hasmenu || hasbackkey);
        }
    	return lackstatus;
    }

    /**
     * Below API 14 no check is made and the answer is false; otherwise it defers to
     * lacksMenuKeyBetter. computeScreenMetrics hides the system UI only when this returns false.
     */
    private static boolean needsSoftwareMenu(Activity act) {
    	boolean checkstatus = false;
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    		checkstatus = false;
    	}
    	else {
    		checkstatus = lacksMenuKeyBetter(act);
    	}
    	return checkstatus;
    }
    
    /**
     * Fills the eight metrics, hides the system UI when needsSoftwareMenu is false, sets
     * Database.descriptionId and the AppConfig text sizes, then picks the image set.
     * loadDecodedBitmap builds its decoder from whatever id is set when it first runs, so this
     * call should come before the first decoding getScaledBitmap.
     */
    public static float[] computeScreenMetrics(Activity act) {
    	float[] resarray = new float[8];
        ActivityManager actManager = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memInfo);
        // The chrome view is found by an id named after the activity's class, so an activity whose
        // layout lacks that id passes null to SystemUiController.create.
        int diffresid = act.getResources().getIdentifier(act.getClass().getSimpleName(), "id", act.getPackageName());
        View chrome = act.findViewById(diffresid);
        if(!needsSoftwareMenu(act)) {
	        monitor = SystemUiController.create(act, chrome, 2);
	        monitor.apply();
	        monitor.setListener(null);
	        monitor.hide();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float scaleds = metrics.density;
        float hs = metrics.heightPixels;
        float ws = metrics.widthPixels;
        // Example: a portrait 1080x1920 screen swaps to ws 1920 and hs 1080, so index 1 always
        // holds the longer side.
        if((ws/hs) < 1f) {
        	// portrait: swap so that ws is the longer side
        	hs = metrics.widthPixels;
            ws = metrics.heightPixels;
        }
        final float nowdensity = scaleds;
        final float d1scaled = hs;
        final float d2scaled = ws;
        // Example: 1080x1920 at density 3 gives a diagonal of about 2203 pixels, and 2203/(160*3)
        // is about 4.59, which is stored as 4 at index 4.
        final float gdiag = Double.valueOf(Math.sqrt(d1scaled*d1scaled+d2scaled*d2scaled)).floatValue();
        // diagonal in inches, truncated to a whole number
        final float devSize = Float.valueOf(gdiag/(160f*scaleds)*100f).intValue()/100;
        resarray[0] = nowdensity;
        resarray[1] = d2scaled;
        resarray[2] = d1scaled;
        resarray[3] = gdiag;
        resarray[4] = devSize;
        float[] computed = computeScaleFactors(resarray, act);
        resarray[5] = computed[0];
        resarray[6] = computed[1];
        resarray[7] = computed[2];
        // The id is the product of the squared lengths of categoryNames and columnSuffixes,
        // divided by AppConfig.requestCode in integer arithmetic.
        Database.descriptionId = Float.valueOf(AppConfig.categoryNames.length * AppConfig.categoryNames.length * AppConfig.columnSuffixes.length * AppConfig.columnSuffixes.length / AppConfig.requestCode).intValue();
        logMemoryUsage();
        selectImageSet();
        return resarray;
    }

	/**
	 * Chooses a text factor. At 6 inches or more it returns the width factor; if the overall scale
	 * factor is outside 0.9..1.1 it returns that factor; otherwise it returns a per-density
	 * constant. Example: density 1.5, factor 1.0 and 5 inches give 0.8, ldpi gives 1.5, and
	 * unlisted densities give 1.
	 */
	public static float getFontFactor(float[] scaleMetrics) {
		float factor;
		if(scaleMetrics[4]>=6){
            return scaleMetrics[6];
        }
        else if(scaleMetrics[5]<0.9f || scaleMetrics[5]>1.1f) {
            return scaleMetrics[5];
        }
        else {
            factor = 1.5f;
            if(scaleMetrics[0]!=0.75f) {
	            if(scaleMetrics[0]==1.0f)
	                factor = 1.095f;
	            else if(scaleMetrics[0]==1.5f)
	                factor = 0.8f;
	            else if(scaleMetrics[0]==2f)
	                factor = 1f;
	            else if(scaleMetrics[0]==3f)
	                factor = 0.5f;
	            else
	                factor = 1f;
            }
            return factor;
        }
    }

	/**
	 * Picks reference dimensions and text sizes by dpi bucket, compares the screen to them and
	 * stores derived text sizes in AppConfig. Returns {smaller of the two ratios, width ratio,
	 * height ratio}, where bases[1] and bases[2] are the reference long and short sides.
	 */
	private static float[] computeScaleFactors(float[] scaleMetrics, Activity act) {
		 float[] bases = {1f};
	     float scaleFactor, widthFactor, heightFactor;
	     float[] sizes = AppConfig.subtitleSizes;
	     // Buckets by dpi (density*160): below 125, 125 to 164, 165 to 217, 218 to 244, 245 to
	     // 324, and 325 up. Density 2 is 320 dpi and takes xhdpi; density 2.625 is 420 and takes
	     // xxhdpi.
	     if(scaleMetrics[0]*160f<125)
	     {
	    	 bases = AppConfig.ldpiDimens;
	    	 sizes = AppConfig.titleSizes;
	     }
	     else if(scaleMetrics[0]*160f>=125 && scaleMetrics[0]*160f<165)
	     {
	    	 bases = AppConfig.mdpiDimens;
	    	 sizes = AppConfig.subtitleSizes;
	     }
	     else if(scaleMetrics[0]*160f>=165 && scaleMetrics[0]*160f<218)
	     {
	    	 bases = AppConfig.tvdpiDimens;
	    	 sizes = AppConfig.bodySizes;
	     }
	     else if(scaleMetrics[0]*160f>=218 && scaleMetrics[0]*160f<245)
	     {
	    	 bases = AppConfig.hdpiDimens;
	    	 sizes = AppConfig.bodySizes;
	     }
	     else if(scaleMetrics[0]*160f>=245 && scaleMetrics[0]*160f<325)
	     {
	    	 bases = AppConfig.xhdpiDimens;
	    	 sizes = AppConfig.bodySizes;
	     }
	     else if(scaleMetrics[0]*160f>=325)
	     {
	    	 bases = AppConfig.xxhdpiDimens;
	    	 sizes = AppConfig.buttonSizes;
	     }
	     float xFactor = (scaleMetrics[1]/bases[1]);//scale to width
	     float yFactor = (scaleMetrics[2]/bases[2]);//scale to height
	     // The smaller ratio wins: a 1920x1080 screen against a 1280x800 reference gives 1.5 and
	     // 1.35, so 1.35.
	     if(xFactor > yFactor)
	     {
	        scaleFactor = yFactor;
	     }
	     else
	     {
	        scaleFactor = xFactor;
	     }
		 heightFactor = yFactor;//scale to height
		 widthFactor = xFactor;//scale to width

        // Each size is divided by the system font scale, so a font scale of 1.15 turns 23 into 20
        // before any other scaling.
        final float saveFontScale = act.getResources().getConfiguration().fontScale;
		float workScaling = 1f;
		// Example: scaleFactor 1.25 on a 5-inch screen gives workScaling 1/(1.25*0.98), about
		// 0.816, so a size of 30 becomes 24; screens of 6 inches or more keep 1.
		if(scaleFactor>1f && !(scaleMetrics[4]>=6f)) {
			// requires downscaling
			workScaling = 1 / (scaleFactor * (0.98f));
		}
		 AppConfig.titleTextSize = Float.valueOf((sizes[0]/saveFontScale)*workScaling).intValue();
	     AppConfig.subtitleTextSize = Float.valueOf((sizes[1]/saveFontScale)*workScaling).intValue();
	     AppConfig.bodyTextSize = Float.valueOf((sizes[2]/saveFontScale)*workScaling).intValue();
	     AppConfig.captionTextSize = Float.valueOf((sizes[3]/saveFontScale)*workScaling).intValue();
	     AppConfig.smallTextSize = Float.valueOf((sizes[4]/saveFontScale)*workScaling).intValue();
	     return new float[] {scaleFactor, widthFactor, heightFactor};
	}
	
	/**
	 * Loads the font from assets once and keeps it in AppConfig.appTypeface; both overloads share
	 * that field, so whichever runs first creates the instance.
	 */
	public static Typeface loadTypeface(Activity act) {
		if(AppConfig.appTypeface == null) {
			AppConfig.appTypeface = Typeface.createFromAsset(act.getAssets(), "fonts/" + "Marker Felt.ttf");
		}
		return AppConfig.appTypeface;
	}
	
	/**
	 * Context form of the same lazy load.
	 */
	public static Typeface loadTypeface(Context ctx) {
		if(AppConfig.appTypeface == null) {
			AppConfig.appTypeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + "Marker Felt.ttf");
		}
		return AppConfig.appTypeface;
	}

	/**
	 * Sets the layout whose id is named layoutid to the long side by the short side, in pixels; a
	 * missing id leaves the layout unchanged, and the view must be a RelativeLayout or the cast
	 * throws.
	 */
	public static void resizeLayout(Activity act, String layoutid, float[] scaleMetrics) {
		int layoutreid = act.getResources().getIdentifier(layoutid, "id", act.getPackageName());
		RelativeLayout layinstance = (RelativeLayout) act.findViewById(layoutreid);
		if(layinstance != null) {
			layinstance.getLayoutParams().width = Float.valueOf(scaleMetrics[1]).intValue();
			layinstance.getLayoutParams().height = Float.valueOf(scaleMetrics[2]).intValue();
		}
	}
	
	/**
	 * skin 2 picks the _1_1 image set. Every other value, including unexpected ones, falls
	 * through to the _1_0 set.
	 */
	public static void selectImageSet() {
        switch(AppConfig.skin) {
        default:
        case 0:
        case 1:
        	AppConfig.configImageName = "img_config_1_0";
        	AppConfig.worldImageName = "img_mondo_1_0";
        	AppConfig.challengeImageName = "img_sfide_1_0";
        	AppConfig.matchImageName = "img_partita_1_0";
        	// The match and result screens share one image, as do the challenge and card screens.
        	AppConfig.resultImageName = "img_partita_1_0";
        	AppConfig.cardImageName = "img_sfide_1_0";
        	AppConfig.statsImageName = "img_statistiche_1_0";
        	break;
        case 2:
        	AppConfig.configImageName = "img_config_1_1";
        	AppConfig.worldImageName = "img_mondo_1_1";
        	AppConfig.challengeImageName = "img_sfide_1_1";
        	AppConfig.matchImageName = "img_partita_1_1";
        	AppConfig.resultImageName = "img_partita_1_1";
        	AppConfig.cardImageName = "img_sfide_1_1";
        	AppConfig.statsImageName = "img_statistiche_1_1";
        	break;
    }
    }
	
	/**
	 * Copies source into a one-entry zip next to it, at the source path plus ".zip". When storage
	 * permission is held, it also writes a second zip of the same name at the root of external
	 * storage. Existing zips are deleted first; IO errors are printed and the method returns
	 * normally.
	 */
	public static void backupToZip(Context ctx, File source) {
	    ZipOutputStream out = null;
	    byte[] buffer = new byte[1024];
	    boolean external = hasStoragePermission(ctx);
	    OutputStream bo2 = null;
	    ZipOutputStream zo = null;
	    OutputStream oo = null;
	    FileInputStream in = null;
        try {
            File zp = new File(source.getAbsolutePath()+".zip");
            if (zp != null) {
                zp.delete();
            }
            if(external) {
            	zp = new File(Environment.getExternalStorageDirectory().getPath()+"/"+source.getName()+".zip");
                if(zp!=null){
                	zp.delete();
                }
            }
        	in = new FileInputStream(source);
            oo = new FileOutputStream(source.getAbsolutePath()+".zip");
            zo = new ZipOutputStream(new BufferedOutputStream(oo));
            if(external) {
	        	bo2 = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+"/"+source.getName()+".zip");
	            out = new ZipOutputStream(new BufferedOutputStream(bo2));
            }
            // The entry name is the install id, a dot and the file name, so an id X and a file
            // data.db give X.data.db.
            ZipEntry en = new ZipEntry(InstallIdManager.getInstallId(ctx)+"."+source.getName());
            zo.putNextEntry(en);
            if(external) {
            	out.putNextEntry(en);
            }
            int len;
            // Both zips get the same bytes from one 1024-byte buffer per read, so the source is
            // read only once.
            while ((len = in.read(buffer)) > 0) {
            	zo.write(buffer, 0, len);
            	if(external) {
            		out.write(buffer, 0, len);
            	}
            }
            zo.closeEntry();
            if(external) {
            	out.closeEntry();
            }
        } catch(FileNotFoundException e) {
        	e.printStackTrace();
        } catch(IOException e) {
        	e.printStackTrace();
        } finally {
            // Each zip stream is closed before its file stream, so that it writes its trailing
            // directory first.
            try {
            	if(out != null) {
                    out.close();
            	}
            	if(bo2 != null) {
            		bo2.flush();
                    bo2.close();
            	}
            	if(zo != null) {
            		zo.close();
            	}
            	if(oo != null) {
            		oo.flush();
                    oo.close();
            	}
            	if(in != null) {
                     in.close();
            	}
            } catch(IOException e) {
            	e.printStackTrace();
            }
        }
    }
	
	/**
	 * Walks a view tree and releases its images: background callbacks are cleared, image views
	 * drop their bitmaps, and view groups are emptied after their children are processed.
	 * AdapterView is skipped because it throws UnsupportedOperationException on removeAllViews.
	 */
	public static void recycleViews(View child) {
		if(child != null) {
			if(child.getBackground() != null) {
				// detach the background drawable
				child.getBackground().setCallback(null);
			}
			if(child instanceof ImageView) {
				((ImageView)child).setImageBitmap(null);
			}
			else if(child instanceof ImageButton) {
				((ImageButton)child).setImageBitmap(null);
			}
			else if(child instanceof ViewGroup) {
				if(!(child instanceof AdapterView)) {
					for (int i = 0; i < ((ViewGroup) child).getChildCount(); ++i) {
						recycleViews(((ViewGroup) child).getChildAt(i));
					}
					((ViewGroup) child).removeAllViews();
				}
			}
		}
	}
	
	/**
	 * Speaks text in the locale picked from AppConfig.languageCode, with unknown codes mapped to
	 * Italian. If the chosen locale lacks data or support, it retries once in Italian and stays
	 * silent if that fails too. QUEUE_FLUSH drops any speech still queued.
	 */
	public static final void speak(String whatToSpeak, String languageCode) {
    	Locale language = null;
    	if(AppConfig.languageCode.equalsIgnoreCase("en")) {
    		language = Locale.UK;
    	}
    	else if(AppConfig.languageCode.equalsIgnoreCase("fr")) {
    		language = new Locale("fr", "FR");
    	}
    	else if(AppConfig.languageCode.equalsIgnoreCase("es")) {
    		language = new Locale("es", "ESP");
    	}
    	else if(AppConfig.languageCode.equalsIgnoreCase("pt")) {
    		language = new Locale("pt", "BRA");
    	}
    	else if(AppConfig.languageCode.equalsIgnoreCase("sc")) {
    		language = new Locale("sc", "sc");
    	}
    	else {
    		language = new Locale("it", "IT");
    	}
    	AppConfig.tts.setLanguage(language);
    	int result = AppConfig.tts.isLanguageAvailable(language);
    	if(result != TextToSpeech.LANG_MISSING_DATA
    	&& result != TextToSpeech.LANG_NOT_SUPPORTED){
    		AppConfig.tts.speak(whatToSpeak, TextToSpeech.QUEUE_FLUSH, null);
    	}
    	else {
    		language = new Locale("it", "IT");
        	// fall back to Italian
        	AppConfig.tts.setLanguage(language);
        	result = AppConfig.tts.isLanguageAvailable(language);
        	if(result != TextToSpeech.LANG_MISSING_DATA
        	&& result != TextToSpeech.LANG_NOT_SUPPORTED){
        		AppConfig.tts.speak(whatToSpeak, TextToSpeech.QUEUE_FLUSH, null);
        	}
    	}
    }

    public static void logMemoryUsage() {
        // memory figures in MB; they are computed but not reported
        double max = Runtime.getRuntime().maxMemory()/1048576L;
        // Each figure is in whole MB: the division is done on long values before widening to
        // double, so 1.5 MB becomes 1.0.
        double total = Runtime.getRuntime().totalMemory()/1048576L;
        double free = Runtime.getRuntime().freeMemory()/1048576L;
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator(',');
        DecimalFormat df = new DecimalFormat();
        df.setDecimalFormatSymbols(dfs);
        df.setMaximumFractionDigits(3);
        df.setGroupingUsed(false);
        double nativeUsed = Debug.getNativeHeapAllocatedSize()/1048576L;
        double nativeTotal = Debug.getNativeHeapSize()/1048576L;
        double nativeFree = Debug.getNativeHeapFreeSize()/1048576L;
        double available = max - (total - free + nativeUsed);
    }
	
	/**
	 * Shared decoder for loadDecodedBitmap, created on its first call and kept for the life of the
	 * process.
	 */
	private static AesCipher decoder = null;
	// bitmap cache keyed by resource name
    private static LruCache bitmapCache = null;
	// cached bitmaps per page
	private static HashMap pageLists = null;
	private static HashMap lookupMap = null;
	// suffix of the alternative cache entry
	private static String cacheSuffix = "xyzq";
}
