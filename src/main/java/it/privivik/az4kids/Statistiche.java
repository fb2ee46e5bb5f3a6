/*
 * Shows one player's game statistics on a fixed landscape screen: a totals column, one row per
 * record returned by getTopScores, and eight per-level panels. All values come from
 * AppConfig.gameDatabase for AppConfig.playerId, and the labels come from
 * AppConfig.messageDatabase. onCreate attaches an onTouch listener that consumes every touch on
 * the record and level views, posts touchEnableTask for 1000 ms later, then runs populateViews
 * (one-time sizing, typefaces and listeners) and refreshViews (data). onClick routes each tap by
 * its view's tag prefix: open an animal card, slide to the challenge panel, open the player
 * picker, or switch player and refresh. The navigating flag and AppConfig.changingScreen stop
 * repeated navigation and tell onPause and onRestart whether to touch the music; onResume and
 * onRestart clear navigating again.
 */
package it.privivik.az4kids;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import it.privivik.R;
import it.privivik.core.AppConfig;
import it.privivik.core.AppUtils;
import it.privivik.core.Database;
import it.privivik.core.SoundPlayer;

/**
 * L'activity  <b>Statistiche</b> e' la maschera che contiene i dettagli di gioco registrati dall'applicazione.
 *
 */
public class Statistiche extends Activity implements OnClickListener, OnTouchListener  {
	/** La variabile <b>TAG</b> contiene il nome della classe. */
	private static final String TAG = Statistiche.class.getSimpleName();

