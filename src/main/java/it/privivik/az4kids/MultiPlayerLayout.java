/*
 * Builds and fills the multiplayer screens of an Android activity: the player-name entry, each
 * player's start panel, the per-round ranking and the running totals. The constructor runs once on
 * the inflated views and rescales text sizes, widths and margins from the screenMetrics array. The
 * later methods reuse the same six-row tables and follow a flow driven by static AppConfig fields.
 * setupChallenge fills the name fields. Each showIntro call advances multiPlayerId until it passes
 * multiLastId, then hands over to showRoundResults, whose button tag leads to showTotals. Clicks
 * go to the activity as OnClickListener, with the string tags set here as the only data attached
 * to each button.
 */
package it.privivik.az4kids;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import it.privivik.R;
import it.privivik.core.AppConfig;
import it.privivik.core.AppUtils;

/**
 * Keeps the metrics and asset base path from the constructor, because every later method passes
 * them to AppUtils.getScaledBitmap for its images.
 */
public class MultiPlayerLayout {

	/**
	 * Passed as the last argument of every getScaledBitmap call in this class.
	 */
	private String basePath = "";
	/**
	 * Stored as given and read by index. Indices 0, 2, 4 and 5 are read on every construction, and
	 * 6 and 7 are read only in the name-field branch of the constructor.
	 */
	private float[] screenMetrics = null;
	/**
	 * Zero means not yet computed. showTotals fills it once from the first name row and keeps it
	 * across later calls.
	 */
	private int cachedButtonWidth = 0;

	/**
	 * Replaced by "multiInizio", "multiManche" or "multiTotali" as showIntro, showRoundResults and
	 * showTotals run.
	 */
	public String currentScreen = "multi";

