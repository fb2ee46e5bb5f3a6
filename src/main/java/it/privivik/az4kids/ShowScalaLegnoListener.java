/*
 * Click handler that makes rl_scalalegno the visible layout on the SceltaGioco screen, mirroring
 * ShowPannelloListener. Each click moves the endless pulse animation onto btnsfidaaleazoo and
 * clears it from btnsfidamultiplayer, even when nothing else changes. If rl_scalalegno is hidden,
 * it slides in from the bottom while rl_pannello slides down and rl_info slides right out of view,
 * each only when currently shown.
 */
package it.privivik.az4kids;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import it.privivik.R;
import it.privivik.core.AppUtils;

class ShowScalaLegnoListener implements View.OnClickListener {
    final SceltaGioco sceltaGioco;

    ShowScalaLegnoListener(SceltaGioco sceltagioco) {
        this.sceltaGioco = sceltagioco;
    }

    @Override
    public void onClick(View v) {
        RelativeLayout rlPannello = (RelativeLayout) this.sceltaGioco.findViewById(R.id.rl_pannello);
        RelativeLayout rlScalaLegno = (RelativeLayout) this.sceltaGioco.findViewById(R.id.rl_scalalegno);
        RelativeLayout rlInfo = (RelativeLayout) this.sceltaGioco.findViewById(R.id.rl_info);
        ((ImageView) this.sceltaGioco.findViewById(this.sceltaGioco.getResources().getIdentifier("btnsfidamultiplayer", "id", this.sceltaGioco.getPackageName())))
                .setAnimation(null);
        ((ImageView) this.sceltaGioco.findViewById(this.sceltaGioco.getResources().getIdentifier("btnsfidaaleazoo", "id", this.sceltaGioco.getPackageName()))).
                setAnimation(AppUtils.pulseForever(this.sceltaGioco.screenMetrics, 0.5f));
        if (!rlScalaLegno.isShown()) {
            rlScalaLegno.setVisibility(View.VISIBLE);
            rlScalaLegno.startAnimation(AppUtils.slideInBottom());
            if (rlPannello.isShown()) {
                // INVISIBLE, not GONE, so rl_pannello keeps its place in the layout and
                // ShowPannelloListener can slide it back in.
                rlPannello.setVisibility(View.INVISIBLE);
                rlPannello.startAnimation(AppUtils.slideOutBottom());
            }
            if (rlInfo.isShown()) {
                rlInfo.setVisibility(View.INVISIBLE);
                rlInfo.startAnimation(AppUtils.slideOutRight());
            }
        }
    }
}
