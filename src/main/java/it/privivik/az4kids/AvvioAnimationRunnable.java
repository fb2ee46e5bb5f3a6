/*
 * Plays the startup sequence one stage per run. Each call finds which image is visible, hides it,
 * starts the next stage's animations and asks the activity to run it again. The stages go logo,
 * libroRosso, cappello with esplosione, then azTitle with libro. The last run either shows the
 * first intro message, when hasNoMatches(0) is true, or records device info and opens SceltaGioco.
 */
package it.privivik.az4kids;

import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import it.privivik.core.AppConfig;
import it.privivik.core.AppUtils;
import it.privivik.core.InstallIdManager;
import it.privivik.core.SoundPlayer;

import java.util.Date;
import java.util.Locale;

class AvvioAnimationRunnable implements Runnable {

    final Avvio avv;

    AvvioAnimationRunnable(Avvio a) { avv = a; }

    @Override
    public void run() {
        ImageView logo = (ImageView) avv.findViewById(avv.getResources().getIdentifier("logo", "id", avv.getPackageName()));
        ImageView libroRosso = (ImageView) avv.findViewById(avv.getResources().getIdentifier("librorosso", "id", avv.getPackageName()));
        ImageView cappello = (ImageView) avv.findViewById(avv.getResources().getIdentifier("cappello", "id", avv.getPackageName()));
        ImageView esplosione = (ImageView) avv.findViewById(avv.getResources().getIdentifier("esplosione", "id", avv.getPackageName()));
        ImageView libro = (ImageView) avv.findViewById(avv.getResources().getIdentifier("libro", "id", avv.getPackageName()));
        ImageView azTitle = (ImageView) avv.findViewById(avv.getResources().getIdentifier("privivik4kids", "id", avv.getPackageName()));
        // Visibility marks the stage: the first visible image in this chain picks the branch. Each
        // branch hides the image it tested, or the same stage would repeat on the next run.
        if (logo.isShown()) {
            logo.setVisibility(View.INVISIBLE);
            libroRosso.setVisibility(View.VISIBLE);
            libroRosso.startAnimation(AppUtils.scaleBounce(avv.metrics, 1800, false));
            libroRosso.bringToFront();
            // The same 1800 given to the bounce animation is passed to scheduleDelayed for the
            // next stage.
            avv.scheduleDelayed(1800);
        } else if (libroRosso.isShown()) {
            // The current player's guessed count becomes the sound mode before effect 0 plays.
            AppConfig.soundMode = AppConfig.gameDatabase.countGuessed(AppConfig.playerId);
            SoundPlayer.playEffect(avv.getApplicationContext(), 0, false);
            libroRosso.setVisibility(View.INVISIBLE);
            cappello.setVisibility(View.VISIBLE);
            cappello.startAnimation(AppUtils.zoomSettle(avv.metrics, 1000));
            cappello.bringToFront();
            esplosione.setVisibility(View.VISIBLE);
            // setAnimation, unlike startAnimation, attaches the fade so it starts when the now
            // visible esplosione is next drawn.
            esplosione.setAnimation(AppUtils.scaleFadeOut(avv.metrics, 1000, avv.getApplicationContext()));
            avv.scheduleDelayed(1000);
        } else if (esplosione.isShown()) {
            esplosione.setVisibility(View.INVISIBLE);
            azTitle.setVisibility(View.VISIBLE);
            cappello.startAnimation(AppUtils.slideBob(avv.metrics, 500, true, 400));
            libro.setAnimation(AppUtils.scaleBounceDelayed(avv.metrics, 500, true,400));
            azTitle.setAnimation(AppUtils.scaleBounceDelayed(avv.metrics, 500, true, 400));
            avv.scheduleDelayed(1800);
        } else {
            // Reached only once logo, libroRosso and esplosione are all hidden.
            if (AppConfig.gameDatabase.hasNoMatches(0)) {
                // The device language is kept only if the message database knows it and its id is
                // not 0. Every other case falls back to "en" with id 2.
                if (AppConfig.messageDatabase.languageExists(Locale.getDefault().getLanguage())) {
                    AppConfig.languageCode = Locale.getDefault().getLanguage();
                    AppConfig.languageId = AppConfig.messageDatabase.getLanguageId(AppConfig.languageCode);
                    if (AppConfig.languageId == 0) {
                        AppConfig.languageCode = "en";
                        AppConfig.languageId = 2;
                    }
                } else {
                    AppConfig.languageCode = "en";
                    AppConfig.languageId = 2;
                }
                // The id is stored as text in the player's lingua field, so id 2 is written as
                // "2".
                AppConfig.gameDatabase.updatePlayerField(AppConfig.playerId, "lingua", "" + AppConfig.languageId);
                avv.loadDatabases();
                cappello.setVisibility(View.INVISIBLE);
                libro.setVisibility(View.INVISIBLE);
                azTitle.setVisibility(View.INVISIBLE);
                RelativeLayout intro = (RelativeLayout) avv.findViewById(avv.getResources().getIdentifier("rl_sfondo_intro", "id", avv.getPackageName()));
                intro.setVisibility(View.VISIBLE);
                intro.bringToFront();
                ImageView intro_msg = (ImageView) avv.findViewById(avv.getResources().getIdentifier("msg_intro", "id", avv.getPackageName()));
                // The image name ends with the language code, for example "imgmsgintro0_en" after
                // the fallback.
                intro_msg.setImageBitmap(AppUtils.getScaledBitmap("imgmsgintro0_" + AppConfig.languageCode, "png", "avvio2", avv.metrics, false,
                        avv.getApplicationContext(), Avvio.TAG));
                intro_msg.setTag("MSG1");
                avv.scheduleNext(500);
            } else {
                // Salva i dati del dispositivo e apri la scelta del gioco
                String uniqueID = InstallIdManager.getInstallId(avv.getApplicationContext());
                DisplayMetrics metrics = new DisplayMetrics();
                avv.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                float density = metrics.density;
                // h riceve il lato lungo dello schermo, w quello corto
                float w = metrics.heightPixels;
                float h = metrics.widthPixels;
                // Example: a 1080x1920 portrait screen starts with w = 1920 and h = 1080, which
                // swap to h = 1920 and w = 1080.
                if (w > h) {
                    h = metrics.heightPixels;
                    w = metrics.widthPixels;
                }
                // Device info is saved only when an install id exists; SceltaGioco opens either
                // way, and no further run is scheduled.
                if (uniqueID != null)
                    AppConfig.gameDatabase.saveInfo(uniqueID, Build.VERSION.SDK_INT, density, h, w, new Date());
                Intent i = new Intent(avv, SceltaGioco.class);
                avv.startActivity(i);
            }
        }
    }
}