	/**
	 * Must run after the activity's content view is inflated, since every view is looked up by id
	 * and a missing one makes the next call on it throw NullPointerException. The sizes are
	 * multiplied in place on the existing layout params, so building a second instance over the
	 * same views compounds them. The arithmetic assumes fixed pixel sizes in the layout, because
	 * the negative MATCH_PARENT and WRAP_CONTENT values would be scaled as plain numbers too.
	 */
	public MultiPlayerLayout(String basePath, float[] metrics, Activity activity) {
		
		this.basePath = basePath;

		this.screenMetrics = metrics;

		// The same test is repeated inline in the name-field loop below, so both must change
		// together.
		boolean isTablet = (this.screenMetrics[4] >= 6)
				|| (this.screenMetrics[5] < 0.9f || this.screenMetrics[5] > 1.1f);

		// These views are found by resource name via getIdentifier, which returns 0 for an unknown
		// name, so findViewById then yields null.
		TextView tv_multi_msg = (TextView) activity.findViewById(activity.getResources().getIdentifier(
				"tv_multi_msg", "id", activity.getPackageName()));

		TextView tv_multi_fine_manche = (TextView) activity.findViewById(activity.getResources().getIdentifier(
				"tv_multi_fine_manche", "id", activity.getPackageName()));
		TextView tv_multi_tot_manche = (TextView) activity.findViewById(activity.getResources().getIdentifier(
				"tv_multi_tot_manche", "id", activity.getPackageName()));
		TextView tv_multi_ancora = (TextView) activity.findViewById(activity.getResources().getIdentifier(
				"tv_multi_ancora", "id", activity.getPackageName()));

		RelativeLayout rl_multi_tot_sfondo = (RelativeLayout) activity.findViewById(activity.getResources()
				.getIdentifier("rl_multi_tot_sfondo", "id", activity.getPackageName()));

		RelativeLayout rl_multi_tot_kook = (RelativeLayout) activity.findViewById(activity.getResources()
				.getIdentifier("rl_multi_tot_kook", "id", activity.getPackageName()));

		ImageView ib_punto_fondo = (ImageView) activity.findViewById(R.id.ib_punto_fondo);
		MarginLayoutParams mlp_punto_fondo = (MarginLayoutParams) ib_punto_fondo.getLayoutParams();
		// Half of metrics[2], truncated toward zero; for example 1281 gives 640.5, which becomes
		// 640.
		mlp_punto_fondo.topMargin = Float.valueOf((screenMetrics[2] / 2)).intValue();

		ImageView ib_multi_ok = (ImageView) activity.findViewById(R.id.ib_multi_ok);
		ib_multi_ok.requestFocus();

		// Every text size set in this constructor is multiplied by this factor.
		float font_t = AppUtils.getFontFactor(this.screenMetrics);
		float increment_t = 1.0f;
		// A ratio between 0.9 and 1.1 inclusive is snapped to 1.0 so that it changes no size; for
		// example 1.05 becomes 1.0, while 1.2 stays 1.2.
		float multiplier = metrics[5];
		
		if (this.screenMetrics[5] >= 0.9f && this.screenMetrics[5] <= 1.1f) {
			multiplier= 1.0f;
		}
		
		// The tv_multi_fine_posto widths are rescaled only when this ends up different from 1.0.
		float multiply_pos = 1.0f; 
		
		// Float equality only matches exact values. For example, 0.85 applies only when metrics[0]
		// is exactly 1.0, and any other value keeps 1.0 unless the tablet branch sets 1.5.
		if (this.screenMetrics[0] == 0.75f) {
			increment_t = 1.0f;
		} else if (this.screenMetrics[0] == 1.0f) {
			increment_t = 0.85f;
		}
		if (isTablet) {

			// For metrics[0] of 1.5, multiply_pos becomes 2.7 and the multiplier is divided by
			// 1.5; a metrics[5] of 1.8 gives a multiplier of 1.2.
			if (this.screenMetrics[0] == 1.5f) {
				multiply_pos = 1.8f * 1.5f;
				multiplier = metrics[5] / 1.5f;
			} else if (this.screenMetrics[0] >= 2.0f) {
				// 1.8 times 1.8 gives 3.24. A metrics[5] of 2.0 divided by 1.6 gives a multiplier
				// of 1.25.
				multiply_pos = 1.8f * 1.8f;
				multiplier = metrics[5] / 1.6f;
				increment_t = 1.5f;
			} else {
				multiply_pos = 1.8f;
			}

			// The message box is scaled in both directions. The second getLayoutParams call
			// returns the params object just changed, so the width change is kept.
			ViewGroup.LayoutParams lp_msg = tv_multi_msg.getLayoutParams();
			lp_msg.width = (int) (lp_msg.width * multiplier);
			lp_msg = tv_multi_msg.getLayoutParams();
			lp_msg.height = (int) (lp_msg.height * multiplier);

			// Multiplying by 0 sets these margins to zero. The confirm button's left margin is
			// tripled on both paths.
			if (this.screenMetrics[0] >= 1.5f) {
				((MarginLayoutParams) rl_multi_tot_sfondo.getLayoutParams()).topMargin *= 0;
				((MarginLayoutParams) rl_multi_tot_sfondo.getLayoutParams()).bottomMargin *= 0;
				((MarginLayoutParams) rl_multi_tot_sfondo.getLayoutParams()).leftMargin *= 0;
				((MarginLayoutParams) rl_multi_tot_sfondo.getLayoutParams()).rightMargin *= 0;
				((MarginLayoutParams) rl_multi_tot_kook.getLayoutParams()).bottomMargin *= 0;
				((MarginLayoutParams) ib_multi_ok.getLayoutParams()).leftMargin *= 3;
			} else {
				((MarginLayoutParams) rl_multi_tot_sfondo.getLayoutParams()).topMargin *= multiplier;
				((MarginLayoutParams) rl_multi_tot_sfondo.getLayoutParams()).bottomMargin *= multiplier;
				((MarginLayoutParams) rl_multi_tot_sfondo.getLayoutParams()).leftMargin *= multiplier;
				((MarginLayoutParams) rl_multi_tot_sfondo.getLayoutParams()).rightMargin *= multiplier;
				((MarginLayoutParams) rl_multi_tot_kook.getLayoutParams()).bottomMargin *= multiplier;
				((MarginLayoutParams) ib_multi_ok.getLayoutParams()).leftMargin *= 3;
			}
			
		} else if (this.screenMetrics[0] == 0.75f) {
			((MarginLayoutParams) rl_multi_tot_sfondo.getLayoutParams()).leftMargin *= 0;
			((MarginLayoutParams) rl_multi_tot_sfondo.getLayoutParams()).rightMargin *= 0;
			((MarginLayoutParams) rl_multi_tot_sfondo.getLayoutParams()).topMargin *= 0;
			((MarginLayoutParams) rl_multi_tot_sfondo.getLayoutParams()).bottomMargin *= 0;
			((MarginLayoutParams) rl_multi_tot_kook.getLayoutParams()).bottomMargin *= 0;
			((MarginLayoutParams) ib_multi_ok.getLayoutParams()).leftMargin *= 3;
			
			// Non-tablets at 0.75, 1.0 and 1.5 get the same zeroed margins, and
			// setBackgroundResource(0) removes the panel's background.
			rl_multi_tot_sfondo.setBackgroundResource(0);
		} else if (this.screenMetrics[0] == 1.0f) {
			((MarginLayoutParams) rl_multi_tot_sfondo.getLayoutParams()).leftMargin *= 0;
			((MarginLayoutParams) rl_multi_tot_sfondo.getLayoutParams()).rightMargin *= 0;
			((MarginLayoutParams) rl_multi_tot_sfondo.getLayoutParams()).topMargin *= 0;
			((MarginLayoutParams) rl_multi_tot_sfondo.getLayoutParams()).bottomMargin *= 0;
			((MarginLayoutParams) rl_multi_tot_kook.getLayoutParams()).bottomMargin *= 0;
			((MarginLayoutParams) ib_multi_ok.getLayoutParams()).leftMargin *= 3;

			rl_multi_tot_sfondo.setBackgroundResource(0);
			// On non-tablets, metrics[0] of 1.0 or 1.5 gives 1.5, and exactly 2.0 or 3.0 gives
			// 2.0. Any other value, such as 4.0, leaves the margins as laid out and multiply_pos
			// at 1.0.
			multiply_pos = 1.5f;
		} else if (this.screenMetrics[0] == 1.5f) {
			((MarginLayoutParams) rl_multi_tot_sfondo.getLayoutParams()).leftMargin *= 0;
			((MarginLayoutParams) rl_multi_tot_sfondo.getLayoutParams()).rightMargin *= 0;
			((MarginLayoutParams) rl_multi_tot_sfondo.getLayoutParams()).topMargin *= 0;
			((MarginLayoutParams) rl_multi_tot_sfondo.getLayoutParams()).bottomMargin *= 0;
			((MarginLayoutParams) rl_multi_tot_kook.getLayoutParams()).bottomMargin *= 0;
			((MarginLayoutParams) ib_multi_ok.getLayoutParams()).leftMargin *= 3;

			rl_multi_tot_sfondo.setBackgroundResource(0);
			multiply_pos = 1.5f;
		} else if (this.screenMetrics[0] == 2.0f) {
			multiply_pos = 2.0f;
		} else if (this.screenMetrics[0] == 3.0f) {
			multiply_pos = 2.0f;
		}

		// setTextSize(float) takes scaled pixels, so the factor is applied on top of the user's
		// font scale.
		tv_multi_msg.setTextSize(AppConfig.subtitleTextSize * font_t);
		tv_multi_fine_manche.setTextSize(AppConfig.subtitleTextSize * font_t);
		tv_multi_tot_manche.setTextSize(AppConfig.bodyTextSize * font_t);
		tv_multi_ancora.setTextSize(AppConfig.subtitleTextSize * font_t);

		// Rows 1 to 6 of both the totals table and the round-result table are sized here, so every
		// numbered id must exist for all six rows. For example, a name width of 100 px with a
		// multiplier of 1.2 and an increment of 0.85 becomes 102.
		for (int j = 1; j <= 6; j++) {

			TextView tv_multi_tot_name = (TextView) activity.findViewById(activity.getResources().getIdentifier(
					"tv_multi_tot_" + j, "id", activity.getPackageName()));
			tv_multi_tot_name.setTextSize(AppConfig.captionTextSize * font_t);
			ViewGroup.LayoutParams lp = tv_multi_tot_name.getLayoutParams();
			lp.width = (int) (lp.width * (multiplier * increment_t));

			TextView tv_multi_tot_pos = (TextView) activity.findViewById(activity.getResources().getIdentifier(
					"tv_multi_tot_pos" + j, "id", activity.getPackageName()));
			tv_multi_tot_pos.setTextSize(AppConfig.captionTextSize * font_t);
			lp = tv_multi_tot_pos.getLayoutParams();
			// Position cells are scaled by the multiplier alone, without increment_t.
			lp.width = (int) (lp.width * (multiplier));

			TextView tv_multi_tot_punti_label = (TextView) activity.findViewById(activity.getResources()
					.getIdentifier("tv_multi_tot_punti_label" + j, "id", activity.getPackageName()));
			tv_multi_tot_punti_label.setTextSize(AppConfig.captionTextSize * font_t);

			TextView tv_multi_tot_punti = (TextView) activity.findViewById(activity.getResources().getIdentifier(
					"tv_multi_tot_punti" + j, "id", activity.getPackageName()));
			tv_multi_tot_punti.setTextSize(AppConfig.captionTextSize * font_t);

			TextView tv_multi_tot_indizi_label = (TextView) activity.findViewById(activity.getResources()
					.getIdentifier("tv_multi_tot_indizi_label" + j, "id", activity.getPackageName()));
			tv_multi_tot_indizi_label.setTextSize(AppConfig.captionTextSize * font_t);

			TextView tv_multi_tot_indizi = (TextView) activity.findViewById(activity.getResources().getIdentifier(
					"tv_multi_tot_indizi" + j, "id", activity.getPackageName()));
			tv_multi_tot_indizi.setTextSize(AppConfig.captionTextSize * font_t);

			TextView tv_multi_tot_secondi_label = (TextView) activity.findViewById(activity.getResources()
					.getIdentifier("tv_multi_tot_secondi_label" + j, "id", activity.getPackageName()));
			tv_multi_tot_secondi_label.setTextSize(AppConfig.captionTextSize * font_t);

			TextView tv_multi_tot_secondi = (TextView) activity.findViewById(activity.getResources().getIdentifier(
					"tv_multi_tot_secondi" + j, "id", activity.getPackageName()));
			tv_multi_tot_secondi.setTextSize(AppConfig.captionTextSize * font_t);

			TextView tv_multi_fine_pos = (TextView) activity.findViewById(activity.getResources().getIdentifier(
					"tv_multi_fine_pos" + j, "id", activity.getPackageName()));
			tv_multi_fine_pos.setTextSize(AppConfig.subtitleTextSize * font_t);
			lp = tv_multi_fine_pos.getLayoutParams();
			lp.width = (int) (lp.width * (multiplier * increment_t));

			TextView tv_multi_fine_posto = (TextView) activity.findViewById(activity.getResources().getIdentifier(
					"tv_multi_fine_posto" + j, "id", activity.getPackageName()));
			tv_multi_fine_posto.setTextSize(AppConfig.subtitleTextSize * font_t);
			
			// For example, a non-tablet with metrics[0] of 2.0 and a multiplier of 1.0 doubles an
			// 80 px width to 160.
			if (multiply_pos != 1.0f) {
				lp = tv_multi_fine_posto.getLayoutParams();
				lp.width = (int) (lp.width * (multiplier * multiply_pos));
			}

			TextView tv_multi_fine_nome_anim = (TextView) activity.findViewById(activity.getResources().getIdentifier(
					"tv_multi_fine_nome_anim" + j, "id", activity.getPackageName()));
			tv_multi_fine_nome_anim.setTextSize(AppConfig.subtitleTextSize * font_t);

			TextView tv_multi_fine_punti_label = (TextView) activity.findViewById(activity.getResources()
					.getIdentifier("tv_multi_fine_punti_label" + j, "id", activity.getPackageName()));
			tv_multi_fine_punti_label.setTextSize(AppConfig.captionTextSize * font_t);

			TextView tv_multi_fine_punti = (TextView) activity.findViewById(activity.getResources().getIdentifier(
					"tv_multi_fine_punti" + j, "id", activity.getPackageName()));
			tv_multi_fine_punti.setTextSize(AppConfig.captionTextSize * font_t);

			TextView tv_multi_fine_indizi_label = (TextView) activity.findViewById(activity.getResources()
					.getIdentifier("tv_multi_fine_indizi_label" + j, "id", activity.getPackageName()));
			tv_multi_fine_indizi_label.setTextSize(AppConfig.captionTextSize * font_t);

			TextView tv_multi_fine_indizi = (TextView) activity.findViewById(activity.getResources().getIdentifier(
					"tv_multi_fine_indizi" + j, "id", activity.getPackageName()));
			tv_multi_fine_indizi.setTextSize(AppConfig.captionTextSize * font_t);

			TextView tv_multi_fine_secondi_label = (TextView) activity.findViewById(activity.getResources()
					.getIdentifier("tv_multi_fine_secondi_label" + j, "id", activity.getPackageName()));
			tv_multi_fine_secondi_label.setTextSize(AppConfig.captionTextSize * font_t);

			TextView tv_multi_fine_secondi = (TextView) activity.findViewById(activity.getResources().getIdentifier(
					"tv_multi_fine_secondi" + j, "id", activity.getPackageName()));
			tv_multi_fine_secondi.setTextSize(AppConfig.captionTextSize * font_t);

		}

		// The name fields get the typeface here and again in setupChallenge, and their sizes are
		// changed only here.
		for (int i = 1; i <= 6; i++) {
			EditText et_multi_gioc1 = (EditText) activity.findViewById(activity.getResources().getIdentifier(
					"et_multi_gioc" + i, "id", activity.getPackageName()));
			et_multi_gioc1.setTypeface(AppUtils.loadTypeface(activity));

			// The same tablet test as isTablet. It scales the field height by the multiplier
			// before choosing a width rule.
			if ( ((this.screenMetrics[4] >= 6)) || (this.screenMetrics[5] < 0.9f || this.screenMetrics[5] > 1.1f)) {
				ViewGroup.LayoutParams lp = et_multi_gioc1.getLayoutParams();
				lp.height = (int) (lp.height * (multiplier));
				// When metrics[6] is below metrics[7] and metrics[5] is below 1, the width shrinks
				// to 90 percent, ignoring the multiplier.
				if ((this.screenMetrics[6] < this.screenMetrics[7]) && (this.screenMetrics[5] < 1.0f)) {
					lp = et_multi_gioc1.getLayoutParams();
					lp.width = (int) (lp.width * 0.9f);
				} else if (this.screenMetrics[0] >= 2.0f) {
					lp = et_multi_gioc1.getLayoutParams();
					lp.width = (int) (lp.width * (2.0f * multiplier));
				} else {
					// tvdpi screens (213 dpi)
					if (Float.valueOf(this.screenMetrics[0] * 160).intValue() == 213) {
						lp = et_multi_gioc1.getLayoutParams();
						lp.width = (int) (lp.width * (1.1f * multiplier));
					} else {
						lp = et_multi_gioc1.getLayoutParams();
						lp.width = (int) (lp.width * (multiplier));
					}
				}

			} else {
				// Non-tablets widen the fields by 10 percent at exactly 2.0 and by 20 percent at
				// exactly 3.0; other values keep the layout width.
				if (this.screenMetrics[0] == 2.0f) {
					ViewGroup.LayoutParams lp = et_multi_gioc1.getLayoutParams();
					lp.width = (int) (lp.width * 1.1f);
				} else if (this.screenMetrics[0] == 3.0f) {
					ViewGroup.LayoutParams lp = et_multi_gioc1.getLayoutParams();
					lp.width = (int) (lp.width * 1.2f);
				}
			}

			et_multi_gioc1.setTextSize(AppConfig.bodyTextSize * font_t);
		}

	}

