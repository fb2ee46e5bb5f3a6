/*
 * Click handler that makes rl_pannello the visible layout on the SceltaGioco screen. Each click
 * first moves the endless pulse animation onto btnsfidamultiplayer and clears it from
 * btnsfidaaleazoo. Then, if rl_pannello is not already shown, it slides it in from the bottom and
 * slides out rl_scalalegno and rl_info, each only if currently shown. ShowScalaLegnoListener does
 * the same with the roles swapped.
 */
package it.privivik.az4kids;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import it.privivik.R;
import it.privivik.core.AppUtils;

class ShowPannelloListener implements View.OnClickListener {
    final SceltaGioco sceltaGioco;

    ShowPannelloListener(SceltaGioco sceltagioco) {
        this.sceltaGioco = sceltagioco;
    }

    @Override
    public void onClick(View v) {
        RelativeLayout rlPannello = (RelativeLayout) this.sceltaGioco.findViewById(R.id.rl_pannello);
        RelativeLayout rlScalaLegno = (RelativeLayout) this.sceltaGioco.findViewById(R.id.rl_scalalegno);
        RelativeLayout rlInfo = (RelativeLayout) this.sceltaGioco.findViewById(R.id.rl_info);
        ((ImageView) this.sceltaGioco.findViewById(this.sceltaGioco.getResources().getIdentifier("btnsfidamultiplayer", "id", this.sceltaGioco.getPackageName())))
                .setAnimation(AppUtils.pulseForever(this.sceltaGioco.screenMetrics, 0.5f));
        ((ImageView) this.sceltaGioco.findViewById(this.sceltaGioco.getResources().getIdentifier("btnsfidaaleazoo", "id", this.sceltaGioco.getPackageName())))
                .setAnimation(null);
        // isShown also needs every ancestor visible; when the panel is already shown, the click
        // only swaps the button animations.
        if (!rlPannello.isShown()) {
            rlPannello.setVisibility(View.VISIBLE);
            rlPannello.startAnimation(AppUtils.slideInBottom());
            if (rlScalaLegno.isShown()) {
                // INVISIBLE, not GONE, so the layout keeps its place and can be slid back in.
                rlScalaLegno.setVisibility(View.INVISIBLE);
                rlScalaLegno.startAnimation(AppUtils.slideOutBottom());
            }
            if (rlInfo.isShown()) {
                rlInfo.setVisibility(View.INVISIBLE);
                rlInfo.startAnimation(AppUtils.slideOutRight());
            }
        }
    }
}