	/**
	 * Filled by populateViews and read by refreshViews, onBackPressed and onClick, so
	 * populateViews has to run before any of them. Indices 0, 1, 4 and 5 are read in this class.
	 */
	private float[] screenMetrics;
	/**
	 * Set once a tap or back press starts leaving this screen, so further animal, arrow and
	 * challenge taps do nothing. onResume and onRestart clear it when the screen is shown again.
	 */
	private boolean navigating = false;
	/**
	 * Holds either "stats" or "avatar". onBackPressed reads it to decide whether back only closes
	 * the player picker or leaves the screen.
	 */
	private String currentView = "stats";
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so touchEnableTask runs on the UI thread.
	 */
	Handler handler = new Handler();
	/**
	 * Receives this activity. It is posted only through scheduleTouchEnable, from onCreate and
	 * after a player switch.
	 */
	Runnable touchEnableTask = new StatisticheTouchEnableRunnable(this);
	/**
	 * Used only by scheduleFinish, which posts finishTask after the 500 ms slide started in
	 * onBackPressed.
	 */
	Handler finishHandler = new Handler();
	Runnable finishTask = new StatisticheFinishRunnable(this);

	
	/**
	 * Runs once, from onCreate. It computes screenMetrics, resizes the layout and columns, loads
	 * every image, and sets typefaces, text sizes, tags and listeners before filling the current
	 * player's values. Each width change multiplies the layout's current width, so a second call
	 * would scale the columns again instead of restoring them.
	 */
	private void populateViews() {
		// This must come first, because every scaling factor and bitmap call below reads
		// screenMetrics.
		screenMetrics = AppUtils.computeScreenMetrics(this);  
		AppUtils.resizeLayout(this, TAG, screenMetrics);
		// fontFactor multiplies each configured text size, so all texts on the screen scale by the
		// same screen-derived factor.
		float fontFactor = AppUtils.getFontFactor(screenMetrics);

		ImageView backImageView = (ImageView) findViewById(getResources().getIdentifier("sfondo_stats", "id", getPackageName()));
		// This overload receives the target ImageView itself. Most later calls instead pass the
		// returned bitmap to setImageBitmap.
		AppUtils.getScaledBitmap(AppConfig.statsImageName, "jpg", "stats", screenMetrics, false, getApplicationContext(), TAG, backImageView);
		
		RelativeLayout replay = (RelativeLayout) findViewById(getResources().getIdentifier("rl_stats", "id", getPackageName()));
		replay.setAnimation(AppUtils.slideInFromBelow());
		RelativeLayout rl1 = (RelativeLayout) findViewById(getResources().getIdentifier("rl_col1_stats", "id", getPackageName()));
		ScrollView sv2 = (ScrollView) findViewById(getResources().getIdentifier("sv_col2_stats", "id", getPackageName()));
		// ratio stays 1 unless one of the listed combinations of screenMetrics[0] and
		// screenMetrics[4] matches. For example, 1.5 with screenMetrics[4]=7 gives 0.90, while 1
		// with screenMetrics[4]=7 matches no branch and keeps 1.
		float ratio = 1f;
	    if (screenMetrics[0] == 1 && screenMetrics[4] < 6) {
	    	ratio = 0.84f;
	    } else if (screenMetrics[0] == 0.75 && screenMetrics[4] < 6) {
	    	ratio = 0.75f;
	    } else if (screenMetrics[0] == 1.5 && screenMetrics[4] < 6) {
	    	ratio = 0.95f;
	    } else if (screenMetrics[0] == 1.5 && screenMetrics[4] >= 6) {
	    	ratio = 0.90f;
	    } else if (screenMetrics[0] == 2) {
	    	ratio = 1.1f;
	    } else if (screenMetrics[0] == 3) {
	    	ratio = 1.1f;
	    }
	    ViewGroup.LayoutParams rl1Params = rl1.getLayoutParams();
	    // The new width is the old width × 0.95 × ratio × screenMetrics[5], truncated by intValue.
	    // For example, with a width of 400, ratio 0.90 and screenMetrics[5]=1.2, the result is 400
	    // × 1.026 = 410.4, which becomes 410.
	    rl1Params.width = Float.valueOf(rl1Params.width * (0.95f * ratio * screenMetrics[5])).intValue();
	    ViewGroup.LayoutParams sv2Params = sv2.getLayoutParams();
	    sv2Params.width = Float.valueOf(sv2Params.width * (0.95f * ratio * screenMetrics[5])).intValue();
		// Both level columns (col3a and col3b) of all eight levels get the same factor as rl1 and
		// sv2, so the columns keep their proportions to each other.
		for (int l = 1; l <= 8; l++) {
			RelativeLayout rema = (RelativeLayout) findViewById(getResources().getIdentifier("rl_liv" + l + "_col3a_stats", "id", getPackageName()));
			ViewGroup.LayoutParams remaParams = rema.getLayoutParams();
			remaParams.width = Float.valueOf(remaParams.width * (0.95f * ratio * screenMetrics[5])).intValue();
			RelativeLayout remb = (RelativeLayout) findViewById(getResources().getIdentifier("rl_liv" + l + "_col3b_stats", "id", getPackageName()));
			ViewGroup.LayoutParams rembParams = remb.getLayoutParams();
			rembParams.width = Float.valueOf(rembParams.width * (0.95f * ratio * screenMetrics[5])).intValue();
		}
	    
		ImageView statsView = (ImageView) findViewById(getResources().getIdentifier("ib_stats", "id", getPackageName()));
		// These image names end with AppConfig.languageCode, so a different code loads a different
		// file.
		statsView.setImageBitmap(AppUtils.getScaledBitmap("imgstatistiche_" + AppConfig.languageCode, "png", "stats", screenMetrics, false, getApplicationContext(), TAG));
		ImageView ibSfide = (ImageView) findViewById(getResources().getIdentifier("ib_sfide_stats", "id", getPackageName()));
		ibSfide.setImageBitmap(AppUtils.getScaledBitmap("imgsfide_" + AppConfig.languageCode, "png", "stats", screenMetrics, false, getApplicationContext(), TAG));
		// The label image and the arrow share the tag "SFIDE", so tapping either reaches
		// onBackPressed through onClick.
		ibSfide.setTag("SFIDE");
		ibSfide.setOnClickListener(this);
		ImageView ibSx = (ImageView) findViewById(getResources().getIdentifier("ib_sfide_sx", "id", getPackageName()));
		ibSx.setImageBitmap(AppUtils.getScaledBitmap("sx", "png", "stats", screenMetrics, false, getApplicationContext(), TAG));
		ibSx.setTag("SFIDE");
		ibSx.setOnClickListener(this);
		ImageView avatar = (ImageView) findViewById(getResources().getIdentifier("ib_avatar_stats", "id", getPackageName()));
		avatar.setImageBitmap(AppUtils.getScaledBitmap("avatar" + AppConfig.avatar, "png", "stats", screenMetrics, false, getApplicationContext(), TAG));
		// The avatar and the player name share the tag "clickAvatar", so tapping either opens the
		// player picker.
		avatar.setTag("clickAvatar");
		avatar.setOnClickListener(this);
		TextView giocatore = (TextView) findViewById(getResources().getIdentifier("tv_giocatore_stats", "id", getPackageName()));
		Typeface typeFace = AppUtils.loadTypeface(this);
		giocatore.setTypeface(typeFace);
		giocatore.setText(AppConfig.playerName);
		giocatore.setTextSize(AppConfig.bodyTextSize * fontFactor);
		giocatore.setTag("clickAvatar");
		giocatore.setOnClickListener(this);
		
		// These calls pass level 0, while the per-level loop below uses the same two methods with
		// levels 1 to 8.
		int[] stats = AppConfig.gameDatabase.getPlayerStats(AppConfig.playerId, 0);
		int[] abil = AppConfig.gameDatabase.getLevelStats(AppConfig.playerId, 0);
		// bonus adds stats[0] and stats[3]. pointMean is that sum divided, with integer division,
		// by stats[5], the count shown in tv_giocate. For example, 900 + 300 over 4 gives 300, and
		// 1201 over 4 gives 300 as well.
		int bonus = stats[0] + stats[3];
		int pointMean = 0;
		// This guard avoids dividing by zero when stats[5] is 0; pointMean then stays 0.
		if (stats[5] > 0) {
			pointMean = bonus / stats[5];
		}
		int[] widg = AppConfig.gameDatabase.getBonusTotals(AppConfig.playerId);
		// Each unit in widg[0] and widg[1] is worth 1200 points. For example, bonus 1200 with widg
		// {2, 1} gives 1200 + 2400 + 1200 = 4800.
		int actPoints = 1200 * widg[0];
		int unlPoints = 1200 * widg[1];
		int statPoints = bonus + actPoints + unlPoints;
		
		TextView abilL = (TextView) findViewById(getResources().getIdentifier("tv_abil_label", "id", getPackageName()));
		abilL.setTypeface(typeFace);
		abilL.setText(AppConfig.messageDatabase.getMessage(36));
		abilL.setTextSize(AppConfig.captionTextSize * fontFactor);
		TextView abilV = (TextView) findViewById(getResources().getIdentifier("tv_abil", "id", getPackageName()));
		abilV.setTypeface(typeFace);
		// The message id comes from bucketIndex(pointMean), so the text shown here changes with
		// the mean bucket rather than being a fixed id.
		abilV.setText(AppConfig.messageDatabase.getMessage(AppUtils.bucketIndex(pointMean)));
		abilV.setTextSize(AppConfig.captionTextSize * fontFactor);
		TextView recarrL = (TextView) findViewById(getResources().getIdentifier("tv_vinte_label", "id", getPackageName()));
		recarrL.setTypeface(typeFace);
		recarrL.setText(AppConfig.messageDatabase.getMessage(34));
		recarrL.setTextSize(AppConfig.captionTextSize * fontFactor);
		TextView recarrV = (TextView) findViewById(getResources().getIdentifier("tv_vinte", "id", getPackageName()));
		recarrV.setTypeface(typeFace);
		recarrV.setText(stats[4] + "");
		recarrV.setTextSize(AppConfig.captionTextSize * fontFactor);
		TextView giocateL = (TextView) findViewById(getResources().getIdentifier("tv_giocate_label", "id", getPackageName()));
		giocateL.setTypeface(typeFace);
		giocateL.setText(AppConfig.messageDatabase.getMessage(33));
		giocateL.setTextSize(AppConfig.captionTextSize * fontFactor);
		TextView giocateV = (TextView) findViewById(getResources().getIdentifier("tv_giocate", "id", getPackageName()));
		giocateV.setTypeface(typeFace);
		giocateV.setText(stats[5] + "");
		giocateV.setTextSize(AppConfig.captionTextSize * fontFactor);
		TextView puntiL = (TextView) findViewById(getResources().getIdentifier("tv_punti_label", "id", getPackageName()));
		puntiL.setTypeface(typeFace);
		puntiL.setText(AppConfig.messageDatabase.getMessageCut(5, -1));
		puntiL.setTextSize(AppConfig.captionTextSize * fontFactor);
		TextView puntiV = (TextView) findViewById(getResources().getIdentifier("tv_punti", "id", getPackageName()));
		puntiV.setTypeface(typeFace);
		puntiV.setText(statPoints + "");
		puntiV.setTextSize(AppConfig.captionTextSize * fontFactor);
		TextView indiziL = (TextView) findViewById(getResources().getIdentifier("tv_indizi_label", "id", getPackageName()));
		indiziL.setTypeface(typeFace);
		indiziL.setText(AppConfig.messageDatabase.getMessageCut(26, -1));
		indiziL.setTextSize(AppConfig.captionTextSize * fontFactor);
		TextView indiziV = (TextView) findViewById(getResources().getIdentifier("tv_indizi", "id", getPackageName()));
		indiziV.setTypeface(typeFace);
		indiziV.setText(stats[1] + "");
		indiziV.setTextSize(AppConfig.captionTextSize * fontFactor);
		TextView tempoL = (TextView) findViewById(getResources().getIdentifier("tv_tempo_label", "id", getPackageName()));
		tempoL.setTypeface(typeFace);
		tempoL.setText(AppConfig.messageDatabase.getMessageCut(27, -1));
		tempoL.setTextSize(AppConfig.captionTextSize * fontFactor);
		TextView tempoV = (TextView) findViewById(getResources().getIdentifier("tv_tempo", "id", getPackageName()));
		tempoV.setTypeface(typeFace);
		// formatTime renders the stored int in stats[2]. The record times and per-level times
		// below go through the same call.
		tempoV.setText(AppUtils.formatTime(stats[2]));
		tempoV.setTextSize(AppConfig.captionTextSize * fontFactor);
		
		// The third argument is 3, and the layout and setTouchListeners have exactly three record
		// rows, numbered 1 to 3. The loop fills one row for each returned record.
		int[][] recs = AppConfig.gameDatabase.getTopScores(AppConfig.playerId, 0, 3);
		for (int r = 1; r <= recs.length; r++) {
			// Column 3 of a record is the animal id. Prefixing it with "a" gives both the image
			// file name and the tag that onClick routes on.
			String maxAnim = "a" + recs[r - 1][3];
			ImageView maxp = (ImageView) findViewById(getResources().getIdentifier("ib_rec" + r + "_maxp_stats", "id", getPackageName()));
			// The id "a1000000" is the only one loaded with the boolean flag false, and onClick
			// also refuses to open a card for it.
			if ("a1000000".equalsIgnoreCase(maxAnim)) {
				maxp.setImageBitmap(AppUtils.getScaledBitmap(maxAnim, "jpg", "stats", screenMetrics, false, getApplicationContext(), TAG));
			} else {
				maxp.setImageBitmap(AppUtils.getScaledBitmap(maxAnim, "jpg", "stats", screenMetrics, true, getApplicationContext(), TAG));
			}
			// The tag routes the click in onClick. The touch listener consumes touches for as long
			// as it stays attached.
			maxp.setTag(maxAnim);
			maxp.setOnClickListener(this);
			maxp.setOnTouchListener(this);
			
			TextView recpuntiL = (TextView) findViewById(getResources().getIdentifier("tv_rec" + r + "_maxp_punti_label", "id", getPackageName()));
			recpuntiL.setTypeface(typeFace);
			recpuntiL.setText(AppConfig.messageDatabase.getMessageCut(5, -1));
			recpuntiL.setTextSize(AppConfig.captionTextSize * fontFactor);
			TextView recpuntiV = (TextView) findViewById(getResources().getIdentifier("tv_rec" + r + "_maxp_punti", "id", getPackageName()));
			recpuntiV.setTypeface(typeFace);
			recpuntiV.setText(recs[r - 1][0] + "");
			recpuntiV.setTextSize(AppConfig.captionTextSize * fontFactor);
			TextView recindiziL = (TextView) findViewById(getResources().getIdentifier("tv_rec" + r + "_maxp_indizi_label", "id", getPackageName()));
			recindiziL.setTypeface(typeFace);
			recindiziL.setText(AppConfig.messageDatabase.getMessageCut(26, -1));
			recindiziL.setTextSize(AppConfig.captionTextSize * fontFactor);
			TextView recindiziV = (TextView) findViewById(getResources().getIdentifier("tv_rec" + r + "_maxp_indizi", "id", getPackageName()));
			recindiziV.setTypeface(typeFace);
			recindiziV.setText(recs[r - 1][1] + "");
			recindiziV.setTextSize(AppConfig.captionTextSize * fontFactor);
			TextView rectempoL = (TextView) findViewById(getResources().getIdentifier("tv_rec" + r + "_maxp_tempo_label", "id", getPackageName()));
			rectempoL.setTypeface(typeFace);
			rectempoL.setText(AppConfig.messageDatabase.getMessageCut(27, -1));
			rectempoL.setTextSize(AppConfig.captionTextSize * fontFactor);
			TextView rectempoV = (TextView) findViewById(getResources().getIdentifier("tv_rec" + r + "_maxp_tempo", "id", getPackageName()));
			rectempoV.setTypeface(typeFace);
			rectempoV.setText(AppUtils.formatTime(recs[r - 1][2]));
			rectempoV.setTextSize(AppConfig.captionTextSize * fontFactor);
			
			TextView recdescr = (TextView) findViewById(getResources().getIdentifier("tv_rec" + r + "_maxp_anim", "id", getPackageName()));
			recdescr.setTypeface(typeFace);
			recdescr.setTextSize(AppConfig.captionTextSize * fontFactor);
			recdescr.setText(AppConfig.animalDatabase.lookupName(maxAnim));
			
			RelativeLayout recd = (RelativeLayout) findViewById(getResources().getIdentifier("rl_rec" + r + "_col2_stats", "id", getPackageName()));
			// Record rows are made visible only here, one per returned record. Rows with no record
			// keep the visibility the layout gives them.
			recd.setVisibility(View.VISIBLE);
			recd.setTag(maxAnim);
			recd.setOnClickListener(this);
			recd.setOnTouchListener(this);
		}
		
		// One pass per level, 1 to 8. abil and stats are overwritten with that level's values, and
		// every view id is built from l.
		for (int l = 1; l <= 8; l++) {
			
			abil = AppConfig.gameDatabase.getLevelStats(AppConfig.playerId, l);
			stats = AppConfig.gameDatabase.getPlayerStats(AppConfig.playerId, l);
			ImageView background = (ImageView) findViewById(getResources().getIdentifier("ib_sfondo" + l, "id", getPackageName()));
			background.setImageBitmap(AppUtils.getScaledBitmap("asfondo", "png", "stats", screenMetrics, false, getApplicationContext(), TAG));
			
			// abil[3] supplies the level's image and the tag shared by the image and both text
			// blocks below, so tapping any of them opens the same animal.
			String maxAnim = "a" + abil[3];
			ImageView maxp = (ImageView) findViewById(getResources().getIdentifier("ib_liv" + l + "_max_punti_stats", "id", getPackageName()));
			if ("a1000000".equalsIgnoreCase(maxAnim)) {
				maxp.setImageBitmap(AppUtils.getScaledBitmap(maxAnim, "jpg", "stats", screenMetrics, false, getApplicationContext(), TAG));
			} else {
				maxp.setImageBitmap(AppUtils.getScaledBitmap(maxAnim, "jpg", "stats", screenMetrics, true, getApplicationContext(), TAG));
			}
			maxp.setTag(maxAnim);
			maxp.setOnClickListener(this);
			maxp.setOnTouchListener(this);
			
			TextView livelloV = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_titolo", "id", getPackageName()));
			livelloV.setTypeface(typeFace);
			// The title is message 4, a space and the level number. For example, level 3 gives
			// "<message 4> 3".
			livelloV.setText(AppConfig.messageDatabase.getMessageCut(4, -1) + " " + l);
			livelloV.setTextSize(AppConfig.captionTextSize * fontFactor);
			TextView giocateLabel = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_giocate_label", "id", getPackageName()));
			giocateLabel.setTypeface(typeFace);
			giocateLabel.setText(AppConfig.messageDatabase.getMessage(33));
			giocateLabel.setTextSize(AppConfig.captionTextSize * fontFactor);
			TextView livGiocateV = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_giocate", "id", getPackageName()));
			livGiocateV.setTypeface(typeFace);
			livGiocateV.setText(stats[5] + "");
			livGiocateV.setTextSize(AppConfig.captionTextSize * fontFactor);
			TextView puntiLabel = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_punti_label", "id", getPackageName()));
			puntiLabel.setTypeface(typeFace);
			puntiLabel.setText(AppConfig.messageDatabase.getMessageCut(5, -1));
			puntiLabel.setTextSize(AppConfig.captionTextSize * fontFactor);
			TextView livPuntiV = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_punti", "id", getPackageName()));
			livPuntiV.setTypeface(typeFace);
			livPuntiV.setText(stats[0] + "");
			livPuntiV.setTextSize(AppConfig.captionTextSize * fontFactor);
			TextView vinteLabel = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_vinte_label", "id", getPackageName()));
			vinteLabel.setTypeface(typeFace);
			vinteLabel.setText(AppConfig.messageDatabase.getMessage(34));
			vinteLabel.setTextSize(AppConfig.captionTextSize * fontFactor);
			TextView vinteV = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_vinte", "id", getPackageName()));
			vinteV.setTypeface(typeFace);
			vinteV.setText(stats[4] + "");
			vinteV.setTextSize(AppConfig.captionTextSize * fontFactor);
			TextView indiziLabel = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_indizi_label", "id", getPackageName()));
			indiziLabel.setTypeface(typeFace);
			indiziLabel.setText(AppConfig.messageDatabase.getMessageCut(26, -1));
			indiziLabel.setTextSize(AppConfig.captionTextSize * fontFactor);
			TextView livIndiziV = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_indizi", "id", getPackageName()));
			livIndiziV.setTypeface(typeFace);
			livIndiziV.setText(stats[1] + "");
			livIndiziV.setTextSize(AppConfig.captionTextSize * fontFactor);
			TextView bonusLabel = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_bonus_label", "id", getPackageName()));
			bonusLabel.setTypeface(typeFace);
			bonusLabel.setTextSize(AppConfig.captionTextSize * fontFactor);
			TextView bonusV = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_bonus", "id", getPackageName()));
			bonusV.setTypeface(typeFace);
			bonusV.setText(stats[3] + "");
			bonusV.setTextSize(AppConfig.captionTextSize * fontFactor);
			TextView tempoLabel = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_tempo_label", "id", getPackageName()));
			tempoLabel.setTypeface(typeFace);
			tempoLabel.setText(AppConfig.messageDatabase.getMessageCut(27, -1));
			tempoLabel.setTextSize(AppConfig.captionTextSize * fontFactor);
			TextView livTempoV = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_tempo", "id", getPackageName()));
			livTempoV.setTypeface(typeFace);
			livTempoV.setText(AppUtils.formatTime(stats[2]));
			livTempoV.setTextSize(AppConfig.captionTextSize * fontFactor);
			
			TextView miglD = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_migl", "id", getPackageName()));
			miglD.setTypeface(typeFace);
			miglD.setTag(maxAnim);
			miglD.setOnClickListener(this);
			miglD.setOnTouchListener(this);
			miglD.setText(AppConfig.messageDatabase.getMessage(25));
			miglD.setTextSize(AppConfig.captionTextSize * fontFactor);
			TextView tempoD = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_punti_tot", "id", getPackageName()));
			tempoD.setTypeface(typeFace);
			tempoD.setTag(maxAnim);
			tempoD.setOnClickListener(this);
			tempoD.setOnTouchListener(this);
			// This text holds three lines built from getLevelStats: label 5 with abil[0], label 26
			// with abil[1], and label 27 with formatted abil[2]. The rows above use getPlayerStats
			// values instead.
			tempoD.setText(AppConfig.messageDatabase.getMessageCut(5, -1) + "  " + abil[0] + "\n" + 
					AppConfig.messageDatabase.getMessageCut(26, -1) + "  " + abil[1] + "\n" + 
					AppConfig.messageDatabase.getMessageCut(27, -1) + "  " + AppUtils.formatTime(abil[2]));
			tempoD.setTextSize(AppConfig.captionTextSize * fontFactor);
			
		}
		
	}
	
