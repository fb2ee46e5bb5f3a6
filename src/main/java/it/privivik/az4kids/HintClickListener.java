/*
 * Reveals the next hint on click; challenge.nextHint returns the hint text, or an empty string
 * when none remain. A new hint adds 200 to activity.penalty, which TimerTickRunnable subtracts
 * from the score on its next tick, and the hint is shown in its numbered view and spoken if speech
 * is enabled. When no hints remain, a message is shown and optionally spoken instead, and no
 * penalty is added.
 */
package it.privivik.az4kids;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import it.privivik.R;
import it.privivik.core.AppConfig;
import it.privivik.core.AppUtils;
import it.privivik.core.SoundPlayer;

class HintClickListener implements View.OnClickListener {
    final SfidaPriviVik activity;

    HintClickListener(SfidaPriviVik activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)  {

        SoundPlayer.playEffect(activity.getApplicationContext(), 14, false);

        Animation fadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
        fadeIn.setDuration(1500);
        fadeIn.setStartOffset(1000);
        fadeIn.setRepeatMode(0);
        fadeIn.setRepeatCount(0);

        String msg1 = "";

        ScrollView sv = (ScrollView) activity.findViewById(R.id.sv_lista_indizi);
        msg1=activity.challenge.nextHint();

        if(!"".equalsIgnoreCase(msg1)) {

            // The 200 is only stored here; TimerTickRunnable charges it on the next tick, resets
            // it to 0, and also adds penalty/20 milliseconds to its elapsed count.
            activity.penalty = activity.penalty + 200;

            if(AppConfig.speechEnabled) {
                AppUtils.speak(msg1, SfidaPriviVik.logTag);
            }

            // The view is found by name from the hint count read after nextHint; for example, a
            // count of 2 selects tv_indizio2.
            TextView tv = (TextView) activity.findViewById(
                    activity.getResources().getIdentifier("tv_indizio" + activity.challenge.getHintCount(),
                    "id", activity.getPackageName()));

            tv.setTypeface(AppUtils.loadTypeface(
                    activity.getApplicationContext()));

            tv.setText(msg1);
            tv.setVisibility(TextView.VISIBLE);
            tv.setAnimation(AppUtils.slideDownIn());

            tv.getLayoutParams().height=ViewGroup.LayoutParams.WRAP_CONTENT;
            ViewGroup.MarginLayoutParams mlp =
                    (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
            // The bottom margin is the text size in pixels divided by 1.3 and truncated; for
            // example, 26 px gives 20.
            int bottomInterBoxSpace = Float.valueOf((tv.getTextSize()) / 1.3f).intValue();
            mlp.bottomMargin = bottomInterBoxSpace;

            // Scrolling back to 0,0 leaves the top of the hint list in view after each addition.
            sv.scrollTo(0, 0);

            TextView tvM = (TextView) activity.findViewById(R.id.tv_msg_punti_persi);
            tvM.setAnimation(AppUtils.zoomIn(activity.screenMetrics));

            tvM.startAnimation(
                    AppUtils.scaleGrow(activity.screenMetrics, 1000, false, 0));

        } else {

            // No penalty is added in this branch, and the message uses tv_msg_indizi_finiti, the
            // same view as the wrong-answer message, but in the testo_risposta color rather than
            // testo_errore.
            msg1=AppConfig.messageDatabase.getMessage(7);

            TextView tvM = (TextView) activity.findViewById(R.id.tv_msg_indizi_finiti);
            tvM.setTextColor(
                    activity.getResources().getColor(R.color.testo_risposta));
            tvM.setText(msg1);
            tvM.bringToFront();
            tvM.startAnimation(AppUtils.scaleGrow(
                    activity.screenMetrics, 1500, false, 0));

            if(AppConfig.speechEnabled) {
                AppUtils.speak(msg1, SfidaPriviVik.logTag);
            }


        }

    }
}