	/**
	 * Synchronized so that two quick calls cannot both advance multiPlayerId and skip a player.
	 */
	public synchronized void showIntro (SceltaGioco activity) {
		
		// The pause flag is cleared on both paths, including the one that ends the round.
		AppConfig.isPaused = false;
		
		// multiPlayerId is advanced before the test. It therefore names the player about to play, and on
		// the first call it must start one below the first player.
		AppConfig.multiPlayerId++;

		// next player's turn, if any players remain
		if (AppConfig.multiPlayerId <= AppConfig.multiLastId) {

			// Shows the start panel for the player now named by multiPlayerId. For example, with
			// multiPlayerId at 4 and multiLastId at 5, this call shows player 5 and the next one
			// shows the results.
			currentScreen = "multiInizio";

			RelativeLayout rlMultiInizio = (RelativeLayout) activity.findViewById(activity.getResources().getIdentifier("rl_sfondo_multi_inizio", "id", activity.getPackageName()));
			rlMultiInizio.setVisibility(View.VISIBLE);

			// The player name comes first, then a blank line, then message 32.
			String scoresString = AppConfig.gameDatabase.getPlayerName(AppConfig.multiPlayerId);

			
			TextView tvInizio = (TextView) activity.findViewById(activity.getResources().getIdentifier("tv_multi_inizio", "id", activity.getPackageName()));
			
			tvInizio.setText(scoresString + "\n" + "\n" + AppConfig.messageDatabase.getMessage(32));

			// An extra spacing of 0 with a multiplier of 1 resets the line spacing to the plain
			// font spacing.
			tvInizio.setLineSpacing(0f, 1f);

		} else {
			
			// When every player has played, the start panel is hidden. multiPlayerId stays past
			// multiLastId, so any further call also lands here and rebuilds the results.
			RelativeLayout rlMultiInizio = (RelativeLayout) activity.findViewById(activity.getResources().getIdentifier("rl_sfondo_multi_inizio", "id", activity.getPackageName()));
			rlMultiInizio.setVisibility(View.INVISIBLE);

			showRoundResults(activity);
			
		}

	}
	
