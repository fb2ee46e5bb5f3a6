/*
 * An Android settings screen for the current player, run full-screen and in landscape. Its widgets
 * are looked up mostly by id name, sized from the metrics array that AppUtils returns, and each
 * avatar, language, skin or toggle choice is written both to the AppConfig statics and to the
 * player's record through gameDatabase.updatePlayerField. onCreate holds input back with a touch
 * listener that consumes every event, posts enableClicksTask for one second later, then runs
 * setupViews, which ends by binding every button. onClick dispatches on each view's tag string,
 * and currentSection records which overlay is open so that onBackPressed can close it by clicking
 * that overlay's close or cancel button. From the main section, back slides in a news panel and
 * schedules finishTask; onPause closes the shared databases and onDestroy cancels both pending
 * tasks.
 */
package it.privivik.az4kids;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import it.privivik.R;
import it.privivik.core.AppConfig;
import it.privivik.core.AppUtils;
import it.privivik.core.Database;
import it.privivik.core.FeedDownloadTask;
import it.privivik.core.SoundPlayer;

/**
 * The same instance serves as the click listener for most controls and as the touch listener that
 * setTouchListeners attaches to the sixteen main-panel views, so both interfaces share this
 * activity's state.
 */
public class Configurazione extends Activity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * This also serves as the log tag and as the screen name stored in AppConfig.activeScreen.
	 */
	static final String logTag = Configurazione.class.getSimpleName();

	/**
	 * Set to true once onBackPressed has slid in the news panel, and checked by the clickRitorna
	 * branch of onClick so the return buttons cannot trigger it a second time. onResume and
	 * onRestart set it back to false.
	 */
	private boolean newsShown = false;

	/**
	 * The values used are "config", "avatar", "lingua", "skin", "reset" and "nick". onBackPressed
	 * builds the ids "x_" + section and "ib_annulla_" + section from it, so each overlay value
	 * must match a close or cancel button id in the layout.
	 */
	String currentSection = "config";

	/**
	 * A Handler created without arguments binds to the looper of the thread that builds the
	 * activity. enableClicksTask is built with a reference to this activity.
	 */
	Handler handler = new Handler();
	Runnable enableClicksTask = new ConfigurazioneInitRunnable(this);
	// Schedula l'esecuzione del Runnable enableClicksTask
	private void scheduleClickableDelayed(int delay) {
	    // Removing the runnable before posting it leaves at most one pending run, so a second call
	    // restarts the delay instead of queueing a duplicate.
	    handler.removeCallbacks(enableClicksTask);
	    handler.postDelayed(enableClicksTask, delay);
	}

	/**
	 * A separate handler for the finishing step, so onDestroy can cancel finishTask independently
	 * of enableClicksTask.
	 */
	Handler finishHandler = new Handler();
	Runnable finishTask = new ConfigurazioneFinishRunnable(this);
	// Schedula l'esecuzione del Runnable finishTask
	private void scheduleFinish(int delay) {
	    // onBackPressed reaches scheduleFinish on every back press from the main section, because
	    // only the return buttons check newsShown. Clearing first makes repeated presses restart
	    // the delay: presses at 0 ms and 300 ms give a single finishTask run at 800 ms.
	    finishHandler.removeCallbacks(finishTask);
	    finishHandler.postDelayed(finishTask, delay);
	}

	/**
	 * Filled by setupViews and read by every later bitmap load, by onClick and by onBackPressed,
	 * so setupViews must run before any of them. The credits text shows [0] × 160 as the dpi, [1]
	 * and [2] as w and h, and adds "Tablet" when [4] ≥ 6. Indices 5, 6 and 7 are used only as
	 * scale factors.
	 */
	float[] screenParams;
	
	// imposta i controlli come click-abilitati
	void setControlsClickable(boolean clickable) {
	    TextView v2;
	    ImageButton b1;
	    ImageButton b2;
	    ImageButton b3;
	    ImageButton b4;
	    ToggleButton t1;
	    ToggleButton t2;
	    ToggleButton t3;
	    ToggleButton t4;
	    RelativeLayout rl1;
	    RelativeLayout rl2;
	    RelativeLayout rl3;
	    RelativeLayout rl4;
	    ImageView img1;
	    ImageView img2;
	    ImageView img3;
	    // Imposta la cliccabilita' dei vari widget
	    v2 = (TextView)findViewById(R.id.tv_giocatore_conf);
	    b1 = (ImageButton)findViewById(R.id.ib_reset_conf);
	    b2 = (ImageButton)findViewById(R.id.ib_avatar_conf);
	    b3 = (ImageButton)findViewById(R.id.ib_lingua_conf);
	    b4 = (ImageButton)findViewById(R.id.ib_skin_conf);
	    t1 = (ToggleButton)findViewById(R.id.tb_biop_conf);
	    t2 = (ToggleButton)findViewById(R.id.tb_audio_conf);
	    t3 = (ToggleButton)findViewById(R.id.tb_effetti_conf);
	    t4 = (ToggleButton)findViewById(R.id.tb_speech_conf);
	    rl1 = (RelativeLayout)findViewById(getResources().getIdentifier
	            ("rl_giocatore_conf2", "id", this.getPackageName()));
	    rl2 = (RelativeLayout)findViewById(getResources().getIdentifier
	            ("rl_avatar_conf", "id", this.getPackageName()));
	    rl3 = (RelativeLayout)findViewById(getResources().getIdentifier
	            ("rl_lingua_conf", "id", this.getPackageName()));
	    rl4 = (RelativeLayout)findViewById(getResources().getIdentifier
	            ("rl_skin_conf", "id", this.getPackageName()));
	    img1 = (ImageView)findViewById(getResources().getIdentifier
	            ("ib_sfide_conf", "id", this.getPackageName()));
	    img2 = (ImageView)findViewById(getResources().getIdentifier
	            ("ib_dx_conf", "id", this.getPackageName()));
	    img3 = (ImageView)findViewById(getResources().getIdentifier
	            ("ib_credits", "id", this.getPackageName()));
	    // View.setOnClickListener marks a view clickable again. A false set here before setupViews
	    // runs is therefore undone for every view that setupViews later gives a click listener.
	    v2.setClickable(clickable);
	    b1.setClickable(clickable);
	    b2.setClickable(clickable);
	    b3.setClickable(clickable);
	    b4.setClickable(clickable);
	    t1.setClickable(clickable);
	    t2.setClickable(clickable);
	    t3.setClickable(clickable);
	    t4.setClickable(clickable);
	    rl1.setClickable(clickable);
	    rl2.setClickable(clickable);
	    rl3.setClickable(clickable);
	    rl4.setClickable(clickable);
	    img1.setClickable(clickable);
	    img2.setClickable(clickable);
	    img3.setClickable(clickable);
	}

	// rimuove (true) o imposta (false) l'activity come listener dei touch sui controlli
	void setTouchListeners(boolean remove) {
	    TextView v2 = (TextView)findViewById(R.id.tv_giocatore_conf);
	    ImageButton b1 = (ImageButton)findViewById(R.id.ib_reset_conf);
	    ImageButton b2 = (ImageButton)findViewById(R.id.ib_avatar_conf);
	    ImageButton b3 = (ImageButton)findViewById(R.id.ib_lingua_conf);
	    ImageButton b4 = (ImageButton)findViewById(R.id.ib_skin_conf);
	    ToggleButton t1 = (ToggleButton)findViewById(R.id.tb_biop_conf);
	    ToggleButton t2 = (ToggleButton)findViewById(R.id.tb_audio_conf);
	    ToggleButton t3 = (ToggleButton)findViewById(R.id.tb_effetti_conf);
	    ToggleButton t4 = (ToggleButton)findViewById(R.id.tb_speech_conf);
	    RelativeLayout rl1 = (RelativeLayout)findViewById(getResources().getIdentifier
	            ("rl_giocatore_conf2", "id", this.getPackageName()));
	    RelativeLayout rl2 = (RelativeLayout)findViewById(getResources().getIdentifier
	            ("rl_avatar_conf", "id", this.getPackageName()));
	    RelativeLayout rl3 = (RelativeLayout)findViewById(getResources().getIdentifier
	            ("rl_lingua_conf", "id", this.getPackageName()));
	    RelativeLayout rl4 = (RelativeLayout)findViewById(getResources().getIdentifier
	            ("rl_skin_conf", "id", this.getPackageName()));
	    ImageView img1 = (ImageView)findViewById(getResources().getIdentifier
	            ("ib_sfide_conf", "id", this.getPackageName()));
	    ImageView img2 = (ImageView)findViewById(getResources().getIdentifier
	            ("ib_dx_conf", "id", this.getPackageName()));
	    ImageView img3 = (ImageView)findViewById(getResources().getIdentifier
	            ("ib_credits", "id", this.getPackageName()));
	    // A null listener restores the views' normal touch handling. The else branch attaches this
	    // activity to every view.
	    if (remove) {
	        v2.setOnTouchListener(null);
	        b1.setOnTouchListener(null);
	        b2.setOnTouchListener(null);
	        b3.setOnTouchListener(null);
	        b4.setOnTouchListener(null);
	        t1.setOnTouchListener(null);
	        t2.setOnTouchListener(null);
	        t3.setOnTouchListener(null);
	        t4.setOnTouchListener(null);
	        rl1.setOnTouchListener(null);
	        rl2.setOnTouchListener(null);
	        rl3.setOnTouchListener(null);
	        rl4.setOnTouchListener(null);
	        img1.setOnTouchListener(null);
	        img2.setOnTouchListener(null);
	        img3.setOnTouchListener(null);
	    } else {
	        v2.setOnTouchListener(this);
	        b1.setOnTouchListener(this);
	        b2.setOnTouchListener(this);
	        b3.setOnTouchListener(this);
	        b4.setOnTouchListener(this);
	        t1.setOnTouchListener(this);
	        t2.setOnTouchListener(this);
	        t3.setOnTouchListener(this);
	        t4.setOnTouchListener(this);
	        rl1.setOnTouchListener(this);
	        rl2.setOnTouchListener(this);
	        rl3.setOnTouchListener(this);
	        rl4.setOnTouchListener(this);
	        img1.setOnTouchListener(this);
	        img2.setOnTouchListener(this);
	        img3.setOnTouchListener(this);
	    }
	}

	/**
	 * <p>Esegue il setup del display: imposta immagini, testi e font,
	 * e calcola le misure dei vari layout.</p>
	 */
	private void setupViews() {
		// Calcola le metriche dello schermo
		screenParams = AppUtils.computeScreenMetrics(this);
		// Must run after computeScreenMetrics in the previous statement, because it reads the
		// metrics that statement stores in screenParams.
		AppUtils.resizeLayout(this, logTag, screenParams);

	    // Imposta immagine sfondo richiamando la classe AppUtils
		ImageView imgBackgroundScreen4 = (ImageView)findViewById(getResources().getIdentifier
	            ("sfondo_conf", "id", this.getPackageName()));
		// This overload is given the target ImageView instead of returning a bitmap. The skin
		// branch of onClick repeats the same call after AppUtils.selectImageSet, so the background
		// follows configImageName.
		AppUtils.getScaledBitmap(AppConfig.configImageName, "jpg", "config",
					screenParams, false, getApplicationContext(), logTag, imgBackgroundScreen4);

		RelativeLayout rl1 = (RelativeLayout)findViewById(getResources().getIdentifier
            ("rl_config", "id", this.getPackageName()));
	    // setAnimation attaches the slide-in to play the next time the view is drawn, which here
	    // is when the screen first appears. Credits switching later uses startAnimation, which
	    // plays at once.
	    rl1.setAnimation(AppUtils.slideInFromBelow());

	    // Pulsante credits
	    ImageView imgb21 = (ImageView)findViewById(getResources().getIdentifier
	            ("ib_credits", "id", this.getPackageName()));
		// The tag "clickCredits" makes onClick swap rl_config and rl_credits, in whichever
		// direction fits the one now showing.
		imgb21.setImageBitmap(AppUtils.getScaledBitmap("credits", "png", "config", screenParams,
					false, getApplicationContext(), logTag));
	    imgb21.setTag("clickCredits");
	    imgb21.setOnClickListener(this);

	    // Titolo immagine Configurazione aggiornata con lingua impostata
	    ImageView img2 = (ImageView)findViewById(getResources().getIdentifier
	            ("ib_config", "id", this.getPackageName()));
		// The image name joins a fixed prefix with the language code. For example, code "en" loads
		// "imgconfig_en". refreshLabels builds the same name again after the language changes.
		img2.setImageBitmap(AppUtils.getScaledBitmap("img" + "config" + "_" +
				AppConfig.languageCode, "png", "config", screenParams, false,
				getApplicationContext(), logTag));

	    // Pulsante Novita'
	    ImageView img21 = (ImageView)findViewById(getResources().getIdentifier
	            ("ib_sfide_conf", "id", this.getPackageName()));
		// ib_sfide_conf gets the language-specific "novita" image here. bindConfigButtons also
		// tags it clickRitorna, so it acts as a return button.
		img21.setImageBitmap(AppUtils.getScaledBitmap("img" + "novita" + "_" +
				AppConfig.languageCode, "png", "config", screenParams, false,
				getApplicationContext(), logTag));

		// Etichette e suggerimenti
		TextView lblGiocatore = (TextView)findViewById(getResources().getIdentifier
				("tv_giocatore_label_conf", "id", this.getPackageName()));
		TextView tvGiocatore = (TextView)findViewById(getResources().getIdentifier
				("tv_giocatore_conf", "id", this.getPackageName()));
		TextView tipGiocatore = (TextView)findViewById(getResources().getIdentifier
				("tv_giocatore_tip_conf", "id", this.getPackageName()));
		TextView lblAvatar = (TextView)findViewById(getResources().getIdentifier
				("tv_avatar_label_conf", "id", this.getPackageName()));
		TextView tipAvatar = (TextView)findViewById(getResources().getIdentifier
				("tv_avatar_tip_conf", "id", this.getPackageName()));
		TextView lblBiop = (TextView)findViewById(getResources().getIdentifier
				("tv_biop_label_conf", "id", this.getPackageName()));
		TextView tipBiop = (TextView)findViewById(getResources().getIdentifier
				("tv_biop_tip_conf", "id", this.getPackageName()));
		TextView lblLingua = (TextView)findViewById(getResources().getIdentifier
				("tv_lingua_label_conf", "id", this.getPackageName()));
		TextView tipLingua = (TextView)findViewById(getResources().getIdentifier
				("tv_lingua_tip_conf", "id", this.getPackageName()));
		TextView lblAudio = (TextView)findViewById(getResources().getIdentifier
				("tv_audio_label_conf", "id", this.getPackageName()));
		TextView tipAudio = (TextView)findViewById(getResources().getIdentifier
				("tv_audio_tip_conf", "id", this.getPackageName()));
		TextView lblSkin = (TextView)findViewById(getResources().getIdentifier
				("tv_skin_label_conf", "id", this.getPackageName()));
		TextView tipSkin = (TextView)findViewById(getResources().getIdentifier
				("tv_skin_tip_conf", "id", this.getPackageName()));
		TextView lblEffetti = (TextView)findViewById(getResources().getIdentifier
				("tv_effetti_label_conf", "id", this.getPackageName()));
		TextView tipEffetti = (TextView)findViewById(getResources().getIdentifier
				("tv_effetti_tip_conf", "id", this.getPackageName()));
		TextView lblSpeech = (TextView)findViewById(getResources().getIdentifier
				("tv_speech_label_conf", "id", this.getPackageName()));
		TextView tipSpeech = (TextView)findViewById(getResources().getIdentifier
				("tv_speech_tip_conf", "id", this.getPackageName()));
		// The labels use message ids 16 to 22 plus 63, and the tips use 9 to 15 plus 62.
		// refreshLabels repeats exactly this mapping after a language change, so any change to a
		// message id must be made in both places.
		lblGiocatore.setText(AppConfig.messageDatabase.getMessage(16));
		lblAvatar.setText(AppConfig.messageDatabase.getMessage(17));
		lblBiop.setText(AppConfig.messageDatabase.getMessage(18));
		lblLingua.setText(AppConfig.messageDatabase.getMessage(19));
		lblAudio.setText(AppConfig.messageDatabase.getMessage(20));
		lblSkin.setText(AppConfig.messageDatabase.getMessage(21));
		lblEffetti.setText(AppConfig.messageDatabase.getMessage(22));
		lblSpeech.setText(AppConfig.messageDatabase.getMessage(63));
		tipGiocatore.setText(AppConfig.messageDatabase.getMessage(9));
		tipAvatar.setText(AppConfig.messageDatabase.getMessage(10));
		tipBiop.setText(AppConfig.messageDatabase.getMessage(11));
		tipLingua.setText(AppConfig.messageDatabase.getMessage(12));
		tipAudio.setText(AppConfig.messageDatabase.getMessage(13));
		tipSkin.setText(AppConfig.messageDatabase.getMessage(14));
		tipEffetti.setText(AppConfig.messageDatabase.getMessage(15));
		tipSpeech.setText(AppConfig.messageDatabase.getMessage(62));
		// AppUtils.loadTypeface is called once for each view rather than cached in a local.
		lblGiocatore.setTypeface(AppUtils.loadTypeface(this));
		tvGiocatore.setTypeface(AppUtils.loadTypeface(this));
		tipGiocatore.setTypeface(AppUtils.loadTypeface(this));
		lblAvatar.setTypeface(AppUtils.loadTypeface(this));
		tipAvatar.setTypeface(AppUtils.loadTypeface(this));
		lblBiop.setTypeface(AppUtils.loadTypeface(this));
		tipBiop.setTypeface(AppUtils.loadTypeface(this));
		lblLingua.setTypeface(AppUtils.loadTypeface(this));
		tipLingua.setTypeface(AppUtils.loadTypeface(this));
		lblAudio.setTypeface(AppUtils.loadTypeface(this));
		tipAudio.setTypeface(AppUtils.loadTypeface(this));
		lblSkin.setTypeface(AppUtils.loadTypeface(this));
		tipSkin.setTypeface(AppUtils.loadTypeface(this));
		lblEffetti.setTypeface(AppUtils.loadTypeface(this));
		tipEffetti.setTypeface(AppUtils.loadTypeface(this));
		lblSpeech.setTypeface(AppUtils.loadTypeface(this));
		tipSpeech.setTypeface(AppUtils.loadTypeface(this));

		// Messaggi di reset e nick
		TextView tvMsgReset = (TextView)findViewById(getResources().getIdentifier
				("tv_msg_uscita_reset", "id", this.getPackageName()));
		tvMsgReset.setTypeface(AppUtils.loadTypeface(this));
		// Message 29 fills the reset confirmation text, and message 23 below fills the nick
		// prompt. refreshLabels sets both again when the language changes.
		tvMsgReset.setText(AppConfig.messageDatabase.getMessage(29));
		TextView tvMsgNick = (TextView)findViewById(getResources().getIdentifier
				("tv_msg_nick", "id", this.getPackageName()));
		tvMsgNick.setTypeface(AppUtils.loadTypeface(this));
		tvMsgNick.setText(AppConfig.messageDatabase.getMessage(23));
		TextView theLabel = (TextView)findViewById(getResources().getIdentifier
				("tv_nome_label_nick", "id", this.getPackageName()));
		TextView theField = (TextView)findViewById(getResources().getIdentifier
				("et_nome_nick", "id", this.getPackageName()));
		theLabel.setTypeface(AppUtils.loadTypeface(this));
		theField.setTypeface(AppUtils.loadTypeface(this));
		// These two rows are touched only in the scaled branch below, where their vertical margins
		// are replaced.
		RelativeLayout rlGioNick = (RelativeLayout)findViewById(getResources().getIdentifier
				("rl_gio_nick", "id", this.getPackageName()));
		RelativeLayout rlNomeNick = (RelativeLayout)findViewById(getResources().getIdentifier
				("rl_nome_nick", "id", this.getPackageName()));

	    // Imposta altezza covers e label
		RelativeLayout rl4 = (RelativeLayout)findViewById(getResources().getIdentifier
				("rl_riga1_conf", "id", this.getPackageName()));
		RelativeLayout rl5 = (RelativeLayout)findViewById(getResources().getIdentifier
				("rl_riga2_conf", "id", this.getPackageName()));
		RelativeLayout rl6 = (RelativeLayout)findViewById(getResources().getIdentifier
				("rl_riga3_conf", "id", this.getPackageName()));
		RelativeLayout rl7 = (RelativeLayout)findViewById(getResources().getIdentifier
				("rl_riga4_conf", "id", this.getPackageName()));
		RelativeLayout rl2 = (RelativeLayout)findViewById(getResources().getIdentifier
				("rl_avatar_conf", "id", this.getPackageName()));
		RelativeLayout rl3 = (RelativeLayout)findViewById(getResources().getIdentifier
				("rl_lingua_conf", "id", this.getPackageName()));
		RelativeLayout rl42 = (RelativeLayout)findViewById(getResources().getIdentifier
				("rl_skin_conf", "id", this.getPackageName()));
		// The avatar, language and skin rows carry the same tags as the icons inside them, so
		// tapping either the row or the icon opens the same list in onClick.
		rl2.setOnClickListener(this);
		rl2.setTag("Clickavatar");
		rl3.setOnClickListener(this);
		rl3.setTag("Clicklingua");
		rl42.setOnClickListener(this);
		rl42.setTag("Clickskin");
		RelativeLayout rlBiop = (RelativeLayout)findViewById(getResources().getIdentifier
				("rl_biop_conf", "id", this.getPackageName()));
		RelativeLayout rlAudio = (RelativeLayout)findViewById(getResources().getIdentifier
				("rl_audio_conf", "id", this.getPackageName()));
		RelativeLayout rlEffetti = (RelativeLayout)findViewById(getResources().getIdentifier
				("rl_effetti_conf", "id", this.getPackageName()));
		RelativeLayout rlSpeech = (RelativeLayout)findViewById(getResources().getIdentifier
				("rl_speech_conf", "id", this.getPackageName()));
	    ScrollView sv1 = (ScrollView)findViewById(getResources().getIdentifier
	            ("sv_avatar_list", "id", this.getPackageName()));
	    ScrollView sv2 = (ScrollView)findViewById(getResources().getIdentifier
	            ("sv_lingua_list", "id", this.getPackageName()));
	    ScrollView sv3 = (ScrollView)findViewById(getResources().getIdentifier
	            ("sv_skin_list", "id", this.getPackageName()));
	    // Default cover height is 1.2 × the fixed height of the first row; for example, a 100 px
	    // row gives 120. It becomes the height of all seven option rows unless one of the branches
	    // below replaces it.
	    int coverHeight = Float.valueOf(1.2F * rl4.getLayoutParams().height).intValue();
		Float.valueOf(rl2.getLayoutParams().width).intValue();

		RelativeLayout rl8 = (RelativeLayout)findViewById(getResources().getIdentifier
				("rl_credits", "id", this.getPackageName()));
		TextView tvC0 = (TextView)findViewById(getResources().getIdentifier
				("tv_credits0", "id", this.getPackageName()));
		TextView tvC1 = (TextView)findViewById(getResources().getIdentifier
				("tv_credits1", "id", this.getPackageName()));

		TextView tvGio1 = (TextView)findViewById(getResources().getIdentifier
				("tv_gio1_nick", "id", this.getPackageName()));
		TextView tvGio2 = (TextView)findViewById(getResources().getIdentifier
				("tv_gio2_nick", "id", this.getPackageName()));
		TextView tvGio3 = (TextView)findViewById(getResources().getIdentifier
				("tv_gio3_nick", "id", this.getPackageName()));
		TextView tvGio4 = (TextView)findViewById(getResources().getIdentifier
				("tv_gio4_nick", "id", this.getPackageName()));
		tvGio1.setTypeface(AppUtils.loadTypeface(this));
		tvGio2.setTypeface(AppUtils.loadTypeface(this));
		tvGio3.setTypeface(AppUtils.loadTypeface(this));
		tvGio4.setTypeface(AppUtils.loadTypeface(this));

		ToggleButton bioB = (ToggleButton)findViewById(getResources().getIdentifier
				("tb_biop_conf", "id", this.getPackageName()));
		ToggleButton muB = (ToggleButton)findViewById(getResources().getIdentifier
				("tb_audio_conf", "id", this.getPackageName()));
		ToggleButton efB = (ToggleButton)findViewById(getResources().getIdentifier
				("tb_effetti_conf", "id", this.getPackageName()));
		ToggleButton spB = (ToggleButton)findViewById(getResources().getIdentifier
				("tb_speech_conf", "id", this.getPackageName()));

	    // Riquadri avatar e lingua
	    int textBoxWidth = Float.valueOf(rl1.getLayoutParams().width*0.45F).intValue();

	    float fontScale = this.getResources().getConfiguration().fontScale;

// The scaled branch runs when [4] is at least 6, which the credits text calls Tablet, or when [5]
// falls outside 0.9 to 1.1. Otherwise the else branch picks sizes from the exact value of [0].
if ((screenParams[4] >= 6) || (screenParams[5] < 0.9F) || (screenParams[5] > 1.1F)) {
	// scaleFactor starts at [6] and is divided by 1.5 once [0] reaches 1.5. toggleFactor shrinks
	// the toggles alone to 0.75 when [0] is below 1. For example, [6] = 3 and [0] = 2 give 3 / 1.5
	// = 2.0, so a 40 px toggle becomes 80 px.
	float scaleFactor = screenParams[6];
	float toggleFactor = 1;
	if (screenParams[0] >= 1.5F) {
		scaleFactor = screenParams[6]/1.5F;
	} else if (screenParams[0] < 1) {
		toggleFactor = 0.75F;
	}
	// A compound assignment on the int width casts the float product back, so fractions are
	// truncated. These widths and heights must be fixed pixel sizes in the layout: MATCH_PARENT or
	// WRAP_CONTENT are negative constants and would turn into meaningless sizes.
	bioB.getLayoutParams().width *= scaleFactor * toggleFactor;
	bioB.getLayoutParams().height *= scaleFactor * toggleFactor;
	muB.getLayoutParams().width *= scaleFactor * toggleFactor;
	muB.getLayoutParams().height *= scaleFactor * toggleFactor;
	efB.getLayoutParams().width *= scaleFactor * toggleFactor;
	efB.getLayoutParams().height *= scaleFactor * toggleFactor;
	spB.getLayoutParams().width *= scaleFactor * toggleFactor;
	spB.getLayoutParams().height *= scaleFactor * toggleFactor;
	tvMsgReset.getLayoutParams().width *= scaleFactor;
	tvMsgNick.getLayoutParams().width *= scaleFactor;

	// The nick text field grows in height by [7] and in width by scaleFactor, the same factor used
	// for the two message widths above.
	theField.getLayoutParams().height *= screenParams[7];
	theField.getLayoutParams().width *= scaleFactor;

	// The new margin is taken once from the nick message's original top margin, doubled and
	// multiplied by [7]. For example, 10 px with [7] = 1.5 gives 30 px. That one value is then
	// assigned to the top and bottom of three views, so the read must stay before the first
	// assignment.
	int marginDim = Float.valueOf(((ViewGroup.MarginLayoutParams)tvMsgNick.getLayoutParams()).topMargin*2*
			screenParams[7]).intValue();
	((ViewGroup.MarginLayoutParams)tvMsgNick.getLayoutParams()).topMargin = marginDim;
	((ViewGroup.MarginLayoutParams)tvMsgNick.getLayoutParams()).bottomMargin = marginDim;
	((ViewGroup.MarginLayoutParams)rlGioNick.getLayoutParams()).topMargin = marginDim;
	((ViewGroup.MarginLayoutParams)rlGioNick.getLayoutParams()).bottomMargin = marginDim;
	((ViewGroup.MarginLayoutParams)rlNomeNick.getLayoutParams()).topMargin = marginDim;
	((ViewGroup.MarginLayoutParams)rlNomeNick.getLayoutParams()).bottomMargin = marginDim;

	// Only the bottom padding is scaled; the other three sides are passed through unchanged.
	rlNomeNick.setPadding(rlNomeNick.getPaddingLeft(), rlNomeNick.getPaddingTop(), rlNomeNick.getPaddingRight(),
			Float.valueOf(rlNomeNick.getPaddingBottom() * screenParams[7]).intValue());

	// baseMargin is read from the player label before the next line overwrites it. All eight
	// labels then get the same value, 2 × scaleFactor times that original; for example, 5 px at
	// scaleFactor 2 gives 20 px.
	int baseMargin = ((ViewGroup.MarginLayoutParams)lblGiocatore.getLayoutParams()).rightMargin;
	((ViewGroup.MarginLayoutParams)lblGiocatore.getLayoutParams()).rightMargin = Float.valueOf(baseMargin*2*scaleFactor).intValue();
	((ViewGroup.MarginLayoutParams)lblAvatar.getLayoutParams()).rightMargin = Float.valueOf(baseMargin*2*scaleFactor).intValue();
	((ViewGroup.MarginLayoutParams)lblBiop.getLayoutParams()).rightMargin = Float.valueOf(baseMargin*2*scaleFactor).intValue();
	((ViewGroup.MarginLayoutParams)lblLingua.getLayoutParams()).rightMargin = Float.valueOf(baseMargin*2*scaleFactor).intValue();
	((ViewGroup.MarginLayoutParams)lblAudio.getLayoutParams()).rightMargin = Float.valueOf(baseMargin*2*scaleFactor).intValue();
	((ViewGroup.MarginLayoutParams)lblSkin.getLayoutParams()).rightMargin = Float.valueOf(baseMargin*2*scaleFactor).intValue();
	((ViewGroup.MarginLayoutParams)lblEffetti.getLayoutParams()).rightMargin = Float.valueOf(baseMargin*2*scaleFactor).intValue();
	((ViewGroup.MarginLayoutParams)lblSpeech.getLayoutParams()).rightMargin = Float.valueOf(baseMargin*2*scaleFactor).intValue();

	// Each list's top margin is read and then replaced by that value × [7], and its height is
	// multiplied by [7]. The three lists are handled the same way.
	int topMarginDim = ((ViewGroup.MarginLayoutParams)sv1.getLayoutParams()).topMargin;
	((ViewGroup.MarginLayoutParams)sv1.getLayoutParams()).topMargin = Float.valueOf(topMarginDim*screenParams[7]).intValue();
	sv1.getLayoutParams().height *= screenParams[7];

	int topMarginDim1 = ((ViewGroup.MarginLayoutParams)sv2.getLayoutParams()).topMargin;
	((ViewGroup.MarginLayoutParams)sv2.getLayoutParams()).topMargin = Float.valueOf(topMarginDim1*screenParams[7]).intValue();
	sv2.getLayoutParams().height *= screenParams[7];

	int topMarginDim2 = ((ViewGroup.MarginLayoutParams)sv3.getLayoutParams()).topMargin;
	((ViewGroup.MarginLayoutParams)sv3.getLayoutParams()).topMargin = Float.valueOf(topMarginDim2*screenParams[7]).intValue();
	sv3.getLayoutParams().height *= screenParams[7];

	// Both values are recomputed from [5], replacing the earlier cover height. For example, [5] =
	// 0.8 with a 1000 px panel and a 100 px row gives baseWidth 800 and coverHeight 0.8 × 100 ×
	// 1.1 = 88.
	int baseWidth = Float.valueOf(screenParams[5] * rl1.getLayoutParams().width).intValue();
	coverHeight = Float.valueOf(screenParams[5] * rl4.getLayoutParams().height * 1.1F).intValue();
	// Only the first matching case applies. The first case compares the truncated [0] × 160, the
	// dpi shown in credits, with 213; for example, [0] = 1.333 gives 213.28, which becomes 213. It
	// enlarges both cover height and width by 1.2, so 88 becomes 105.
	if (Float.valueOf(screenParams[0]*160).intValue() == 213) {
		coverHeight = Float.valueOf(1.2F * coverHeight).intValue();
		baseWidth = Float.valueOf(1.2F * baseWidth).intValue();
	} else if (screenParams[0] == 1.5F && !(screenParams[4] >= 6)) {
		((ViewGroup.MarginLayoutParams)rl1.getLayoutParams()).bottomMargin = 1;
		((ViewGroup.MarginLayoutParams)rl8.getLayoutParams()).bottomMargin = 1;
	} else if (screenParams[0] >= 2) {
		// When [0] is 2 or more, only the cover height grows; for example, 88 × 1.15 = 101.2,
		// which becomes 101. The last case instead divides by [5] when [6] < [7] and [5] < 1, so
		// 88 / 0.8 = 110.
		coverHeight = Float.valueOf(1.15F * coverHeight).intValue();
	} else if ((screenParams[6] < screenParams[7]) && (screenParams[5] < 1)) {
		coverHeight = (int) (coverHeight/screenParams[5]);
	}
	// Except where [4] is 6 or more, the width loses a further 10%. Continuing the example, 800
	// becomes 720; that width goes to both panels, and the choice boxes get 45% of it, 324.
	if (!(screenParams[4] >= 6)) {
		baseWidth = (int) (baseWidth*0.9F);
	}
	rl1.getLayoutParams().width = baseWidth;
	rl8.getLayoutParams().width = baseWidth;
	textBoxWidth = Float.valueOf(baseWidth * 0.45F).intValue();
} else {
	// Misure in base alla densita' dello schermo
	if (screenParams[0] == 1.5F) {
		// At 1.5 the panel narrows to 95% and the boxes take 40% of the new width. For example,
		// 1000 px becomes 950, with 380 px boxes, and both bottom margins are set to 1.
		int newWidth = Float.valueOf(rl1.getLayoutParams().width * 0.95F).intValue();
		rl1.getLayoutParams().width = newWidth;
		rl8.getLayoutParams().width = newWidth;
		textBoxWidth = Float.valueOf(rl1.getLayoutParams().width * 0.4F).intValue();
		((ViewGroup.MarginLayoutParams)rl1.getLayoutParams()).bottomMargin = 1;
		((ViewGroup.MarginLayoutParams)rl8.getLayoutParams()).bottomMargin = 1;
	} else if (screenParams[0] == 3) {
		// At densities 3 and 2 only the cover height changes: 1.3 × the row height instead of 1.2,
		// so a 100 px row gives 130.
		coverHeight = Float.valueOf(rl4.getLayoutParams().height * 1.3F).intValue();
	} else if (screenParams[0] == 2) {
		coverHeight = Float.valueOf(rl4.getLayoutParams().height * 1.3F).intValue();
	} else if (screenParams[0] == 1) {
		// At density 1 the panel drops to 80% and the boxes to 40% of that; for example, 1000 px
		// gives 800 and 320.
		int newWidth = Float.valueOf(rl1.getLayoutParams().width * 0.8F).intValue();
		rl1.getLayoutParams().width = newWidth;
		rl8.getLayoutParams().width = newWidth;
		textBoxWidth = Float.valueOf(rl1.getLayoutParams().width * 0.4F).intValue();
		((ViewGroup.MarginLayoutParams)rl1.getLayoutParams()).bottomMargin = 1;
		((ViewGroup.MarginLayoutParams)rl8.getLayoutParams()).bottomMargin = 1;
	} else if (screenParams[0] == 0.75F) {
		// At 0.75 the panels shrink to 75% and lose their right and bottom margins. For example,
		// 1000 px gives 750 px panels and 300 px boxes.
		int newWidth = Float.valueOf(rl1.getLayoutParams().width * 0.75F).intValue();
		rl1.getLayoutParams().width = newWidth;
		rl8.getLayoutParams().width = newWidth;
		((ViewGroup.MarginLayoutParams)rl1.getLayoutParams()).rightMargin = 0;
		((ViewGroup.MarginLayoutParams)rl1.getLayoutParams()).bottomMargin = 0;
		((ViewGroup.MarginLayoutParams)rl8.getLayoutParams()).rightMargin = 0;
		((ViewGroup.MarginLayoutParams)rl8.getLayoutParams()).bottomMargin = 0;
		textBoxWidth = Float.valueOf(rl1.getLayoutParams().width * 0.4F).intValue();
	}
}

		// Every text size below is an AppConfig base size multiplied by this one factor.
		// TextView.setTextSize with a single float takes the value in scaled pixels.
		float fontFactor = AppUtils.getFontFactor(screenParams);

		//Riquadri avatar e lingua
		lblGiocatore.setTextSize(AppConfig.bodyTextSize * fontFactor);
		tvGiocatore.setTextSize(AppConfig.bodyTextSize * fontFactor);
		lblAvatar.setTextSize(AppConfig.captionTextSize * fontFactor);
		lblBiop.setTextSize(AppConfig.captionTextSize * fontFactor);
		lblLingua.setTextSize(AppConfig.captionTextSize * fontFactor);
		lblAudio.setTextSize(AppConfig.captionTextSize * fontFactor);
		lblSkin.setTextSize(AppConfig.captionTextSize * fontFactor);
		lblEffetti.setTextSize(AppConfig.captionTextSize * fontFactor);
		lblSpeech.setTextSize(AppConfig.captionTextSize * fontFactor);

		//Suggerimenti
		tipGiocatore.setTextSize(AppConfig.smallTextSize * fontFactor);
		tipAvatar.setTextSize(AppConfig.smallTextSize * fontFactor);
		tipBiop.setTextSize(AppConfig.smallTextSize * fontFactor);
		tipLingua.setTextSize(AppConfig.smallTextSize * fontFactor);
		tipAudio.setTextSize(AppConfig.smallTextSize * fontFactor);
		tipSkin.setTextSize(AppConfig.smallTextSize * fontFactor);
		tipEffetti.setTextSize(AppConfig.smallTextSize * fontFactor);
		tipSpeech.setTextSize(AppConfig.smallTextSize * fontFactor);

		tvMsgReset.setTextSize(AppConfig.subtitleTextSize * fontFactor);
		tvMsgNick.setTextSize(AppConfig.bodyTextSize * fontFactor);
		tvGio1.setTextSize(AppConfig.captionTextSize * fontFactor);
		tvGio2.setTextSize(AppConfig.captionTextSize * fontFactor);
		tvGio3.setTextSize(AppConfig.captionTextSize * fontFactor);
		tvGio4.setTextSize(AppConfig.captionTextSize * fontFactor);
		theLabel.setTextSize(AppConfig.captionTextSize * fontFactor);

		theField.setTextSize(AppConfig.bodyTextSize * fontFactor);

		tvC0.setTextSize(AppConfig.titleTextSize * fontFactor);
		tvC1.setTextSize(AppConfig.captionTextSize * fontFactor);

		// The first row switches to WRAP_CONTENT only after its fixed height has been used for
		// coverHeight. Moving this earlier would feed the negative WRAP_CONTENT constant into the
		// cover height calculation.
		rl4.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// The avatar, language and skin boxes share textBoxWidth, and all seven option rows share
		// coverHeight, so the rows line up.
		rl2.getLayoutParams().width = textBoxWidth;
		rl3.getLayoutParams().width = textBoxWidth;
		rl42.getLayoutParams().width = textBoxWidth;
		rl2.getLayoutParams().height = coverHeight;
		rl3.getLayoutParams().height = coverHeight;
		rl42.getLayoutParams().height = coverHeight;
		rlBiop.getLayoutParams().height = coverHeight;
		rlAudio.getLayoutParams().height = coverHeight;
		rlEffetti.getLayoutParams().height = coverHeight;
		rlSpeech.getLayoutParams().height = coverHeight;

		// The bind methods run last because they load bitmaps with screenParams, which this method
		// filled in at its start.
		bindConfigButtons();
		bindAvatarButtons();
		bindLinguaButtons();
		bindSkinButtons();
		bindNickEditor();
	}

	/**
	 * Images are chosen by the current AppConfig values: "avatar" + avatar, "lingua" + languageId
	 * and "skin" + skin, the last as jpg. The onClick branches for each choice reload the same
	 * image names after a change. Every tag set here is one of the prefixes that onClick
	 * dispatches on.
	 */
	final void bindConfigButtons() {
	    ImageView img1 = (ImageView)findViewById(getResources().getIdentifier
	            ("ib_avatar_conf", "id", this.getPackageName()));
		img1.setImageBitmap(AppUtils.getScaledBitmap("avatar" +
				AppConfig.avatar, "png", "config", screenParams, false,
				getApplicationContext(), logTag)); //quadrato avatar
		img1.setOnClickListener(this);
		img1.setTag("Clickavatar");
	    ImageView img2 = (ImageView)findViewById(getResources().getIdentifier
	            ("ib_lingua_conf", "id", this.getPackageName()));
		img2.setImageBitmap(AppUtils.getScaledBitmap("lingua" +
				AppConfig.languageId, "png", "config", screenParams, false,
				getApplicationContext(), logTag));
		img2.setOnClickListener(this);
		img2.setTag("Clicklingua");
		ImageView img3 = (ImageView)findViewById(getResources().getIdentifier
			("ib_skin_conf", "id", this.getPackageName()));
		img3.setImageBitmap(AppUtils.getScaledBitmap("skin" +
			AppConfig.skin, "jpg", "config", screenParams, false,
			getApplicationContext(), logTag));
		img3.setOnClickListener(this);
		img3.setTag("Clickskin");
	    ImageView img4 = (ImageView)findViewById(getResources().getIdentifier
	            ("ib_reset_conf", "id", this.getPackageName()));
		img4.setImageBitmap(AppUtils.getScaledBitmap("reset", "png", "config", screenParams,
				false, getApplicationContext(), logTag));
	    img4.setOnClickListener(this);
	    // This tag opens the reset overlay in onClick. Its confirm and cancel buttons use their
	    // own listener objects, bound below.
	    img4.setTag("ClickRESET");
	    // Biopillole
	    ToggleButton tb1 = (ToggleButton)findViewById(getResources().getIdentifier
	            ("tb_biop_conf", "id", this.getPackageName()));
		// Each toggle starts from the saved AppConfig flag. setChecked does not call an
		// OnClickListener, so this initial state writes nothing back to the database.
		tb1.setChecked(AppConfig.pillsEnabled);
	    tb1.setOnClickListener(this);
	    tb1.setTag("Clickbio_pillole");
	    // Audio
	    ToggleButton tb2 = (ToggleButton)findViewById(getResources().getIdentifier
	            ("tb_audio_conf", "id", this.getPackageName()));
		tb2.setChecked(AppConfig.musicEnabled);
	    tb2.setOnClickListener(this);
	    tb2.setTag("Clickaudio");
	    // Effetti
	    ToggleButton tb3 = (ToggleButton)findViewById(getResources().getIdentifier
	            ("tb_effetti_conf", "id", this.getPackageName()));
		tb3.setChecked(AppConfig.effectsEnabled);
	    tb3.setOnClickListener(this);
	    tb3.setTag("Clickeffetti");
	    // Speech
	    ToggleButton tb4 = (ToggleButton)findViewById(getResources().getIdentifier
	            ("tb_speech_conf", "id", this.getPackageName()));
		tb4.setChecked(AppConfig.speechEnabled);
	    tb4.setOnClickListener(this);
	    tb4.setTag("Clickspeech");

	    // Reset: conferma
	    ImageButton ok2B = (ImageButton)findViewById(getResources().getIdentifier
	            ("ib_ok_reset", "id", this.getPackageName()));
		ok2B.setImageBitmap(AppUtils.getScaledBitmap("btnok", "png", "config", screenParams,
				false, getApplicationContext(), logTag));
	    // The reset confirm and cancel buttons take their own listener instances rather than this
	    // activity's onClick. onBackPressed in the reset section clicks ib_annulla_reset, which
	    // runs the cancel listener.
	    ok2B.setOnClickListener(new ResetConfirmListener(this));
	    // Reset: annulla
	    ImageButton ko2B = (ImageButton)findViewById(getResources().getIdentifier
	            ("ib_annulla_reset", "id", this.getPackageName()));
		ko2B.setImageBitmap(AppUtils.getScaledBitmap("btnclose", "png", "config", screenParams,
				false, getApplicationContext(), logTag));
	    ko2B.setOnClickListener(new ResetCancelListener(this));

	    // Nick: player name field label
	    TextView gio = (TextView)findViewById(getResources().getIdentifier
				("tv_giocatore_conf", "id", this.getPackageName()));
	    // The name text and its surrounding row both carry ClickNICK, so tapping either opens the
	    // nick editor.
	    gio.setText(AppConfig.playerName);
	    gio.setOnClickListener(this);
	    gio.setTag("ClickNICK");
		RelativeLayout rl3 = (RelativeLayout)findViewById(getResources().getIdentifier
				("rl_giocatore_conf2", "id", this.getPackageName()));
		rl3.setOnClickListener(this);
		rl3.setTag("ClickNICK");

		// Pulsanti di ritorno
		ImageButton btndx = (ImageButton)findViewById(getResources().getIdentifier
				("ib_dx_conf", "id", this.getPackageName()));
		btndx.setImageBitmap(AppUtils.getScaledBitmap("dx", "png", "config", screenParams, false,
				getApplicationContext(), logTag));
		// Both the right arrow and the "novita" image carry clickRitorna, which calls
		// onBackPressed only while the news panel has not been shown.
		btndx.setTag("clickRitorna");
		btndx.setOnClickListener(this);
		ImageButton btnsx = (ImageButton)findViewById(getResources().getIdentifier
				("ib_sfide_conf", "id", this.getPackageName()));
		btnsx.setTag("clickRitorna");
		btnsx.setOnClickListener(this);
	}

	/**
	 * The layout must contain av1 to av31. Each button's tag is "avatar" plus its number, and
	 * onClick parses that number back; for example, "avatar12" gives the substring "12", which is
	 * stored as the avatar.
	 */
	private void bindAvatarButtons() {
		// Avatar: icon
		ImageButton[] avatarB = new ImageButton[31];
		for (int i = 0; i < avatarB.length; i++) {
	    	avatarB[i] = (ImageButton)findViewById(getResources().getIdentifier
					("av" + (i+1), "id", this.getPackageName()));
			avatarB[i].setImageBitmap(AppUtils.getScaledBitmap("av" + (i+1),
					"png", "config", screenParams, false, getApplicationContext(),
					logTag));
			avatarB[i].setTag("avatar" + (i+1));
			avatarB[i].setOnClickListener(this);
	    }
		// Avatar: close (x button)
		ImageButton avatarClose = (ImageButton)findViewById(getResources().getIdentifier
					("x_avatar", "id", this.getPackageName()));
		avatarClose.setImageBitmap(AppUtils.getScaledBitmap("btnclose", "png", "config", screenParams,
				false, getApplicationContext(), logTag));
		// The close button has its own listener. onBackPressed reaches it through performClick on
		// x_avatar while the avatar list is open.
		avatarClose.setOnClickListener(new AvatarListCloseListener(this));
	}

	/**
	 * There must be 10 language buttons, li1 to li10. The tag number is stored as languageId
	 * and used to look up the language code.
	 */
	private void bindLinguaButtons() {
		// Lingua: icon
		ImageButton[] linguaB = new ImageButton[10];
		for (int i = 0; i < linguaB.length; i++) {
			linguaB[i] = (ImageButton)findViewById(getResources().getIdentifier
			   ("li" + (i+1), "id", this.getPackageName()));
			linguaB[i].setImageBitmap(AppUtils.getScaledBitmap("li" + (i+1),
					"png", "config", screenParams, false, getApplicationContext(), logTag));
			// The tag "lingua" plus its number becomes languageId in onClick; for example,
			// "lingua3" gives 3. Each button is also made visible explicitly.
			linguaB[i].setTag("lingua" + (i+1));
			linguaB[i].setOnClickListener(this);
			linguaB[i].setVisibility(View.VISIBLE);
		}
		// Lingua: close (x button)
		ImageButton linguaClose = (ImageButton)findViewById(getResources().getIdentifier
					("x_lingua", "id", this.getPackageName()));
		linguaClose.setImageBitmap(AppUtils.getScaledBitmap("btnclose", "png", "config", screenParams,
				false, getApplicationContext(), logTag));
		// onBackPressed reaches this close button through the id "x_lingua" while the language
		// list is open.
		linguaClose.setOnClickListener(new LinguaListCloseListener(this));
	}

	/**
	 * There must be two skins, sk1 and sk2. Their tag number becomes AppConfig.skin.
	 */
	private void bindSkinButtons() {
		// Skin: icon
		ImageButton[] skinB = new ImageButton[2];
		// Skin previews load as jpg, unlike the png avatar and language icons. The tags "skin1"
		// and "skin2" become AppConfig.skin.
		for (int i = 0; i < skinB.length; i++) {
			skinB[i] = (ImageButton)findViewById(getResources().getIdentifier
					("sk" + (i+1), "id", this.getPackageName()));
			skinB[i].setImageBitmap(AppUtils.getScaledBitmap("sk" + (i+1),
					"jpg", "config", screenParams, false, getApplicationContext(), logTag));
			skinB[i].setTag("skin" + (i+1));
			skinB[i].setOnClickListener(this);
		}
		// Skin: close (x button)
		ImageButton skinClose = (ImageButton)findViewById(getResources().getIdentifier
					("x_skin", "id", this.getPackageName()));
		skinClose.setImageBitmap(AppUtils.getScaledBitmap("btnclose", "png", "config", screenParams,
				false, getApplicationContext(), logTag));
		skinClose.setOnClickListener(new SkinListCloseListener(this));
	}

	/**
	 * The text field starts with the saved player name. Each of the four player entries gets its
	 * own listener holding this same field. onClick's ClickNICK branch clicks the entry
	 * tv_gio<playerId>_nick, so the field is refilled for the current player whenever the editor
	 * opens.
	 */
	private void bindNickEditor() {
		// Nick: player name text field
		EditText theField = (EditText)findViewById(R.id.et_nome_nick);
		theField.setTypeface(AppUtils.loadTypeface(this));
		theField.setText(AppConfig.playerName);
		// The field's background is replaced with a drawable resource after its text is set.
		theField.setBackgroundResource(R.drawable.nobordo_bopaco);
		// Nick: confirm
		ImageButton okB = (ImageButton)findViewById(getResources().getIdentifier
				("ib_ok_nick", "id", this.getPackageName()));
		okB.setImageBitmap(AppUtils.getScaledBitmap("btnok", "png", "config", screenParams,
				false, getApplicationContext(), logTag));
		okB.setOnClickListener(new NickConfirmListener(this));
		// Nick: cancel
		ImageButton koB = (ImageButton)findViewById(getResources().getIdentifier
				("ib_annulla_nick", "id", this.getPackageName()));
		koB.setImageBitmap(AppUtils.getScaledBitmap("btnclose", "png", "config", screenParams,
				false, getApplicationContext(), logTag));
		// The cancel button is the one onBackPressed clicks as "ib_annulla_nick" while the nick
		// overlay is open.
		koB.setOnClickListener(new NickCancelListener(this));
		// Nick: player selection
		TextView gio1 = (TextView)findViewById(getResources().getIdentifier
				("tv_gio1_nick", "id", this.getPackageName()));
		gio1.setOnClickListener(new PlayerSelectOneListener(this, theField));
		TextView gio2 = (TextView)findViewById(getResources().getIdentifier
				("tv_gio2_nick", "id", this.getPackageName()));
		gio2.setOnClickListener(new PlayerSelectTwoListener(this, theField));
		TextView gio3 = (TextView)findViewById(getResources().getIdentifier
				("tv_gio3_nick", "id", this.getPackageName()));
		gio3.setOnClickListener(new PlayerSelectThreeListener(this, theField));
		TextView gio4 = (TextView)findViewById(getResources().getIdentifier
				("tv_gio4_nick", "id", this.getPackageName()));
		gio4.setOnClickListener(new PlayerSelectFourListener(this, theField));
	}

	/**
	 * Called after a language change. It reloads the two language-specific images with the new
	 * languageCode and sets again the same message ids that setupViews uses for labels and tips.
	 * Text sizes are left alone; apart from the reset message's typeface, typefaces are not
	 * reapplied.
	 */
	final void refreshLabels() {
		ImageView img2b = (ImageView)findViewById(getResources().getIdentifier
				("ib_config", "id", this.getPackageName()));
		img2b.setImageBitmap(AppUtils.getScaledBitmap("img" + "config" + "_" +
				AppConfig.languageCode, "png", "config", screenParams, false,
				getApplicationContext(), logTag));
		ImageView img21 = (ImageView)findViewById(getResources().getIdentifier
				("ib_sfide_conf", "id", this.getPackageName()));
		img21.setImageBitmap(AppUtils.getScaledBitmap("img" + "novita" + "_" +
				AppConfig.languageCode, "png", "config", screenParams, false,
				getApplicationContext(), logTag));

		TextView v2b = (TextView)findViewById(getResources().getIdentifier
				("tv_giocatore_label_conf", "id", this.getPackageName()));
		TextView v2l = (TextView)findViewById(getResources().getIdentifier
				("tv_giocatore_tip_conf", "id", this.getPackageName()));
		TextView v2b1 = (TextView)findViewById(getResources().getIdentifier
				("tv_avatar_label_conf", "id", this.getPackageName()));
		TextView v2la = (TextView)findViewById(getResources().getIdentifier
				("tv_avatar_tip_conf", "id", this.getPackageName()));
		TextView v2b1a = (TextView)findViewById(getResources().getIdentifier
				("tv_biop_label_conf", "id", this.getPackageName()));
		TextView v2l1b = (TextView)findViewById(getResources().getIdentifier
				("tv_biop_tip_conf", "id", this.getPackageName()));
		TextView v2b1b = (TextView)findViewById(getResources().getIdentifier
				("tv_lingua_label_conf", "id", this.getPackageName()));
		TextView v2l1c = (TextView)findViewById(getResources().getIdentifier
				("tv_lingua_tip_conf", "id", this.getPackageName()));
		TextView v2b1c = (TextView)findViewById(getResources().getIdentifier
				("tv_audio_label_conf", "id", this.getPackageName()));
		TextView v2l1d = (TextView)findViewById(getResources().getIdentifier
				("tv_audio_tip_conf", "id", this.getPackageName()));
		TextView v2b1d = (TextView)findViewById(getResources().getIdentifier
				("tv_skin_label_conf", "id", this.getPackageName()));
		TextView v2l1e = (TextView)findViewById(getResources().getIdentifier
				("tv_skin_tip_conf", "id", this.getPackageName()));
		TextView v2b1e = (TextView)findViewById(getResources().getIdentifier
				("tv_effetti_label_conf", "id", this.getPackageName()));
		TextView v2l1f = (TextView)findViewById(getResources().getIdentifier
				("tv_effetti_tip_conf", "id", this.getPackageName()));
		TextView v2b1f = (TextView)findViewById(getResources().getIdentifier
				("tv_speech_label_conf", "id", this.getPackageName()));
		TextView v2l2 = (TextView)findViewById(getResources().getIdentifier
				("tv_speech_tip_conf", "id", this.getPackageName()));
		v2b.setText(AppConfig.messageDatabase.getMessage(16));
		v2b1.setText(AppConfig.messageDatabase.getMessage(17));
		v2b1a.setText(AppConfig.messageDatabase.getMessage(18));
		v2b1b.setText(AppConfig.messageDatabase.getMessage(19));
		v2b1c.setText(AppConfig.messageDatabase.getMessage(20));
		v2b1d.setText(AppConfig.messageDatabase.getMessage(21));
		v2b1e.setText(AppConfig.messageDatabase.getMessage(22));
		v2b1f.setText(AppConfig.messageDatabase.getMessage(63));

		v2l.setText(AppConfig.messageDatabase.getMessage(9));
		v2la.setText(AppConfig.messageDatabase.getMessage(10));
		v2l1b.setText(AppConfig.messageDatabase.getMessage(11));
		v2l1c.setText(AppConfig.messageDatabase.getMessage(12));
		v2l1d.setText(AppConfig.messageDatabase.getMessage(13));
		v2l1e.setText(AppConfig.messageDatabase.getMessage(14));
		v2l1f.setText(AppConfig.messageDatabase.getMessage(15));
		v2l2.setText(AppConfig.messageDatabase.getMessage(62));

		TextView tvMsgReset = (TextView)findViewById(getResources().getIdentifier
				("tv_msg_uscita_reset", "id", this.getPackageName()));
		tvMsgReset.setTypeface(AppUtils.loadTypeface(this));
		tvMsgReset.setText(AppConfig.messageDatabase.getMessage(29));
		TextView theLabel = (TextView)findViewById(getResources().getIdentifier
				("tv_msg_nick", "id", this.getPackageName()));
		theLabel.setText(AppConfig.messageDatabase.getMessage(23));
	}

	@Override
	public void onBackPressed()	{
		// While a list overlay is open, back clicks that list's close button, built as "x_" +
		// currentSection; for example, "skin" gives x_skin. The section then returns to "config".
		if (currentSection.equalsIgnoreCase("avatar") ||
				currentSection.equalsIgnoreCase("lingua") ||
				currentSection.equalsIgnoreCase("skin")) {
			ImageButton b1 = (ImageButton)findViewById(getResources().getIdentifier
						("x_" + currentSection, "id", this.getPackageName()));
			b1.performClick();
			currentSection = "config";
		} else if (currentSection.equalsIgnoreCase("reset") ||
				currentSection.equalsIgnoreCase("nick")) {
			// For the reset and nick overlays, back clicks the cancel button built as
			// "ib_annulla_" + currentSection, so its listener runs exactly as a tap would.
			ImageButton b1 = (ImageButton)findViewById(getResources().getIdentifier
						("ib_annulla_" + currentSection, "id", this.getPackageName()));
			b1.performClick();
			currentSection = "config";
		} else {
			// Prepara lo schema di news e lo rende visibile
			TextView gio = (TextView)findViewById(getResources().getIdentifier
					("tv_conf_to_news_giocatore", "id", this.getPackageName()));
			float fontFactor = AppUtils.getFontFactor(screenParams);
			if (!(screenParams[4] >= 6) && !(screenParams[5] < 0.9F)) {
				float textScale = screenParams[5];
			}
			// The news panel slides in from the right over 500 ms, and bringToFront draws it above
			// the settings panels still beneath it.
			RelativeLayout rl4 = (RelativeLayout)findViewById(R.id.rl_conf_to_news);
			rl4.setAnimation(AppUtils.slideInRight(500, false));
			rl4.setVisibility(View.VISIBLE);
			rl4.bringToFront();
			// Imposta immagine sfondo richiamando la classe AppUtils
			ImageView imgBackgroundScreen3 = (ImageView)findViewById(R.id.ib_conf_to_news_sfondo);
			// The background is loaded with the view-taking overload, like the settings
			// background, but from worldImageName and the "news" group.
			AppUtils.getScaledBitmap(AppConfig.worldImageName,
					"jpg", "news", screenParams, false, getApplicationContext(),
					logTag, imgBackgroundScreen3);
			ImageView img4b = (ImageView)findViewById(getResources().getIdentifier
					("ib_conf_to_news", "id", this.getPackageName()));
			img4b.setImageBitmap(AppUtils.getScaledBitmap("img" + "novita" + "_" +
					AppConfig.languageCode, "png", "news", screenParams, false,
					getApplicationContext(), logTag));
			img4b = (ImageView)findViewById(R.id.ib_conf_to_news_conf_sx);
			img4b.setImageBitmap(AppUtils.getScaledBitmap("sx", "png", "news",
					screenParams, false, getApplicationContext(), logTag));
			img4b = (ImageView)findViewById(getResources().getIdentifier
					("ib_conf_to_news_conf", "id", this.getPackageName()));
			img4b.setImageBitmap(AppUtils.getScaledBitmap("img" + "config" + "_" +
					AppConfig.languageCode, "png", "news", screenParams, false,
					getApplicationContext(), logTag));
			img4b = (ImageView)findViewById(R.id.ib_conf_to_news_sfide_dx);
			img4b.setImageBitmap(AppUtils.getScaledBitmap("dx", "png", "news",
					screenParams, false, getApplicationContext(), logTag));
			img4b = (ImageView)findViewById(getResources().getIdentifier
					("ib_conf_to_news_sfide", "id", this.getPackageName()));
			img4b.setImageBitmap(AppUtils.getScaledBitmap("img" + "sfide" + "_" +
				AppConfig.languageCode, "png", "news", screenParams, false,
				getApplicationContext(), logTag));

			gio.setTypeface(AppUtils.loadTypeface(this));
			// The player name and avatar shown on the news panel are copied from AppConfig each
			// time the panel opens.
			gio.setText(AppConfig.playerName);
			gio.setTextSize(AppConfig.bodyTextSize * fontFactor);
			img4b = (ImageView)findViewById(getResources().getIdentifier
					("ib_conf_to_news_avatar", "id", this.getPackageName()));
			img4b.setImageBitmap(AppUtils.getScaledBitmap("avatar" +
				AppConfig.avatar, "png", "news", screenParams, false,
				getApplicationContext(), logTag)); // quadrato avatar
			// finishTask runs after 500 ms, when the slide-in ends. newsShown then blocks the
			// return buttons. changingScreen makes onPause skip stopping the music, and it is also
			// what the skin and audio branches of onClick check before playing music.
			scheduleFinish(500);
			newsShown = true;
			AppConfig.changingScreen = true;
		}
	}

	/* Handles item selections */
	@Override
	public void onClick(View v) {
		// Dispatch depends only on the tag prefix, and the comparison is case-sensitive:
		// "clickRitorna" and "clickCredits" begin lowercase, the overlay openers begin with
		// "Click", and the choice tags have none. Every view that uses this listener must have a
		// non-null tag, since getTag().toString() is called on it directly.
		if (v.getTag().toString().startsWith("clickRitorna")) {
			if (!newsShown) {
				onBackPressed();
			}
		} else if (v.getTag().toString().startsWith("clickCredits")) {
			// Credits Click
			int ix; String dpi;
			// The dpi text starts as the truncated [0] × 160. A row of Database.dpiTable whose
			// first column equals that number replaces it with the row's second column. For
			// example, [0] = 2 gives "320"; with no matching row the text stays "dpi: 320".
			dpi = "dpi: " + Float.valueOf(160*screenParams[0]).intValue();
			for (ix = 0; ix < Database.dpiTable.length; ix++) {
				if (Database.dpiTable[ix][0].equalsIgnoreCase("" + Float.valueOf(160*screenParams[0]).intValue())) {
					dpi = "dpi: " + Database.dpiTable[ix][1];
					break;
				}
			}
			String dim = "Info\n" + dpi;
			TextView v1 = (TextView)findViewById(getResources().getIdentifier
					("tv_credits0", "id", this.getPackageName()));
			TextView v2 = (TextView)findViewById(getResources().getIdentifier
					("tv_msg_uscita_reset", "id", this.getPackageName()));
			TextView v3 = (TextView)findViewById(getResources().getIdentifier
					("tv_giocatore_label_conf", "id", this.getPackageName()));
			TextView v4 = (TextView)findViewById(getResources().getIdentifier
					("tv_avatar_label_conf", "id", this.getPackageName()));
			TextView v5 = (TextView)findViewById(getResources().getIdentifier
					("tv_giocatore_tip_conf", "id", this.getPackageName()));
			// The info block adds "Tablet" when [4] ≥ 6, then the width, height and SDK level, the
			// pixel text sizes of five views, the database version numbers and the app version.
			if (screenParams[4] >= 6)
				dim += " - Tablet";
			dim += " - w:" + Float.valueOf(screenParams[1]).intValue() +
				" - h:" + Float.valueOf(screenParams[2]).intValue() +
				" - os:" + Build.VERSION.SDK_INT;
			dim += "\nFonts: " +
				Float.valueOf(v1.getTextSize()).intValue() + " : " +
				Float.valueOf(v2.getTextSize()).intValue() + " : " +
				Float.valueOf(v3.getTextSize()).intValue() + " : " +
				Float.valueOf(v4.getTextSize()).intValue() + " : " +
				Float.valueOf(v5.getTextSize()).intValue();
			dim += "\nDB: " + AppConfig.animalDbVersion + " : " + AppConfig.azoDbVersion + " : " +
		        AppConfig.messageDbVersion + " : " + AppConfig.dbVersionInstalled + " : " + AppConfig.gameDbVersion ;
			dim += "\n" + AppConfig.appVersion + AppConfig.versionSuffix + "\n\n";
		    RelativeLayout rl1 = (RelativeLayout)findViewById(getResources().getIdentifier
		            ("rl_config", "id", this.getPackageName()));
		    RelativeLayout rl2 = (RelativeLayout)findViewById(getResources().getIdentifier
		            ("rl_credits", "id", this.getPackageName()));
		    // isShown is true only when the settings panel and all its ancestors are visible, so a
		    // tap while credits are showing takes the else branch and swaps back.
		    if (rl1.isShown()) {
			    v1.setTypeface(AppUtils.loadTypeface(this));
				TextView tvC1 = (TextView)findViewById(getResources().getIdentifier
						("tv_credits1", "id", this.getPackageName()));
				tvC1.setTypeface(AppUtils.loadTypeface(this));
				tvC1.setText(AppConfig.appVersion + "\n\n" +
					AppConfig.messageDatabase.getMessage(42) + "\n\n" +
					AppConfig.messageDatabase.getMessage(43) + "\n\n" + dim);
				rl2.setVisibility(View.VISIBLE);
				rl2.startAnimation(AppUtils.slideInFromBelow());
				rl1.setVisibility(View.INVISIBLE);
				rl1.startAnimation(AppUtils.slideOutFar());
			} else {
				rl2.setVisibility(View.INVISIBLE);
				rl2.startAnimation(AppUtils.slideOutFar());
				rl1.setVisibility(View.VISIBLE);
				rl1.startAnimation(AppUtils.slideInFromBelow());
			}
			currentSection = "config";
		} else if (v.getTag().toString().startsWith("avatar")) {
			// Avatar Click
			AppConfig.gameDatabase.updatePlayerField(AppConfig.playerId, "avatar",
					v.getTag().toString().substring("avatar".length()));
			RelativeLayout rl2 = (RelativeLayout)findViewById(getResources().getIdentifier
					("rl_avatar_list", "id", this.getPackageName()));
			rl2.setVisibility(View.INVISIBLE);
			AppConfig.avatar = Integer.valueOf(
				v.getTag().toString().substring("avatar".length())).intValue();
			ImageView img1b = (ImageView)findViewById(getResources().getIdentifier
					("ib_avatar_conf", "id", this.getPackageName()));
			img1b.setImageBitmap(AppUtils.getScaledBitmap("avatar" +
					AppConfig.avatar, "png", "config", screenParams, false,
					getApplicationContext(), logTag)); // quadrato avatar
			setControlsClickable(true);
			((ScrollView)findViewById(getResources().getIdentifier
				("sv_avatar_list", "id", this.getPackageName()))).scrollTo(0, 0);
			currentSection = "config";
		} else if (v.getTag().toString().startsWith("lingua")) {
			// Lingua Click
			AppConfig.gameDatabase.updatePlayerField(AppConfig.playerId, "lingua",
					v.getTag().toString().substring("lingua".length()));
			RelativeLayout rl2 = (RelativeLayout)findViewById(getResources().getIdentifier
					("rl_lingua_list", "id", this.getPackageName()));
			rl2.setVisibility(View.INVISIBLE);
			AppConfig.languageId = Integer.valueOf(
				v.getTag().toString().substring("lingua".length())).intValue();
			// Aggiorna il codice lingua in base alla lingua selezionata
			AppConfig.languageCode = AppConfig.messageDatabase.getLanguageCode(AppConfig.languageId);
			AppConfig.feedDownload = new FeedDownloadTask(AppConfig.newsUrl);
			AppConfig.feedDownload.execute("", "", "");
			ImageView img1b = (ImageView)findViewById(getResources().getIdentifier
					("ib_lingua_conf", "id", this.getPackageName()));
			img1b.setImageBitmap(AppUtils.getScaledBitmap("lingua" +
					AppConfig.languageId, "png", "config", screenParams, false,
					getApplicationContext(), logTag));
			// refreshLabels reads messageDatabase with the new code before
			// AppUtils.reopenDatabases runs.
			refreshLabels();
			AppUtils.reopenDatabases(getApplicationContext());
			setControlsClickable(true);
			((ScrollView)findViewById(getResources().getIdentifier
					("sv_lingua_list", "id", this.getPackageName()))).scrollTo(0, 0);
			currentSection = "config";
		} else if (v.getTag().toString().startsWith("skin")) {
			// Skin Click
			AppConfig.gameDatabase.updatePlayerField(AppConfig.playerId, "skin",
					v.getTag().toString().substring("skin".length()));
			RelativeLayout rl2 = (RelativeLayout)findViewById(getResources().getIdentifier
	          ("rl_skin_list", "id", this.getPackageName()));
			rl2.setVisibility(View.INVISIBLE);
			AppConfig.skin = Integer.valueOf(
					v.getTag().toString().substring("skin".length())).intValue();
			ImageView img3b = (ImageView)findViewById(getResources().getIdentifier
					("ib_skin_conf", "id", this.getPackageName()));
			img3b.setImageBitmap(AppUtils.getScaledBitmap("skin" +
					AppConfig.skin, "jpg", "config", screenParams, false,
					getApplicationContext(), logTag));
			setControlsClickable(true);
			((ScrollView)findViewById(getResources().getIdentifier
				("sv_skin_list", "id", this.getPackageName()))).scrollTo(0, 0);
			// AppUtils.selectImageSet runs before the background reload, so the reload uses
			// whatever configImageName it leaves. Music is restarted only while changingScreen is
			// set.
			AppUtils.selectImageSet();
			if (AppConfig.changingScreen) {
				SoundPlayer.stopMusic();
				SoundPlayer.playMusic(getApplicationContext(), 1, true);
			}
			ImageView imgBackgroundScreen4 = (ImageView)findViewById(getResources().getIdentifier
						("sfondo_conf", "id", this.getPackageName()));
			AppUtils.getScaledBitmap(AppConfig.configImageName,
				"jpg", "config", screenParams, false, getApplicationContext(),
				logTag, imgBackgroundScreen4);
			currentSection = "config";
		} else if (v.getTag().toString().startsWith("Clickavatar")) {
			// Microlink Avatar
			currentSection = "avatar";
			setControlsClickable(false);
			RelativeLayout rl2 = (RelativeLayout)findViewById(getResources().getIdentifier
					("rl_avatar_list", "id", this.getPackageName()));
			rl2.setVisibility(View.VISIBLE);
		} else if (v.getTag().toString().startsWith("Clicklingua")) {
			// Microlink Lingua
			currentSection = "lingua";
			setControlsClickable(false);
			RelativeLayout rl2 = (RelativeLayout)findViewById(getResources().getIdentifier
					("rl_lingua_list", "id", this.getPackageName()));
			rl2.setVisibility(View.VISIBLE);
		} else if (v.getTag().toString().startsWith("Clickskin")) {
			// Microlink Skin
			currentSection = "skin";
			setControlsClickable(false);
			RelativeLayout rl2 = (RelativeLayout)findViewById(getResources().getIdentifier
			   ("rl_skin_list", "id", this.getPackageName()));
			rl2.setVisibility(View.VISIBLE);
		} else if (v.getTag().toString().startsWith("Clickbio_pillole")) {
			// Biopillole
			ToggleButton b1b = (ToggleButton)v;
			AppConfig.pillsEnabled = b1b.isChecked();
			AppConfig.gameDatabase.updatePlayerField(AppConfig.playerId, "bio_pillole", AppConfig.pillsEnabled + "");
			currentSection = "config";
		} else if (v.getTag().toString().startsWith("Clickaudio")) {
			// Audio
			ToggleButton b1 = (ToggleButton)v;
			AppConfig.musicEnabled = b1.isChecked();
			AppConfig.gameDatabase.updatePlayerField(AppConfig.playerId, "audio", AppConfig.musicEnabled + "");
			// soundMode is refreshed from countGuessed for the current player on every audio
			// toggle. Music stops when audio is turned off; when it is turned on, music starts
			// only if changingScreen is false.
			AppConfig.soundMode = AppConfig.gameDatabase.countGuessed(AppConfig.playerId);
			if (!AppConfig.musicEnabled) {
				SoundPlayer.stopMusic();
			} else if (!AppConfig.changingScreen) {
				SoundPlayer.playMusic(getApplicationContext(), 1, true);
			}
			currentSection = "config";
		} else if (v.getTag().toString().startsWith("Clickeffetti")) {
			// Effetti
			ToggleButton b1 = (ToggleButton)v;
			AppConfig.effectsEnabled = b1.isChecked();
			AppConfig.gameDatabase.updatePlayerField(AppConfig.playerId, "effetti", AppConfig.effectsEnabled + "");
			currentSection = "config";
		} else if (v.getTag().toString().startsWith("Clickspeech")) {
			// Speech
			ToggleButton b1 = (ToggleButton)v;
			AppConfig.speechEnabled = b1.isChecked();
			AppConfig.gameDatabase.updatePlayerField(AppConfig.playerId, "speech", AppConfig.speechEnabled + "");
			currentSection = "config";
		} else if (v.getTag().toString().startsWith("ClickRESET")) {
			// Microlink Reset
			currentSection = "reset";
			setControlsClickable(false);
			RelativeLayout rl2 = (RelativeLayout)findViewById(getResources().getIdentifier
					("rl_reset", "id", this.getPackageName()));
			rl2.setVisibility(View.VISIBLE);
		} else if (v.getTag().toString().startsWith("ClickNICK")) {
			// Microlink Nick
			currentSection = "nick";
			setControlsClickable(false);
			RelativeLayout rl2 = (RelativeLayout)findViewById(getResources().getIdentifier
					("rl_nick", "id", this.getPackageName()));
			rl2.setVisibility(View.VISIBLE);
			// Opening the nick editor simulates a click on the current player's entry,
			// tv_gioN_nick, so the field is filled for that player. playerId must be between 1
			// and 4.
			AppConfig.selectedPlayerId = AppConfig.playerId;
			TextView b1 = (TextView)findViewById(getResources().getIdentifier
					("tv_gio" + AppConfig.playerId + "_nick", "id", this.getPackageName()));
			b1.performClick();
		}
	}

	/**
	 * Returning true consumes every touch on a view this listener is attached to, so the view's
	 * own click handling never runs until setTouchListeners(true) detaches it.
	 */
	@Override public boolean onTouch(View view, MotionEvent event) { return true; }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and every findViewById in this
		// class needs the content view set first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.configurazione);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		AppConfig.changingScreen = false;
		AppConfig.activeScreen = logTag;
		// Input is held back and enableClicksTask is posted for 1000 ms before setupViews builds
		// the screen. Because setupViews attaches click listeners that make views clickable again,
		// the touch listener is what holds input during that second.
		setControlsClickable(false);
		setTouchListeners(false);
		scheduleClickableDelayed(1000);
		setupViews();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * Clearing newsShown lets the return buttons open the news panel again after the activity
	 * comes back to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		newsShown = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Music stops only when no screen change is under way. All five shared database objects in
		// AppConfig are closed on every pause, including the pause that leads to the next screen.
		if (!AppConfig.changingScreen) SoundPlayer.stopMusic();
		AppConfig.animalDatabase.close();
		AppConfig.messageDatabase.close();
		AppConfig.dbHelper.close();
		AppConfig.gameDatabase.close();
		AppConfig.azoDatabase.close();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		newsShown = false;
		// Music resumes on restart unless a screen change is under way; this mirrors the stop
		// condition in onPause.
		if (!AppConfig.changingScreen) SoundPlayer.playMusic(getApplicationContext(), 1, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both pending runnables are cancelled, so neither runs against a destroyed activity. The
		// cache update, view recycling and the System.gc request happen only when screenChangeDate
		// is set.
		handler.removeCallbacks(enableClicksTask);
		finishHandler.removeCallbacks(finishTask);
		if (AppConfig.screenChangeDate != null) {
			AppUtils.updateCacheEntries(logTag,
					Database.dateFormat.format(AppConfig.screenChangeDate));
			AppUtils.recycleViews(findViewById(R.id.Configurazione));
			System.gc();
		}
	}

}
