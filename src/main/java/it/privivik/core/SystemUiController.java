package it.privivik.core;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Base for full-screen controllers. Flag 1 keeps the layout within the screen, 2 asks for full
 * screen, and 4 lays content under the navigation bar on API 11 and later.
 */
public abstract class SystemUiController {
    private static UiVisibilityListener defaultListener =
            new NoOpVisibilityListener();

    protected View view;
    protected Activity activity;
    protected int flags;
    /**
     * This is never null, because setListener maps null back to the no-op default.
     */
    protected UiVisibilityListener listener = defaultListener;

    protected SystemUiController(Activity activity, View view, int flags) {
        this.activity = activity;
        this.view = view;
        this.flags = flags;
    }

    /**
     * Applies system UI preferences.
     */
    public abstract void apply();

    /**
     * Hides the system UI according to the configured flags.
     */
    public abstract void hide();

    /**
     * Sets the listener for UI visibility changes.
     */
    public void setListener(UiVisibilityListener listener) {
        this.listener = (listener == null ? defaultListener : listener);
    }

    /**
     * @returns an instance of the system UI controller, which is appropriate for
     * the Android version this instance runs on.
     */
    public static SystemUiController create(Activity activity, View view, int flags) {
        final int sdkVersion = Build.VERSION.SDK_INT;
        // API 11 and later get the controller that uses setSystemUiVisibility.
        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            return new FullscreenApi11Controller(activity, view, flags);
        } else {
            return new FullscreenLegacyController(activity, view, flags);
        }
    }

}
