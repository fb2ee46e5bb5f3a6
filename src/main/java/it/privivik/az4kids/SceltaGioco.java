/*
 * Runs the level-selection screen. It draws up to eight level buttons for AppConfig.currentLevel
 * from the game database, a player header with avatar, name and score, and overlay panels for
 * info, help, news, statistics, player switching and a multiplayer setup. Most taps arrive in
 * onClick, which branches on the view's string tag, so the tags set in onCreate, refreshUi and
 * refreshLevelButtons act as its dispatch table. Shared state lives in AppConfig static fields
 * (player, level, multiplayer ids, screen-change and music flags), which the click branches and
 * lifecycle callbacks read and write. challengeBusy blocks a second launch while something is
 * opening, and currentState tells onBackPressed which overlay to close. onCreate sizes and wires
 * the views and then calls the two refresh methods; onRestart refreshes again, and follow-up work
 * runs as Runnables posted through four Handlers.
 */
package it.privivik.az4kids;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.privivik.R;
import it.privivik.core.AppConfig;
import it.privivik.core.AppUtils;
import it.privivik.core.Database;
import it.privivik.core.SoundPlayer;

import java.util.Date;

/**
 * Passes itself as the listener when creating the shared TextToSpeech, as the click listener for
 * tagged views, and as the touch listener for the level buttons and overlays; see onInit, onClick
 * and onTouch for what each one does.
 */
public class SceltaGioco extends Activity implements android.speech.tts.TextToSpeech.OnInitListener, View.OnClickListener, View.OnTouchListener {

	/**
	 * Simple class name, used as the screen key in AppConfig.activeScreen, as the key for the
	 * cache update in onDestroy, and as the last argument to every getScaledBitmap call.
	 */
	private final static String logTag = SceltaGioco.class.getSimpleName();
	/**
	 * Blocks a second start of the same action. It is set before the news or stats panel opens or
	 * a challenge launches, and cleared in onStart, onRestart, onResume and onBackPressed. The
	 * sfidaMultiPlayer branch sets it and clears it around a single call.
	 */
	private boolean challengeBusy = false;
	/**
	 * Rotation index for the periodic message key. The level-button branch advances it before each
	 * use, so it runs 1, 2, ..., 10 and then back to 1. It starts at 0 and never returns to 0
	 * after the first advance.
	 */
	private int pubCounter = 0;
	/**
	 * Level number parsed from the last level button tag, sent as the livello extra whenever
	 * SfidaPriviVik is launched. It stays 0 until a level button is tapped.
	 */
	private int levelNumber = 0;
	/**
	 * Position of the tapped button within its page (1 to 8, the tag's last field), sent as the
	 * pos extra.
	 */
	private int boardPosition = 0;
	/**
	 * Full tag of the last level button tapped, copied in the final onClick branch.
	 */
	private String selectedTag = "";
	/**
	 * Filled once in onCreate by AppUtils.computeScreenMetrics. Indexes 0, 1, 4 and 5 are read
	 * here: index 0 picks the layout adjustments, index 1 sets the player-row width, and indexes 4
	 * and 5 decide whether sizes, margins and scaleY get scaled.
	 */
	float[] screenMetrics;
	
	/**
	 * Builds the multiplayer setup, intro and totals screens; its currentScreen field drives
	 * onBackPressed. It is created in onCreate, and onClick and onResume call it without a null
	 * check.
	 */
	private MultiPlayerLayout sfidaManager = null;
	
	/**
	 * Names the open overlay for onBackPressed: scelta (none), info, infoHelp, livBloccato or
	 * avatar. The onClick branches that open those overlays set it.
	 */
	private String currentState = "scelta";

	GestureDetector gestureDetector;
    /**
     * Touch listener attached to the rl_livello strip in onCreate.
     */
    View.OnTouchListener layoutTouchListener;

	/* ===================================
	 * Memory handling support
	 * =================================== 
	 */
	private void logMemoryInfo() {
		Debug.MemoryInfo mi = new Debug.MemoryInfo();
		Debug.getMemoryInfo(mi);
	}

	/**
	 * Every Handler here is created during field initialization, on the thread that constructs the
	 * activity (the main thread), so all posted tasks run on the UI thread.
	 */
	Handler helpHandler = new Handler();
	/**
	 * Posted through scheduleHelpEnable after the help or message overlay is shown and the eight
	 * level buttons are made unclickable.
	 */
	Runnable helpTask = new SceltaGiocoHelpRunnable(this);

	
	/**
	 * Any pending run of helpTask is removed before posting, so repeated calls keep only the
	 * latest delay. The other schedule methods work the same way.
	 */
	private void scheduleHelpEnable (int milliseconds) {
		helpHandler.removeCallbacks(helpTask);
		helpHandler.postDelayed(helpTask, milliseconds);
	}
	
	/* ===================================
	 * UI support
	 * =================================== 
	 */

	Handler touchHandler = new Handler();
	/**
	 * Posted from onCreate and onRestart with a 500 ms delay, and with no delay after a player
	 * switch.
	 */
	Runnable touchEnableTask = new SceltaGiocoTouchEnableRunnable(this);

	
	private void scheduleTouchEnable (int milliseconds) {
		touchHandler.removeCallbacks(touchEnableTask);
		touchHandler.postDelayed(touchEnableTask, milliseconds);
	}
	
	/**
	 * Fills the level header and the level buttons a1..a8 for AppConfig.currentLevel. Each slot c
	 * (0-based) gets the background image ib_sfondo_a(c+1) and a tag name|level|position that the
	 * final onClick branch parses. For example, an entry named a9000000 in the third slot on level
	 * 2 gets the tag a9000000|2|3.
	 */
	final void refreshLevelButtons () {
		// Creazione delle figure
		ImageButton[] imageButtons = new ImageButton[8];

		TextView txtView = (TextView) findViewById(getResources().getIdentifier("tv_livello", "id", getPackageName()));
		// Any exception while building the header text ends the activity and then the process
		// through System.exit.
		try {
			txtView.setTypeface(AppUtils.loadTypeface(this));
			// The header reads message 4, the level number, a dash, message 5, and the player's
			// score for this level.
			txtView.setText(AppConfig.messageDatabase.getMessage(4) + " " + AppConfig.currentLevel + "  -  " + AppConfig.messageDatabase.getMessage(5) + " " + AppConfig.gameDatabase.getScore(AppConfig.playerId, AppConfig.currentLevel));
		} catch (Exception e) {
			finish();
			System.exit(0);
		}
		
		String[] levels = AppConfig.gameDatabase.getPageStatus(AppConfig.playerId, AppConfig.currentLevel);
		// Bounded by both arrays. Entries past the eighth are ignored, and a shorter array leaves
		// the later slots untouched.
		for ( int c = 0; c < levels.length && c < imageButtons.length; c++) {
			((ImageView) findViewById(getResources().getIdentifier("ib_sfondo_a" + (c+1), "id", getPackageName()))).setImageBitmap(AppUtils.getScaledBitmap("asfondo", "png", "scelta", screenMetrics, false, getApplicationContext(), logTag));

			imageButtons[c] = (ImageButton) findViewById(getResources().getIdentifier("a" + (c+1), "id", getPackageName()));
			imageButtons[c].setTag(levels[c] + "|" + AppConfig.currentLevel + "|" + (c+1));

			String extension = "jpg";
			boolean zoomSizeWidth = true;
			// These two names load a png without width-based zoom. Every other name loads a jpg
			// with zoomSizeWidth true.
			if ("a1000000".equalsIgnoreCase(levels[c]) || "a9000000".equalsIgnoreCase(levels[c])) {
				extension = "png";
				zoomSizeWidth = false;
			}
				
			imageButtons[c].setImageBitmap(AppUtils.getScaledBitmap(levels[c], extension, "scelta", screenMetrics, zoomSizeWidth, getApplicationContext(), logTag));
			
			imageButtons[c].setBackgroundResource(R.color.nessuno);
			// onClick parses this tag in its last branch, after every fixed prefix has been
			// tested.
			imageButtons[c].setOnClickListener(this);
    	}
	}

	private void scheduleNewsPanel (int milliseconds) {
		newsHandler.removeCallbacks(newsTask);
		newsHandler.postDelayed(newsTask, milliseconds);
	}

	Handler newsHandler = new Handler();
	Runnable newsTask = new SceltaGiocoOpenNotizieRunnable(this);

	
	private void scheduleStatsPanel (int milliseconds) {
		statsHandler.removeCallbacks(statsTask);
		statsHandler.postDelayed(statsTask, milliseconds);
	}

	Handler statsHandler = new Handler();
	Runnable statsTask = new SceltaGiocoOpenStatisticheRunnable(this);


