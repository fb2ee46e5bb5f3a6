package it.privivik.az4kids;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import it.privivik.R;
import it.privivik.core.AppConfig;

/**
 * Raises AppConfig.currentLevel by one, keeping it at 8 or below, and updates the clickable state of
 * both level buttons.
 */
class LivelloUpListener implements View.OnClickListener {
    final SceltaGioco sceltaGioco;
    private final ImageView increaseButton;
    private final ImageView decreaseButton;

    LivelloUpListener(SceltaGioco sceltagioco, ImageView increaseButton, ImageView decreaseButton) {
        this.sceltaGioco = sceltagioco;
        this.increaseButton = increaseButton;
        this.decreaseButton = decreaseButton;
    }

    @Override
    public void onClick(View v) {
        if (AppConfig.currentLevel < 8) {
            // Stepping from 7 reaches the ceiling of 8, so increase is disabled before the
            // increment; from lower values both buttons are re-enabled.
            if (AppConfig.currentLevel == 7) {
                this.increaseButton.setBackgroundResource(R.drawable.button_shape_nocolor);
                this.increaseButton.setClickable(false);
            } else {
                this.decreaseButton.setBackgroundResource(R.drawable.nobordo_semitrasparente);
                this.decreaseButton.setClickable(true);
                this.increaseButton.setBackgroundResource(R.drawable.nobordo_semitrasparente);
                this.increaseButton.setClickable(true);
            }
            AppConfig.currentLevel++;
            // Runs after the increment so refreshLevelButtons sees the new level.
            this.sceltaGioco.refreshLevelButtons();
            RelativeLayout rlLivello = (RelativeLayout) this.sceltaGioco.findViewById(R.id.rl_livello);
            Animation animFadeIn = AnimationUtils.loadAnimation(this.sceltaGioco, android.R.anim.fade_in);
            animFadeIn.setDuration(2000);
            rlLivello.startAnimation(animFadeIn);
            return;
        }
        // Already at 8 or above: currentLevel stays unchanged and only the increase button is disabled
        // again.
        this.increaseButton.setBackgroundResource(R.drawable.button_shape_nocolor);
        this.increaseButton.setClickable(false);
    }
}
