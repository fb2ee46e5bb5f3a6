/*
 * Window-flag version of SystemUiController. apply lets the layout extend over the whole screen
 * unless flag bit 1 is set. hide switches to full screen when bit 2 is set, then tells the
 * listener the UI is hidden.
 */
package it.privivik.core;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class FullscreenLegacyController extends SystemUiController {

    private boolean fullscreenActive = true;

    protected FullscreenLegacyController(Activity activity, View view, int flags) {
        super(activity, view, flags);
    }

    public void apply() {
         // Unless bit 1 is set, the layout may extend over the whole screen
         if ((flags & 1) == 0) {
             final int addFlags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                     | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
             // Passing the same value as mask turns both flags on and leaves other window flags
             // untouched.
             activity.getWindow().setFlags(addFlags, addFlags);
        }
    }

    public void hide() {
        // Bit 2 switches the window to full screen
        if ((flags & 2) != 0) {
            final int remFlags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setFlags(remFlags, remFlags);
        }

        // The listener is told "hidden" even when bit 2 is clear and the window did not change.
        listener.onVisibilityChanged(false);
        fullscreenActive = false;
    }
}