	/**
	 * Redraws the player header, the language-specific toggle, news and stats buttons, and rewires
	 * their listeners. Every caller in this class calls refreshLevelButtons just before it, which
	 * keeps the level header and buttons in step with what is drawn here.
	 */
	private void refreshUi () {

		// disegna avatar del giocatore
		((ImageView) findViewById(getResources().getIdentifier("ib_avatar_scelta", "id", getPackageName()))).setImageBitmap(AppUtils.getScaledBitmap("avatar" + AppConfig.avatar, "png", "scelta", screenMetrics, false, getApplicationContext(), logTag));

		// disegna il punteggio
		TextView totalsView = (TextView) findViewById(getResources().getIdentifier("tv_punti_totali", "id", getPackageName()));
		totalsView.setTypeface(AppUtils.loadTypeface(this));
		// Passes level argument 0, where the header in refreshLevelButtons passes the current
		// level.
		totalsView.setText("" + AppConfig.gameDatabase.getScore(AppConfig.playerId, 0));


		///disegna il nome del giocatore
		TextView nameView = (TextView) findViewById(getResources().getIdentifier("tv_giocatore_scelta", "id", getPackageName()));
		nameView.setTypeface(AppUtils.loadTypeface(this));
		nameView.setText(AppConfig.playerName);		

		RelativeLayout llLayoutLivelli = ((RelativeLayout) findViewById(R.id.rl_pannello));
		RelativeLayout llLayoutMulti = ((RelativeLayout) findViewById(R.id.rl_scalalegno));
		RelativeLayout rlInfo = ((RelativeLayout) findViewById(R.id.rl_info));
		ImageView iButtonMulti = (ImageView) findViewById(getResources().getIdentifier("btnsfidamultiplayer", "id", getPackageName()));
		ImageView iButtonAz = (ImageView) findViewById(getResources().getIdentifier("btnsfidaaleazoo", "id", getPackageName()));
		iButtonMulti.setImageBitmap(AppUtils.getScaledBitmap("btnsfidamultiplayer_" + AppConfig.languageCode, "png", "scelta", screenMetrics, false, getApplicationContext(), logTag));
		iButtonAz.setImageBitmap(AppUtils.getScaledBitmap("btnsfidaaleazoo_" + AppConfig.languageCode, "png", "scelta", screenMetrics, false, getApplicationContext(), logTag));
		// The animated toggle decides the panel. If the multiplayer button is pulsing, the level
		// panel is shown; if the other button is pulsing, the multiplayer ladder is shown. The
		// pulse stays on the button for the panel that is not shown. With neither button animated,
		// panel visibility is left as it is.
		if ( iButtonMulti.getAnimation() != null ) {
			rlInfo.setVisibility(View.INVISIBLE);
			llLayoutLivelli.setVisibility(View.VISIBLE);
			llLayoutLivelli.startAnimation(AppUtils.slideInBottom());
			iButtonMulti.setAnimation(AppUtils.pulseForever(screenMetrics, 0.5f));
			iButtonAz.setAnimation(null);
		} else if ( iButtonAz.getAnimation() != null ) {
			rlInfo.setVisibility(View.INVISIBLE);
			llLayoutMulti.setVisibility(View.VISIBLE);
			llLayoutMulti.startAnimation(AppUtils.slideInBottom());
			iButtonAz.setAnimation(AppUtils.pulseForever(screenMetrics, 0.5f));
			iButtonMulti.setAnimation(null);
		}

		ImageView iButtonNovita = (ImageView) findViewById(getResources().getIdentifier("imgnovita", "id", getPackageName()));
		iButtonNovita.setImageBitmap(AppUtils.getScaledBitmap("imgnovita_" + AppConfig.languageCode, "png", "scelta", screenMetrics, false, getApplicationContext(), logTag));
		// The news image and the left arrow share the NEWS tag, and the stats image and the right
		// arrow share STATS, so each pair opens the same panel in onClick.
		iButtonNovita.setTag("NEWS");
		iButtonNovita.setOnClickListener(this);

		ImageView iButtonSfideSx = (ImageView) findViewById(getResources().getIdentifier("ib_sfide_sx", "id", getPackageName()));
		iButtonSfideSx.setImageBitmap(AppUtils.getScaledBitmap("sx", "png", "scelta", screenMetrics, false, getApplicationContext(), logTag));
		iButtonSfideSx.setTag("NEWS");
		iButtonSfideSx.setOnClickListener(this);

		ImageView iButtonStatistiche = (ImageView) findViewById(getResources().getIdentifier("imgstatistiche", "id", getPackageName()));
		iButtonStatistiche.setImageBitmap(AppUtils.getScaledBitmap("imgstatistiche_" + AppConfig.languageCode, "png", "scelta", screenMetrics, false, getApplicationContext(), logTag));
		iButtonStatistiche.setTag("STATS");
		iButtonStatistiche.setOnClickListener(this);

		ImageView iButtonSfideDx = (ImageView) findViewById(getResources().getIdentifier("ib_sfide_dx", "id", getPackageName()));
		iButtonSfideDx.setImageBitmap(AppUtils.getScaledBitmap("dx", "png", "scelta", screenMetrics, false, getApplicationContext(), logTag));
		iButtonSfideDx.setTag("STATS");
		iButtonSfideDx.setOnClickListener(this);
		
		ImageView iButtonLeft = (ImageView) findViewById(getResources().getIdentifier("btnindietro", "id", getPackageName()));
		ImageView iButtonRight = (ImageView) findViewById(getResources().getIdentifier("btnavanti", "id", getPackageName()));
		
		ImageButton[] imageButtons = new ImageButton[8];
		// The two toggles and the two arrows use their own listener classes rather than onClick,
		// and each arrow listener receives both arrow views.
		iButtonMulti.setBackgroundResource(R.drawable.button_shape_transp);
		iButtonMulti.setOnClickListener(new ShowScalaLegnoListener(this));
		iButtonAz.setBackgroundResource(R.drawable.button_shape_transp);
		iButtonAz.setOnClickListener(new ShowPannelloListener(this));
		iButtonLeft.setOnClickListener(new LivelloDownListener(this, iButtonLeft, iButtonRight));
		iButtonRight.setOnClickListener(new LivelloUpListener(this, iButtonRight, iButtonLeft));
			
		// Attaches this activity's onTouch to all eight level buttons; see onTouch for what its
		// return value does.
		for ( int c = 0; c < 8 && c < imageButtons.length; c++) {
			imageButtons[c] = (ImageButton) findViewById(getResources().getIdentifier("a" + (c+1), "id", getPackageName()));
			int newPadding = Float.valueOf((float) imageButtons[c].getPaddingTop() * screenMetrics[5]).intValue();
			
			imageButtons[c].setOnTouchListener(this);
		}


	}

	/**
	 * Closes one layer per press: a multiplayer screen first, then the overlay named by
	 * currentState. If nothing is open, it finishes the activity and ends the process. Overlays
	 * close through performClick on a view whose tag onClick already handles. performClick runs
	 * onClick synchronously, so the currentState assignment after each click overrides any value
	 * onClick set.
	 */
	@Override
	public void onBackPressed() {
		// Cleared on every back press, so the next tap can start an action again.
		challengeBusy = false;
		
		// The multiplayer screens are handled only during a multiplayer round or the totals
		// screen is shown.
		if ( sfidaManager != null && (AppConfig.inMultiRound || "multiTotali".equalsIgnoreCase(sfidaManager.currentScreen)) ) {
			// Each multiplayer screen is left by clicking its own control. The method then
			// returns, so no other layer changes in the same press.
			if ( sfidaManager.currentScreen.equalsIgnoreCase("multiInizio") ) {
				TextView tvMultiInizio = (TextView) findViewById(getResources().getIdentifier("tv_multi_inizio", "id", getPackageName()));
				tvMultiInizio.performClick();
				return;
			} else if ( sfidaManager.currentScreen.equalsIgnoreCase("multiManche") ) {
				ImageView ibMultiFineOk = (ImageView) findViewById(getResources().getIdentifier("ib_multi_fine_ok", "id", getPackageName()));
				ibMultiFineOk.performClick();
				return;
			} else if ( sfidaManager.currentScreen.equalsIgnoreCase("multiTotali") ) {
				// Reset before the click, so a later back press no longer matches the multiTotali
				// case.
				sfidaManager.currentScreen = "scelta";
				ImageView ibMultiTotKo = (ImageView) findViewById(R.id.ib_multi_tot_ko);
				ibMultiTotKo.performClick();
				return;
			}
		}
		
		if ( currentState.equalsIgnoreCase("livBloccato") ) { 
			((RelativeLayout) findViewById(R.id.rl_bloc)).performClick();
    		// rl_bloc is tagged infoBloc while shown, so the click hides it.
    		currentState = "scelta";
			
		} else if ( currentState.equalsIgnoreCase("infoHelp") ) {
			((RelativeLayout) findViewById(getResources().getIdentifier("rl_sfondo_help", "id", getPackageName()))).performClick();
    		// The help overlay carries the tag infoClickHelp when it is opened from the info
    		// panel, so the click hides it and the info panel remains the current layer.
    		currentState = "info";

		} else if ( currentState.equalsIgnoreCase("info") ) {
			((ImageView) findViewById(getResources().getIdentifier("ib_help", "id", getPackageName()))).performClick();
    		// ib_help carries the INFO tag. With the info panel open, both side panels are hidden,
    		// so its branch closes the info panel and brings the level panel back; this line then
    		// sets scelta.
    		currentState = "scelta";
			
		} else if ( currentState.equalsIgnoreCase("avatar") ) {   
			((RelativeLayout) findViewById(R.id.rl_scelta_gioc)).setVisibility(View.INVISIBLE);
    		currentState = "scelta";
		} else {
			// Nothing is open: changingScreen is cleared, then the activity finishes and
			// System.exit ends the process.
			AppConfig.changingScreen = false;

			finish();
			System.exit(0);
		}
	}
	
