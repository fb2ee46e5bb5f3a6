/*
 * Handles system UI visibility changes for a FullscreenApi11Controller, reading and writing that
 * controller's fields. If the new visibility has any bit of visibilityMask set, the bars count as
 * hidden; otherwise the controller's showFlags are set on its view again. On releases before Jelly
 * Bean it also hides or shows the action bar and sets or clears the window's FULLSCREEN flag. Then
 * it notifies the controller's listener and records barsVisible.
 */
package it.privivik.core;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;

class FullscreenVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    final FullscreenApi11Controller owner;

    FullscreenVisibilityListener(FullscreenApi11Controller owner) {
        this.owner = owner;
    }

    public void onSystemUiVisibilityChange(int visibility) {
        // For example, with a mask of LOW_PROFILE, a visibility that includes LOW_PROFILE takes
        // the hidden branch.
        if ((owner.visibilityMask & visibility) != 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && owner.activity != null) {
                if (owner.activity.getActionBar()!= null) {
                	owner.activity.getActionBar().hide();
                }
                owner.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        	owner.listener.onVisibilityChanged(false);
            owner.barsVisible=false;
        } else {
            owner.view.setSystemUiVisibility(owner.showFlags);
    
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && owner.activity != null) {
                if (owner.activity.getActionBar()!= null) {
                	owner.activity.getActionBar().show();
                }
                // A value of 0 with mask FLAG_FULLSCREEN clears only that flag.
                owner.activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        	owner.listener.onVisibilityChanged(true);
            owner.barsVisible=true;
        } 
    }
}