	/**
	 * Removing the callback before posting leaves at most one pending touchEnableTask, so a later
	 * call replaces the earlier schedule. Even a delay of 0 runs the task on a later pass of the
	 * main looper, not inside this call.
	 */
	private void scheduleTouchEnable(int delay) {
		handler.removeCallbacks(touchEnableTask);
		handler.postDelayed(touchEnableTask, delay);
	}

	/** Permette ai runnable esterni di attivare o disattivare i listener di tocco. */
	static void toggleTouchListeners(Statistiche statistiche, boolean unset) {
		statistiche.setTouchListeners(unset);
	}

	/**
	 * When unset is true, the listener is detached from the three record images and rows and from
	 * each level's image and two text blocks; when false, this activity is attached again. While
	 * attached, onTouch returns true, so the touch never reaches the view's own handling and its
	 * click listener does not fire. It needs only the views created by setContentView, so onCreate
	 * can call it before populateViews.
	 */
	void setTouchListeners(boolean unset) {
		for (int l = 1; l <= 3; l++) {
			ImageView maxp = (ImageView) findViewById(getResources().getIdentifier("ib_rec" + l + "_maxp_stats", "id", getPackageName()));
			RelativeLayout recd = (RelativeLayout) findViewById(getResources().getIdentifier("rl_rec" + l + "_col2_stats", "id", getPackageName()));
			if (unset) {
				maxp.setOnTouchListener(null);
				recd.setOnTouchListener(null);
			} else {
				maxp.setOnTouchListener(this);
				recd.setOnTouchListener(this);
			}
		}
		for (int l = 1; l <= 8; l++) {
			ImageView maxp = (ImageView) findViewById(getResources().getIdentifier("ib_liv" + l + "_max_punti_stats", "id", getPackageName()));
			TextView miglD = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_migl", "id", getPackageName()));
			TextView tempoD = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_punti_tot", "id", getPackageName()));
			if (unset) {
				maxp.setOnTouchListener(null);
				miglD.setOnTouchListener(null);
				tempoD.setOnTouchListener(null);
			} else {
				maxp.setOnTouchListener(this);
				miglD.setOnTouchListener(this);
				tempoD.setOnTouchListener(this);
			}
		}
	}