	/**
	 * Prepares the name-entry screen for gameSize players. Both button tags end in gameSize; for
	 * example, 3 gives "sfidaMultiPlayerConferma3" and "sfidaMultiPlayerAnnulla3".
	 */
	public void setupChallenge(SceltaGioco activity, int gameSize) {

		ImageView ib_multi_ok = (ImageView) activity.findViewById(R.id.ib_multi_ok);
		ImageView ib_multi_ko = (ImageView) activity.findViewById(R.id.ib_multi_ko);

		ib_multi_ok.setImageBitmap(AppUtils.getScaledBitmap("btnok", "png", "multi", screenMetrics, false,
				activity.getApplicationContext(), basePath));
		ib_multi_ok.setOnClickListener(activity);
		ib_multi_ok.setTag("sfidaMultiPlayerConferma" + gameSize);

		ib_multi_ko.setImageBitmap(AppUtils.getScaledBitmap("btnclose", "png", "multi", screenMetrics, false,
				activity.getApplicationContext(), basePath));
		ib_multi_ko.setOnClickListener(activity);
		ib_multi_ko.setTag("sfidaMultiPlayerAnnulla" + gameSize);

		ImageView ib_sfidamultiplayer = (ImageView) activity.findViewById(R.id.ib_sfidamultiplayer);
		// The challenge title image name ends in AppConfig.languageCode, so an image must exist
		// for each language used.
		ib_sfidamultiplayer.setImageBitmap(AppUtils.getScaledBitmap("btnsfidamultiplayer_" + AppConfig.languageCode, "png",
				"multi", this.screenMetrics, false, activity.getApplicationContext(), this.basePath));

		RelativeLayout rl_sfondo_multi = (RelativeLayout) activity.findViewById(R.id.rl_sfondo_multi);
		rl_sfondo_multi.setVisibility(View.VISIBLE);
		// The background panel also gets the activity as listener, with no tag of its own set
		// here.
		rl_sfondo_multi.setOnClickListener(activity);

		TextView tv_multi_msg = (TextView) activity.findViewById(activity.getResources().getIdentifier("tv_multi_msg", "id", activity.getPackageName()));
		
		tv_multi_msg.setTypeface(AppUtils.loadTypeface(activity));
		tv_multi_msg.setText(AppConfig.messageDatabase.getMessage(48));
		
		// Read before the loop, because the loop compares the fields against the prefix stored by
		// the previous call, kept in AppConfig.namePrefix.
		String namePrefix = AppConfig.messageDatabase.getMessage(49);

		for (int i = 1; i <= 6; i++) {

			EditText et_multi_gioc1 = (EditText) activity.findViewById(activity.getResources().getIdentifier(
					"et_multi_gioc" + i, "id", activity.getPackageName()));
			et_multi_gioc1.setVisibility(View.VISIBLE);
			et_multi_gioc1.setTypeface(AppUtils.loadTypeface(activity));
			// All six fields stay visible, but only the first gameSize can be edited; for example,
			// a gameSize of 4 disables fields 5 and 6.
			et_multi_gioc1.setEnabled(i <= gameSize);

			// default player names are reset; names typed by the user are kept
			if (et_multi_gioc1.getText().toString().startsWith(AppConfig.namePrefix) || et_multi_gioc1.getText().toString().equalsIgnoreCase("")) {
				et_multi_gioc1.setText(namePrefix + " " + i);
			} else if (et_multi_gioc1.getText().toString().startsWith(namePrefix)) {
				// already carries the current prefix
			}

		}

		// This is stored only after the loop, so the next call recognises the defaults just
		// written, and this call's test still uses the old prefix.
		AppConfig.namePrefix = namePrefix;
		
	}