	/**
	 * Passed as the listener when onCreate creates the shared TextToSpeech; the init status is not
	 * checked.
	 */
	@Override
	public void onInit(int status) {
		/* no action */
	}


	
	/**
	 * Returns true for every event, which tells the framework the touch is consumed, so the view's
	 * own touch processing does not run for it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	
	/**
	 * Dispatches on the clicked view's tag with startsWith, so the order of tests matters. The
	 * three longer sfidaMultiPlayer tags must be tested before the bare sfidaMultiPlayer prefix,
	 * and level-button tags of the form name|level|position fall to the last branch. The method is
	 * synchronized on the activity, and clicks arrive on the UI thread.
	 */
	@Override
	public synchronized void onClick(View v) {
		
		String tag = (String) v.getTag();
		// rl_livello also uses this listener but has no tag, so its clicks stop here.
		if ( tag == null ) {
			return;
		}
		
		if (tag.startsWith("sfidaMultiPlayerConferma")) {
			
			// The player count follows the 24-character prefix: the tag sfidaMultiPlayerConferma3
			// gives h = 3. A non-numeric suffix makes Integer.valueOf throw NumberFormatException.
			int h = Integer.valueOf(tag.substring(24));
			
			// Hides the soft keyboard for each of the h name fields, even when challengeBusy
			// blocks the rest of the branch.
			for ( int i=1; i<=h; i++ ) {
        		EditText et = (EditText) findViewById(getResources().getIdentifier("et_multi_gioc" + i, "id", getPackageName()));
    			InputMethodManager imm = (InputMethodManager)getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			}
			// challengeBusy stays true after this branch; a lifecycle callback or a back press
			// clears it.
			if ( !challengeBusy ) {
				challengeBusy = true;

				((RelativeLayout) findViewById(R.id.rl_sfondo_multi)).setVisibility(View.INVISIBLE);

				AppConfig.gameDatabase.clearLevelCache();
				
				AppConfig.inMultiRound = true;
				AppConfig.roundNumber = 1;
				AppConfig.multiBaseId = AppConfig.gameDatabase.getMaxMultiId();
				// Player ids for this round are multiBaseId+1 through multiBaseId+h, and multiLastId marks the
				// last one. For example, getMaxMultiId() = 100 and h = 3 give names at ids 101, 102 and
				// 103, with multiLastId = 103.
				AppConfig.multiLastId = AppConfig.multiBaseId + h;
				// multiPlayerId restarts at multiBaseId for each round. onResume decrements it while a
				// round is in play and not paused.
				AppConfig.multiPlayerId = AppConfig.multiBaseId;
				
				// Each name is stored as typed, empty text included.
				for ( int i=1; i<=h; i++ ) {
            		EditText et = (EditText) findViewById(getResources().getIdentifier("et_multi_gioc" + i, "id", getPackageName()));
					AppConfig.gameDatabase.insertPlayer(AppConfig.multiBaseId + i , et.getText().toString());
				}

				sfidaManager.showIntro(this);
			}
			
		} else if (tag.startsWith("passaATotali")) {

			sfidaManager.showTotals(this);
			
		} else if (tag.startsWith("sfidaMultiAltraManche")) {

			((RelativeLayout) findViewById(getResources().getIdentifier("rl_sfondo_multi_totali", "id", getPackageName()))).setVisibility(View.INVISIBLE);
			
			AppConfig.inMultiRound = true;
			// A further round keeps the same player ids; only the round number grows, and
			// multiPlayerId goes back to multiBaseId.
			AppConfig.roundNumber++;
			AppConfig.multiPlayerId = AppConfig.multiBaseId;

			sfidaManager.showIntro(this);
			
		} else if (tag.startsWith("sfidaMultiPlayerAnnulla")) {
			
			// Same parse as the confirm branch, with a 23-character prefix:
			// sfidaMultiPlayerAnnulla4 gives h = 4.
			int h = Integer.valueOf(tag.substring(23));
			
			for ( int i=1; i<=h; i++ ) {
        		EditText et = (EditText) findViewById(getResources().getIdentifier("et_multi_gioc" + i, "id", getPackageName()));
    			InputMethodManager imm = (InputMethodManager)getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			}
			
			challengeBusy = false;
			AppConfig.inMultiRound = false;
			
			((RelativeLayout) findViewById(R.id.rl_sfondo_multi)).setVisibility(View.INVISIBLE);
			((RelativeLayout) findViewById(getResources().getIdentifier("rl_sfondo_multi_totali", "id", getPackageName()))).setVisibility(View.INVISIBLE);
			
		} else if (tag.startsWith("sfidaMultiPlayerInizio")) {

			// Reached from tv_multi_inizio, which onCreate tags sfidaMultiPlayerInizio. The pos
			// and livello extras carry the values from the last level button tap, or 0 if none has
			// been tapped yet.
			Intent intent = new Intent(this, SfidaPriviVik.class);
			intent.putExtra("pub", "0");
			intent.putExtra("pos", "" + boardPosition);
			intent.putExtra("livello", "" + levelNumber);
			intent.putExtra("tipo_sfida", "Multi");
			startActivity(intent);

		} else if (tag.startsWith("sfidaMultiPlayer")) {

			// The tags sfidaMultiPlayer2 to sfidaMultiPlayer6 come from ib_sfida2..6, set up in
			// onCreate; for example, ib_sfida4 gives h = 4. challengeBusy is held only while
			// setupChallenge runs.
			if ( !challengeBusy ) {
				challengeBusy = true;

				int h = Integer.valueOf(tag.substring("sfidaMultiPlayer".length()));
				sfidaManager.setupChallenge(this, h);

				challengeBusy = false;
			}
			
		} else if (tag.startsWith("infoBloc")) {
			
			((RelativeLayout) findViewById(R.id.rl_bloc)).setVisibility(View.INVISIBLE);

		} else if (tag.startsWith("INFO")) {
			// INFO toggles. If either the level panel or the multiplayer ladder is showing, both
			// are hidden and the info panel slides in. Otherwise the info panel is hidden, the
			// level panel returns, and only the multiplayer toggle keeps pulsing.
			currentState = "info";

			RelativeLayout rlLayoutLivelli = ((RelativeLayout) findViewById(R.id.rl_pannello));
			RelativeLayout rlLayoutMulti = ((RelativeLayout) findViewById(R.id.rl_scalalegno));
			ImageView iButtonMulti = (ImageView) findViewById(getResources().getIdentifier("btnsfidamultiplayer", "id", getPackageName()));
			ImageView iButtonAz = (ImageView) findViewById(getResources().getIdentifier("btnsfidaaleazoo", "id", getPackageName()));
			RelativeLayout rlInfo = ((RelativeLayout) findViewById(R.id.rl_info));
			if ( rlLayoutLivelli.isShown() || rlLayoutMulti.isShown() ) {
				iButtonAz.setAnimation(AppUtils.pulseForever(screenMetrics, 0.5f));
				iButtonMulti.setAnimation(AppUtils.pulseForever(screenMetrics, 0.5f));

				if ( rlLayoutLivelli.isShown() ) {
					rlLayoutLivelli.setVisibility(View.INVISIBLE);
					rlLayoutLivelli.setAnimation(AppUtils.slideOutBottom());
				}

				if ( rlLayoutMulti.isShown() ) {
					rlLayoutMulti.setVisibility(View.INVISIBLE);
					rlLayoutMulti.setAnimation(AppUtils.slideOutBottom());
				}
				
				rlInfo.setVisibility(View.VISIBLE);
				rlInfo.setAnimation(AppUtils.slideInRight());

				TextView t0 = (TextView) findViewById(getResources().getIdentifier("tv_info0", "id", getPackageName()));
				t0.setTypeface(AppUtils.loadTypeface(this));
				t0.setText(AppConfig.messageDatabase.getMessage(44));
				// The title and body are tagged so that a tap reads their text aloud through the
				// infoTitolo and infoTesto branches.
				t0.setTag("infoTitolo");
				t0.setOnClickListener(this);
				TextView t1 = (TextView) findViewById(getResources().getIdentifier("tv_info1", "id", getPackageName()));
				t1.setTypeface(AppUtils.loadTypeface(this));
				t1.setText(AppConfig.messageDatabase.getMessage(45) + "\n");
				t1.setTag("infoTesto");
				t1.setOnClickListener(this);
				ImageView ibInfo = (ImageView) findViewById(getResources().getIdentifier("ib_info", "id", getPackageName()));
				ibInfo.setImageBitmap(AppUtils.getScaledBitmap("helppartita_info", "jpg", "scelta", screenMetrics, false, getApplicationContext(), logTag));
				// A tap on the info image opens the full help overlay through the infoHelp branch.
				ibInfo.setTag("infoHelp");
				ibInfo.setOnClickListener(this);
			} else {
				if ( rlInfo.isShown() ) {
					rlInfo.setVisibility(View.INVISIBLE);
					rlInfo.startAnimation(AppUtils.slideOutRight());
				}

				rlLayoutLivelli.setVisibility(View.VISIBLE);
				rlLayoutLivelli.setAnimation(AppUtils.slideInBottom());
				iButtonAz.setAnimation(null);
				iButtonMulti.setAnimation(AppUtils.pulseForever(screenMetrics, 0.5f));
			}

		} else if (tag.startsWith("infoHelp")) {
			// The overlay and its image both get the tag infoClickHelp, so a tap on either one
			// hides it; onBackPressed relies on the same tag.
			currentState = "infoHelp";

			RelativeLayout rlHelp = (RelativeLayout) findViewById(getResources().getIdentifier("rl_sfondo_help", "id", getPackageName()));
			rlHelp.setVisibility(View.VISIBLE);
			rlHelp.setTag("infoClickHelp");
			rlHelp.setOnClickListener(this);
			rlHelp.bringToFront();

			ImageView ibTempHelp = (ImageView) findViewById(getResources().getIdentifier("sfondo_help", "id", getPackageName()));
			ibTempHelp.setImageBitmap(AppUtils.getScaledBitmap("helppartita_" + AppConfig.languageCode, "jpg", "scelta5", screenMetrics, false, getApplicationContext(), logTag));
			ibTempHelp.setTag("infoClickHelp");
			ibTempHelp.setOnClickListener(this);

		} else if (tag.equalsIgnoreCase("infoClickHelp")) {


			((RelativeLayout) findViewById(getResources().getIdentifier("rl_sfondo_help", "id", getPackageName()))).setVisibility(View.INVISIBLE);

		} else if (tag.startsWith("infoTitolo")) {
			// Reads the displayed text aloud through AppUtils.speak.
			String msg = (String) ((TextView) v).getText();
			AppUtils.speak(msg, logTag);
		
		} else if (tag.startsWith("infoTesto")) {
			String msg = (String) ((TextView) v).getText();
			AppUtils.speak(msg, logTag);
		
		} else if (tag.startsWith("NEWS")) {

			// Opening is blocked while challengeBusy is set. Once the panel opens, challengeBusy
			// and changingScreen stay true until a lifecycle callback clears them, and while
			// changingScreen is true onPause leaves the music playing.
			if ( !challengeBusy ) {

	            TextView tvGiocatore = (TextView) findViewById(getResources().getIdentifier("tv_sfide_to_news_giocatore", "id", getPackageName()));

				float fontCorrectionFactor = AppUtils.getFontFactor(screenMetrics);
				
				// scaleY is written only while it still equals 1.0 and the screen check holds, so
				// it is set at most once. For example, with bodyTextSize 14 and a font factor of
				// 1.2 it becomes 16.8, and later taps leave it unchanged.
				if ( (screenMetrics[4] >= 6.0f || screenMetrics[5] < 0.9f || screenMetrics[5] > 1.1f) && AppConfig.scaleY == 1.0f ) {
					AppConfig.scaleY = AppConfig.bodyTextSize * fontCorrectionFactor;
				}

				RelativeLayout rlSfondoNews = (RelativeLayout) findViewById(R.id.rl_sfide_to_news);
				rlSfondoNews.setAnimation(AppUtils.slideInLeft(500, false));
				rlSfondoNews.setVisibility(View.VISIBLE);
				rlSfondoNews.bringToFront();

				ImageView ibSfideToNewsSfondo = (ImageView) findViewById(R.id.ib_sfide_to_news_sfondo);
				// This overload receives the target ImageView, and its return value is not used.
				AppUtils.getScaledBitmap(AppConfig.worldImageName, "jpg", "scelta", screenMetrics, false, getApplicationContext(), logTag, ibSfideToNewsSfondo);

				ImageView iButtonNovita = (ImageView) findViewById(getResources().getIdentifier("ib_sfide_to_news", "id", getPackageName()));
				iButtonNovita.setImageBitmap(AppUtils.getScaledBitmap("imgnovita_" + AppConfig.languageCode, "png", "news", screenMetrics, false, getApplicationContext(), logTag));

				ImageView iButtonSfideSx = (ImageView) findViewById(R.id.ib_sfide_to_news_conf_sx);
				iButtonSfideSx.setImageBitmap(AppUtils.getScaledBitmap("sx", "png", "news", screenMetrics, false, getApplicationContext(), logTag));

				ImageView iButtonConfig = (ImageView) findViewById(getResources().getIdentifier("ib_sfide_to_news_conf", "id", getPackageName()));
				iButtonConfig.setImageBitmap(AppUtils.getScaledBitmap("imgconfig_" + AppConfig.languageCode, "png", "news", screenMetrics, false, getApplicationContext(), logTag));

				ImageView iButtonSfideDx = (ImageView) findViewById(R.id.ib_sfide_to_news_sfide_dx);
				iButtonSfideDx.setImageBitmap(AppUtils.getScaledBitmap("dx", "png", "news", screenMetrics, false, getApplicationContext(), logTag));

				ImageView iButtonSfide = (ImageView) findViewById(getResources().getIdentifier("ib_sfide_to_news_sfide", "id", getPackageName()));
				iButtonSfide.setImageBitmap(AppUtils.getScaledBitmap("imgsfide_" + AppConfig.languageCode, "png", "news", screenMetrics, false, getApplicationContext(), logTag));

	            tvGiocatore.setTypeface(AppUtils.loadTypeface(this));
	            tvGiocatore.setText(AppConfig.playerName);
	            tvGiocatore.setTextSize(AppConfig.bodyTextSize * fontCorrectionFactor);
				
				ImageView ibAvatar = (ImageView) findViewById(getResources().getIdentifier("ib_sfide_to_news_avatar", "id", getPackageName()));
				ibAvatar.setImageBitmap(AppUtils.getScaledBitmap("avatar" + AppConfig.avatar, "png", "news", screenMetrics, false, getApplicationContext(), logTag));

				// newsTask runs 500 ms later, the same duration as the slide-in started above.
				scheduleNewsPanel(500);
				
				challengeBusy = true;
				AppConfig.changingScreen = true;
			}
		} else if (tag.startsWith("STATS")) {

			// Same pattern as NEWS, but with a 500 ms fade-in, and statsTask is posted after 500
			// ms.
			if ( !challengeBusy ) {

				float fontCorrectionFactor = AppUtils.getFontFactor(screenMetrics);
				
				RelativeLayout rlSfondoStats = (RelativeLayout) findViewById(R.id.rl_sfide_to_stats);
				rlSfondoStats.setAnimation(AppUtils.fadeIn(this, false, 0, 500));
				rlSfondoStats.setVisibility(View.VISIBLE);
				rlSfondoStats.bringToFront();

				ImageView ibSfideToStatsSfondo = (ImageView) findViewById(R.id.ib_sfide_to_stats_sfondo);
				AppUtils.getScaledBitmap(AppConfig.statsImageName, "jpg", "scelta", screenMetrics, false, getApplicationContext(), logTag, ibSfideToStatsSfondo);

				ImageView iButtonStatistiche = (ImageView) findViewById(getResources().getIdentifier("ib_sfide_to_stats", "id", getPackageName()));
				iButtonStatistiche.setImageBitmap(AppUtils.getScaledBitmap("imgstatistiche_" + AppConfig.languageCode, "png", "stats", screenMetrics, false, getApplicationContext(), logTag));

				ImageView iButtonSfide = (ImageView) findViewById(getResources().getIdentifier("ib_sfide_to_stats_sfide", "id", getPackageName()));
				iButtonSfide.setImageBitmap(AppUtils.getScaledBitmap("imgsfide_" + AppConfig.languageCode, "png", "stats", screenMetrics, false, getApplicationContext(), logTag));

				ImageView iButtonSfideSx = (ImageView) findViewById(R.id.ib_sfide_to_stats_sx);
				iButtonSfideSx.setImageBitmap(AppUtils.getScaledBitmap("sx", "png", "stats", screenMetrics, false, getApplicationContext(), logTag));

	            TextView tvGiocatore = (TextView) findViewById(getResources().getIdentifier("tv_sfide_to_stats_giocatore", "id", getPackageName()));
				
				if ( (screenMetrics[4] >= 6.0f || screenMetrics[5] < 0.9f || screenMetrics[5] > 1.1f) && AppConfig.scaleY == 1.0f ) {
					AppConfig.scaleY = AppConfig.bodyTextSize * fontCorrectionFactor;
				}

				ImageView ibAvatar = (ImageView) findViewById(getResources().getIdentifier("ib_sfide_to_stats_avatar", "id", getPackageName()));
				ibAvatar.setImageBitmap(AppUtils.getScaledBitmap("avatar" + AppConfig.avatar, "png", "stats", screenMetrics, false, getApplicationContext(), logTag));

	            tvGiocatore.setTypeface(AppUtils.loadTypeface(this));
	            tvGiocatore.setText(AppConfig.playerName);
	            tvGiocatore.setTextSize(AppConfig.bodyTextSize * fontCorrectionFactor);
				
				scheduleStatsPanel(500);
				
				challengeBusy = true;
				AppConfig.changingScreen = true;
			}
			
		} else if (tag.startsWith("HELP") || tag.startsWith("PUB")) {

			// Reached from the help or message overlay. The challenge starts only if the tapped
			// level passes the progress check: with progress {3, 6}, levels 1 to 4 start and level
			// 5 does not; with {3, 5}, only levels 1 to 3 start. If the check fails, the tap does
			// nothing and the overlay stays.
			int[] progress = AppConfig.gameDatabase.getLevelProgress(AppConfig.playerId);
			
			// Controllo se livello in gioco
			if ( levelNumber <= progress[0] || (levelNumber == progress[0] + 1 && progress[1] >= 6)) {

				if ( !challengeBusy ) {
					challengeBusy = true;

					Intent intent = new Intent(this, SfidaPriviVik.class);
					intent.putExtra("pub", "0");
					intent.putExtra("pos", "" + boardPosition);
					intent.putExtra("livello", "" + levelNumber);
					intent.putExtra("tipo_sfida", "PriviVik");
					startActivity(intent);

				}
			}
			
		} else if (tag.startsWith("clickAvatar")) {
			currentState = "avatar";

			// At most four player rows are filled. With fewer players, the loop stops after the
			// last one, and the rows after it are not touched.
			int profile = 4;
			float fontCorrectionFactor = AppUtils.getFontFactor(screenMetrics);

			RelativeLayout rlLayout = (RelativeLayout) findViewById(R.id.rl_scelta_gioc);
			rlLayout.setAnimation(AppUtils.slideInLeft(500, false));
			rlLayout.setVisibility(View.VISIBLE);

			// Columns read from each player row: 1 is the avatar suffix, 2 the name, 3 a flag
			// compared with true, and 4 the language image suffix.
			String[][] playerRows = AppConfig.gameDatabase.getPlayers();
			
			for ( int rowNum=1; rowNum<=profile; rowNum++) {
				if ( rowNum > playerRows.length ) {
					break;
				}
				RelativeLayout rlLayoutRow = (RelativeLayout) findViewById(getResources().getIdentifier("rl_scelta_gioc_" + rowNum, "id", getPackageName()));
				// Each row is three quarters of screenMetrics[1], truncated; for example, 1280
				// gives 960.
				rlLayoutRow.getLayoutParams().width = Float.valueOf(screenMetrics[1]*0.75f).intValue();
				rlLayoutRow.setTag("cambiaGiocatore" + (rowNum) );
				rlLayoutRow.setOnClickListener(this);
				((ImageView) findViewById(getResources().getIdentifier("ib_scelta_gioc_" + rowNum + "_avatar", "id", getPackageName()))).setImageBitmap(AppUtils.getScaledBitmap("avatar" + playerRows[rowNum-1][1], "png", "scelta", screenMetrics, false, getApplicationContext(), logTag));
				((ImageView) findViewById(getResources().getIdentifier("ib_scelta_gioc_" + rowNum + "_lingua", "id", getPackageName()))).setImageBitmap(AppUtils.getScaledBitmap("lingua" + playerRows[rowNum-1][4], "png", "scelta", screenMetrics, false, getApplicationContext(), logTag));

				TextView tv = (TextView) findViewById(getResources().getIdentifier("tv_scelta_gioc_" + rowNum + "_nome", "id", getPackageName()));
	            tv.setTypeface(AppUtils.loadTypeface(getApplicationContext()));
	            tv.setText(playerRows[rowNum-1][2]);
	            tv.setTextSize(AppConfig.subtitleTextSize * fontCorrectionFactor);

	            tv = (TextView) findViewById(getResources().getIdentifier("tv_scelta_gioc_" + rowNum + "_punti", "id", getPackageName()));
	            tv.setTypeface(AppUtils.loadTypeface(getApplicationContext()));
				// The row number doubles as the player id, both here and in the cambiaGiocatore
				// tag, so row n shows and selects player n.
				tv.setText("" + AppConfig.gameDatabase.getScore(rowNum, 0));
				tv.setTextSize(AppConfig.subtitleTextSize * fontCorrectionFactor);
				
				// The row whose flag column reads true, ignoring case, gets the highlight colour;
				// every other row is reset to nessuno.
				if ( playerRows[rowNum-1][3].equalsIgnoreCase("true")) {
					rlLayoutRow.setBackgroundColor(getResources().getColor(R.color.blu_chiaro_sfondo));
				} else {
					rlLayoutRow.setBackgroundColor(getResources().getColor(R.color.nessuno));
				}
			}

		} else if (tag.startsWith("cambiaGiocatore")) {
			// Closes the player list and switches player. The id comes from the tag suffix, so
			// cambiaGiocatore3 selects player 3.
			currentState = "scelta";

			((RelativeLayout) findViewById(R.id.rl_scelta_gioc)).setVisibility(View.INVISIBLE);
    		// oldPlayer is never read. Any exception during the switch is swallowed, and
    		// playerId may already hold the new value when that happens.
    		int oldPlayer = AppConfig.playerId;
            try {
        		AppConfig.playerId = Integer.valueOf(tag.substring("cambiaGiocatore".length()));
           		// Sound mode, the current-player record, the settings and the database handles are
           		// all reloaded before refreshLevelButtons and refreshUi read playerId and the
           		// databases to redraw the screen.
           		AppConfig.soundMode = AppConfig.gameDatabase.countGuessed(AppConfig.playerId);
           		AppConfig.gameDatabase.setCurrentPlayer(AppConfig.playerId);
           		AppUtils.loadSettings();

           		AppUtils.reopenDatabases(getApplicationContext());
           		
           		ImageView ibLayout = (ImageView) findViewById(getResources().getIdentifier("sfondo_scelta", "id", getPackageName()));
           		AppUtils.getScaledBitmap(AppConfig.challengeImageName, "jpg", "scelta", screenMetrics, false, getApplicationContext(), logTag, ibLayout);
   				refreshLevelButtons();
   				refreshUi();
   				// A zero delay runs touchEnableTask right after this click returns, instead of the
   				// 500 ms used on create and restart.
   				scheduleTouchEnable(0);
            } catch (Exception e) {
            }
		} else {

			// Any tag that matched no prefix above is treated as a level button tag
			// name|level|position. The view must be an ImageButton, and a tag without two |
			// separators makes substring throw.
			selectedTag = (String) ((ImageButton) v).getTag();
			String levelName = tag.substring(0, tag.indexOf("|"));
			String tagSub = tag.substring(tag.indexOf("|")+1);
			// For the tag a9000000|2|5, levelName is a9000000, tagSub is 2|5, levelNumber is 2 and
			// boardPosition is 5.
			levelNumber = Integer.parseInt(tagSub.substring(0, tagSub.indexOf("|")));
			boardPosition = Integer.parseInt(tagSub.substring(tagSub.indexOf("|")+1));
			
			// Controllo se livello bloccato
			if ( "a9000000".equals(levelName) ) {
	    		currentState = "livBloccato";
	    		
				RelativeLayout rlLayout = (RelativeLayout) findViewById(R.id.rl_bloc);
				rlLayout.setVisibility(View.VISIBLE);
				rlLayout.setTag("infoBloc");
				rlLayout.setOnClickListener(this);
				
				TextView t0 = (TextView) findViewById(getResources().getIdentifier("tv_bloc0", "id", getPackageName()));
				t0.setTypeface(AppUtils.loadTypeface(this));
				t0.setText(AppConfig.messageDatabase.getMessage(46));
				t0.setTag("infoBloc");
				t0.setOnClickListener(this);
				
				TextView t1 = (TextView) findViewById(getResources().getIdentifier("tv_bloc1", "id", getPackageName()));
				t1.setTypeface(AppUtils.loadTypeface(this));
				t1.setText(AppConfig.messageDatabase.getMessage(47));
				t1.setTag("infoBloc");
				t1.setOnClickListener(this);
	    		
			// Controllo se tutorial
			} else if ( "a1000000".equals(levelName) ) {
				// When hasNoMatches is true, the help image is shown first. Its HELP tag leads to
				// the HELP branch, which applies the progress check and starts the challenge.
				if ( AppConfig.gameDatabase.hasNoMatches(AppConfig.playerId) ) {
					RelativeLayout rlLayout = (RelativeLayout) findViewById(getResources().getIdentifier("rl_sfondo_help", "id", getPackageName()));
					rlLayout.setVisibility(View.VISIBLE);
					rlLayout.bringToFront();

					ImageView ibTempHelp = (ImageView) findViewById(getResources().getIdentifier("sfondo_help", "id", getPackageName()));
					ibTempHelp.setImageBitmap(AppUtils.getScaledBitmap("helppartita_" + AppConfig.languageCode, "jpg", "scelta5", screenMetrics, false, getApplicationContext(), logTag));
					ibTempHelp.setTag("HELP");
					ibTempHelp.setOnClickListener(this);
					ibTempHelp.setOnTouchListener(this);

					TextView tv = (TextView) findViewById(getResources().getIdentifier("tocca_help", "id", getPackageName()));
		            tv.setTypeface(AppUtils.loadTypeface(this));
		            tv.setText(AppConfig.messageDatabase.getMessage(32));
					tv.setTag("HELP");
					tv.setAnimation(AppUtils.fadeIn(getApplicationContext(), true, 500, 1000));
					tv.setOnClickListener(this);
					tv.setOnTouchListener(this);

					// The eight level buttons stay unclickable while the overlay is up, and
					// helpTask is posted 500 ms later.
					for ( int i=0; i<8; i++ ) {
						ImageView ib = (ImageView) findViewById(getResources().getIdentifier("a" + (i+1), "id", getPackageName()));
						ib.setClickable(false);
					}

					scheduleHelpEnable(500);
				} else {
					
					int[] progress = AppConfig.gameDatabase.getLevelProgress(AppConfig.playerId);
					
					// Controllo se livello in gioco
					if ( levelNumber <= progress[0] || (levelNumber == progress[0] + 1 && progress[1] >= 6)) {
						
						// Nothing happens when Database.ready is false or the progress check above
						// fails.
						if ( Database.ready ) {
							
				    		// Scelta a rotazione del messaggio pubblicitario
				    		if ( pubCounter == 10 ) {
				    			pubCounter = 1;
				    		} else {
				    			pubCounter++;
				    		}
				    		
				    		// The key is chosen by pubCounter. An empty key skips the overlay and
				    		// starts the challenge at once, under the same challengeBusy guard as
				    		// the HELP branch.
				    		String randomPub = AppUtils.getPeriodicMessageKey(getResources(), getPackageName(), "pub", pubCounter);
				    		
				    		if ( !"".equalsIgnoreCase(randomPub) ) {
					    		RelativeLayout rlLayout = (RelativeLayout) findViewById(getResources().getIdentifier("rl_sfondo_pub", "id", getPackageName()));
								rlLayout.setVisibility(View.VISIBLE);
								rlLayout.bringToFront();

								ImageView ibTempPub = (ImageView) findViewById(getResources().getIdentifier("sfondo_pub", "id", getPackageName()));
								ibTempPub.setImageBitmap(AppUtils.getScaledBitmap(randomPub, "jpg", "scelta6", screenMetrics, false, getApplicationContext(), logTag));
								// The overlay image and its caption carry the PUB tag, which
								// onClick handles together with HELP.
								ibTempPub.setTag("PUB");
								ibTempPub.setOnClickListener(this);
								ibTempPub.setOnTouchListener(this);

								TextView tv = (TextView) findViewById(getResources().getIdentifier("tocca_pub", "id", getPackageName()));
					            tv.setTypeface(AppUtils.loadTypeface(this));
					            tv.setText(AppConfig.messageDatabase.getMessage(32));
								tv.setTag("PUB");
								tv.setAnimation(AppUtils.fadeIn(getApplicationContext(), true, 500, 1000));
								tv.setOnClickListener(this);
								tv.setOnTouchListener(this);

								for ( int i=0; i<8; i++ ) {
									ImageView ib = (ImageView) findViewById(getResources().getIdentifier("a" + (i+1), "id", getPackageName()));
									ib.setClickable(false);
								}

								scheduleHelpEnable(500);
								
				    		} else {
				    		
								if ( !challengeBusy ) {
									challengeBusy = true;
									
									Intent intent = new Intent(this, SfidaPriviVik.class);
									intent.putExtra("pub", "0");
									intent.putExtra("pos", "" + boardPosition);
									intent.putExtra("livello", "" + levelNumber);
									intent.putExtra("tipo_sfida", "PriviVik");
									startActivity(intent);
								}
								
				    		}
							
						}
						
					}
				}
	    			
			} else {
				// changingScreen is set to true before leaving this screen, so onPause keeps the
				// music playing and onResume does not restart it.
				AppConfig.changingScreen = true;
				Intent intent = new Intent(this, SchedaAnimale.class);
				intent.putExtra("animale", levelName);
				startActivity(intent);
				
				// The next screen slides in from the top while this one fades out.
				overridePendingTransition(R.anim.slide_in_top, android.R.anim.fade_out);
			}
		}

		
	}
	