	/**
	 * This re-reads every value for the current AppConfig.playerId and redraws the texts and
	 * images. It does not resize layouts or set typefaces, because populateViews has already done
	 * that once and resizing multiplies the current width.
	 */
	private void refreshViews() {
		RelativeLayout replay = (RelativeLayout) findViewById(getResources().getIdentifier("rl_stats", "id", getPackageName()));
		replay.setAnimation(AppUtils.slideInFromBelow());
		RelativeLayout rl1 = (RelativeLayout) findViewById(getResources().getIdentifier("rl_col1_stats", "id", getPackageName()));
		ScrollView sv2 = (ScrollView) findViewById(getResources().getIdentifier("sv_col2_stats", "id", getPackageName()));
		
		// The top images are reloaded so that they follow the current AppConfig.languageCode and
		// AppConfig.avatar values.
		ImageView stats = (ImageView) findViewById(getResources().getIdentifier("ib_stats", "id", getPackageName()));
		stats.setImageBitmap(AppUtils.getScaledBitmap("imgstatistiche_" + AppConfig.languageCode, "png", "stats", screenMetrics, false, getApplicationContext(), TAG));
		ImageView ibSfide = (ImageView) findViewById(getResources().getIdentifier("ib_sfide_stats", "id", getPackageName()));
		ibSfide.setImageBitmap(AppUtils.getScaledBitmap("imgsfide_" + AppConfig.languageCode, "png", "stats", screenMetrics, false, getApplicationContext(), TAG));
		ImageView ibSx = (ImageView) findViewById(getResources().getIdentifier("ib_sfide_sx", "id", getPackageName()));
		ibSx.setImageBitmap(AppUtils.getScaledBitmap("sx", "png", "stats", screenMetrics, false, getApplicationContext(), TAG));
		ImageView avatar = (ImageView) findViewById(getResources().getIdentifier("ib_avatar_stats", "id", getPackageName()));
		avatar.setImageBitmap(AppUtils.getScaledBitmap("avatar" + AppConfig.avatar, "png", "stats", screenMetrics, false, getApplicationContext(), TAG));
		TextView giocatore = (TextView) findViewById(getResources().getIdentifier("tv_giocatore_stats", "id", getPackageName()));
		giocatore.setText(AppConfig.playerName);
		
		// This uses the same totals and the same 1200-per-unit formula as populateViews, so both
		// places must be changed together.
		int[] stats1 = AppConfig.gameDatabase.getPlayerStats(AppConfig.playerId, 0);
		int[] abil1 = AppConfig.gameDatabase.getLevelStats(AppConfig.playerId, 0);
		int bonus = stats1[0] + stats1[3];
		int pointMean = 0;
		if (stats1[5] > 0) {
			pointMean = bonus / stats1[5];
		}
		int[] widg = AppConfig.gameDatabase.getBonusTotals(AppConfig.playerId);
		int actPoints = 1200 * widg[0];
		int unlPoints = 1200 * widg[1];
		int statPoints = bonus + actPoints + unlPoints;
		
		TextView abilL = (TextView) findViewById(getResources().getIdentifier("tv_abil_label", "id", getPackageName()));
		abilL.setText(AppConfig.messageDatabase.getMessage(36));
		TextView abilV = (TextView) findViewById(getResources().getIdentifier("tv_abil", "id", getPackageName()));
		abilV.setText(AppConfig.messageDatabase.getMessage(AppUtils.bucketIndex(pointMean)));
		TextView recarrL = (TextView) findViewById(getResources().getIdentifier("tv_vinte_label", "id", getPackageName()));
		recarrL.setText(AppConfig.messageDatabase.getMessage(34));
		TextView recarrV = (TextView) findViewById(getResources().getIdentifier("tv_vinte", "id", getPackageName()));
		recarrV.setText(stats1[4] + "");
		TextView giocateL = (TextView) findViewById(getResources().getIdentifier("tv_giocate_label", "id", getPackageName()));
		giocateL.setText(AppConfig.messageDatabase.getMessage(33));
		TextView giocateV = (TextView) findViewById(getResources().getIdentifier("tv_giocate", "id", getPackageName()));
		giocateV.setText(stats1[5] + "");
		TextView puntiL = (TextView) findViewById(getResources().getIdentifier("tv_punti_label", "id", getPackageName()));
		puntiL.setText(AppConfig.messageDatabase.getMessageCut(5, -1));
		TextView puntiV = (TextView) findViewById(getResources().getIdentifier("tv_punti", "id", getPackageName()));
		puntiV.setText(statPoints + "");
		TextView indiziL = (TextView) findViewById(getResources().getIdentifier("tv_indizi_label", "id", getPackageName()));
		indiziL.setText(AppConfig.messageDatabase.getMessageCut(26, -1));
		TextView indiziV = (TextView) findViewById(getResources().getIdentifier("tv_indizi", "id", getPackageName()));
		indiziV.setText(stats1[1] + "");
		TextView tempoL = (TextView) findViewById(getResources().getIdentifier("tv_tempo_label", "id", getPackageName()));
		tempoL.setText(AppConfig.messageDatabase.getMessageCut(27, -1));
		TextView tempoV = (TextView) findViewById(getResources().getIdentifier("tv_tempo", "id", getPackageName()));
		tempoV.setText(AppUtils.formatTime(stats1[2]));
		
		// Records are re-read and their rows re-tagged, so taps open the new player's animals.
		// Listeners are attached again as well, which consumes touches on these rows until they
		// are removed.
		int[][] recs = AppConfig.gameDatabase.getTopScores(AppConfig.playerId, 0, 3);
		for (int r = 1; r <= recs.length; r++) {
			String maxAnim = "a" + recs[r - 1][3];
			ImageView maxp = (ImageView) findViewById(getResources().getIdentifier("ib_rec" + r + "_maxp_stats", "id", getPackageName()));
			if ("a1000000".equalsIgnoreCase(maxAnim)) {
				maxp.setImageBitmap(AppUtils.getScaledBitmap(maxAnim, "jpg", "stats", screenMetrics, false, getApplicationContext(), TAG));
			} else {
				maxp.setImageBitmap(AppUtils.getScaledBitmap(maxAnim, "jpg", "stats", screenMetrics, true, getApplicationContext(), TAG));
			}
			maxp.setTag(maxAnim);
			maxp.setOnClickListener(this);
			maxp.setOnTouchListener(this);
			
			TextView recpuntiL = (TextView) findViewById(getResources().getIdentifier("tv_rec" + r + "_maxp_punti_label", "id", getPackageName()));
			recpuntiL.setText(AppConfig.messageDatabase.getMessageCut(5, -1));
			TextView recpuntiV = (TextView) findViewById(getResources().getIdentifier("tv_rec" + r + "_maxp_punti", "id", getPackageName()));
			recpuntiV.setText(recs[r - 1][0] + "");
			TextView recindiziL = (TextView) findViewById(getResources().getIdentifier("tv_rec" + r + "_maxp_indizi_label", "id", getPackageName()));
			recindiziL.setText(AppConfig.messageDatabase.getMessageCut(26, -1));
			TextView recindiziV = (TextView) findViewById(getResources().getIdentifier("tv_rec" + r + "_maxp_indizi", "id", getPackageName()));
			recindiziV.setText(recs[r - 1][1] + "");
			TextView rectempoL = (TextView) findViewById(getResources().getIdentifier("tv_rec" + r + "_maxp_tempo_label", "id", getPackageName()));
			rectempoL.setText(AppConfig.messageDatabase.getMessageCut(27, -1));
			TextView rectempoV = (TextView) findViewById(getResources().getIdentifier("tv_rec" + r + "_maxp_tempo", "id", getPackageName()));
			rectempoV.setText(AppUtils.formatTime(recs[r - 1][2]));
			
			TextView recdescr = (TextView) findViewById(getResources().getIdentifier("tv_rec" + r + "_maxp_anim", "id", getPackageName()));
			recdescr.setText(AppConfig.animalDatabase.lookupName(maxAnim));
			
			RelativeLayout recd = (RelativeLayout) findViewById(getResources().getIdentifier("rl_rec" + r + "_col2_stats", "id", getPackageName()));
			recd.setVisibility(View.VISIBLE);
			recd.setTag(maxAnim);
			recd.setOnClickListener(this);
			recd.setOnTouchListener(this);
		}
		
		// Same per-level pass as in populateViews, without sizes or typefaces. Each level's tags
		// are replaced by the new player's animal ids.
		for (int l = 1; l <= 8; l++) {
			
			abil1 = AppConfig.gameDatabase.getLevelStats(AppConfig.playerId, l);
			stats1 = AppConfig.gameDatabase.getPlayerStats(AppConfig.playerId, l);
			
			String maxAnim = "a" + abil1[3];
			ImageView maxp = (ImageView) findViewById(getResources().getIdentifier("ib_liv" + l + "_max_punti_stats", "id", getPackageName()));
			if ("a1000000".equalsIgnoreCase(maxAnim)) {
				maxp.setImageBitmap(AppUtils.getScaledBitmap(maxAnim, "jpg", "stats", screenMetrics, false, getApplicationContext(), TAG));
			} else {
				maxp.setImageBitmap(AppUtils.getScaledBitmap(maxAnim, "jpg", "stats", screenMetrics, true, getApplicationContext(), TAG));
			}
			maxp.setTag(maxAnim);
			maxp.setOnClickListener(this);
			maxp.setOnTouchListener(this);
			
			TextView livelloV = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_titolo", "id", getPackageName()));
			livelloV.setText(AppConfig.messageDatabase.getMessageCut(4, -1) + " " + l);
			TextView giocateLabel = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_giocate_label", "id", getPackageName()));
			giocateLabel.setText(AppConfig.messageDatabase.getMessage(33));
			TextView livGiocateV = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_giocate", "id", getPackageName()));
			livGiocateV.setText(stats1[5] + "");
			TextView puntiLabel = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_punti_label", "id", getPackageName()));
			puntiLabel.setText(AppConfig.messageDatabase.getMessageCut(5, -1));
			TextView livPuntiV = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_punti", "id", getPackageName()));
			livPuntiV.setText(stats1[0] + "");
			TextView vinteLabel = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_vinte_label", "id", getPackageName()));
			vinteLabel.setText(AppConfig.messageDatabase.getMessage(34));
			TextView vinteV = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_vinte", "id", getPackageName()));
			vinteV.setText(stats1[4] + "");
			TextView indiziLabel = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_indizi_label", "id", getPackageName()));
			indiziLabel.setText(AppConfig.messageDatabase.getMessageCut(26, -1));
			TextView livIndiziV = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_indizi", "id", getPackageName()));
			livIndiziV.setText(stats1[1] + "");
			TextView bonusLabel = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_bonus_label", "id", getPackageName()));
			TextView bonusV = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_bonus", "id", getPackageName()));
			bonusV.setText(stats1[3] + "");
			TextView tempoLabel = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_tempo_label", "id", getPackageName()));
			tempoLabel.setText(AppConfig.messageDatabase.getMessageCut(27, -1));
			TextView livTempoV = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_tempo", "id", getPackageName()));
			livTempoV.setText(AppUtils.formatTime(stats1[2]));
			
			TextView miglD = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_migl", "id", getPackageName()));
			miglD.setTag(maxAnim);
			miglD.setOnClickListener(this);
			miglD.setOnTouchListener(this);
			miglD.setText(AppConfig.messageDatabase.getMessage(25));
			TextView tempoD = (TextView) findViewById(getResources().getIdentifier("tv_liv" + l + "_punti_tot", "id", getPackageName()));
			tempoD.setTag(maxAnim);
			tempoD.setOnClickListener(this);
			tempoD.setOnTouchListener(this);
			// This is the same three-line text as in populateViews, built from the freshly read
			// getLevelStats values.
			tempoD.setText(AppConfig.messageDatabase.getMessageCut(5, -1) + "  " + abil1[0] + "\n" +
					AppConfig.messageDatabase.getMessageCut(26, -1) + "  " + abil1[1] + "\n" + 
					AppConfig.messageDatabase.getMessageCut(27, -1) + "  " + AppUtils.formatTime(abil1[2]));
		}
		
	}

