/*
 * Closes the avatar list overlay on a click: the configuration controls become clickable again,
 * the list panel is hidden and its scroll view is reset.
 */
package it.privivik.az4kids;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

class AvatarListCloseListener implements View.OnClickListener {

    final Configurazione cfg;

    AvatarListCloseListener(Configurazione c) { cfg = c; }

    @Override
    public void onClick(View v) {
        cfg.setControlsClickable(true);
        RelativeLayout ar = (RelativeLayout) cfg.findViewById(cfg.getResources().getIdentifier("rl_avatar_list", "id", cfg.getPackageName()));
        ar.setVisibility(View.INVISIBLE);
        ScrollView avatarScrollView = (ScrollView) cfg.findViewById(cfg.getResources().getIdentifier("sv_avatar_list", "id", cfg.getPackageName()));
        // Scrolling back to 0, 0 makes the list start at its first entry the next time the panel
        // is shown.
        avatarScrollView.scrollTo(0, 0);
    }
}
