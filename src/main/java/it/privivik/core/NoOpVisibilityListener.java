/*
 * Default listener used when none is set; it ignores every change.
 */
package it.privivik.core;

class NoOpVisibilityListener implements UiVisibilityListener {
    public void onVisibilityChanged(boolean visible) {}
}