	/**
	 * Shows the ranking for the round just played. The number of players is multiLastId minus multiBaseId.
	 */
	public void showRoundResults(SceltaGioco activity) {
		
		// Lists players in the order the database returns them, with no shared positions, unlike
		// showTotals.
		currentScreen = "multiManche";
		RelativeLayout rl_sfondo_multi_fine = (RelativeLayout) activity.findViewById(activity.getResources()
				.getIdentifier("rl_sfondo_multi_fine", "id", activity.getPackageName()));
		
		// The return value is ignored; the panel itself is passed as the final argument of this
		// getScaledBitmap overload.
		AppUtils.getScaledBitmap(AppConfig.worldImageName, "jpg", "scelta", this.screenMetrics, false,
				activity.getApplicationContext(), this.basePath, rl_sfondo_multi_fine);

		rl_sfondo_multi_fine.setVisibility(View.VISIBLE);

		ScrollView rl_sfondo_multi_fine_scroll = (ScrollView) activity.findViewById(activity.getResources()
				.getIdentifier("sv_multi_fine", "id", activity.getPackageName()));
		// Scrolls back to the top, so a new round never opens partway down a long list from the
		// previous round.
		rl_sfondo_multi_fine_scroll.scrollTo(0, 0);

		TextView tv_multi_fine_manche = (TextView) activity.findViewById(activity.getResources().getIdentifier(
				"tv_multi_fine_manche", "id", activity.getPackageName()));
		tv_multi_fine_manche.setTypeface(AppUtils.loadTypeface(activity));
		tv_multi_fine_manche.setText("Manche n. " + AppConfig.roundNumber);
		// The title and the confirm button share the "passaATotali" tag, so tapping either one
		// sends the same tag to the activity.
		tv_multi_fine_manche.setTag("passaATotali");
		tv_multi_fine_manche.setOnClickListener(activity);

		ImageView ib_multi_fine_ok = (ImageView) activity.findViewById(activity.getResources().getIdentifier(
				"ib_multi_fine_ok", "id", activity.getPackageName()));
		ib_multi_fine_ok.setImageBitmap(AppUtils.getScaledBitmap("btnok", "png", "scelta", this.screenMetrics, false,
				activity.getApplicationContext(), this.basePath));
		ib_multi_fine_ok.setTag("passaATotali");
		ib_multi_fine_ok.setOnClickListener(activity);

		for (int i = 1; i <= 6; i++) {
			RelativeLayout rl_multi_fine_riga = (RelativeLayout) activity.findViewById(activity.getResources()
					.getIdentifier("rl_multi_fine_riga" + i, "id", activity.getPackageName()));
			// Rows past the player count are hidden and given zero height so they take no space.
			// For example, a multiBaseId of 10 and a multiLastId of 13 show rows 1 to 3 and
			// collapse rows 4 to 6. Visible rows are set back to WRAP_CONTENT in case an earlier
			// call with more rows collapsed them.
			if (i <= AppConfig.multiLastId - AppConfig.multiBaseId) {
				rl_multi_fine_riga.setVisibility(View.VISIBLE);

				ViewGroup.LayoutParams lp = rl_multi_fine_riga.getLayoutParams();
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
				rl_multi_fine_riga.setVisibility(View.INVISIBLE);

				ViewGroup.LayoutParams lp = rl_multi_fine_riga.getLayoutParams();
				lp.height = 0;
			}

		}
		
		// One row is read per player, with five columns used: player number, animal suffix,
		// points, hints and time. The array needs that many rows of at least five entries, or the
		// indexing below throws.
		final int[][] ord1 = AppConfig.gameDatabase.getRecentScores(AppConfig.multiLastId - AppConfig.multiBaseId);

		for (int i = 1; i <= (AppConfig.multiLastId - AppConfig.multiBaseId); i++) {
			String iterationRoundWinnerPlayer;
			// A player number of 0 falls back to the player at the same offset from multiBaseId, that
			// is multiBaseId + i.
			if (ord1[i - 1][0] != 0) {
				iterationRoundWinnerPlayer = AppConfig.gameDatabase.getPlayerName(ord1[i - 1][0]);
			} else {
				iterationRoundWinnerPlayer =AppConfig.gameDatabase.getPlayerName((AppConfig.multiBaseId + i));
			}

			TextView tv_multi_fine_pos = (TextView) activity.findViewById(activity.getResources().getIdentifier(
					"tv_multi_fine_pos" + i, "id", activity.getPackageName()));
			tv_multi_fine_pos.setTypeface(AppUtils.loadTypeface(activity));
			// Positions are simply the row index followed by a degree sign, for example "2°".
			tv_multi_fine_pos.setText(i + "\u00b0");

			TextView tv_multi_fine_posto = (TextView) activity.findViewById(activity.getResources().getIdentifier(
					"tv_multi_fine_posto" + i, "id", activity.getPackageName()));
			tv_multi_fine_posto.setTypeface(AppUtils.loadTypeface(activity));
			tv_multi_fine_posto.setText(iterationRoundWinnerPlayer);

			ImageView ib_multi_fine_sfondo = (ImageView) activity.findViewById(activity.getResources()
					.getIdentifier("ib_multi_fine_sfondo" + i, "id", activity.getPackageName()));
			ib_multi_fine_sfondo.setImageBitmap(AppUtils.getScaledBitmap("asfondo", "png", "multi", this.screenMetrics,
					false, activity.getApplicationContext(), this.basePath));

			ImageView ib_multi_fine_anim = (ImageView) activity.findViewById(activity.getResources()
					.getIdentifier("ib_multi_fine_anim" + i, "id", activity.getPackageName()));

			TextView tv_multi_fine_nome_anim = (TextView) activity.findViewById(activity.getResources().getIdentifier(
					"tv_multi_fine_nome_anim" + i, "id", activity.getPackageName()));
			tv_multi_fine_nome_anim.setTypeface(AppUtils.loadTypeface(activity));

			// An animal is shown only when the points column is positive. Its image is "a" plus
			// column 1, loaded as jpg, and its name is looked up under the same key. Otherwise a
			// fixed png placeholder and "???" are shown.
			if (ord1[i - 1][2] > 0) {
				String animName = "a" + ord1[i - 1][1];
				ib_multi_fine_anim.setImageBitmap(AppUtils.getScaledBitmap(animName, "jpg", "multi", this.screenMetrics,
						true, activity.getApplicationContext(), this.basePath));
				tv_multi_fine_nome_anim.setText(AppConfig.animalDatabase.lookupName(animName));

			} else {
				ib_multi_fine_anim.setImageBitmap(AppUtils.getScaledBitmap("a1000000", "png", "multi", this.screenMetrics,
						false, activity.getApplicationContext(), this.basePath));
				tv_multi_fine_nome_anim.setText("???");
			}

			TextView tv_multi_fine_punti_label = (TextView) activity.findViewById(activity.getResources().getIdentifier(
					"tv_multi_fine_punti_label" + i, "id", activity.getPackageName()));
			tv_multi_fine_punti_label.setTypeface(AppUtils.loadTypeface(activity));
			tv_multi_fine_punti_label.setText(AppConfig.messageDatabase.getMessage(5) + " ");

			TextView tv_multi_fine_punti = (TextView) activity.findViewById(activity.getResources().getIdentifier(
					"tv_multi_fine_punti" + i, "id", activity.getPackageName()));			
			tv_multi_fine_punti.setTypeface(AppUtils.loadTypeface(activity));
			// The two trailing spaces separate each value from the next label on the row.
			tv_multi_fine_punti.setText(ord1[i - 1][2] + "  ");

			TextView tv_multi_fine_indizi_label = (TextView) activity.findViewById(activity.getResources()
					.getIdentifier("tv_multi_fine_indizi_label" + i, "id", activity.getPackageName()));
			tv_multi_fine_indizi_label.setTypeface(AppUtils.loadTypeface(activity));
			tv_multi_fine_indizi_label.setText(AppConfig.messageDatabase.getMessage(26) + " ");

			TextView tv_multi_fine_indizi = (TextView) activity.findViewById(activity.getResources().getIdentifier(
					"tv_multi_fine_indizi" + i, "id", activity.getPackageName()));
			tv_multi_fine_indizi.setTypeface(AppUtils.loadTypeface(activity));
			tv_multi_fine_indizi.setText(ord1[i - 1][3] + "  ");

			TextView tv_multi_fine_secondi_label = (TextView) activity.findViewById(activity.getResources().getIdentifier(
					"tv_multi_fine_secondi_label" + i, "id", activity.getPackageName()));
			tv_multi_fine_secondi_label.setTypeface(AppUtils.loadTypeface(activity));
			tv_multi_fine_secondi_label.setText(AppConfig.messageDatabase.getMessage(27) + " ");

			TextView tv_multi_fine_secondi = (TextView) activity.findViewById(activity.getResources().getIdentifier(
					"tv_multi_fine_secondi" + i, "id", activity.getPackageName()));
			tv_multi_fine_secondi.setTypeface(AppUtils.loadTypeface(activity));
			// Column 4 goes through AppUtils.formatTime rather than being shown as a raw number.
			tv_multi_fine_secondi.setText(AppUtils.formatTime(ord1[i - 1][4]) + "");
		}
		
	}

