/*
 * Runs one round of the animal-guessing challenge as a landscape full-screen activity. onCreate
 * reads the "pub", "pos" and "tipo_sfida" intent extras and builds a Challenge: the single-player
 * kind for "PriviVik", the multi-game kind otherwise. It shows the first clue, wires the views
 * either to this class or to helper listeners, adjusts sizes from screenMetrics, and then starts a
 * thread running TimerRunnable. onClick handles most taps by looking at the view's tag, and
 * onBackPressed turns the back key into a click on the control that screenName names.
 * scoreSavePending and tickInterval are shared by the lifecycle methods: a losing match is
 * recorded at most once, and the changed tickInterval then makes onResume close the screen.
 */
package it.privivik.az4kids;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import it.privivik.R;
import it.privivik.core.AppConfig;
import it.privivik.core.AppUtils;
import it.privivik.core.Challenge;
import it.privivik.core.Database;
import it.privivik.core.SoundPlayer;

/**
 * Classe che implementa la schermata della sfida dell'indovinello.
 */
public class SfidaPriviVik extends Activity implements TextToSpeech.OnInitListener, View.OnClickListener,
        View.OnTouchListener {
    static final String logTag = SfidaPriviVik.class.getSimpleName();
    /**
     * Wall-clock start of the round in milliseconds, set in onCreate just before the delayed input
     * action is scheduled.
     */
    long startTime;
    /**
     * Filled by AppUtils.computeScreenMetrics before anything is sized. The code reads indices 0,
     * 1 and 4 to 7. Per the existing density comment, index 0 is compared against density values
     * such as 0.75, 1.5, 2.0 and 3.0.
     */
    float[] screenMetrics;
    Challenge challenge;
    View.OnTouchListener touchListener;
    Handler uiHandler = new Handler();
    /**
     * Starts at 1000 and is set to 10000 once the losing result is stored. onResume treats any
     * value other than 1000 as "already recorded" and closes the screen.
     */
    int tickInterval = 1000;
    int wrongAnswers = 0;
    /**
     * Resource id from the "pub" extra. startLoading decodes it only when it is nonzero.
     */
    private int pubId = 0;
    /**
     * Parsed from the required "pos" extra. Integer.parseInt throws if the extra is missing or not
     * numeric.
     */
    int position = 0;
    int counter = 1;
    /**
     * True until onPause or onSaveInstanceState records the match. Whichever of the two runs first
     * clears it, so the other one does not insert a second row.
     */
    boolean scoreSavePending = true;
    int penalty = 0;
    /**
     * From the "tipo_sfida" extra. It chooses the Challenge kind in onCreate and is stored as the
     * first value of every insertMatch row.
     */
    String challengeType = "";
    /**
     * Null until onCreate builds it. onCreate uses it to set up the result screen and the preview
     * controls, and the ABBANDONA branch of onClick uses it to turn input off.
     */
    ResultScreenHelper controller = null;
    /**
     * Readable screen name.
     */
    String screenName = "sfida";
    /**
     * Holds at most one pending delayedAction, because postDelayedAction cancels the previous one
     * before posting.
     */
    Handler delayHandler = new Handler();
    /**
     * Azione eseguita in differita.
     */
    Runnable delayedAction = new EnableInputRunnable(this);

    /**
     * Differisce l'azione, annullando eventuale azione precedente.
     *
     * @param delay ritardo
     */
    private void postDelayedAction(int delay) {
        // Removing first means a repeated call restarts the delay instead of queueing a second
        // run. For example, a call with 500 followed 200 ms later by another call with 500 runs
        // the action once, about 700 ms after the first call.
        delayHandler.removeCallbacks(delayedAction);
        delayHandler.postDelayed(delayedAction, delay);
    }

    /**
     * Decodifica la risorsa indicata e avvia il thread del timer.
     */
    private void startLoading() {
        // A resource id of 0 is never valid, so no decode is tried when the "pub" extra was "0".
        if (pubId != 0) {
            BitmapFactory.decodeResource(this.getResources(), pubId);
        }
        // TimerRunnable gets this activity and runs on a new thread, not on the UI thread. Since
        // startLoading is the last step of onCreate, one thread is started for each creation of
        // the activity.
        Runnable timer = new TimerRunnable(this);
        new Thread(timer).start();
    }

    /**
     * Sends the back key to the same click handler the player would reach by tapping. On the
     * info-pill or unlock screens that is the pill text, at level or game end it is the second
     * unlock message, on the result photo it is the photo, and in every other case it is the
     * ABBANDONA button.
     */
    @Override
    public void onBackPressed() {
        if (screenName.equalsIgnoreCase("bioPillola") || screenName.equalsIgnoreCase("sbloccoLivello")) {
            ((TextView) findViewById(R.id.tv_pillola)).performClick();
        } else if (screenName.equalsIgnoreCase("livelloCompleto")) {
            ((TextView) findViewById(R.id.tv_msg_sblocco_livello2)).performClick();
        } else if (screenName.equalsIgnoreCase("giocoCompleto")) {
            ((TextView) findViewById(R.id.tv_msg_sblocco_livello2)).performClick();
        } else if (screenName.equalsIgnoreCase("fotoEsito")) {
            ((ImageView) findViewById(R.id.foto_esito_e)).performClick();
        } else if (screenName.equalsIgnoreCase("errata")) {
            // screenName is reset before the click, so a later back press falls to the default
            // abandon branch unless the click handler sets screenName again.
            screenName = "sfida";
            ((TextView) findViewById(R.id.tv_msg_esito)).performClick();
        } else {
            ((ImageButton) findViewById(R.id.ib_abbandona)).performClick();
            // Sound effects are stopped after the abandon click, but only in this default branch.
            SoundPlayer.stopEffect();
        }
    }

    /**
     * Sends each tap to a branch by its tag text, so every view with this listener must carry a
     * non-null tag. The prefix tests ("indizi", "nome", "leggiPillola") are checked before the
     * exact, case-ignored tags. An unknown tag other than "DaIgnorare" or "ABBANDONA" finishes the
     * activity.
     */
    @Override
    public void onClick(View view) {
        // The prefix matches both the bare "indizi" tag on the two clue containers and the
        // numbered tags "indizi1" to "indizi16" on the clue texts.
        if (view.getTag().toString().startsWith("indizi")) {
            EditText nomeAnimale = (EditText) findViewById(R.id.et_nome_animale);
            nomeAnimale.setCursorVisible(false);
            // Text the player has typed is moved into the hint and the field is cleared, so
            // tapping a clue keeps what was typed visible without leaving it in the input.
            if (!"".equalsIgnoreCase("" + nomeAnimale.getText())) {
                nomeAnimale.setHint(nomeAnimale.getText());
                nomeAnimale.setText("");
            }
            // The soft keyboard is hidden using the answer field's window token.
            InputMethodManager kb = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            kb.hideSoftInputFromWindow(nomeAnimale.getWindowToken(), 0);
            SoundPlayer.stopEffect();
            // The tag suffix picks the clue to read: "indizi7" gives "7", which looks up
            // tv_indizio7. The bare container tag gives an empty suffix, so nothing is spoken.
            String index = view.getTag().toString().substring("indizi".length());
            if (index != null && index.length() > 0) {
                // The view id is looked up by name at run time, so a numbered tag must match an
                // existing tv_indizioN id in the layout.
                TextView indizio = (TextView) findViewById(getResources().getIdentifier("tv_indizio" + index, "id", getPackageName()));
                AppUtils.speak(indizio.getText().toString(), logTag);
            }
        } else if (view.getTag().toString().startsWith("nome")) {
            TextView nome = (TextView) view;
            // Reads the tapped name text aloud through the shared speech helper.
            AppUtils.speak((String) nome.getText(), logTag);
        } else if (view.getTag().toString().startsWith("leggiPillola")) {
            TextView pillola = (TextView) findViewById(R.id.tv_pillola);
            AppUtils.speak((String) pillola.getText(), logTag);
        } else if ("Preview".equalsIgnoreCase(view.getTag().toString())) {
            // Preview is only used while previewsLeft is above zero. Each use spends one unit of both
            // previewsLeft and bonusPreview, and the label shows the remaining previewsLeft.
            if (AppConfig.previewsLeft > 0) {
                AppConfig.previewsLeft--;
                AppConfig.bonusPreview--;
                // The tag, typeface, listener and clickable state are set again each time, and the
                // label is updated to the remaining count. For example, 3 uses left becomes "2".
                TextView preview = (TextView) findViewById(R.id.tv_preview);
                preview.setTag("Preview");
                preview.setTypeface(AppUtils.loadTypeface(this));
                preview.setOnClickListener(this);
                preview.setClickable(true);
                preview.setText("" + AppConfig.previewsLeft);
                ImageView fotoPreview = (ImageView) findViewById(R.id.foto_preview);
                // The preview image name is "b" followed by the animal string without its first
                // character, so "xlion" loads "blion" as a jpg for the "sfida" screen.
                fotoPreview.setImageBitmap(AppUtils.getScaledBitmap("b" + challenge.getAnimal().substring(1), "jpg", "sfida", screenMetrics, true, getApplicationContext(), logTag));
                // Android's fade_out animation, stretched to 1500 ms, shows the preview picture
                // briefly and then fades it away.
                Animation fadeInOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
                fadeInOut.setDuration(1500);
                fotoPreview.setAnimation(fadeInOut);
            }
        } else if ("ExtraTime".equalsIgnoreCase(view.getTag().toString())) {
            // Extra time is only used while extraTimesLeft is above zero. Each use spends one unit of
            // extraTimesLeft and bonusTime.
            if (AppConfig.extraTimesLeft > 0) {
                AppConfig.extraTimesLeft--;
                AppConfig.bonusTime--;
                // The variable is called preview, but it refers to the extra-time label
                // tv_extratime.
                TextView preview = (TextView) findViewById(R.id.tv_extratime);
                preview.setTag("ExtraTime");
                preview.setTypeface(AppUtils.loadTypeface(this));
                preview.setOnClickListener(this);
                preview.setClickable(true);
                preview.setText("" + AppConfig.extraTimesLeft);
                TextView punti = (TextView) findViewById(R.id.tv_punti);
                // Extra time adds 1200 to the number shown in the points label, so the starting
                // 5200 becomes 6400. The label must hold a plain integer, or parseInt throws.
                punti.setText("" + (Integer.parseInt(punti.getText().toString()) + 1200));
            }
        } else if ("fotoEsito".equalsIgnoreCase(view.getTag().toString())
                || "Altro1".equalsIgnoreCase(view.getTag().toString())) {
            // From here on the back key clicks the pill text.
            screenName = "bioPillola";
            RelativeLayout sfondo2 = (RelativeLayout) findViewById(R.id.rl_sfondo_pillola);
            sfondo2.setVisibility(View.INVISIBLE);
            TextView avviso = (TextView) findViewById(R.id.tv_msg_esito);
            // While inMultiRound is set, closing the result photo ends the activity straight away and
            // no info pill or unlock screen is shown.
            if (AppConfig.inMultiRound) {
                finish();
            } else {
                // Clicks are turned off on the tapped view so a second tap cannot run this branch
                // again.
                view.setClickable(false);
                // Tapping Altro1 while the result message is on screen closes the activity,
                // without any pill or unlock screen.
                if ("Altro1".equalsIgnoreCase(view.getTag().toString()) && avviso.isShown()) {
                    finish();
                } else if (AppConfig.pillsEnabled) {
                    ScrollView slv2 = (ScrollView) findViewById(R.id.sv_lista_indizi_e);
                    slv2.setScrollContainer(false);
                    // The next info pill from the message database is padded with a newline on
                    // each side before it is shown.
                    String pillola = "\n" + AppConfig.messageDatabase.nextPillola() + "\n";
                    sfondo2.bringToFront();
                    sfondo2.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_pillola)).setText(pillola);
                    ImageView ib = ((ImageView) findViewById(R.id.ib_msg_esito));
                    // Any running animation on the result icon is cleared while the pill is shown.
                    ib.setAnimation(null);
                } else if (AppConfig.gameDatabase.getPageAnimals(AppConfig.playerId, AppConfig.currentLevel).length == 6 &&
                        AppConfig.currentLevel < 8) {
                    sfondo2.setVisibility(View.INVISIBLE);
                    RelativeLayout sfondo3 = (RelativeLayout) findViewById(R.id.rl_sfondo_sblocco);
                    sfondo3.setVisibility(View.VISIBLE);
                    sfondo3.bringToFront();
                    TextView livLibere = (TextView) findViewById(R.id.tv_msg_sblocco_livello1);
                    TextView livOcc = (TextView) findViewById(R.id.tv_msg_sblocco_livello2);
                    livLibere.setText(AppConfig.messageDatabase.getMessage(1));
                    livOcc.setText(AppConfig.messageDatabase.getMessage(2));
                    livLibere.setClickable(true);
                    livOcc.setClickable(true);
                    // The level is raised as soon as the unlock screen appears, before the player
                    // taps either message.
                    AppConfig.currentLevel++;
                } else if (AppConfig.gameDatabase.getPageAnimals(AppConfig.playerId, AppConfig.currentLevel).length == 8) {
                    sfondo2.setVisibility(View.INVISIBLE);
                    RelativeLayout sfondo3 = (RelativeLayout) findViewById(R.id.rl_sfondo_sblocco);
                    sfondo3.setVisibility(View.VISIBLE);
                    sfondo3.bringToFront();
                    TextView livLibere = (TextView) findViewById(R.id.tv_msg_sblocco_livello1);
                    TextView livOcc = (TextView) findViewById(R.id.tv_msg_sblocco_livello2);
                    livLibere.setText(AppConfig.messageDatabase.getMessage(1));
                    livOcc.setText(AppConfig.messageDatabase.getMessage(3));
                    livLibere.setClickable(true);
                    livOcc.setClickable(true);
                } else {
                    // With pills off and any other page size, closing the photo simply ends the
                    // activity.
                    finish();
                }
            }
        } else if (!"DaIgnorare".equalsIgnoreCase(view.getTag().toString())) {
            // Abandoning first does the same field and keyboard cleanup as a clue tap, then shows
            // the exit dialog above everything else.
            if ("ABBANDONA".equalsIgnoreCase(view.getTag().toString())) {
                EditText nomeAnimale = (EditText) findViewById(R.id.et_nome_animale);
                nomeAnimale.setCursorVisible(false);
                if (!"".equalsIgnoreCase("" + nomeAnimale.getText())) {
                    nomeAnimale.setHint(nomeAnimale.getText());
                    nomeAnimale.setText("");
                }
                InputMethodManager kb = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                kb.hideSoftInputFromWindow(nomeAnimale.getWindowToken(), 0);
                SoundPlayer.stopEffect();
                RelativeLayout sfondo = (RelativeLayout) findViewById(R.id.rl_sfondo_uscita);
                ImageButton mok = (ImageButton) findViewById(R.id.ib_ok);
                mok.setImageBitmap(AppUtils.getScaledBitmap("btnok", "png", "sfida", screenMetrics, false, getApplicationContext(), logTag));
                ImageButton mclose = (ImageButton) findViewById(R.id.ib_annulla);
                mclose.setImageBitmap(AppUtils.getScaledBitmap("btnclose", "png", "sfida", screenMetrics, false, getApplicationContext(), logTag));
                TextView msg = (TextView) findViewById(R.id.tv_msg_uscita);
                msg.setTypeface(AppUtils.loadTypeface(this));
                msg.bringToFront();
                mok.setBackgroundResource(R.drawable.nobordo_trasparente);
                mclose.setBackgroundResource(R.drawable.nobordo_trasparente);
                sfondo.setVisibility(View.VISIBLE);
                sfondo.bringToFront();
                // Input is turned off through the helper while the dialog is open. The dialog's
                // buttons, wired in onCreate, decide what happens next.
                controller.setInputEnabled(false, this);
            } else {
                // Any other tag that is not "DaIgnorare" closes the activity.
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(0); // 0 = orizzontale
        // setFlags changes only the bits inside its second argument, so only the bits of 1024 take
        // effect here.
        getWindow().setFlags(1152, 1024);
        setContentView(R.layout.sfida_privivik);

        // The metrics must exist before resizeLayout and before any scaled bitmap, because all of
        // them read screenMetrics.
        screenMetrics = AppUtils.computeScreenMetrics(this);
        AppUtils.resizeLayout(this, logTag, screenMetrics);
        AppConfig.activeScreen = logTag;

        // Both "pub" and "pos" must be numeric strings. A missing extra makes parseInt throw and
        // creation fails.
        pubId = Integer.parseInt(getIntent().getStringExtra("pub"));
        position = Integer.parseInt(getIntent().getStringExtra("pos"));
        // If the extra is null, equalsIgnoreCase returns false, so a missing type builds the
        // multi-game challenge.
        challengeType = getIntent().getStringExtra("tipo_sfida");
        float fontFactor = AppUtils.getFontFactor(screenMetrics);
        // The helper is created here, before setupResultScreen and setupPreviewControls use it
        // later in this method.
        controller = new ResultScreenHelper(logTag, screenMetrics);
        // Attivazione canale comunicazione vocale
        if (AppConfig.tts == null) {
            // One TextToSpeech engine is kept in AppConfig and reused across screens. It is built
            // with the application context and this activity as its init listener.
            AppConfig.tts = new TextToSpeech(getApplicationContext(), this);
        }
        SoundPlayer.stopMusic();
        SoundPlayer.playMusic(getApplicationContext(), 11, true);
        // startTime is taken here, and 500 ms later the delayed action (EnableInputRunnable) runs
        // once.
        startTime = System.currentTimeMillis();
        postDelayedAction(500);
        touchListener = new AnswerFieldTouchListener(this);
        // "PriviVik" (case ignored) builds a single-player challenge. Every other type builds the
        // multi-game challenge and shows the round and player labels.
        if ("PriviVik".equalsIgnoreCase(challengeType)) {
            challenge = new Challenge();
        } else {
            challenge = new Challenge(true);
            // Multi-game rounds set the global pause flag and show the round number and the
            // current player's name in the gold colour.
            AppConfig.isPaused = true;
            // Si costruisce la schermata del multigioco
            TextView manche = (TextView) findViewById(getResources().getIdentifier("tv_multi_manche_corrente", "id", this.getPackageName()));
            manche.setTypeface(AppUtils.loadTypeface(this));
            manche.setTextColor(getResources().getColor(R.color.oro));
            manche.setText("Manche n. " + AppConfig.roundNumber);
            manche.setVisibility(View.VISIBLE);
            TextView gioco = (TextView) findViewById(getResources().getIdentifier("tv_multi_gioc_corrente", "id", this.getPackageName()));
            gioco.setTypeface(AppUtils.loadTypeface(this));
            gioco.setTextColor(getResources().getColor(R.color.oro));
            gioco.setText(AppConfig.gameDatabase.getPlayerName(AppConfig.multiPlayerId));
            gioco.setVisibility(View.VISIBLE);
            // scaleX is replaced only while it still equals 1.0f, so the first qualifying screen
            // sets it and later rounds keep that value. The condition is the same one used for the
            // second resizing pass further down.
            if ((screenMetrics[4] >= 6.0f || screenMetrics[5] < 0.9f || screenMetrics[5] > 1.1f) && AppConfig.scaleX == 1.0f) {
                AppConfig.scaleX = AppConfig.bodyTextSize * fontFactor;
            }
            manche.setTextSize(AppConfig.captionTextSize * fontFactor);
            gioco.setTextSize(AppConfig.captionTextSize * fontFactor);
            // The player name is capped at 14 caption-size units. For example, caption size 10 and
            // font factor 1.5 give a maximum width of 210 px.
            gioco.setMaxWidth(Float.valueOf((14 * AppConfig.captionTextSize) * fontFactor).intValue());
        }
        // Settaggio dello sfondo
        ImageView bkg = (ImageView) findViewById(getResources().getIdentifier("sfondo_sfida", "id", this.getPackageName()));
        // The background is loaded through the overload that is handed the target ImageView, and
        // its return value is not used here.
        AppUtils.getScaledBitmap(AppConfig.matchImageName, "jpg", "sfida", screenMetrics, false, getApplicationContext(), logTag, bkg);
        // Keeping the screen on stops the display from sleeping during the timed round.
        bkg.setKeepScreenOn(true);
        controller.setupResultScreen(this);
        // Settaggio listener su indizi
        for (int i = 1; i <= 16; i++) {
            TextView indizio = (TextView) findViewById(getResources().getIdentifier("tv_indizio" + i, "id", this.getPackageName()));
            indizio.setTextColor(AppConfig.textColors[AppConfig.skin]);
            indizio.setTag("indizi" + i);
            indizio.setOnClickListener(this);
        }
        controller.setupPreviewControls(this);
        //Setta listener che rimanda al box degli indizi
        RelativeLayout nuoviIndizi = (RelativeLayout) findViewById(R.id.rl_layout_indizi);
        // The clue containers carry the bare "indizi" tag, so tapping them hides the keyboard and
        // stops effects but reads nothing.
        nuoviIndizi.setTag("indizi");
        nuoviIndizi.setOnClickListener(this);
        RelativeLayout contenuti = (RelativeLayout) findViewById(R.id.contenuti);
        contenuti.setTag("indizi");
        contenuti.setOnClickListener(this);
        // Attivazione primo indizio
        String indizio0 = challenge.getFirstHint();
        TextView indizio = (TextView) findViewById(R.id.tv_indizio1);
        indizio.setTypeface(AppUtils.loadTypeface(getApplicationContext()));
        indizio.setText(indizio0 + "\n");
        indizio.setVisibility(View.VISIBLE);
        // The first clue is spoken automatically only with speech on. Otherwise the player taps it.
        if (AppConfig.speechEnabled) {
            AppUtils.speak(indizio0, logTag);
        }
        // The result photo uses the "fotoEsito" tag, which onClick treats like "Altro1".
        ImageView zoomView = (ImageView) findViewById(R.id.foto_esito_e);
        zoomView.setOnClickListener(this);
        zoomView.setTag("fotoEsito");
        // Settaggio del bottone "NUOVO INDIZIO"
        ImageButton nuovoIndizio = (ImageButton) findViewById(R.id.ib_nuovo_indizio);
        nuovoIndizio.setImageBitmap(AppUtils.getScaledBitmap("btnnuovoindizio_" + AppConfig.languageCode, "png", "sfidamin", screenMetrics, false, getApplicationContext(), logTag));
        nuovoIndizio.setBackgroundResource(R.drawable.button_shape_transp);
        nuovoIndizio.setAnimation(AppUtils.pulseForever(screenMetrics, .5f));
        // New clues are added through HintClickListener rather than onClick.
        nuovoIndizio.setOnClickListener(new HintClickListener(this));
        RelativeLayout sfondo = (RelativeLayout) findViewById(R.id.rl_sfondo_uscita);
        ImageButton mok = (ImageButton) findViewById(R.id.ib_ok);
        ImageButton mclose = (ImageButton) findViewById(R.id.ib_annulla);
        TextView msg = (TextView) findViewById(R.id.tv_msg_uscita);
        msg.setTypeface(AppUtils.loadTypeface(this));
        msg.setBackgroundResource(R.drawable.button_shape_nero);
        msg.setTextColor(this.getResources().getColor(R.color.bianco));
        msg.bringToFront();
        sfondo.setBackgroundResource(R.drawable.nobordo_opaco);
        // In the exit dialog, tapping the background hides the keyboard, the close button
        // dismisses this layout, and OK goes to GiveUpClickListener.
        sfondo.setOnClickListener(new HideKeyboardClickListener(this));
        mclose.setOnClickListener(new DismissLayoutClickListener(this, sfondo));
        mok.setOnClickListener(new GiveUpClickListener(this));
        // Settaggio del bottone "ABBANDONA"
        ImageButton abbandona = (ImageButton) findViewById(R.id.ib_abbandona);
        abbandona.setImageBitmap(AppUtils.getScaledBitmap("btnabbandona_" + AppConfig.languageCode, "png", "sfida2", screenMetrics, false, getApplicationContext(), logTag));
        abbandona.setAnimation(AppUtils.pulseForever(screenMetrics, .2f));
        // The ABBANDONA tag is what sends this button to the exit-dialog branch of onClick.
        abbandona.setTag("ABBANDONA");
        abbandona.setOnClickListener(this);
        // Settaggio del bottone "CONTROLLA"
        ImageButton controlla = (ImageButton) findViewById(R.id.ib_controlla);
        controlla.setImageBitmap(AppUtils.getScaledBitmap("btncontrolla_" + AppConfig.languageCode, "png", "sfida2", screenMetrics, false, getApplicationContext(), logTag));
        controlla.setAnimation(AppUtils.pulseForever(screenMetrics, .1f));
        // Answer checking is handled by CheckAnswerClickListener.
        controlla.setOnClickListener(new CheckAnswerClickListener(this));
        // Settaggio delle 3 stelle
        ImageView stella1 = (ImageView) findViewById(R.id.ib_stella1);
        ImageView stella2 = (ImageView) findViewById(R.id.ib_stella2);
        ImageView stella3 = (ImageView) findViewById(R.id.ib_stella3);
        // All three stars show the avatar-specific star image, and the bitmap is loaded once for
        // each star.
        stella1.setImageBitmap(AppUtils.getScaledBitmap("stella" + AppConfig.avatar, "png", "sfida", screenMetrics, false, getApplicationContext(), logTag));
        stella2.setImageBitmap(AppUtils.getScaledBitmap("stella" + AppConfig.avatar, "png", "sfida", screenMetrics, false, getApplicationContext(), logTag));
        stella3.setImageBitmap(AppUtils.getScaledBitmap("stella" + AppConfig.avatar, "png", "sfida", screenMetrics, false, getApplicationContext(), logTag));
        EditText nomeAnimale = (EditText) findViewById(R.id.et_nome_animale);
        nomeAnimale.setTypeface(AppUtils.loadTypeface(this));
        nomeAnimale.setHint(AppConfig.messageDatabase.getMessage(24));
        nomeAnimale.setBackgroundResource(R.drawable.button_shape_bopaco);
        // The answer field shows message 24 as its hint. Keyboard actions go to
        // EditorActionListener, and touches go to onTouch below.
        nomeAnimale.setOnEditorActionListener(new EditorActionListener(this));
        nomeAnimale.setOnTouchListener(this);
        TextView timer = (TextView) findViewById(R.id.tv_elapsed);
        timer.setTypeface(AppUtils.loadTypeface(this));
        // The elapsed-time label starts at formatTime(0). onPause later reads this text back to
        // get the minutes.
        timer.setText(String.valueOf(AppUtils.formatTime(0)));
        // Settaggio del bottone "speech"
        ImageView speech = (ImageView) findViewById(R.id.ib_speech);
        speech.setImageBitmap(AppUtils.getScaledBitmap("speech", "png", "sfida", screenMetrics, false, getApplicationContext(), logTag));
        // The speech icon's tag selects the branch that reads the pill text aloud.
        speech.setTag("leggiPillola");
        speech.setOnClickListener(this);
        // Settaggio casella messaggio pillola informativa
        TextView pillola = (TextView) findViewById(R.id.tv_pillola);
        pillola.setTypeface(AppUtils.loadTypeface(this));
        pillola.setTextColor(this.getResources().getColor(R.color.bianco));
        pillola.setBackgroundResource(R.drawable.bordo8_blu_pillole);
        // Tapping the pill goes to LivelloSbloccoClickListener. This is also the click that the
        // back key triggers on the pill and unlock screens.
        pillola.setOnClickListener(new LivelloSbloccoClickListener(this));
        ImageView select1 = (ImageView) findViewById(getResources().getIdentifier("ib_avatar_sblocco", "id", this.getPackageName()));
        select1.setImageBitmap(AppUtils.getScaledBitmap("avatar" + AppConfig.avatar, "png", "sfida", screenMetrics, false, getApplicationContext(), logTag));
        // Settaggio bottoni fine parte sblocco
        TextView livLibere = (TextView) findViewById(R.id.tv_msg_sblocco_livello1);
        livLibere.setTypeface(AppUtils.loadTypeface(this));
        livLibere.setTextColor(this.getResources().getColor(R.color.bianco));
        livLibere.setBackgroundResource(R.drawable.bordo8_blu_chiaro);
        TextView livOcc = (TextView) findViewById(R.id.tv_msg_sblocco_livello2);
        livOcc.setTypeface(AppUtils.loadTypeface(this));
        livOcc.setTextColor(this.getResources().getColor(R.color.bianco));
        livOcc.setBackgroundResource(R.drawable.bordo8_blu_scuro);
        // Only the second unlock message gets a listener here (WinClickListener). The first one is
        // made clickable in onClick but gets no listener in this method.
        livOcc.setOnClickListener(new WinClickListener(this));
        ImageView select2 = (ImageView) findViewById(getResources().getIdentifier("ib_avatar_fine", "id", this.getPackageName()));
        select2.setImageBitmap(AppUtils.getScaledBitmap("avatar" + AppConfig.avatar, "png", "sfida", screenMetrics, false, getApplicationContext(), logTag));
        TextView ritenta = (TextView) findViewById(R.id.tv_msg1_fine);
        ritenta.setTypeface(AppUtils.loadTypeface(this));
        ritenta.setTextColor(this.getResources().getColor(R.color.bianco));
        ritenta.setBackgroundResource(R.drawable.bordo8_blu_chiaro);
        TextView esci = (TextView) findViewById(R.id.tv_msg2_fine);
        esci.setTypeface(AppUtils.loadTypeface(this));
        esci.setTextColor(this.getResources().getColor(R.color.bianco));
        esci.setBackgroundResource(R.drawable.bordo8_blu_scuro);
        // The exit text at the end of the game goes to ExitClickListener.
        esci.setOnClickListener(new ExitClickListener(this));
        RelativeLayout titolo = (RelativeLayout) findViewById(R.id.rl_titolo);
        nomeAnimale.setTypeface(AppUtils.loadTypeface(this));
        TextView tempo = (TextView) findViewById(R.id.tv_tempo);
        tempo.setTypeface(AppUtils.loadTypeface(this));
        // The time label starts at formatTime(260) and the points label at 5200. The extra-time
        // branch adds 1200 to that points figure.
        tempo.setText(String.valueOf(AppUtils.formatTime(260)));
        tempo.setTextColor(this.getResources().getColor(R.color.bianco));
        tempo.setBackgroundResource(R.drawable.button_shape_semiopaco);
        TextView punti = (TextView) findViewById(R.id.tv_punti);
        punti.setTypeface(AppUtils.loadTypeface(this));
        punti.setText(String.valueOf(5200));
        punti.setTextColor(this.getResources().getColor(R.color.bianco));
        punti.setBackgroundResource(R.drawable.button_shape_semiopaco);
        // Gestione indizi finiti che abbandonano gioco
        ScrollView sv = (ScrollView) findViewById(R.id.sv_lista_indizi);
        sv.setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.tv_msg_indizi_finiti);
        TextView msg3 = (TextView) findViewById(R.id.tv_msg3_fine);
        TextView msg4 = (TextView) findViewById(R.id.tv_msg4_fine);
        TextView msg5 = (TextView) findViewById(R.id.tv_msg5_fine);
        ImageView previewBar = (ImageView) findViewById(getResources().getIdentifier("ib_preview_fine", "id", this.getPackageName()));
        previewBar.setImageBitmap(AppUtils.getScaledBitmap("btnpreviewesito", "png", "sfida", screenMetrics, false, getApplicationContext(), logTag));
        ImageView timerBar = (ImageView) findViewById(getResources().getIdentifier("ib_tempo_fine", "id", this.getPackageName()));
        timerBar.setImageBitmap(AppUtils.getScaledBitmap("btnextratimeesito", "png", "sfida", screenMetrics, false, getApplicationContext(), logTag));
        RelativeLayout rlUscita = (RelativeLayout) findViewById(R.id.rl_msg_uscita);
        TextView barOKMsg = (TextView) findViewById(R.id.tv_ok_corrente);
        barOKMsg.setTypeface(AppUtils.loadTypeface(getApplicationContext()));
        barOKMsg.setText(AppConfig.messageDatabase.getMessage(58));
        TextView barOK2Msg = (TextView) findViewById(R.id.tv_ok_multi);
        barOK2Msg.setTypeface(AppUtils.loadTypeface(getApplicationContext()));
        barOK2Msg.setText(AppConfig.messageDatabase.getMessage(57));
        ImageButton barOK2 = (ImageButton) findViewById(R.id.ib_ok_multi);
        barOK2.setImageBitmap(AppUtils.getScaledBitmap("btnok", "png", "sfida", screenMetrics, false, getApplicationContext(), logTag));
        // The multi-round confirm button goes to ConfirmScoreClickListener. It is visible only
        // while inMultiRound is set.
        barOK2.setOnClickListener(new ConfirmScoreClickListener(this));
        // While inMultiRound is set, the exit dialog shows message 56 with the extra confirm button
        // and its two labels. Otherwise these are hidden and message 6 is shown.
        if (AppConfig.inMultiRound) {
            msg.setText(AppConfig.messageDatabase.getMessage(56) + "\n\n");
            barOK2.setVisibility(View.VISIBLE);
            barOKMsg.setVisibility(View.VISIBLE);
            barOK2Msg.setVisibility(View.VISIBLE);
        } else {
            msg.setText("\n" + AppConfig.messageDatabase.getMessage(6) + "\n");
            barOK2.setVisibility(View.INVISIBLE);
            barOKMsg.setVisibility(View.INVISIBLE);
            barOK2Msg.setVisibility(View.INVISIBLE);
        }
        TextView manche = (TextView) findViewById(getResources().getIdentifier("tv_multi_manche_corrente", "id", this.getPackageName()));
        TextView gioco = (TextView) findViewById(getResources().getIdentifier("tv_multi_gioc_corrente", "id", this.getPackageName()));
        // The density branches are exclusive, so only the first match applies. Here, at 0.75 with
        // index 4 below 6, the clue list is cut to 90% width, the exit message to 75%, and the
        // name field to 63%. For example, a 300 px field becomes 189 px.
        if (screenMetrics[0] == 0.75f && !(screenMetrics[4] >= 6.0f)) {
            sv.getLayoutParams().width = Float.valueOf((sv.getLayoutParams().width) * .90f).intValue();
            msg.getLayoutParams().width = Float.valueOf((msg.getLayoutParams().width) * .75f).intValue();
            ((MarginLayoutParams) barOKMsg.getLayoutParams()).rightMargin *= 1;
            ((MarginLayoutParams) barOK2Msg.getLayoutParams()).rightMargin *= 1;
            ((MarginLayoutParams) barOKMsg.getLayoutParams()).bottomMargin *= 1;
            ((MarginLayoutParams) barOK2Msg.getLayoutParams()).bottomMargin *= 1;
            ((MarginLayoutParams) mok.getLayoutParams()).rightMargin = (int) (((MarginLayoutParams) mok.getLayoutParams()).rightMargin * 1.0f);
            ((MarginLayoutParams) mok.getLayoutParams()).bottomMargin = (int) (((MarginLayoutParams) mok.getLayoutParams()).bottomMargin * 0.6f);
            ((MarginLayoutParams) barOK2.getLayoutParams()).bottomMargin = (int) (((MarginLayoutParams) barOK2.getLayoutParams()).bottomMargin * 0.6f);
            ((MarginLayoutParams) mclose.getLayoutParams()).leftMargin = (int) (((MarginLayoutParams) mclose.getLayoutParams()).leftMargin * 0.75f);
            ((MarginLayoutParams) mclose.getLayoutParams()).bottomMargin = (int) (((MarginLayoutParams) mclose.getLayoutParams()).bottomMargin * 0.75f);
            ViewGroup.LayoutParams vglp = nomeAnimale.getLayoutParams();
            vglp.width = (int) (vglp.width * .63f);
            ((MarginLayoutParams) manche.getLayoutParams()).rightMargin = 0;
            ((MarginLayoutParams) gioco.getLayoutParams()).leftMargin = 0;
        } else if (screenMetrics[0] == 0.75f) {
            ((MarginLayoutParams) sv.getLayoutParams()).topMargin = Float.valueOf(((MarginLayoutParams) sv.getLayoutParams()).topMargin * .1f).intValue();
            msg.getLayoutParams().width = Float.valueOf((msg.getLayoutParams().width) * .75f).intValue();
            ((MarginLayoutParams) barOKMsg.getLayoutParams()).rightMargin *= 1;
            ((MarginLayoutParams) barOK2Msg.getLayoutParams()).rightMargin *= 1;
            ((MarginLayoutParams) barOKMsg.getLayoutParams()).bottomMargin *= 1;
            ((MarginLayoutParams) barOK2Msg.getLayoutParams()).bottomMargin *= 1;
            ((MarginLayoutParams) mok.getLayoutParams()).rightMargin = (int) (((MarginLayoutParams) mok.getLayoutParams()).rightMargin * 1.0f);
            ((MarginLayoutParams) mok.getLayoutParams()).bottomMargin = (int) (((MarginLayoutParams) mok.getLayoutParams()).bottomMargin * 0.6f);
            ((MarginLayoutParams) barOK2.getLayoutParams()).bottomMargin = (int) (((MarginLayoutParams) barOK2.getLayoutParams()).bottomMargin * 0.6f);
            ((MarginLayoutParams) mclose.getLayoutParams()).leftMargin = (int) (((MarginLayoutParams) mclose.getLayoutParams()).leftMargin * .75f);
            ((MarginLayoutParams) mclose.getLayoutParams()).bottomMargin = (int) (((MarginLayoutParams) mclose.getLayoutParams()).bottomMargin * .75f);
            ViewGroup.LayoutParams vglp = nomeAnimale.getLayoutParams();
            vglp.width = (int) (vglp.width * .63f);
            ((MarginLayoutParams) manche.getLayoutParams()).rightMargin = 0;
            ((MarginLayoutParams) gioco.getLayoutParams()).leftMargin = 0;
            ((MarginLayoutParams) tempo.getLayoutParams()).rightMargin = (Float.valueOf(((MarginLayoutParams) tempo.getLayoutParams()).rightMargin * 1.5f)).intValue();
            ((MarginLayoutParams) punti.getLayoutParams()).leftMargin = (Float.valueOf(((MarginLayoutParams) punti.getLayoutParams()).leftMargin * 1.5f)).intValue();
        } else if (screenMetrics[0] == 1.0f && screenMetrics[1] == 480) {
            ViewGroup.LayoutParams vglp = nomeAnimale.getLayoutParams();
            vglp.width = (int) (vglp.width * .75f);
        } else if (Float.valueOf(160 * screenMetrics[0]).intValue() == 213) {
            sv.getLayoutParams().width = Float.valueOf((sv.getLayoutParams().width) * screenMetrics[0] * .9f).intValue();
            sv.getLayoutParams().height = Float.valueOf((sv.getLayoutParams().height) * screenMetrics[0] * .9f).intValue();
        } else if (screenMetrics[0] == 1.5f) {
            // nessuna correzione per densità 1.5
        } else if (screenMetrics[0] == 2.0f) {
            // Density 2.0 raises the clue list's top margin by 1.5, widens the list by 7.5%, makes
            // it 10% taller, and widens the pill by 20%.
            int oldMargin = ((MarginLayoutParams) sv.getLayoutParams()).topMargin;
            ((MarginLayoutParams) sv.getLayoutParams()).topMargin = Float.valueOf(oldMargin * 1.5f).intValue();
            sv.getLayoutParams().width = Float.valueOf((sv.getLayoutParams().width) * 1.075f).intValue();
            sv.getLayoutParams().height = Float.valueOf((sv.getLayoutParams().height) * 1.1f).intValue();
            ViewGroup.LayoutParams vglp = pillola.getLayoutParams();
            vglp.width = (int) (vglp.width * 1.2f);
        } else if (screenMetrics[0] == 3.0f) {
            // Density 3.0 is handled like 2.0, except that the clue list is widened by 20%.
            int oldMargin = ((MarginLayoutParams) sv.getLayoutParams()).topMargin;
            ((MarginLayoutParams) sv.getLayoutParams()).topMargin = Float.valueOf(oldMargin * 1.5f).intValue();
            sv.getLayoutParams().width = Float.valueOf((sv.getLayoutParams().width) * 1.2f).intValue();
            sv.getLayoutParams().height = Float.valueOf((sv.getLayoutParams().height) * 1.1f).intValue();
            ViewGroup.LayoutParams vglp = pillola.getLayoutParams();
            vglp.width = (int) (vglp.width * 1.2f);
        }
        // This second pass comes on top of the density branch above and scales the dialog buttons,
        // end-screen texts, clue list, title, name field and labels by index 5. For example, a 50
        // px margin with index 5 at 0.8 becomes 40.
        if (screenMetrics[4] >= 6.0f || screenMetrics[5] < 0.9f || screenMetrics[5] > 1.1f) {
            ((MarginLayoutParams) mok.getLayoutParams()).rightMargin = (int) (((MarginLayoutParams) mok.getLayoutParams()).rightMargin * screenMetrics[5]);
            ((MarginLayoutParams) mok.getLayoutParams()).bottomMargin = (int) (((MarginLayoutParams) mok.getLayoutParams()).bottomMargin * screenMetrics[5]);
            ((MarginLayoutParams) barOK2.getLayoutParams()).rightMargin = (int) (((MarginLayoutParams) barOK2.getLayoutParams()).rightMargin * screenMetrics[5]);
            ((MarginLayoutParams) barOK2.getLayoutParams()).bottomMargin = (int) (((MarginLayoutParams) barOK2.getLayoutParams()).bottomMargin * screenMetrics[5]);
            ((MarginLayoutParams) mclose.getLayoutParams()).leftMargin = (int) (((MarginLayoutParams) mclose.getLayoutParams()).leftMargin * screenMetrics[5]);
            ((MarginLayoutParams) mclose.getLayoutParams()).bottomMargin = (int) (((MarginLayoutParams) mclose.getLayoutParams()).bottomMargin * screenMetrics[5]);
            ViewGroup.LayoutParams vglp = ritenta.getLayoutParams();
            vglp.width = (int) (vglp.width * screenMetrics[5]);
            vglp = esci.getLayoutParams();
            vglp.width = (int) (vglp.width * screenMetrics[5]);
            ((MarginLayoutParams) msg3.getLayoutParams()).rightMargin = (int) (((MarginLayoutParams) msg3.getLayoutParams()).rightMargin * (2.0f * screenMetrics[5]));
            ((MarginLayoutParams) tv.getLayoutParams()).topMargin = Float.valueOf(90 * screenMetrics[5]).intValue();
            vglp = tv.getLayoutParams();
            vglp.width = (int) (vglp.width * screenMetrics[5]);
            vglp = tv.getLayoutParams();
            vglp.height = (int) (vglp.height * screenMetrics[5]);
            int oldMargin = ((MarginLayoutParams) sv.getLayoutParams()).topMargin;
            float heightFactor;
            // When index 4 is at or above 6, the list's top margin is scaled by index 5 and index
            // 0. Otherwise the top margin is dropped to 0.
            if (screenMetrics[4] >= 6.0f) {
                ((MarginLayoutParams) sv.getLayoutParams()).topMargin = Float.valueOf((screenMetrics[5] * oldMargin) * screenMetrics[0]).intValue();
                heightFactor = 1.0f;
            } else {
                ((MarginLayoutParams) sv.getLayoutParams()).topMargin = 0;
                // When index 6 is below index 7 and index 5 is below 1, the factor cancels the
                // scaling of the height. For example, index 5 at 0.8 and a height of 200 give 1.25
                // × 0.8 × 200 = 200.
                heightFactor = (screenMetrics[6] < screenMetrics[7] && screenMetrics[5] < 1.0f) ? (1.0f / screenMetrics[5]) : 1.0f;
            }
            vglp = sv.getLayoutParams();
            vglp.width = (int) (vglp.width * screenMetrics[5]);
            vglp = sv.getLayoutParams();
            vglp.height = (int) (heightFactor * screenMetrics[5] * vglp.height);
            oldMargin = ((MarginLayoutParams) titolo.getLayoutParams()).topMargin;
            ((MarginLayoutParams) titolo.getLayoutParams()).topMargin = Float.valueOf(oldMargin * screenMetrics[5]).intValue();
            ((MarginLayoutParams) titolo.getLayoutParams()).bottomMargin = Float.valueOf(20 * screenMetrics[5]).intValue();
            titolo.getLayoutParams().width = Float.valueOf(titolo.getLayoutParams().width * screenMetrics[5]).intValue();
            // Per densità >= 1.5 il campo di testo viene ridotto ulteriormente
            float nameScale = screenMetrics[5];
            // The name field shrinks by an extra 0.8 at density 1.5 or above. For example, index 5
            // at 0.9 gives 0.72, so 300 px becomes 216 px.
            if (screenMetrics[0] >= 1.5f) {
                nameScale = 0.8f * nameScale;
            }
            nomeAnimale.getLayoutParams().width = Float.valueOf(nomeAnimale.getLayoutParams().width * nameScale).intValue();
            ((MarginLayoutParams) nomeAnimale.getLayoutParams()).bottomMargin = Float.valueOf(2 * screenMetrics[5]).intValue();
            oldMargin = ((MarginLayoutParams) tempo.getLayoutParams()).rightMargin;
            ((MarginLayoutParams) tempo.getLayoutParams()).rightMargin = Float.valueOf(oldMargin * screenMetrics[5]).intValue();
            oldMargin = ((MarginLayoutParams) punti.getLayoutParams()).leftMargin;
            ((MarginLayoutParams) punti.getLayoutParams()).leftMargin = Float.valueOf(oldMargin * screenMetrics[5]).intValue();
            tempo.setPadding(5, 2, 5, 2);
            punti.setPadding(5, 2, 5, 2);
            tempo.getLayoutParams().width = Float.valueOf(tempo.getLayoutParams().width * screenMetrics[5]).intValue();
            punti.getLayoutParams().width = Float.valueOf(punti.getLayoutParams().width * screenMetrics[5]).intValue();
            pillola.getLayoutParams().width = Float.valueOf(pillola.getLayoutParams().width * screenMetrics[5]).intValue();
            livLibere.getLayoutParams().width = Float.valueOf(livLibere.getLayoutParams().width * screenMetrics[5]).intValue();
            // The second unlock message copies the first one's new width, so both are the same
            // size.
            livOcc.getLayoutParams().width = livLibere.getLayoutParams().width;
            msg.getLayoutParams().width = Float.valueOf(msg.getLayoutParams().width * screenMetrics[5]).intValue();
            rlUscita.getLayoutParams().height = Float.valueOf(rlUscita.getLayoutParams().height * screenMetrics[5]).intValue();
            ((MarginLayoutParams) barOKMsg.getLayoutParams()).rightMargin *= -1;
            ((MarginLayoutParams) barOK2Msg.getLayoutParams()).rightMargin *= -1;
        }
        // Calcolo del fontsize by factor
        tempo.setTextSize(AppConfig.titleTextSize * fontFactor);
        punti.setTextSize(AppConfig.titleTextSize * fontFactor);
        msg.setTextSize(AppConfig.subtitleTextSize * fontFactor);
        ritenta.setTextSize(AppConfig.titleTextSize * fontFactor);
        esci.setTextSize(AppConfig.titleTextSize * fontFactor);
        msg3.setTextSize(AppConfig.titleTextSize * fontFactor);
        msg4.setTextSize(AppConfig.bodyTextSize * fontFactor);
        msg5.setTextSize(AppConfig.bodyTextSize * fontFactor);
        nomeAnimale.setTextSize(AppConfig.bodyTextSize * fontFactor);
        livLibere.setTextSize(AppConfig.titleTextSize * fontFactor);
        livOcc.setTextSize(AppConfig.titleTextSize * fontFactor);
        pillola.setTextSize(AppConfig.titleTextSize * fontFactor);
        barOKMsg.setTextSize(AppConfig.subtitleTextSize * fontFactor);
        barOK2Msg.setTextSize(AppConfig.subtitleTextSize * fontFactor);
        // The extra line spacing is minus one fifth of the pill's text size, which tightens its
        // lines. For example, size 20 with factor 1.5 gives -6.
        pillola.setLineSpacing(AppConfig.titleTextSize * fontFactor / -5.0f, 1.0f);
        // Every clue view, including the hidden ones, gets the caption size now, so clues shown
        // later already have it.
        for (int i = 1; i <= 16; i++) {
            TextView indizioCorrente = (TextView) findViewById(getResources().getIdentifier("tv_indizio" + i, "id", this.getPackageName()));
            indizioCorrente.setTextSize(AppConfig.captionTextSize * fontFactor);
        }
        // Correzione dei margin top, in referenza a quello dell'edittext che funge da riferimento
        int twiceYSafe = ((MarginLayoutParams) nomeAnimale.getLayoutParams()).topMargin;
        ((MarginLayoutParams) abbandona.getLayoutParams()).topMargin = 5 * twiceYSafe;
        ((MarginLayoutParams) controlla.getLayoutParams()).topMargin = 5 * twiceYSafe;
        // The timer thread is started last, after every view it might touch has been set up.
        startLoading();
    }

    /**
     * When the activity is destroyed, the cache entry for this screen is updated with the
     * formatted screenChangeDate, but only if a date is set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Salvataggio screenChangeDate
        if (AppConfig.screenChangeDate != null &&
                (screenMetrics[0] != 0.75 || screenMetrics[4] >= 6.0f)) {
            // The update is skipped only when index 0 is 0.75 and index 4 is below 6. For example,
            // 0.75 with index 4 at 7 still saves, and so does any other density.
            AppUtils.updateCacheEntries(logTag, Database.dateFormat.format(AppConfig.screenChangeDate));
        }
    }

    /**
     * Overrides the OnInitListener method
     */
    @Override
    public void onInit(int status) {
    }

    /**
     * Music stops unless a screen change is under way, and effects always stop. The first pause
     * while scoreSavePending is set stores the round as a loss.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!AppConfig.changingScreen) {
            SoundPlayer.stopMusic();
        }
        SoundPlayer.stopEffect();
        if (scoreSavePending) {
            // A new int array is filled with zeros, so the match row records no bonuses used.
            int[] noBonuses = new int[3];
            // The flag is cleared before the insert, so a later onSaveInstanceState, or a failed
            // insert, never causes a second attempt.
            scoreSavePending = false;
            // Minutes are parsed back from the elapsed-time label text, and the row is stored with
            // -250 and the challenge's hint count.
            int minutes = AppUtils.parseMinutes(((TextView) findViewById(R.id.tv_elapsed)).getText().toString());
            // While inMultiRound is set, the result is stored under multiPlayerId. Otherwise it is stored
            // under playerId.
            if (AppConfig.inMultiRound) {
                AppConfig.gameDatabase.insertMatch(challengeType, AppConfig.multiPlayerId, challenge.getAnimal(), -250, challenge.getHintCount(), minutes, "", noBonuses);
            } else {
                AppConfig.gameDatabase.insertMatch(challengeType, AppConfig.playerId, challenge.getAnimal(), -250, challenge.getHintCount(), minutes, "", noBonuses);
            }
            // Marks the result as stored, so the next onResume covers the screen and finishes.
            tickInterval = 10000;
        }
        // All five databases in AppConfig are closed on every pause, whether or not a row was
        // written.
        AppConfig.animalDatabase.close();
        AppConfig.messageDatabase.close();
        AppConfig.dbHelper.close();
        AppConfig.gameDatabase.close();
        AppConfig.azoDatabase.close();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Only the superclass behaviour runs here.
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Al riavvio l'activity viene coperta e chiusa.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // The end background is brought to the front and shown before finish, so the restarted
        // screen is covered while it closes.
        ImageView endBackground = (ImageView) findViewById(R.id.sfondo_sfida_fine);
        endBackground.bringToFront();
        endBackground.setVisibility(View.VISIBLE);
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // tickInterval starts at 1000 and changes only after a save. A resumed screen whose result
        // is recorded is covered by the black box and closed.
        if (tickInterval != 1000) {
            ImageView endBackground = (ImageView) findViewById(R.id.sfondo_sfida_fine);
            endBackground.bringToFront();
            endBackground.setVisibility(View.VISIBLE);
            this.finish();
        }
    }

    /**
     * Does the same one-time loss recording as onPause, but stores 0 minutes and does not read the
     * elapsed label.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (scoreSavePending) {
            int[] noBonuses = new int[3];
            scoreSavePending = false;
            if (AppConfig.inMultiRound) {
                // The multi-round row goes under multiPlayerId, and the single-player row below
                // goes under playerId.
                AppConfig.gameDatabase.insertMatch(challengeType, AppConfig.multiPlayerId, challenge.getAnimal(), -250, challenge.getHintCount(), 0, "", noBonuses);
            } else {
                AppConfig.gameDatabase.insertMatch(challengeType, AppConfig.playerId, challenge.getAnimal(), -250, challenge.getHintCount(), 0, "", noBonuses);
            }
            // Like onPause, marks the result as stored so onResume closes the screen.
            tickInterval = 10000;
        }
    }

    /**
     * Listens only on the answer field. Returning true consumes every touch, so the field's own
     * touch handling does not run.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