	/**
	 * Sets up the whole screen in order: window flags, the shared TextToSpeech, music, background,
	 * static buttons and their tags, then screen-dependent size changes, text sizes, and finally
	 * the first refreshLevelButtons and refreshUi. The size changes multiply the existing
	 * LayoutParams values, so they assume a freshly inflated layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, because Android throws if a
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scelta_gioco);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		screenMetrics = AppUtils.computeScreenMetrics(this);
		AppUtils.resizeLayout(this, logTag, screenMetrics);
		
       	// changingScreen starts false, so a plain pause stops the music.
       	AppConfig.changingScreen = false;
       	// activeScreen records that this screen is the active one. onResume compares against it
       	// to tell a return from another screen apart from a resume of this one.
       	AppConfig.activeScreen = logTag;
		float fontCorrectionFactor = AppUtils.getFontFactor(screenMetrics);

		sfidaManager = new MultiPlayerLayout(logTag, screenMetrics, this);
		
		Date dateCacheGuard = new Date();
		
        // One TextToSpeech is kept in AppConfig and created only if none exists yet, so a later
        // creation of this screen reuses it.
        if ( AppConfig.tts == null ) {
    		AppConfig.tts = new TextToSpeech(getApplicationContext(), this);
        }

        // Set full screen mode
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Music On   
		SoundPlayer.playMusic(getApplicationContext(), 1, true);
        
        scheduleTouchEnable(500);
		
		ImageView ibLayout = (ImageView) findViewById(getResources().getIdentifier("sfondo_scelta", "id", getPackageName()));
		AppUtils.getScaledBitmap(AppConfig.challengeImageName, "jpg", "scelta", screenMetrics, false, getApplicationContext(), logTag, ibLayout);
		
		gestureDetector = new GestureDetector(this, new SwipeNavigationListener(this));
		layoutTouchListener = new SceltaGiocoTouchListener(this);


		ImageView iButtonPannello = (ImageView) findViewById(getResources().getIdentifier("pannello", "id", getPackageName()));
		iButtonPannello.setImageBitmap(AppUtils.getScaledBitmap("pannello", "png", "scelta4", screenMetrics, false, getApplicationContext(), logTag));

		ImageView iButtonScalaLegno = (ImageView) findViewById(getResources().getIdentifier("scalalegno", "id", getPackageName()));
		iButtonScalaLegno.setImageBitmap(AppUtils.getScaledBitmap("scalalegno", "png", "scelta", screenMetrics, false, getApplicationContext(), logTag));
		
		ImageView iButtonPlayers = (ImageView) findViewById(getResources().getIdentifier("ib_players", "id", getPackageName()));
		iButtonPlayers.setImageBitmap(AppUtils.getScaledBitmap("imgplayers", "png", "scelta", screenMetrics, false, getApplicationContext(), logTag));
		
		RelativeLayout llLayoutLivelli = ((RelativeLayout) findViewById(R.id.rl_pannello));
		RelativeLayout llLayoutMulti = ((RelativeLayout) findViewById(R.id.rl_scalalegno));
		ImageView iButtonMulti = (ImageView) findViewById(getResources().getIdentifier("btnsfidamultiplayer", "id", getPackageName()));
		ImageView iButtonAz = (ImageView) findViewById(getResources().getIdentifier("btnsfidaaleazoo", "id", getPackageName()));
		// The level panel slides in and the multiplayer toggle pulses; refreshUi at the end of
		// onCreate sees that pulse and keeps the level panel shown.
		llLayoutLivelli.startAnimation(AppUtils.slideInBottom());
		iButtonMulti.setAnimation(AppUtils.pulseForever(screenMetrics, 0.5f));
		iButtonAz.setAnimation(null);

		RelativeLayout rlLivello = (RelativeLayout) findViewById(getResources().getIdentifier("rl_livello", "id", getPackageName()));
		rlLivello.setOnClickListener(this);
		rlLivello.setOnTouchListener(layoutTouchListener);

		TextView tvLivello = (TextView) findViewById(getResources().getIdentifier("tv_livello", "id", getPackageName()));
		tvLivello.setTypeface(AppUtils.loadTypeface(this));
		tvLivello.setTextColor(getResources().getColor(R.color.testo_livello));

		ImageView iButtonLeft = (ImageView) findViewById(getResources().getIdentifier("btnindietro", "id", getPackageName()));
		iButtonLeft.setImageBitmap(AppUtils.getScaledBitmap("btnindietro", "png", "scelta", screenMetrics, false, getApplicationContext(), logTag));
		iButtonLeft.setBackgroundResource(R.drawable.nobordo_semitrasparente);
		iButtonLeft.setClickable(true);
		
		ImageView iButtonRight = (ImageView) findViewById(getResources().getIdentifier("btnavanti", "id", getPackageName()));
		iButtonRight.setImageBitmap(AppUtils.getScaledBitmap("btnavanti", "png", "scelta", screenMetrics, false, getApplicationContext(), logTag));
		iButtonRight.setBackgroundResource(R.drawable.nobordo_semitrasparente);
		iButtonRight.setClickable(true);
		
		// On level 1 the back arrow is disabled, and on level 8 the forward arrow is; each
		// disabled arrow gets the no-colour background.
		if ( AppConfig.currentLevel == 1 ) {
			iButtonLeft.setBackgroundResource(R.drawable.button_shape_nocolor);
			iButtonLeft.setClickable(false);
		}
		
		if ( AppConfig.currentLevel == 8 ) {
			iButtonRight.setBackgroundResource(R.drawable.button_shape_nocolor);
			iButtonRight.setClickable(false);
		}
		
			ImageView ib2 = (ImageView) findViewById(getResources().getIdentifier("ib_sfida2", "id", getPackageName()));
			ImageView ib3 = (ImageView) findViewById(getResources().getIdentifier("ib_sfida3", "id", getPackageName()));
			ImageView ib4 = (ImageView) findViewById(getResources().getIdentifier("ib_sfida4", "id", getPackageName()));
			ImageView ib5 = (ImageView) findViewById(getResources().getIdentifier("ib_sfida5", "id", getPackageName()));
			ImageView ib6 = (ImageView) findViewById(getResources().getIdentifier("ib_sfida6", "id", getPackageName()));

			// ib_sfida2 to ib_sfida6 get the tags sfidaMultiPlayer2 to sfidaMultiPlayer6. Odd
			// numbers (3, 5) pulse with 0.4, even ones (2, 4, 6) with 0.6.
			for ( int c=2; c<7; c++ ) {
				ImageView iButton = (ImageView) findViewById(getResources().getIdentifier("ib_sfida" + c, "id", getPackageName()));
				iButton.setImageBitmap(AppUtils.getScaledBitmap("img" + c, "png", "scelta", screenMetrics, false, getApplicationContext(), logTag));
				iButton.setOnClickListener(this);
				iButton.bringToFront();
				iButton.setTag("sfidaMultiPlayer" + c);
				if ( c % 2 != 0 ) {
					iButton.setAnimation(AppUtils.pulseSubtle(screenMetrics, 0.4f));
				} else {
					iButton.setAnimation(AppUtils.pulseSubtle(screenMetrics, 0.6f));
				}
			}
		
		ImageView iButtonInfo = (ImageView) findViewById(getResources().getIdentifier("ib_help", "id", getPackageName()));
		iButtonInfo.setImageBitmap(AppUtils.getScaledBitmap("imghelp", "png", "scelta", screenMetrics, false, getApplicationContext(), logTag));
		iButtonInfo.setOnClickListener(this);
		iButtonInfo.setTag("INFO");
		
		TextView tvGiocatoreScelta = (TextView) findViewById(getResources().getIdentifier("tv_giocatore_scelta", "id", getPackageName()));
        tvGiocatoreScelta.setTypeface(AppUtils.loadTypeface(this));
		tvGiocatoreScelta.setText(AppConfig.playerName);

		RelativeLayout llAvatarScelta = (RelativeLayout) findViewById(R.id.rl_avatar_scelta);
		llAvatarScelta.setTag("clickAvatar");
		llAvatarScelta.setOnClickListener(this);

		TextView tvPuntiTotali = (TextView) findViewById(getResources().getIdentifier("tv_punti_totali", "id", getPackageName()));
		RelativeLayout rlInfo = (RelativeLayout) findViewById(R.id.rl_info);
		TextView tv0 = (TextView) findViewById(getResources().getIdentifier("tv_info0", "id", getPackageName()));
		TextView tv1 = (TextView) findViewById(getResources().getIdentifier("tv_info1", "id", getPackageName()));
		RelativeLayout rlBloc = (RelativeLayout) findViewById(R.id.rl_bloc_msg);
		TextView blocT0 = (TextView) findViewById(getResources().getIdentifier("tv_bloc0", "id", getPackageName()));
		TextView blocT1 = (TextView) findViewById(getResources().getIdentifier("tv_bloc1", "id", getPackageName()));
		TextView tvPub = (TextView) findViewById(getResources().getIdentifier("tocca_pub", "id", getPackageName()));
		TextView tvHelp = (TextView) findViewById(getResources().getIdentifier("tocca_help", "id", getPackageName()));
		
		TextView tvMultiInizio = (TextView) findViewById(getResources().getIdentifier("tv_multi_inizio", "id", getPackageName()));
		tvMultiInizio.setTypeface(AppUtils.loadTypeface(this));
		tvMultiInizio.setTag("sfidaMultiPlayerInizio");
		tvMultiInizio.setOnClickListener(this);
		
		// Layout changes keyed on screenMetrics[0]; only the first matching case runs. Compound
		// assignment on these int fields truncates: width 400 times 0.72 gives 288, and 401 also
		// gives 288 (288.72).
		if ( screenMetrics[0] == 0.75f && !(screenMetrics[4] >= 6.0f) ) {

			// alter Info width
			ViewGroup.LayoutParams params = rlInfo.getLayoutParams();
			params.width *= 0.72f;
			
			((MarginLayoutParams) ib2.getLayoutParams()).topMargin -= 1;
			((MarginLayoutParams) ib3.getLayoutParams()).topMargin -= 1;
			((MarginLayoutParams) ib4.getLayoutParams()).topMargin -= 1;
			((MarginLayoutParams) ib6.getLayoutParams()).topMargin -= 1;
			
		} else if ( screenMetrics[0] == 0.75f ) {

			// alter Info width
			ViewGroup.LayoutParams params = rlInfo.getLayoutParams();
			params.width *= 0.72f;
			
			ViewGroup.LayoutParams params2 = llAvatarScelta.getLayoutParams();
			params2.height *= 1.10f;
			
		} else if ( screenMetrics[0] == 1.0f ) {

			// alter Info width
			ViewGroup.LayoutParams params = rlInfo.getLayoutParams();
			params.width *= 0.72f;
			
		} else if ( screenMetrics[0] == 1.5f ) {

			// alter Info width
			ViewGroup.LayoutParams params = rlInfo.getLayoutParams();
			params.width *= 0.9f;
			
		} else if ( Float.valueOf(screenMetrics[0] * 160.0f).intValue() == 213 ) {

			ViewGroup.LayoutParams params2 = llAvatarScelta.getLayoutParams();
			params2.height *= 1.10f;
			
		} else if ( screenMetrics[0] == 2.0f ) {

			ViewGroup.LayoutParams params2 = llAvatarScelta.getLayoutParams();
			params2.height *= 1.10f;
			
		} else if ( screenMetrics[0] == 3.0f ) {

			ViewGroup.LayoutParams params2 = llAvatarScelta.getLayoutParams();
			params2.height *= 1.20f;
			
		}
		
		// A second scaling pass, applied on top of the first, when screenMetrics[4] is at least 6
		// or screenMetrics[5] lies outside 0.9 to 1.1. valueMargin and valueMulti default to
		// screenMetrics[5] and are divided by 1.5 for some values of screenMetrics[0]; for
		// example, screenMetrics[5] = 1.8 with screenMetrics[0] = 1.5 makes both 1.2.
		if ( (screenMetrics[4] >= 6.0f || screenMetrics[5] < 0.9f || screenMetrics[5] > 1.1f) ) {
			
			float valueMargin = screenMetrics[5];
			float valueMulti = screenMetrics[5];

			if ( screenMetrics[0] == 1.5f ) {
				
				valueMargin = screenMetrics[5] / 1.5f;
				valueMulti = screenMetrics[5] / 1.5f;

				ViewGroup.LayoutParams params2 = llAvatarScelta.getLayoutParams();
				params2.height *= 1.20f;
				
				if ( (!(screenMetrics[4] >= 6.0f)) ) {
					ViewGroup.LayoutParams params3 = llAvatarScelta.getLayoutParams();
					params3.height *= 1.4f;

					// For screenMetrics[0] = 1.5 and screenMetrics[4] below 6, the info width is
					// multiplied three times in a row: from 400, 0.9 gives 360, 1.5 gives 540, and
					// the later valueMargin of 1.2 gives 648.
					ViewGroup.LayoutParams params4 = rlInfo.getLayoutParams();
					params4.width *= 1.5f;

					ViewGroup.LayoutParams params5 = tvMultiInizio.getLayoutParams();
					params5.width *= 1.5f;
					params5.height *= 1.5f;
				}

			} else if ( screenMetrics[0] == 2.0f ) {
				
				valueMargin = screenMetrics[5] / 1.5f;
				valueMulti = screenMetrics[5];

				ViewGroup.LayoutParams params2 = llAvatarScelta.getLayoutParams();
				params2.height *= 1.80f;
				
				ViewGroup.LayoutParams params3 = rlInfo.getLayoutParams();
				params3.width *= 1.5f;
			}
			
			MarginLayoutParams mlp = (MarginLayoutParams) iButtonPlayers.getLayoutParams();
			mlp.bottomMargin *= valueMargin;

			ViewGroup.LayoutParams params6 = tvMultiInizio.getLayoutParams();
			params6.width *= valueMulti;
			params6.height *= valueMulti;
			
			ViewGroup.LayoutParams params2 = llAvatarScelta.getLayoutParams();
			params2.height *= valueMargin;

			ViewGroup.LayoutParams params3 = rlInfo.getLayoutParams();
			params3.width *= valueMargin;

			
			tvLivello.setPadding(0, Float.valueOf((float) tvLivello.getPaddingTop() * valueMargin).intValue(), 0, 0);
			rlLivello.setPadding(0, Float.valueOf((float) rlLivello.getPaddingTop() * valueMargin).intValue(), 0, 0);
			
			// The left arrow's current left margin is the base for both arrows: a left margin of
			// 10 with valueMargin 1.2 sets both side margins to 36.
			int bottomMargin = ((MarginLayoutParams) iButtonLeft.getLayoutParams()).leftMargin;
			((MarginLayoutParams) iButtonLeft.getLayoutParams()).leftMargin = Float.valueOf((float) bottomMargin * 3.0f * valueMargin).intValue();
			((MarginLayoutParams) iButtonRight.getLayoutParams()).rightMargin = Float.valueOf((float) bottomMargin * 3.0f * valueMargin).intValue();


			// Fixed top margins for ib_sfida2..6 apply when screenMetrics[0] is 0.75 or
			// screenMetrics[4] is below 6. Otherwise the margins scale with screenMetrics[0] once
			// it reaches 1.5, so 2.0 gives 70, 54, 50 and 46, with ib_sfida2 fixed at 10.
			if ( (screenMetrics[0] == 0.75f) || (!(screenMetrics[4] >= 6.0f)) ) {

				((MarginLayoutParams) ib2.getLayoutParams()).topMargin = 5;
				((MarginLayoutParams) ib3.getLayoutParams()).topMargin = 19;
				((MarginLayoutParams) ib4.getLayoutParams()).topMargin = 19;
				((MarginLayoutParams) ib5.getLayoutParams()).topMargin = 11;
				((MarginLayoutParams) ib6.getLayoutParams()).topMargin = 12;
				
			} else {

				if ( screenMetrics[0] >= 1.5f ) {

					float deltaMarginTop = screenMetrics[0];

					((MarginLayoutParams) ib2.getLayoutParams()).topMargin = 10;
					((MarginLayoutParams) ib3.getLayoutParams()).topMargin = Float.valueOf(35.0f * deltaMarginTop).intValue();
					((MarginLayoutParams) ib4.getLayoutParams()).topMargin = Float.valueOf(27.0f * deltaMarginTop).intValue();
					((MarginLayoutParams) ib5.getLayoutParams()).topMargin = Float.valueOf(25.0f * deltaMarginTop).intValue();
					((MarginLayoutParams) ib6.getLayoutParams()).topMargin = Float.valueOf(23.0f * deltaMarginTop).intValue();

				} else {

					((MarginLayoutParams) ib2.getLayoutParams()).topMargin = 10;
					((MarginLayoutParams) ib3.getLayoutParams()).topMargin = 35;
					((MarginLayoutParams) ib4.getLayoutParams()).topMargin = 27;
					((MarginLayoutParams) ib5.getLayoutParams()).topMargin = 25;
					((MarginLayoutParams) ib6.getLayoutParams()).topMargin = 23;
				}
			}
		}
		
		// Every label uses the same font factor times a size chosen by its role: title, subtitle,
		// body or caption.
		tvGiocatoreScelta.setTextSize(AppConfig.bodyTextSize * fontCorrectionFactor);
		tvPuntiTotali.setTextSize(AppConfig.captionTextSize * fontCorrectionFactor);
		tvLivello.setTextSize(AppConfig.captionTextSize * fontCorrectionFactor);
		tvMultiInizio.setTextSize(AppConfig.titleTextSize * fontCorrectionFactor);
		tvPub.setTextSize(AppConfig.subtitleTextSize * fontCorrectionFactor);
		tvHelp.setTextSize(AppConfig.subtitleTextSize * fontCorrectionFactor);
		tv0.setTextSize(AppConfig.titleTextSize * fontCorrectionFactor);
		tv1.setTextSize(AppConfig.captionTextSize * fontCorrectionFactor);
		blocT0.setTextSize(AppConfig.subtitleTextSize * fontCorrectionFactor);
		blocT1.setTextSize(AppConfig.bodyTextSize * fontCorrectionFactor);

		// alter bloc width
		ViewGroup.LayoutParams params = rlBloc.getLayoutParams();
		// The blocked-level message width is scaled by screenMetrics[5]; for example, 500 with 1.2
		// becomes 600.
		params.width *= screenMetrics[5];

		refreshLevelButtons();
		refreshUi();

	}

	/**
	 * Runs on each start, including a return from a launched screen, so challengeBusy is cleared
	 * and the help and message overlays are hidden before the screen is seen again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		challengeBusy = false;

		((RelativeLayout) findViewById(getResources().getIdentifier("rl_sfondo_pub", "id", getPackageName()))).setVisibility(View.INVISIBLE);
		((RelativeLayout) findViewById(getResources().getIdentifier("rl_sfondo_help", "id", getPackageName()))).setVisibility(View.INVISIBLE);

	}

	/**
	 * Runs when a stopped instance comes back, before onStart and onResume. It repeats
	 * resizeLayout, reloads the three background images, hides every overlay panel, and redraws
	 * the level buttons and header from the databases.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		AppUtils.resizeLayout(this, logTag, screenMetrics);
		scheduleTouchEnable(500);

		challengeBusy = false;
		
		ImageView ibLayout = (ImageView) findViewById(getResources().getIdentifier("sfondo_scelta", "id", getPackageName()));
		AppUtils.getScaledBitmap(AppConfig.challengeImageName, "jpg", "scelta", screenMetrics, false, getApplicationContext(), logTag, ibLayout);
		ImageView ibLayoutNews = (ImageView) findViewById(R.id.ib_sfide_to_news_sfondo);
		AppUtils.getScaledBitmap(AppConfig.worldImageName, "jpg", "scelta", screenMetrics, false, getApplicationContext(), logTag, ibLayoutNews);
		ImageView ibLayoutStats = (ImageView) findViewById(R.id.ib_sfide_to_stats_sfondo);
		AppUtils.getScaledBitmap(AppConfig.statsImageName, "jpg", "scelta", screenMetrics, false, getApplicationContext(), logTag, ibLayoutStats);
		ImageView sfondoScelta = (ImageView) findViewById(R.id.sfondo_scelta_fine);
		sfondoScelta.bringToFront();
		sfondoScelta.setVisibility(View.INVISIBLE);
		((RelativeLayout) findViewById(getResources().getIdentifier("rl_sfondo_pub", "id", getPackageName()))).setVisibility(View.INVISIBLE);
		((RelativeLayout) findViewById(getResources().getIdentifier("rl_sfondo_help", "id", getPackageName()))).setVisibility(View.INVISIBLE);
		((RelativeLayout) findViewById(R.id.rl_sfide_to_news)).setVisibility(View.INVISIBLE);
		((RelativeLayout) findViewById(R.id.rl_sfide_to_stats)).setVisibility(View.INVISIBLE);

		((RelativeLayout) findViewById(getResources().getIdentifier("rl_sfondo_multi_inizio", "id", getPackageName()))).setVisibility(View.INVISIBLE);


		refreshLevelButtons();
		refreshUi();
	}
	
	/**
	 * Runs after onCreate or onRestart and on every return to the foreground. The music restarts
	 * here unless changingScreen was set by the action that left this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		AppUtils.resizeLayout(this, logTag, screenMetrics);

		challengeBusy = false;
		
		((RelativeLayout) findViewById(R.id.rl_sfide_to_news)).setVisibility(View.INVISIBLE);
		((RelativeLayout) findViewById(R.id.rl_sfide_to_stats)).setVisibility(View.INVISIBLE);
		((RelativeLayout) findViewById(getResources().getIdentifier("rl_sfondo_multi_inizio", "id", getPackageName()))).setVisibility(View.INVISIBLE);
		
		// screenChangeDate is stamped only when another screen was active before this resume.
		if ( !logTag.equalsIgnoreCase(AppConfig.activeScreen) ) {
			AppConfig.screenChangeDate = new Date();
		}
		AppConfig.activeScreen = logTag;

        // Music On   
		if ( !AppConfig.changingScreen ) {
			SoundPlayer.playMusic(getApplicationContext(), 1, true);
		}

		// Cleared after the music check, so the next pause stops the music unless an action sets
		// the flag again.
		AppConfig.changingScreen = false;

		logMemoryInfo();

		// multiPlayerId is decremented on each resume while a multiplayer round is in play and not
		// paused.
		if ( AppConfig.inMultiRound && !AppConfig.isPaused ) {
			AppConfig.multiPlayerId = AppConfig.multiPlayerId - 1;
		}
		
		// Multiplayer challenge
		if ( AppConfig.isFinished ) {
			
			sfidaManager.showTotals(this);
			
		} else if ( AppConfig.inMultiRound ) {
			
			sfidaManager.showIntro(this);
		}
		
	}
	
	/**
	 * The music stops only when changingScreen is false. All five database handles held in
	 * AppConfig are closed on every pause, including when another screen of the app takes over;
	 * the player-switch branch calls AppUtils.reopenDatabases before reading them again.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if ( !AppConfig.changingScreen ) {
			SoundPlayer.stopMusic();
		}
		
    	AppConfig.animalDatabase.close();
    	AppConfig.messageDatabase.close();
    	AppConfig.dbHelper.close();
    	AppConfig.gameDatabase.close();
    	
    	AppConfig.azoDatabase.close();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cache update and view cleanup run only when screenChangeDate has been set.
		if ( AppConfig.screenChangeDate != null ){
			// screenChangeDate is formatted with Database.dateFormat and passed with logTag to
			// updateCacheEntries; System.gc below only asks the runtime to collect.
			AppUtils.updateCacheEntries(logTag, Database.dateFormat.format(AppConfig.screenChangeDate));
			
			// Gambiarra per cancellare i riferimenti alle views
			AppUtils.recycleViews(findViewById(R.id.SceltaGioco));
			 
			System.gc();
		}
	}
	
	/**
	 * Only the superclass state is saved. currentState, levelNumber, boardPosition and
	 * challengeBusy are not put in the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

	}

}