	/**
	 * Shows the totals across rounds for players multiBaseId to multiLastId, and decides whether another
	 * round can be offered.
	 */
	public void showTotals(SceltaGioco activity) {

		// Both game flags are cleared whenever the totals appear, whichever path leads here.
		currentScreen = "multiTotali";
		AppConfig.inMultiRound = false;
		AppConfig.isFinished = false;

		RelativeLayout rl_sfondo_multi_fine = (RelativeLayout) activity.findViewById(activity.getResources()
				.getIdentifier("rl_sfondo_multi_fine", "id", activity.getPackageName()));
		// The round-result panel is hidden before the totals panel is shown, so only one of them
		// is visible.
		rl_sfondo_multi_fine.setVisibility(View.INVISIBLE);

		RelativeLayout rl_sfondo_multi_totali = (RelativeLayout) activity.findViewById(activity.getResources()
				.getIdentifier("rl_sfondo_multi_totali", "id", activity.getPackageName()));
		rl_sfondo_multi_totali.setVisibility(View.VISIBLE);

		TextView tv_multi_tot_manche = (TextView) activity.findViewById(activity.getResources().getIdentifier(
				"tv_multi_tot_manche", "id", activity.getPackageName()));
		tv_multi_tot_manche.setTypeface(AppUtils.loadTypeface(activity));
		tv_multi_tot_manche.setText("Manche n. " + AppConfig.roundNumber);

		int posizioneRanking = 0;
		int vecchioPunteggio = 0;
		int vecchiIndizi = 0;
		int vecchioTempo = 0;

		// These bounds select the players of this challenge. The rows are read with player number,
		// points, hints and time in columns 0 to 3.
		int max = AppConfig.multiLastId;
		int min = AppConfig.multiBaseId;

		final int[][] ord = AppConfig.gameDatabase.getMultiRanking(min, max);

		for (int j = 1; j <= 6; j++) {
			RelativeLayout rl_multi_tot_riga = (RelativeLayout) activity.findViewById(activity.getResources()
					.getIdentifier("rl_multi_tot_" + j, "id", activity.getPackageName()));
			TextView tv_multi_tot_name = (TextView) activity.findViewById(activity.getResources().getIdentifier(
					"tv_multi_tot_" + j, "id", activity.getPackageName()));
			tv_multi_tot_name.setTypeface(AppUtils.loadTypeface(activity));

			// Cached from row 1 on the first call at three quarters of its layout width; for
			// example, 200 becomes 150. Because the width is assigned, not multiplied, repeated
			// calls never shrink it further. It is applied only when metrics[0] is 0.75.
			if (this.cachedButtonWidth == 0) {
				Float size_j = tv_multi_tot_name.getLayoutParams().width * 0.75f;
				this.cachedButtonWidth = size_j.intValue();
			}

			if (this.screenMetrics[0] == 0.75f) {
				tv_multi_tot_name.getLayoutParams().width = this.cachedButtonWidth;
			}

			// Unused rows are only made invisible here and keep their height, unlike the collapsed
			// rows of the round results.
			if (j <= AppConfig.multiLastId - AppConfig.multiBaseId) {

				// players with equal points, hints and time share the same position; the first
				// player always takes position 1
				if (posizioneRanking == 0 || vecchioPunteggio != ord[j - 1][1] || vecchiIndizi != ord[j - 1][2] || vecchioTempo != ord[j - 1][3]) {
					// Positions are dense. For example, totals of (30,2,50), (30,2,50) and
					// (25,1,40) give positions 1, 1 and 2, with no skipped number after a tie.
					posizioneRanking++;
				}

				TextView tv_multi_tot_pos = (TextView) activity.findViewById(activity.getResources().getIdentifier(
						"tv_multi_tot_pos" + j, "id", activity.getPackageName()));
				tv_multi_tot_pos.setTypeface(AppUtils.loadTypeface(activity));
				tv_multi_tot_pos.setText((posizioneRanking) + "\u00b0");

				// Saved after the position test, so the next row is compared with this one.
				vecchioPunteggio = ord[j - 1][1];
				vecchiIndizi = ord[j - 1][2];
				vecchioTempo = ord[j - 1][3];

				// The colour follows the shared position, so tied players get the same colour. For
				// example, two players tied first are both gold, and the next player is silver.
				if (posizioneRanking == 1) {
					// oro
					tv_multi_tot_name.setTextColor(activity.getResources().getColor(R.color.oro));
					tv_multi_tot_pos.setTextColor(activity.getResources().getColor(R.color.oro));
				} else if (posizioneRanking == 2) {
					// argento
					tv_multi_tot_name.setTextColor(activity.getResources().getColor(R.color.argento));
					tv_multi_tot_pos.setTextColor(activity.getResources().getColor(R.color.argento));
				} else if (posizioneRanking == 3) {
					// bronzo
					tv_multi_tot_name.setTextColor(activity.getResources().getColor(R.color.bronzo));
					tv_multi_tot_pos.setTextColor(activity.getResources().getColor(R.color.bronzo));
				} else {
					// altri
					tv_multi_tot_name.setTextColor(activity.getResources().getColor(R.color.altri));
					tv_multi_tot_pos.setTextColor(activity.getResources().getColor(R.color.altri));
				}

				String pPoints2 = AppConfig.gameDatabase.getPlayerName(ord[j - 1][0]);

				// The padding is 2 spaces, or 5 when metrics[4] is at least 6. It is prefixed only
				// to the hint and time labels, and only in their longer form.
				String pPoints = "  ";
				if (this.screenMetrics[4] >= 6) {
					pPoints = "     ";
				}

				tv_multi_tot_name.setText(pPoints2);

				TextView tv_multi_tot_punti_label = (TextView) activity.findViewById(activity.getResources().getIdentifier(
						"tv_multi_tot_punti_label" + j, "id", activity.getPackageName()));
				tv_multi_tot_punti_label.setTypeface(AppUtils.loadTypeface(activity));
				// The points label switches to message 59 whenever metrics[0] is 0.75. The hint
				// and time labels switch only when metrics[4] is also below 6.
				if (this.screenMetrics[0] == 0.75f) {
					tv_multi_tot_punti_label.setText(" " + AppConfig.messageDatabase.getMessage(59) + " ");
				} else {
					tv_multi_tot_punti_label.setText(AppConfig.messageDatabase.getMessage(5) + " ");
				}

				TextView tv_multi_tot_punti = (TextView) activity.findViewById(activity.getResources().getIdentifier(
						"tv_multi_tot_punti" + j, "id", activity.getPackageName()));
				tv_multi_tot_punti.setTypeface(AppUtils.loadTypeface(activity));
				tv_multi_tot_punti.setText(ord[j - 1][1] + "");

				TextView tv_multi_tot_indizi_label = (TextView) activity.findViewById(activity.getResources()
						.getIdentifier("tv_multi_tot_indizi_label" + j, "id", activity.getPackageName()));
				tv_multi_tot_indizi_label.setTypeface(AppUtils.loadTypeface(activity));
				if (this.screenMetrics[0] == 0.75f && !(this.screenMetrics[4] >= 6)) {
					tv_multi_tot_indizi_label.setText(" " + AppConfig.messageDatabase.getMessage(60) + " ");
				} else {
					tv_multi_tot_indizi_label.setText(pPoints + AppConfig.messageDatabase.getMessage(26) + " ");
				}

				TextView tv_multi_tot_indizi = (TextView) activity.findViewById(activity.getResources().getIdentifier(
						"tv_multi_tot_indizi" + j, "id", activity.getPackageName()));
				tv_multi_tot_indizi.setTypeface(AppUtils.loadTypeface(activity));
				tv_multi_tot_indizi.setText(ord[j - 1][2] + "");

				TextView tv_multi_tot_secondi_label = (TextView) activity.findViewById(activity.getResources()
						.getIdentifier("tv_multi_tot_secondi_label" + j, "id", activity.getPackageName()));
				tv_multi_tot_secondi_label.setTypeface(AppUtils.loadTypeface(activity));
				if (this.screenMetrics[0] == 0.75f && !(this.screenMetrics[4] >= 6)) {
					tv_multi_tot_secondi_label.setText(" " + AppConfig.messageDatabase.getMessage(61) + " ");
				} else {
					tv_multi_tot_secondi_label.setText(pPoints + AppConfig.messageDatabase.getMessage(27) + " ");
				}

				TextView tv_multi_tot_secondi = (TextView) activity.findViewById(activity.getResources().getIdentifier(
						"tv_multi_tot_secondi" + j, "id", activity.getPackageName()));
				tv_multi_tot_secondi.setTypeface(AppUtils.loadTypeface(activity));
				tv_multi_tot_secondi.setText(AppUtils.formatTime(ord[j - 1][3]) + "");

				rl_multi_tot_riga.setVisibility(View.VISIBLE);

			} else {
				rl_multi_tot_riga.setVisibility(View.INVISIBLE);

			}

		}

		ImageView ib_multi_tot_ok = (ImageView) activity.findViewById(R.id.ib_multi_tot_ok);
		ib_multi_tot_ok.setImageBitmap(AppUtils.getScaledBitmap("btnok", "png", "multi", this.screenMetrics, false,
				activity.getApplicationContext(), this.basePath));
		ib_multi_tot_ok.setOnClickListener(activity);
		// By default, confirm asks for another round, and cancel carries the player count, as in
		// setupChallenge.
		ib_multi_tot_ok.setTag("sfidaMultiAltraManche");

		ImageView ib_multi_tot_ko = (ImageView) activity.findViewById(R.id.ib_multi_tot_ko);
		ib_multi_tot_ko.setImageBitmap(AppUtils.getScaledBitmap("btnclose", "png", "multi", this.screenMetrics, false,
				activity.getApplicationContext(), this.basePath));
		ib_multi_tot_ko.setOnClickListener(activity);
		ib_multi_tot_ko.setTag("sfidaMultiPlayerAnnulla" + (AppConfig.multiLastId - AppConfig.multiBaseId));

		TextView tv_multi_ancora = (TextView) activity.findViewById(activity.getResources().getIdentifier(
				"tv_multi_ancora", "id", activity.getPackageName()));
		tv_multi_ancora.setTypeface(AppUtils.loadTypeface(activity));;
		// no further round can be played: the confirm button closes the challenge
		if (AppConfig.gameDatabase.countMultiFrom(AppConfig.multiBaseId) + AppConfig.multiLastId - AppConfig.multiBaseId > 64) {
			tv_multi_ancora.setText(AppConfig.messageDatabase.getMessage(52));

			ib_multi_tot_ok.setTag("sfidaMultiPlayerAnnulla" + (AppConfig.multiLastId - AppConfig.multiBaseId));
			ib_multi_tot_ko.setVisibility(View.INVISIBLE);

		} else {
			tv_multi_ancora.setText(AppConfig.messageDatabase.getMessage(51));
		}

		// Raises the message above its siblings so that it is drawn over the table rows.
		tv_multi_ancora.bringToFront();
	}

}
