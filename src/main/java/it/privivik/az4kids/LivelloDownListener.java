package it.privivik.az4kids;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import it.privivik.R;
import it.privivik.core.AppConfig;

/**
 * Lowers AppConfig.currentLevel by one, keeping it at 1 or above, and updates the clickable state of
 * both level buttons.
 */
class LivelloDownListener implements View.OnClickListener {
    final SceltaGioco sceltaGioco;
    private final ImageView increaseButton;
    private final ImageView decreaseButton;

    LivelloDownListener(SceltaGioco sceltagioco, ImageView decreaseButton, ImageView increaseButton) {
        this.sceltaGioco = sceltagioco;
        this.decreaseButton = decreaseButton;
        this.increaseButton = increaseButton;
    }

    @Override
    public void onClick(View v) {
        // Stepping from 2 reaches the floor of 1, so the decrease button is disabled before the
        // decrement; from any higher value both buttons stay enabled.
        if (AppConfig.currentLevel > 1) {
            if (AppConfig.currentLevel == 2) {
                this.decreaseButton.setBackgroundResource(R.drawable.button_shape_nocolor);
                this.decreaseButton.setClickable(false);
            } else {
                this.increaseButton.setBackgroundResource(R.drawable.nobordo_semitrasparente);
                this.increaseButton.setClickable(true);
                this.decreaseButton.setBackgroundResource(R.drawable.nobordo_semitrasparente);
                this.decreaseButton.setClickable(true);
            }
            AppConfig.currentLevel--;
            RelativeLayout rlLivello = (RelativeLayout) this.sceltaGioco.findViewById(R.id.rl_livello);
            // Called after the decrement so the level buttons reflect the new currentLevel.
            this.sceltaGioco.refreshLevelButtons();
            Animation animFadeIn = AnimationUtils.loadAnimation(this.sceltaGioco, android.R.anim.fade_in);
            animFadeIn.setDuration(2000);
            rlLivello.startAnimation(animFadeIn);
            return;
        }
        // Already at 1 or below: currentLevel is left unchanged and the decrease button is only
        // re-disabled.
        this.decreaseButton.setBackgroundResource(R.drawable.button_shape_nocolor);
        this.decreaseButton.setClickable(false);
    }
}
