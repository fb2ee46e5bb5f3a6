/*
 * Callback told whether the system bars are now visible (true) or hidden.
 */
package it.privivik.core;

public interface UiVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
