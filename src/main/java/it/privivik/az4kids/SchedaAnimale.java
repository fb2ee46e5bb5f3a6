/*
 * Shows one animal's card in a full-screen landscape activity. onCreate computes scaleFactors,
 * schedules FotoClickableTask, loads the background and then calls loadAnimal. loadAnimal reads
 * the animal id from the intent, fills the clue views, photo, name, this animal's stats and the
 * player's record from the AppConfig databases, and rescales margins, paddings and text sizes.
 * Clicks are routed by the prefix of the view's tag: go back, speak the name, or speak a clue.
 * AppConfig.changingScreen is shared with other screens and decides whether onPause stops the
 * music and onRestart resumes it; onPause also closes the AppConfig databases.
 */
package it.privivik.az4kids;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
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
 * Activity che mostra la scheda di un animale.
 */
public class SchedaAnimale extends Activity implements TextToSpeech.OnInitListener, View.OnClickListener, View.OnTouchListener {

	/**
	 * Identifies this screen: it is stored in AppConfig.activeScreen, passed to the AppUtils
	 * bitmap, layout and speech calls, and given to updateCacheEntries in onDestroy.
	 */
	private static final String TAG = SchedaAnimale.class.getSimpleName();

	/**
	 * Screen metrics from AppUtils.computeScreenMetrics, set in onCreate before loadAnimal reads
	 * them. Index 0 is compared with the density values 0.75, 1.5, 2 and 3, index 1 is the width
	 * the clue list width is derived from, index 4 is tested against 6, and index 5 is the zoom
	 * factor, treated as neutral between 0.9 and 1.1.
	 */
	float[] scaleFactors;
	/**
	 * Bound to the looper of the thread that creates the activity, so fotoEnableTask runs on the
	 * same thread as the view code.
	 */
	Handler handler = new Handler();
	/**
	 * A single instance, so scheduleFotoEnable can cancel a pending run with removeCallbacks
	 * before posting again.
	 */
	Runnable fotoEnableTask = new FotoClickableTask(this);
	
