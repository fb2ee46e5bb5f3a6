package it.privivik.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * A class that uses the {@link View} setSystemUiVisibility() API available on
 * Android SDK v11+ to provide full-screen and navigation flags and a listener for
 * fullscreen changes.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FullscreenApi11Controller extends FullscreenLegacyController {
    
	boolean barsVisible = true;
    
    private View.OnSystemUiVisibilityChangeListener visibilityListener = new FullscreenVisibilityListener(this);
    
    int showFlags=0;
    private int hideFlags=View.SYSTEM_UI_FLAG_LOW_PROFILE;
    
    /**
     * Only the low-profile bit in a visibility change counts as the bars being hidden.
     */
    int visibilityMask=View.SYSTEM_UI_FLAG_LOW_PROFILE;

    protected FullscreenApi11Controller(Activity activity, View view, int flags) {
        super(activity, view, flags);
        
        // Convert SystemUiController flags into system-specific flags.
        if ((flags & 2) != 0) {
            showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        // Mask 6 covers values 2 and 4, so flag 2 alone also lays content out under the navigation
        // bar.
        if ((flags & 6) != 0) {
            showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
    }

    @Override
    public void apply() {
        // This only registers the listener; unlike the legacy version it changes no window flags.
        view.setOnSystemUiVisibilityChangeListener(visibilityListener);
    }

    @Override
    public void hide() {
         // The listener is told about the change later, through the visibility callback, not here.
         view.setSystemUiVisibility(hideFlags);
    }
    
}