	/**
	 * Like scheduleTouchEnable, this keeps at most one pending finishTask.
	 */
	private void scheduleFinish(int delay) {
		finishHandler.removeCallbacks(finishTask);
		finishHandler.postDelayed(finishTask, delay);
	}
	
	@Override
	public void onBackPressed(){
		// While the player picker is open, back only hides it and returns to the stats view; the
		// screen stays.
		if (currentView.equalsIgnoreCase("avatar")) {
			RelativeLayout rlSg = (RelativeLayout) findViewById(R.id.rl_stats_gioc);
			rlSg.setVisibility(View.INVISIBLE);
			currentView = "stats";
		} else {
			// The challenge panel is drawn over this screen and brought to the front, and
			// finishTask is scheduled after the 500 ms slide.
			RelativeLayout rlStatsToSfide = (RelativeLayout) findViewById(R.id.rl_stats_to_sfide);
			rlStatsToSfide.setAnimation(AppUtils.slideInLeft(500, false));
			rlStatsToSfide.setVisibility(View.VISIBLE);
			rlStatsToSfide.bringToFront();
			
			ImageView backImageView = (ImageView) findViewById(R.id.ib_stats_to_sfide_sfondo);
			AppUtils.getScaledBitmap(AppConfig.challengeImageName, "jpg", "scelta", screenMetrics, false, getApplicationContext(), TAG, backImageView);
			
			ImageView social = (ImageView) findViewById(R.id.ib_stats_to_sfide_multi);
			social.setImageBitmap(AppUtils.getScaledBitmap("btnsfidamultiplayer_" + AppConfig.languageCode, "png", "scelta", screenMetrics, false, getApplicationContext(), TAG));
			// Only the multiplayer button gets the pulsing animation. The other button's animation
			// is cleared with setAnimation(null).
			social.setAnimation(AppUtils.pulseForever(screenMetrics, 0.5f));
			ImageView privivik = (ImageView) findViewById(getResources().getIdentifier("ib_stats_to_sfide_privivik", "id", getPackageName()));
			privivik.setImageBitmap(AppUtils.getScaledBitmap("btnsfidaaleazoo_" + AppConfig.languageCode, "png", "scelta", screenMetrics, false, getApplicationContext(), TAG));
			privivik.setAnimation(null);
			ImageView dx = (ImageView) findViewById(getResources().getIdentifier("ib_stats_to_sfide_dx", "id", getPackageName()));
			dx.setImageBitmap(AppUtils.getScaledBitmap("dx", "png", "scelta", screenMetrics, false, getApplicationContext(), TAG));
			ImageView news = (ImageView) findViewById(getResources().getIdentifier("ib_stats_to_sfide_news", "id", getPackageName()));
			news.setImageBitmap(AppUtils.getScaledBitmap("imgnovita_" + AppConfig.languageCode, "png", "scelta", screenMetrics, false, getApplicationContext(), TAG));
			ImageView ibSx = (ImageView) findViewById(getResources().getIdentifier("ib_stats_to_sfide_sx", "id", getPackageName()));
			ibSx.setImageBitmap(AppUtils.getScaledBitmap("sx", "png", "scelta", screenMetrics, false, getApplicationContext(), TAG));
			ImageView stats = (ImageView) findViewById(getResources().getIdentifier("ib_stats_to_sfide_stats", "id", getPackageName()));
			stats.setImageBitmap(AppUtils.getScaledBitmap("imgstatistiche_" + AppConfig.languageCode, "png", "scelta", screenMetrics, false, getApplicationContext(), TAG));
			ImageView helpIv = (ImageView) findViewById(getResources().getIdentifier("ib_stats_to_sfide_help", "id", getPackageName()));
			helpIv.setImageBitmap(AppUtils.getScaledBitmap("imghelp", "png", "scelta", screenMetrics, false, getApplicationContext(), TAG));
			
			// super.onBackPressed is not called, so this method does not close the activity; what
			// follows is left to finishTask after 500 ms. navigating blocks taps in the meantime,
			// and changingScreen keeps onPause from stopping the music.
			scheduleFinish(500);
			navigating = true;
			AppConfig.changingScreen = true;
		}
	}
	