	/**
	 * Fills every view of the card; it must run after setContentView and after scaleFactors is
	 * set. Steps: clues, images and tags, stats and record, density tweaks, zoom scaling, text
	 * sizes, list size, then which record panel is visible.
	 */
	private void loadAnimal() {

		// Id of the shown animal; its first character is dropped to build the photo name, so it is
		// expected to carry a one-character prefix such as "a".
		String idAnimaleCorrente = getIntent().getStringExtra("animale");
		// Row 0 holds the azure clues and row 1 the white ones, ordered by the player's sequence
		// for this animal; null entries are skipped below.
		String[][] indizi = AppConfig.animalDatabase.getOrderedDescriptions(idAnimaleCorrente,
				AppConfig.gameDatabase.getSequence(AppConfig.playerId, idAnimaleCorrente));
		String nomeScientifico = AppConfig.animalDatabase.lookupName(idAnimaleCorrente);

		StringBuffer allClues = new StringBuffer();
		// margine sottratto alla larghezza della lista indizi
		int indizioRosso = 20;
	    // Shared by both clue loops, so white clues continue the numbering: with three azure clues
	    // the first white one goes to tv_indizio_s4. The layout has views 1 to 16, all of which
	    // are resized below, so at most sixteen non-null clues fit.
	    int indiceIndizio = 0;
		float curFontMultiplier = AppUtils.getFontFactor(scaleFactors);

		// mostra indizi azzurri
		if (!"a1000000".equalsIgnoreCase(idAnimaleCorrente)) {

			// Records the card for the current player before the clues are shown; for the id
			// a1000000 this insert and both clue loops are skipped, leaving the clue views
			// unfilled.
			AppConfig.gameDatabase.insertCard(AppConfig.playerId, idAnimaleCorrente);

			for (int i = 0; i < indizi[0].length; i++) {
				if (indizi[0][i] != null) {

					allClues.append(indizi[0][i]);
					allClues.append("\n\n");
					indiceIndizio++;

					// The view is looked up by name, e.g. the second clue fills tv_indizio_s2.
					TextView myTV = (TextView)findViewById(this.getResources().
							getIdentifier("tv_indizio_s" + indiceIndizio, "id", this.getPackageName()));

					myTV.setTypeface(AppUtils.loadTypeface(this));
					myTV.setTextColor(getResources().getColor(R.color.azzurro));
					myTV.setText(indizi[0][i] + "\n");
					// The tag carries the same number, which onClick strips back out to find this
					// view again.
					myTV.setTag("indizi" + indiceIndizio);
					myTV.setOnClickListener(this);
				}
			}
		}

		// mostra indizi bianchi
		StringBuffer allClues2 = new StringBuffer();
		if (!"a1000000".equalsIgnoreCase(idAnimaleCorrente)) {

			for (int i = 0; i < indizi[1].length; i++) {
				if (indizi[1][i] != null) {

					allClues2.append(indizi[1][i]);
					allClues2.append("\n\n");
					indiceIndizio++;

					TextView myTV = (TextView)findViewById(this.getResources().
							getIdentifier("tv_indizio_s" + indiceIndizio, "id", this.getPackageName()));

					myTV.setTypeface(AppUtils.loadTypeface(this));
					myTV.setTextColor(getResources().getColor(R.color.bianco));
					myTV.setText(indizi[1][i] + "\n");
					myTV.setTag("indizi" + indiceIndizio);
					myTV.setOnClickListener(this);
				}
			}
		}

		((ImageButton) findViewById(R.id.bsfondo)).setImageBitmap(
				AppUtils.getScaledBitmap("bsfondo", "png", "scheda",
						scaleFactors, false, getApplicationContext(), TAG));

		ImageButton imageFoto = (ImageButton) findViewById(R.id.foto);
		// The photo name is the id with its first character swapped for "b", e.g. a1234 loads
		// b1234.jpg.
		imageFoto.setImageBitmap(AppUtils.getScaledBitmap(
				"b" + idAnimaleCorrente.substring(1), "jpg", "scheda",
				scaleFactors, true, getApplicationContext(), TAG));
		imageFoto.setBackgroundResource(R.drawable.button_shape_opaco);
		// While this touch listener returns true the click listener below never fires;
		// FotoClickableTask, posted from onCreate, later removes it.
		imageFoto.setOnTouchListener(this);
		// Tag Ritorna makes a click on the photo, like one on the background panels below, finish
		// the activity.
		imageFoto.setTag("Ritorna");
		imageFoto.setOnClickListener(this);

		TextView tvNomeAnimaleCorrente = (TextView) findViewById(R.id.nome_animale);
		tvNomeAnimaleCorrente.setTypeface(AppUtils
				.loadTypeface(this));
		tvNomeAnimaleCorrente.setText(" " + nomeScientifico + " ");
		tvNomeAnimaleCorrente
				.setBackgroundResource(R.drawable.button_shape_opaco);
		// Starts with "nome", so a click speaks the name.
		tvNomeAnimaleCorrente.setTag("nomeIndovinato");
		tvNomeAnimaleCorrente.setOnClickListener(this);

		ScrollView listaIndizi = (ScrollView) findViewById(R.id.sv_lista_indizi);
		listaIndizi.setBackgroundResource(R.drawable.button_shape_semitransparent);

		RelativeLayout rlPuntiSfondo = (RelativeLayout) findViewById(R.id.rl_punti_sfondo);
		rlPuntiSfondo.setBackgroundResource(R.drawable.button_shape_bopaco);
		rlPuntiSfondo.setTag("Ritorna");
		rlPuntiSfondo.setOnClickListener(this);

		// altezza in base al nome
		RelativeLayout rlPunti = (RelativeLayout) findViewById(R.id.rl_punti);
		// The points row copies the name view's height from its layout params.
		rlPunti.getLayoutParams().height = tvNomeAnimaleCorrente.getLayoutParams().height;
		rlPunti.setBackgroundResource(R.drawable.button_shape_opaco);

		RelativeLayout rlIndizi = (RelativeLayout) findViewById(R.id.rl_indizi);
		rlIndizi.setBackgroundResource(R.drawable.button_shape_opaco);

		RelativeLayout rlSecondi = (RelativeLayout) findViewById(R.id.rl_secondi);
		rlSecondi.setBackgroundResource(R.drawable.button_shape_opaco);

		// Record
		RelativeLayout rlRecTitolo = (RelativeLayout) findViewById(R.id.rl_rec_titolo);
		rlRecTitolo.setBackgroundResource(R.drawable.nobordo_bopaco);
		rlRecTitolo.setTag("Ritorna");
		rlRecTitolo.setOnClickListener(this);

		RelativeLayout rlLabelRecord = (RelativeLayout) findViewById(R.id.rl_rec_label);
		rlLabelRecord.setBackgroundResource(R.drawable.nobordo_bopaco);

		RelativeLayout rlRecPuntiSfondo = (RelativeLayout) findViewById(R.id.rl_rec_punti_sfondo);
		rlRecPuntiSfondo.setTag("Ritorna");
		rlRecPuntiSfondo.setOnClickListener(this);

		RelativeLayout recPunti = (RelativeLayout) findViewById(R.id.rl_rec_punti);
		recPunti.setBackgroundResource(R.drawable.button_shape_opaco);

		RelativeLayout recIndizi = (RelativeLayout) findViewById(R.id.rl_rec_indizi);
		recIndizi.setBackgroundResource(R.drawable.button_shape_opaco);

		RelativeLayout recSecondi = (RelativeLayout) findViewById(R.id.rl_rec_secondi);
		recSecondi.setBackgroundResource(R.drawable.button_shape_opaco);

		RelativeLayout rlRecCorrente = (RelativeLayout) findViewById(R.id.rl_rec_corrente);
		rlRecCorrente.setBackgroundResource(R.drawable.button_shape_bopaco);


		// Index 0 is points, 1 clues, 2 seconds, the last shown through formatTime.
		int[] scores = AppConfig.gameDatabase.getAnimalStats(AppConfig.playerId, idAnimaleCorrente);

		// punti
		TextView tvPuntiLab = (TextView) findViewById(R.id.tv_punti_label);
		tvPuntiLab.setTypeface(AppUtils.loadTypeface(this));
		tvPuntiLab.setText(" " + AppConfig.messageDatabase.getMessage(5) + " ");

		TextView tvPunti = (TextView) findViewById(R.id.tv_punti);
		tvPunti.setTypeface(AppUtils.loadTypeface(this));
		tvPunti.setText(scores[0] + " ");

		// indizi
		TextView tvIndiziLab = (TextView) findViewById(R.id.tv_indizi_label);
		tvIndiziLab.setTypeface(AppUtils.loadTypeface(this));
		tvIndiziLab.setText(" " + AppConfig.messageDatabase.getMessage(26) + " ");

		TextView tvIndizi = (TextView) findViewById(R.id.tv_indizi);
		tvIndizi.setTypeface(AppUtils.loadTypeface(this));
		tvIndizi.setText(scores[1]  + " ");

		// secondi
		TextView tvSecondiLab = (TextView) findViewById(R.id.tv_secondi_label);
		tvSecondiLab.setTypeface(AppUtils.loadTypeface(this));
		tvSecondiLab.setText(" " + AppConfig.messageDatabase.getMessage(27) + " ");

		TextView tvSecondi = (TextView) findViewById(R.id.tv_secondi);
		tvSecondi.setTypeface(AppUtils.loadTypeface(this));
		tvSecondi.setText(AppUtils.formatTime(scores[2]) + " ");

		// record
		int[] recordScores = AppConfig.gameDatabase.getTotals(AppConfig.playerId);

		// se non c'è un record seleziono quello attuale
		String nomeCorrenteRecord;
		// Index 3 of the totals holds the record animal's number, turned back into an id by
		// prefixing "a"; 0 means no record, so the current animal's scores and name fill the
		// record section instead, which also makes the two names match in the visibility check at
		// the end of this method.
		if (recordScores[3] != 0) {
			nomeCorrenteRecord = AppConfig.animalDatabase.lookupName("a"+recordScores[3]);
		} else {
			recordScores[0] = scores[0];
			recordScores[1] = scores[1];
			recordScores[2] = scores[2];
			nomeCorrenteRecord = nomeScientifico;				
		}

		// Record
		TextView tvRecordLab = (TextView) findViewById(R.id.tv_rec_label);
		tvRecordLab.setTypeface(AppUtils.loadTypeface(this));
		tvRecordLab.setText(" " + AppConfig.messageDatabase.getMessage(28) + " ");

		TextView tvRecordCorrente = (TextView) findViewById(R.id.tv_rec_nome_animale);
		tvRecordCorrente.setTypeface(AppUtils.loadTypeface(this));
		tvRecordCorrente.setText(" " + nomeCorrenteRecord + " ");
		tvRecordCorrente.setBackgroundResource(R.drawable.button_shape_nero);
		tvRecordCorrente.setTag("nomeRecord");
		tvRecordCorrente.setOnClickListener(this);

		// punti
		TextView tvRecordPuntiLab = (TextView) findViewById(R.id.tv_rec_punti_label);
		tvRecordPuntiLab.setTypeface(AppUtils.loadTypeface(this));
		tvRecordPuntiLab.setText(" " + AppConfig.messageDatabase.getMessage(5) + " ");

		TextView tvRecordPunti = (TextView) findViewById(R.id.tv_rec_punti);
		tvRecordPunti.setTypeface(AppUtils.loadTypeface(this));
		tvRecordPunti.setText(recordScores[0] + " ");

		// indizi
		TextView tvRecordIndiziLab = (TextView) findViewById(R.id.tv_rec_indizi_label);
		tvRecordIndiziLab.setTypeface(AppUtils.loadTypeface(this));
		tvRecordIndiziLab.setText(" " + AppConfig.messageDatabase.getMessage(26) + " ");

		TextView tvRecordIndizi = (TextView) findViewById(R.id.tv_rec_indizi);
		tvRecordIndizi.setTypeface(AppUtils.loadTypeface(this));
		tvRecordIndizi.setText(recordScores[1] + " ");

		// secondi
		TextView tvRecordSecondiLab = (TextView) findViewById(R.id.tv_rec_secondi_label);
		tvRecordSecondiLab.setTypeface(AppUtils.loadTypeface(this));
		tvRecordSecondiLab.setText(" " + AppConfig.messageDatabase.getMessage(27) + " ");

		TextView tvRecordSecondi = (TextView) findViewById(R.id.tv_rec_secondi);
		tvRecordSecondi.setTypeface(AppUtils.loadTypeface(this));
		tvRecordSecondi.setText(AppUtils.formatTime(recordScores[2])+ " ");

		// punteggio corrente
		TextView tvCorrente = (TextView) findViewById(R.id.tv_rec_corrente);
		tvCorrente.setTypeface(AppUtils.loadTypeface(this));
		tvCorrente.setText(" " + AppConfig.messageDatabase.getMessage(25) + " ");

		// densità 0.75: etichette alternative e margine ridotto
		if (scaleFactors[0] == 0.75f && !(scaleFactors[4] >= 6f)) {
			// At density 0.75, unless index 4 is at least 6, all labels switch to message ids 59,
			// 60 and 61, the record title to a fixed word, and the margin halves to 10.
			tvRecordLab.setText("Record");
			int idParolaPunti = 59;
			int idParolaIndizi = 60;
			int idParolaSecondi = 61;
			tvRecordPuntiLab.setText(" " + AppConfig.messageDatabase.getMessage(idParolaPunti));
			tvRecordIndiziLab.setText(" " + AppConfig.messageDatabase.getMessage(idParolaIndizi));
			tvRecordSecondiLab.setText(" " + AppConfig.messageDatabase.getMessage(idParolaSecondi));
			tvPuntiLab.setText(" " + AppConfig.messageDatabase.getMessage(idParolaPunti));
			tvIndiziLab.setText(" " + AppConfig.messageDatabase.getMessage(idParolaIndizi));
			tvSecondiLab.setText(" " + AppConfig.messageDatabase.getMessage(idParolaSecondi));
			indizioRosso = 10;
		} else if (scaleFactors[0] == 0.75f) {
			// Density 0.75 with index 4 at 6 or more keeps the normal labels but still uses the
			// smaller margin.
			indizioRosso = 10;
		} else if (scaleFactors[0] == 1.5f) {
			((ViewGroup.MarginLayoutParams) imageFoto.getLayoutParams()).leftMargin = (Float
					.valueOf(((ViewGroup.MarginLayoutParams) imageFoto
							.getLayoutParams()).leftMargin * Database.densityFactor))
							.intValue();
		} else if (scaleFactors[0] == 2 || scaleFactors[0] == 3) {
			// For density 2 or 3 the top padding, times Database.densityFactor and truncated by
			// intValue, becomes the padding on all four sides, and the left margin is scaled the
			// same way; density 1.5 scales only the left margin.
			int padding = Float.valueOf(imageFoto.getPaddingTop()
					* Database.densityFactor).intValue();
			imageFoto.setPadding(padding, padding, padding, padding);
			((ViewGroup.MarginLayoutParams) imageFoto.getLayoutParams()).leftMargin = (Float
					.valueOf(((ViewGroup.MarginLayoutParams) imageFoto
							.getLayoutParams()).leftMargin * Database.densityFactor))
							.intValue();
		}

		// scala margini e padding in base al fattore di zoom
		if (scaleFactors[4] >= 6f || scaleFactors[5] < 0.9f
				|| scaleFactors[5] > 1.1f) {
			((ViewGroup.MarginLayoutParams) imageFoto.getLayoutParams()).topMargin = (Float
					.valueOf(((ViewGroup.MarginLayoutParams) imageFoto
							.getLayoutParams()).topMargin * scaleFactors[5]))
							.intValue();
			
			((ViewGroup.MarginLayoutParams) imageFoto.getLayoutParams()).leftMargin = (Float
					.valueOf(((ViewGroup.MarginLayoutParams) imageFoto
							.getLayoutParams()).leftMargin * scaleFactors[5]))
							.intValue();			
			((ViewGroup.MarginLayoutParams) tvNomeAnimaleCorrente
					.getLayoutParams()).topMargin = (Float
					.valueOf(((ViewGroup.MarginLayoutParams) tvNomeAnimaleCorrente
							.getLayoutParams()).topMargin * scaleFactors[5]))
							.intValue();
			
			((ViewGroup.MarginLayoutParams) tvNomeAnimaleCorrente
					.getLayoutParams()).leftMargin = (Float
					.valueOf(((ViewGroup.MarginLayoutParams) tvNomeAnimaleCorrente
							.getLayoutParams()).leftMargin * scaleFactors[5]))
							.intValue();
			
			((ViewGroup.MarginLayoutParams) tvRecordCorrente
					.getLayoutParams()).topMargin = (Float
					.valueOf(((ViewGroup.MarginLayoutParams) tvRecordCorrente
							.getLayoutParams()).topMargin * scaleFactors[5]))
							.intValue();
			
			// In this zoom block every margin and padding is multiplied by index 5 and truncated,
			// e.g. 25 px at 0.85 gives 21. This padding starts from the value the density branch
			// left, so at density 2 or 3 the two factors compound.
			int padding = Float.valueOf(imageFoto.getPaddingTop()
					* scaleFactors[5]).intValue();
			imageFoto.setPadding(padding, padding, padding, padding);
			
			((ViewGroup.MarginLayoutParams) listaIndizi.getLayoutParams()).topMargin = (Float
					.valueOf(((ViewGroup.MarginLayoutParams) listaIndizi
							.getLayoutParams()).topMargin * scaleFactors[5]))
							.intValue();
			
			((ViewGroup.MarginLayoutParams) listaIndizi.getLayoutParams()).rightMargin = (Float
					.valueOf(((ViewGroup.MarginLayoutParams) listaIndizi
							.getLayoutParams()).rightMargin * scaleFactors[5]))
							.intValue();
			
			// The padding variable is reused for the points background, which takes its own top
			// padding times the zoom factor on all four sides.
			padding = Float.valueOf(rlPuntiSfondo.getPaddingTop()
					* scaleFactors[5]).intValue();
			
			rlPuntiSfondo.setPadding(padding, padding, padding, padding);
			
			((ViewGroup.MarginLayoutParams) rlPuntiSfondo.getLayoutParams()).topMargin = (Float
					.valueOf(((ViewGroup.MarginLayoutParams) rlPuntiSfondo
							.getLayoutParams()).topMargin * scaleFactors[5]))
							.intValue();
			
			((ViewGroup.MarginLayoutParams) rlPuntiSfondo.getLayoutParams()).leftMargin = (Float
					.valueOf(((ViewGroup.MarginLayoutParams) rlPuntiSfondo
							.getLayoutParams()).leftMargin * scaleFactors[5]))
							.intValue();
			
			((ViewGroup.MarginLayoutParams) rlIndizi.getLayoutParams()).leftMargin = (Float
					.valueOf(((ViewGroup.MarginLayoutParams) rlIndizi
							.getLayoutParams()).leftMargin * scaleFactors[5]))
							.intValue();
			
			((ViewGroup.MarginLayoutParams) rlSecondi.getLayoutParams()).leftMargin = (Float
					.valueOf(((ViewGroup.MarginLayoutParams) rlSecondi
							.getLayoutParams()).leftMargin * scaleFactors[5]))
							.intValue();
			
			((ViewGroup.MarginLayoutParams) rlRecPuntiSfondo.getLayoutParams()).topMargin = (Float
					.valueOf(((ViewGroup.MarginLayoutParams) rlRecPuntiSfondo
							.getLayoutParams()).topMargin * scaleFactors[5]))
							.intValue();
			
			((ViewGroup.MarginLayoutParams) rlRecCorrente.getLayoutParams()).topMargin = (Float
					.valueOf(((ViewGroup.MarginLayoutParams) rlRecCorrente
							.getLayoutParams()).topMargin * scaleFactors[5]))
							.intValue();
			// The list margin is scaled too, e.g. 20 at zoom 0.85 becomes 17.
			indizioRosso = (Float.valueOf(indizioRosso * scaleFactors[5])
					.intValue());
		}
		
		// Names use bodyTextSize and every other text captionTextSize, both times the font factor
		// derived from scaleFactors.
		tvNomeAnimaleCorrente
		.setTextSize(AppConfig.bodyTextSize
				* curFontMultiplier);
		
		// Final margin in pixels after density: e.g. 20 at density 2 gives 40, and 10 at density
		// 0.75 gives 7.5, truncated to 7.
		int indizioRosso2 = (Float.valueOf(indizioRosso	* scaleFactors[0]).intValue());
		
		// Loops over all sixteen clue views, filled or not. The negative extra line spacing is a
		// fifth of the text size, e.g. caption 15 with factor 1 tightens lines by 3 px.
		for (int i = 1; i <= 16; i++) {
			TextView myTV = (TextView)findViewById(this.getResources().
					getIdentifier("tv_indizio_s" + i, "id", this.getPackageName()));
			myTV.setLineSpacing(AppConfig.captionTextSize
					* curFontMultiplier / -5f, 1f);
			
			myTV.setTextSize(AppConfig.captionTextSize
					* curFontMultiplier);
		}
		
		tvPuntiLab.setTextSize(AppConfig.captionTextSize
				* curFontMultiplier);
		
		tvPunti.setTextSize(AppConfig.captionTextSize
				* curFontMultiplier);
		
		tvIndiziLab.setTextSize(AppConfig.captionTextSize
				* curFontMultiplier);
		
		tvIndizi.setTextSize(AppConfig.captionTextSize
				* curFontMultiplier);
		
		tvSecondiLab
		.setTextSize(AppConfig.captionTextSize
				* curFontMultiplier);
		
		tvSecondi.setTextSize(AppConfig.captionTextSize
				* curFontMultiplier);
		
		tvRecordLab.setTextSize(AppConfig.captionTextSize
				* curFontMultiplier);
		
		tvRecordCorrente
		.setTextSize(AppConfig.bodyTextSize
				* curFontMultiplier);
		
		tvRecordPuntiLab
		.setTextSize(AppConfig.captionTextSize
				* curFontMultiplier);
		
		tvRecordPunti.setTextSize(AppConfig.captionTextSize
				* curFontMultiplier);
		
		tvRecordIndiziLab
		.setTextSize(AppConfig.captionTextSize
				* curFontMultiplier);
		
		tvRecordIndizi.setTextSize(AppConfig.captionTextSize
				* curFontMultiplier);
		
		tvRecordSecondiLab
		.setTextSize(AppConfig.captionTextSize
				* curFontMultiplier);
		
		tvRecordSecondi.setTextSize(AppConfig.captionTextSize
				* curFontMultiplier);
		
		tvCorrente.setTextSize(AppConfig.captionTextSize
				* curFontMultiplier);

		// ridimensiona gli indizi in base all'area rimasta libera
		Bitmap bitmap = AppUtils.getScaledBitmap("bsfondo", "png",
				"scheda", scaleFactors, false, getApplicationContext(), TAG);
		// The background bitmap is decoded again here only to measure it. The list width is index
		// 1 minus the bitmap width minus the margin, e.g. 800 - 300 - 40 = 460; its height is the
		// bitmap height plus the photo's top and bottom padding, e.g. 400 + 10 + 10 = 420.
		listaIndizi.getLayoutParams().width = (Float
				.valueOf(scaleFactors[1] - bitmap.getWidth() - indizioRosso2))
				.intValue();
		
		listaIndizi.getLayoutParams().height = (Float
				.valueOf(bitmap.getHeight() + imageFoto.getPaddingBottom()
						+ imageFoto.getPaddingTop())).intValue();

		// se il nome coincide con quello del record mostro "record corrente"
		if (tvNomeAnimaleCorrente.getText().equals(tvRecordCorrente.getText())) {
			// Both texts are built as a name padded with one space on each side, so this holds
			// whenever the names match, including the no-record fallback.
			rlRecTitolo.setVisibility(View.INVISIBLE);
			rlRecCorrente.setVisibility(View.VISIBLE);
		} else {
			rlRecTitolo.setVisibility(View.VISIBLE);
			rlRecCorrente.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Cancels any pending run before posting, so repeated calls leave a single run, delay
	 * milliseconds later.
	 */
	private void scheduleFotoEnable(int delay) {
		handler.removeCallbacks(fotoEnableTask);
		handler.postDelayed(fotoEnableTask, delay);
	}

	/**
	 * Setting changingScreen before finish keeps onPause from stopping the music, the same as a
	 * Ritorna click.
	 */
	@Override
	public void onBackPressed() {
		AppConfig.changingScreen = true;
		this.finish();
	}

	/**
	 * Dispatches on the tag prefix, checked in order: Ritorna finishes, nome (both nomeIndovinato
	 * and nomeRecord) speaks the view's text, indizi speaks a clue. Each view registered with this
	 * listener gets a string tag in loadAnimal or onCreate.
	 */
	@Override
	public void onClick(View view) {

		// tornare indietro
		if (view.getTag().toString().startsWith("Ritorna")) {
			AppConfig.changingScreen = true;
			this.finish();
		}
		// legge il nome dell'animale
		else if (view.getTag().toString().startsWith("nome")) {
			String nomeScientifico = (String) ((TextView) view).getText();
			AppUtils.speak(nomeScientifico, TAG);
		}
		// legge l'indizio
		else if (view.getTag().toString().startsWith("indizi")) {
			// The number after the prefix picks the view, e.g. tag indizi7 reads tv_indizio_s7;
			// the spoken text includes the trailing newline added when the view was filled.
			String indexIndizio = view.getTag().toString()
					.substring("indizi".length());
			if(indexIndizio!=null && indexIndizio.length()>0) {
				TextView myTV = (TextView)findViewById(this.getResources().
						getIdentifier("tv_indizio_s" + indexIndizio, "id", this.getPackageName()));
				String indizioVisualizzato = myTV.getText().toString();
				AppUtils.speak(indizioVisualizzato, TAG);
			}
		}
	}

	/**
	 * Order matters: requestWindowFeature must come before setContentView, which must come before
	 * any findViewById, and scaleFactors must be computed before resizeLayout, the background load
	 * and loadAnimal use it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scheda_animale);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Cleared on entry so that, unless something sets it again, leaving this screen stops the
		// music in onPause.
		AppConfig.changingScreen = false;
		AppConfig.activeScreen = TAG;
		// The speech engine lives in AppConfig and is created only once; onInit here does nothing.
		if (AppConfig.tts == null) {
			AppConfig.tts = new TextToSpeech(getApplicationContext(), this);
		}

		scaleFactors = AppUtils.computeScreenMetrics(this);

		AppUtils.resizeLayout(this, TAG, scaleFactors);
		
		// la foto diventa cliccabile dopo un breve ritardo
		scheduleFotoEnable(500);
		
		// The background view is found by name, handed to the getScaledBitmap overload that takes
		// a target view, and tagged Ritorna so a tap on it goes back.
		ImageView imgview = (ImageView)this.findViewById(this.getResources().
				getIdentifier("sfondo_scheda", "id", this.getPackageName()));

		// carico l'immagine di sfondo
		AppUtils.getScaledBitmap(AppConfig.cardImageName, 
				"jpg", "scheda", scaleFactors, false, getApplicationContext(), TAG, imgview);
		imgview.setTag("Ritorna");
		imgview.setOnClickListener(this);
		
		// Runs after the photo task is posted, but the handler runs that task only after onCreate
		// returns and 500 ms pass, so the touch listener set here is the one it removes.
		this.loadAnimal();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only when AppConfig.screenChangeDate is set is it formatted with Database.dateFormat and
		// passed with TAG to updateCacheEntries.
		if(AppConfig.screenChangeDate != null) {
			AppUtils.updateCacheEntries(TAG, Database.dateFormat.format(AppConfig.screenChangeDate));
		}		
	}

	@Override
	public void onInit(int status) {}

	@Override
	public void onPause() {
		super.onPause();
		// Music stops only when this pause is not a move to another screen; the five AppConfig
		// database handles are closed on every pause.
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
		// Mirror of onPause: music resumes on return unless a screen change is under way.
		if (!AppConfig.changingScreen) SoundPlayer.playMusic(getApplicationContext(), 1, true);
	}

	/**
	 * The 500 ms delay scheduled in onCreate is how long touches on the photo are swallowed.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// consuma i tocchi sulla foto finché FotoClickableTask non rimuove il listener
		return true;
	}

}