    @Override
	public void onClick(View v) {
    	// Each view that gets this listener in this class is given a tag first. "clickAvatar" and
    	// "cambiaGiocatore…" start with a lowercase c and "SFIDE" with an S, so the "a" branch
    	// catches only the animal tags built as "a" plus an id.
    	String tag = v.getTag().toString();
		if (tag.startsWith("ClickSFIDE")) {
			if (!navigating) {
				navigating = true;
		    	AppConfig.changingScreen = true;
				finish();
			}
		} else if (tag.startsWith("a") && (!tag.startsWith("a1000000"))) {
			// A second tap before onResume clears navigating is ignored, so only one SchedaAnimale
			// is started.
			if (!navigating) {
				navigating = true;
		    	AppConfig.changingScreen = true;
				Intent intent = new Intent(this, SchedaAnimale.class);
				// The extra carries the full tag, including its "a" prefix.
				intent.putExtra("animale", tag);
				startActivity(intent);
		        // overridePendingTransition has to follow startActivity directly to apply the fade
		        // to this transition.
		        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		} else if (tag.startsWith("SFIDE")) {
			// Going through onBackPressed means the arrow and the back key share the same slide
			// and delayed finish.
			if (!navigating) {
				onBackPressed();
			}
		} else if (tag.startsWith("clickAvatar")) {
			// Setting currentView makes the back key close this picker instead of leaving the
			// screen.
			currentView = "avatar";
			float fontFactor = AppUtils.getFontFactor(screenMetrics);

			RelativeLayout rlSg = (RelativeLayout) findViewById(R.id.rl_stats_gioc);
			rlSg.setAnimation(AppUtils.slideInLeft(500, false));
			rlSg.setVisibility(View.VISIBLE);

			String[][] players = AppConfig.gameDatabase.getPlayers();
			// There are at most four slots. Slots beyond players.length are left as the layout has
			// them, and each filled slot's tag carries its 1-based position, such as
			// "cambiaGiocatore2".
			for (int p = 1; p <= 4; p++) {
				if (p <= players.length) {
					RelativeLayout rlg = (RelativeLayout) findViewById(getResources().getIdentifier("rl_stats_gioc_" + p, "id", getPackageName()));
					ViewGroup.LayoutParams params = rlg.getLayoutParams();
					// Each slot is three quarters of screenMetrics[1] wide. For example, 800 gives
					// 600.
					params.width = Float.valueOf(0.75f * screenMetrics[1]).intValue();
					rlg.setTag("cambiaGiocatore" + p);
					rlg.setOnClickListener(this);
					
					ImageView avatarView = (ImageView) findViewById(getResources().getIdentifier("ib_stats_gioc_" + p + "_avatar", "id", getPackageName()));
					avatarView.setImageBitmap(AppUtils.getScaledBitmap("avatar" + players[p-1][1], "png", "stats", screenMetrics, false, getApplicationContext(), TAG));
					
					ImageView linguaView = (ImageView) findViewById(getResources().getIdentifier("ib_stats_gioc_" + p + "_lingua", "id", getPackageName()));
					linguaView.setImageBitmap(AppUtils.getScaledBitmap("lingua" + players[p-1][4], "png", "stats", screenMetrics, false, getApplicationContext(), TAG));
					
					TextView giocatore = (TextView) findViewById(getResources().getIdentifier("tv_stats_gioc_" + p + "_nome", "id", getPackageName()));
					Typeface typeFace = AppUtils.loadTypeface(getApplicationContext());
					giocatore.setTypeface(typeFace);
					giocatore.setText(players[p-1][2]);
					giocatore.setTextSize(AppConfig.subtitleTextSize * fontFactor);
					
					TextView punti = (TextView) findViewById(getResources().getIdentifier("tv_stats_gioc_" + p + "_punti", "id", getPackageName()));
					typeFace = AppUtils.loadTypeface(getApplicationContext());
					punti.setTypeface(typeFace);
					// The score is looked up with the slot number p as the player argument.
					punti.setText(AppConfig.gameDatabase.getScore(p, 0) + "");
					punti.setTextSize(AppConfig.subtitleTextSize * fontFactor);
					
					// If column 3 equals "true", ignoring case, the row is highlighted; any other
					// value gets R.color.nessuno.
					if (players[p-1][3].equalsIgnoreCase("true")) {
						rlg.setBackgroundColor(getResources().getColor(R.color.blu_chiaro_sfondo));
					} else {
						rlg.setBackgroundColor(getResources().getColor(R.color.nessuno));
					}
				}
			}
		} else if (tag.startsWith("cambiaGiocatore")) {
			// The picker is hidden and currentView reset first, so the back key leaves the screen
			// again even if the switch below fails.
			RelativeLayout rlSg = (RelativeLayout) findViewById(R.id.rl_stats_gioc);
			rlSg.setVisibility(View.INVISIBLE);
			currentView = "stats";

			int prevPlayerCount = AppConfig.playerId;
			// Any exception, such as a non-numeric suffix, is swallowed. Values assigned before it
			// fails, such as AppConfig.playerId, keep their new values.
			try {
				// "cambiaGiocatore" is 15 characters long, so "cambiaGiocatore3".substring(15) is
				// "3" and playerId becomes 3.
				AppConfig.playerId = Integer.valueOf(tag.substring(15));
				AppConfig.soundMode = AppConfig.gameDatabase.countGuessed(AppConfig.playerId);
				// The database records the new player before settings are loaded, and the stores
				// are reopened before refreshViews queries gameDatabase and messageDatabase.
				AppConfig.gameDatabase.setCurrentPlayer(AppConfig.playerId);
				
				AppUtils.loadSettings();

				AppUtils.reopenDatabases(getApplicationContext());

				ImageView backImageView = (ImageView) findViewById(getResources().getIdentifier("sfondo_stats", "id", getPackageName()));
				// The background is reloaded after loadSettings, so it uses whatever
				// AppConfig.statsImageName holds by then.
				AppUtils.getScaledBitmap(AppConfig.statsImageName, "jpg", "stats", screenMetrics, false, getApplicationContext(), TAG, backImageView);

				refreshViews();
				
				// A delay of 0 posts touchEnableTask straight after refreshViews has attached the
				// touch listeners again.
				scheduleTouchEnable(0);
			} catch (Exception e) {
				// errore ignorato
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // requestWindowFeature must come before setContentView, because Android rejects it once
	    // content has been added.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.statistiche);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Setting changingScreen to false marks this screen as settled, so a pause stops the music
		// unless a navigation step sets the flag again.
		AppConfig.changingScreen = false;
		AppConfig.activeScreen = TAG;

		// The listeners are attached before anything is shown, so record and level taps are
		// consumed from the start. touchEnableTask is then posted for 1000 ms later.
		setTouchListeners(false);
		
		scheduleTouchEnable(1000);
		
		// populateViews must run before refreshViews, because it sets screenMetrics, sizes and
		// typefaces. Both methods fill the data, so the player's values are queried twice at
		// startup.
		populateViews();
		
		refreshViews();
		
	} 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Updating the cache, recycling views and requesting garbage collection happen only when
		// AppConfig.screenChangeDate is set. The date is written using Database.dateFormat.
		if (AppConfig.screenChangeDate != null) {
			AppUtils.updateCacheEntries(TAG, Database.dateFormat.format(AppConfig.screenChangeDate));
			AppUtils.recycleViews(findViewById(R.id.Statistiche));
			System.gc();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// When changingScreen is true, as set in onClick or onBackPressed before leaving, the
		// music keeps playing across the move.
		if (AppConfig.changingScreen == false) {
			SoundPlayer.stopMusic();
		}

		// All shared helpers are closed on every pause. The player switch reopens stores through
		// AppUtils.reopenDatabases.
		AppConfig.animalDatabase.close();
		AppConfig.messageDatabase.close();
		AppConfig.dbHelper.close();
		AppConfig.gameDatabase.close();
		AppConfig.azoDatabase.close();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from another activity clears navigating. The music is restarted only when
		// changingScreen is false.
		navigating = false;
		if (AppConfig.changingScreen == false) {
			SoundPlayer.playMusic( getApplicationContext(), 1, true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing navigating on every resume makes taps work again after returning from
		// SchedaAnimale, which had set it.
		navigating = false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch, so the view's click handling never runs while this
		// listener is attached. This is how setTouchListeners, populateViews and refreshViews
		// block taps on the record and level views.
		return true;
	}

}
