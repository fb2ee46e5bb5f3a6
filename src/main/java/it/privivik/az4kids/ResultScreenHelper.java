/*
 * Fills and lays out a game's result screen and the bonus controls of a challenge screen, working
 * on views looked up in the SfidaPriviVik activity passed to each method. showOutcome raises the
 * result overlay and then calls populaEsito with the fixed id "a1000000". populaEsito fills
 * images, clues, the challenge score and the personal record, then adjusts margins, paddings and
 * text sizes from the displayMetrics array given to the constructor. setupResultScreen and
 * setupPreviewControls register the activity as click listener on tagged views, so the activity's
 * handler dispatches on those tags. State is shared through the two constructor fields and static
 * AppConfig values: the player id, the inMultiRound flag, the text sizes and the bonus counters.
 * Layout changes multiply the current LayoutParams values in place, so repeating a call on the
 * same inflated views compounds the scaling.
 */
package it.privivik.az4kids;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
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
import it.privivik.core.SoundPlayer;

public class ResultScreenHelper {

	/**
	 * Passed unchanged to every AppUtils.getScaledBitmap call in this class; the constructor
	 * replaces the empty default.
	 */
	private String basePath = "";
	/**
	 * Indexed at 0, 1, 4 and 5, so it needs at least six entries. Index 0 is compared with 0.75,
	 * 1, 1.5, 2 and 3 to choose a layout branch. Index 5 multiplies margins, paddings and sizes,
	 * and values from 0.9 to 1.1 are treated as no scaling. Index 4 is compared with 6, and index
	 * 1 is the extent from which the clue list width is derived.
	 */
	private float[] displayMetrics = null;

	/**
	 * Both arguments are stored as given; the array is kept by reference, so later changes to the
	 * caller's array reach every layout calculation here.
	 */
	public ResultScreenHelper(String basePath, float[] displayMetrics) {
		this.basePath = basePath;
		this.displayMetrics = displayMetrics;
	}

	/**
	 * Switches to the result overlay in a fixed order: hide the title, show and raise the overlay,
	 * fill it through populaEsito, then show the message image and hide the photo panel and clue
	 * list that populaEsito has just filled. challenge is only forwarded. nPunti, nIndizi and
	 * nTempo reach the screen only during a multiplayer round.
	 */
	public void showOutcome(Challenge challenge, SfidaPriviVik scr, int nPunti, int nIndizi, int nTempo, String animale) {

        ((RelativeLayout) scr.findViewById(R.id.rl_titolo_e)).setVisibility(View.INVISIBLE);
        RelativeLayout rlSfondoEv = (RelativeLayout) scr.findViewById(R.id.rl_sfondo_esito);
        rlSfondoEv.setVisibility(View.VISIBLE);
        // Moving the overlay to the end of its parent's child order makes it draw above the
        // sibling challenge views and receive touches before them.
        rlSfondoEv.bringToFront();

        // With the fixed id, populaEsito skips the clue and name lookups, leaves the animal name
        // empty and loads the image named "b1000000".
        this.populaEsito("a1000000", challenge, scr, nPunti,nIndizi,nTempo,animale);

        ((RelativeLayout) scr.findViewById(R.id.rl_foto_esito_e2)).setVisibility(View.VISIBLE);
        ImageView ibMsgEsitoEv = (ImageView) scr.findViewById(R.id.ib_msg_esito);
        // The image name ends with AppConfig.languageCode, so an image must exist for every
        // language code in use. The final false matches the flag populaEsito passes for the fixed
        // id.
        ibMsgEsitoEv.setImageBitmap(it.privivik.core.AppUtils.getScaledBitmap("imgriprova_" + AppConfig.languageCode, "png", "sfidamin", displayMetrics, false, scr.getApplicationContext(), basePath));
        ibMsgEsitoEv.setClickable(true);
        // The message image stays clickable and carries the animation that AppUtils.pulseForever
        // returns for factor 1.0.
        ibMsgEsitoEv.setAnimation(it.privivik.core.AppUtils.pulseForever(displayMetrics, 1.0f));

        ((RelativeLayout) scr.findViewById(R.id.rfoto_e)).setVisibility(View.INVISIBLE);
        ((ScrollView) scr.findViewById(R.id.sv_lista_indizi_e)).setVisibility(View.INVISIBLE);
        ((TextView) scr.findViewById(R.id.tv_msg_esito)).setVisibility(View.VISIBLE);

        // Plays only after all views are set, so the effect starts with the overlay already
        // filled.
        SoundPlayer.playEffect(scr.getApplicationContext(), 13, false);

    }

	/*
	 * Gestione pulsanti schermo esito
	 */
	public void setupResultScreen(SfidaPriviVik scr) {

        // The background view id is resolved by name at runtime rather than through R.id. If the
        // view is renamed in the layout, getIdentifier returns 0 and this lookup fails without any
        // compile-time error.
        ImageView img_sfondo_esito = (ImageView) scr.findViewById(scr.getResources().getIdentifier("sfondo_esito", "id", scr.getPackageName()));
        // This overload also receives the target ImageView. The other calls in this class set the
        // returned Bitmap themselves.
        AppUtils.getScaledBitmap(AppConfig.resultImageName, "jpg", "sfida", displayMetrics,false, scr.getApplicationContext(), basePath, img_sfondo_esito );

        RelativeLayout rlSfondoEsito = (RelativeLayout) scr.findViewById(R.id.rl_sfondo_esito);
        // The click handler in SfidaPriviVik tells these views apart by their string tags. The
        // "DaIgnorare" views take clicks only so that touches stop there.
        rlSfondoEsito.setTag("Altro1");
        rlSfondoEsito.setOnClickListener(scr);
        rlSfondoEsito.setClickable(true);

        TextView tvMsgEsito = (TextView) scr.findViewById(R.id.tv_msg_esito);
        tvMsgEsito.setTag("Altro3");
 		tvMsgEsito.setTypeface(AppUtils.loadTypeface(scr));
        tvMsgEsito.setOnClickListener(scr);
        tvMsgEsito.setClickable(true);

        RelativeLayout rl_sfondo_pillola = (RelativeLayout) scr.findViewById(R.id.rl_sfondo_pillola);
        rl_sfondo_pillola.setOnClickListener(scr);
        rl_sfondo_pillola.setClickable(true);
        rl_sfondo_pillola.setTag("DaIgnorare");

        RelativeLayout rl_sfondo_sblocco = (RelativeLayout) scr.findViewById(R.id.rl_sfondo_sblocco);
        rl_sfondo_sblocco.setOnClickListener(scr);
        rl_sfondo_sblocco.setClickable(true);
        rl_sfondo_sblocco.setTag("DaIgnorare");

	}

	/*
	 * Popolamento dati esito
	 */
    public void populaEsito(String idChi,Challenge challenge, SfidaPriviVik scc, int nPuntiSfida, int nIndizi, int secondiSfida, String nomeAnimaleIndovinato) {

        // Runs in four stages. First it looks up the clues and name unless idChi is the fixed id.
        // Then it fills images and texts and picks the challenge and record numbers from
        // AppConfig.gameDatabase. Finally it adapts margins and text sizes from displayMetrics and
        // chooses the record banner. nomeAnimale first holds idChi's name and may later be
        // overwritten with the record animal's name.
        String nomeAnimale="";
        RelativeLayout rfoto = (RelativeLayout) scc.findViewById(R.id.rfoto_e);
        String indovinato = "";
        // Starts as a zero-row array. Both clue loops read rows 0 and 1 only under the same idChi
        // test that replaces it, so this empty default is never indexed.
        String[][] listaIndizi = new String[0][0];

        if (!"a1000000".equalsIgnoreCase(idChi)) {
            // Only rows 0 and 1 of the result are read below, one per clue loop.
            listaIndizi = AppConfig.animalDatabase.getOrderedDescriptions(idChi, nomeAnimaleIndovinato);
            nomeAnimale = AppConfig.animalDatabase.lookupName(idChi);
        }

        // Immagine sfondo aree esito
        final ImageButton ibSfondo = (ImageButton) scc.findViewById(R.id.bsfondo_e);
        // The same bsfondo image is loaded again near the end only to measure its width and
        // height.
        ibSfondo.setImageBitmap(AppUtils.getScaledBitmap("bsfondo", "png", "sfida", displayMetrics, false, scc.getApplicationContext(), basePath));

        // Immagine animale esito
        final ImageButton bget = (ImageButton) scc.findViewById(R.id.foto_esito_e);
        // The image name is "b" plus idChi without its first character, e.g. "a1000000" gives
        // "b1000000". The boolean passed to getScaledBitmap is false only for the fixed id.
        if ("a1000000".equalsIgnoreCase(idChi)) {
            bget.setImageBitmap(AppUtils.getScaledBitmap("b" + idChi.substring(1), "jpg", "sfida", displayMetrics,false, scc.getApplicationContext(), basePath));
        } else {
            bget.setImageBitmap(AppUtils.getScaledBitmap("b" + idChi.substring(1), "jpg", "sfida", displayMetrics,true, scc.getApplicationContext(), basePath));
        }
        bget.setBackgroundResource(R.drawable.button_shape_opaco);

        // Valorizza il nome indovinato
        final TextView tvna = (TextView) scc.findViewById(R.id.nome_animale_esito);
        tvna.setTypeface(AppUtils.loadTypeface(scc));
        // This must be set before nomeAnimale can be overwritten with the record animal's name.
        // The banner choice at the end compares this text with tvrectitolo's.
        tvna.setText(" " + nomeAnimale + " ");
        tvna.setBackgroundResource(R.drawable.button_shape_opaco);
        tvna.setTag("nomeIndovinato");
        tvna.setOnClickListener(scc);

        // Valorizza Indizi
        int pos = 0;
        StringBuffer lista_indizi = new StringBuffer();
        float factorVE = AppUtils.getFontFactor(displayMetrics);

        if (!"a1000000".equalsIgnoreCase(idChi)) {
            // Null entries are skipped without advancing pos, so clues fill tv_indizio_e1, e2 and
            // so on with no gaps. For example, row 0 = {A, null, B} and row 1 = {C} put A, B and C
            // into e1, e2 and e3. The layout must provide a tv_indizio_eN for every pos reached.
            for (int i = 0; i < listaIndizi[0].length; i++) {
                if (listaIndizi[0][i] != null) {
                    lista_indizi.append(listaIndizi[0][i]);
                    lista_indizi.append("\n\n");
                    pos++;
                    indovinato = "indizi_e" + pos;
                    TextView tvIndizi = (TextView) scc.findViewById(scc.getResources().getIdentifier("tv_indizio_e" + pos, "id", scc.getPackageName()));
                    tvIndizi.setTypeface(AppUtils.loadTypeface(scc));
                    // Row 0 clues get the azzurro colour and row 1 clues the bianco colour. The
                    // colour is what still tells the two lists apart once their numbering runs
                    // together.
                    tvIndizi.setTextColor(scc.getResources().getColor(R.color.azzurro));
                    tvIndizi.setText(listaIndizi[0][i] + "\n");
                    // The tag indizi_eN carries the same N as the view id, so the click handler in
                    // scc can tell which clue was tapped.
                    tvIndizi.setTag(indovinato);
                    tvIndizi.setOnClickListener(scc);
                }
            }
        }

        // Gli indizi della seconda lista proseguono la numerazione dei primi
        StringBuffer lista_indizi_bis = new StringBuffer();

        if (!"a1000000".equalsIgnoreCase(idChi)) {
            for (int i = 0; i < listaIndizi[1].length; i++) {
                if (listaIndizi[1][i] != null) {
                    lista_indizi_bis.append(listaIndizi[1][i]);
                    lista_indizi_bis.append("\n\n");
                    pos++;
                    indovinato = "indizi_e" + pos;
                    TextView tvIndiziV = (TextView) scc.findViewById(scc.getResources().getIdentifier("tv_indizio_e" + pos, "id", scc.getPackageName()));
                    tvIndiziV.setTypeface(AppUtils.loadTypeface(scc));
                    tvIndiziV.setTextColor(scc.getResources().getColor(R.color.bianco));
                    tvIndiziV.setText(listaIndizi[1][i] + "\n");
                    tvIndiziV.setTag(indovinato);
                    tvIndiziV.setOnClickListener(scc);
                }
            }
        }

        // Sfondo lista indizi esito
        final ScrollView sv = (ScrollView) scc.findViewById(R.id.sv_lista_indizi_e);
        // The background drawables set in this stretch only change appearance. Margins and
        // paddings of these panels are adjusted later in the displayMetrics block.
        sv.setBackgroundResource(R.drawable.button_shape_semitransparent);

        // Sfondi dei campi dei punteggi sfida esito
        final RelativeLayout persfb = (RelativeLayout) scc.findViewById(R.id.rl_punti_sfondo_e);
        persfb.setBackgroundResource(R.drawable.button_shape_bopaco);

        // punteggi sfida esito
        final RelativeLayout pers = (RelativeLayout) scc.findViewById(R.id.rl_punti_e);
        // Copies the raw height field of the name view's LayoutParams, so the score row takes
        // whatever height value the layout gives tvna.
        pers.getLayoutParams().height = tvna.getLayoutParams().height;
        pers.setBackgroundResource(R.drawable.button_shape_opaco);
        RelativeLayout ind = (RelativeLayout) scc.findViewById(R.id.rl_indizi_e);
        ind.setBackgroundResource(R.drawable.button_shape_opaco);
        RelativeLayout sec = (RelativeLayout) scc.findViewById(R.id.rl_secondi_e);
        sec.setBackgroundResource(R.drawable.button_shape_opaco);

        // scritta Record esito
        RelativeLayout aggiornaRecord = (RelativeLayout) scc.findViewById(R.id.rl_rec_titolo_e);
        // Whether this banner is visible is decided at the end of the method, together with
        // recCorrente.
        aggiornaRecord.setBackgroundResource(R.drawable.button_shape_bopaco);

        // Sfondo scritta Record esito
        RelativeLayout recNome = (RelativeLayout) scc.findViewById(R.id.rl_rec_label_e);
        recNome.setBackgroundResource(R.drawable.nobordo_bopaco);

        // Sfondo dei campi dei punteggi record personale esito
        final RelativeLayout rb = (RelativeLayout) scc.findViewById(R.id.rl_rec_punti_sfondo_e);
        RelativeLayout recPunti = (RelativeLayout) scc.findViewById(R.id.rl_rec_punti_e);
        recPunti.setBackgroundResource(R.drawable.button_shape_opaco);
        RelativeLayout recindizi = (RelativeLayout) scc.findViewById(R.id.rl_rec_indizi_e);
        recindizi.setBackgroundResource(R.drawable.button_shape_opaco);
        RelativeLayout recsec = (RelativeLayout) scc.findViewById(R.id.rl_rec_secondi_e);
        recsec.setBackgroundResource(R.drawable.button_shape_opaco);
        RelativeLayout recCorrente = (RelativeLayout) scc.findViewById(R.id.rl_rec_corrente_e);
        recCorrente.setBackgroundResource(R.drawable.button_shape_bopaco);

        final TextView tvlbpunti = (TextView) scc.findViewById(R.id.tv_punti_label_e);
        tvlbpunti.setTypeface(AppUtils.loadTypeface(scc));
        // Labels come from AppConfig.messageDatabase by index. Indices 5, 26 and 27 also label the
        // record fields, and the small-screen branch below may replace all six.
        tvlbpunti.setText(" " + AppConfig.messageDatabase.getMessage(5) + " ");
        final TextView tvlbindizi = (TextView) scc.findViewById(R.id.tv_indizi_label_e);
        tvlbindizi.setTypeface(AppUtils.loadTypeface(scc));
        tvlbindizi.setText(" " + AppConfig.messageDatabase.getMessage(26) + " ");
        final TextView tvlbsecondi = (TextView) scc.findViewById(R.id.tv_secondi_label_e);
        tvlbsecondi.setTypeface(AppUtils.loadTypeface(scc));
        tvlbsecondi.setText(" " + AppConfig.messageDatabase.getMessage(27) + " ");

        // punteggi sfida
        final TextView tvpunti = (TextView) scc.findViewById(R.id.tv_punti_e);
        tvpunti.setTypeface(AppUtils.loadTypeface(scc));
        final TextView tvindizi = (TextView) scc.findViewById(R.id.tv_indizi_e);
        tvindizi.setTypeface(AppUtils.loadTypeface(scc));
        final TextView tvsecondi = (TextView) scc.findViewById(R.id.tv_secondi_e);
        tvsecondi.setTypeface(AppUtils.loadTypeface(scc));
        int[] nsfida = null;

        // Outside a multiplayer round, the displayed score is read back from the ranking for idChi, and the
        // method's score arguments are ignored. Only during a round are the passed points, clues
        // and seconds shown.
        if (!AppConfig.inMultiRound) {
            // getAnimalStats must return at least three values, read in order as points, clues and
            // seconds by the texts below.
            nsfida = AppConfig.gameDatabase.getAnimalStats(AppConfig.playerId, idChi);
            tvpunti.setText(nsfida[0] + " ");
            tvindizi.setText(nsfida[1] + " ");
            // formatTime turns the seconds count into display text. The record time further down
            // uses the same call.
            tvsecondi.setText(AppUtils.formatTime(nsfida[2]) + " ");
        } else {
            nsfida = new int[] {nPuntiSfida, nIndizi, secondiSfida};
            tvpunti.setText(nPuntiSfida + " ");
            tvindizi.setText(nIndizi + " ");
            tvsecondi.setText(AppUtils.formatTime(secondiSfida) + " ");
        }

        // getTotals is read in both modes. When non-zero, index 3 becomes the numeric part of an
        // animal id, e.g. 42 is looked up as "a42".
        int[] precord = AppConfig.gameDatabase.getTotals(AppConfig.playerId);
        // A zero in precord[3] means no personal record exists yet, so the current challenge score
        // stands in as the record. That score is nsfida: read from the ranking outside a round,
        // the passed points, clues and seconds during a round.
        if (precord[3] == 0) {
            precord[0] = nsfida[0];
            precord[1] = nsfida[1];
            precord[2] = nsfida[2];
        } else {
            // Overwriting nomeAnimale here is what makes tvrectitolo differ from tvna when the
            // record belongs to another animal.
            nomeAnimale = AppConfig.animalDatabase.lookupName("a" + precord[3]);
        }

        final TextView tvrec = (TextView) scc.findViewById(R.id.tv_rec_label_e);
        tvrec.setTypeface(AppUtils.loadTypeface(scc));
        tvrec.setText(" " + AppConfig.messageDatabase.getMessage(28) + " ");

        final TextView tvrectitolo = (TextView) scc.findViewById(R.id.tv_rec_nome_animale_e);
        tvrectitolo.setTypeface(AppUtils.loadTypeface(scc));
        // Shows idChi's name when no record exists and the record animal's name otherwise.
        tvrectitolo.setText(" " + nomeAnimale + " ");
        tvrectitolo.setTag("nomeRecord");
        tvrectitolo.setOnClickListener(scc);
        tvrectitolo.setBackgroundResource(R.drawable.button_shape_nero);

        final TextView lbrecpunti = (TextView) scc.findViewById(R.id.tv_rec_punti_label_e);
        lbrecpunti.setTypeface(AppUtils.loadTypeface(scc));
        lbrecpunti.setText(" " + AppConfig.messageDatabase.getMessage(5) + " ");
        final TextView tvrecpunti = (TextView) scc.findViewById(R.id.tv_rec_punti_e);
        tvrecpunti.setTypeface(AppUtils.loadTypeface(scc));
        tvrecpunti.setText(precord[0] + " ");

        final TextView lbrecindizi = (TextView) scc.findViewById(R.id.tv_rec_indizi_label_e);
        lbrecindizi.setTypeface(AppUtils.loadTypeface(scc));
        lbrecindizi.setText(" " + AppConfig.messageDatabase.getMessage(26) + " ");
        final TextView tvrecindizi = (TextView) scc.findViewById(R.id.tv_rec_indizi_e);
        tvrecindizi.setTypeface(AppUtils.loadTypeface(scc));
        tvrecindizi.setText(precord[1] + " ");

        final TextView lbrecsecondi = (TextView) scc.findViewById(R.id.tv_rec_secondi_label_e);
        lbrecsecondi.setTypeface(AppUtils.loadTypeface(scc));
        lbrecsecondi.setText(" " + AppConfig.messageDatabase.getMessage(27) + " ");
        final TextView tvrecsecondi = (TextView) scc.findViewById(R.id.tv_rec_secondi_e);
        tvrecsecondi.setTypeface(AppUtils.loadTypeface(scc));
        tvrecsecondi.setText(it.privivik.core.AppUtils.formatTime(precord[2]) + " ");

        final TextView ltvr = (TextView) scc.findViewById(R.id.tv_rec_corrente_e);
        ltvr.setTypeface(AppUtils.loadTypeface(scc));
        ltvr.setText(" " + AppConfig.messageDatabase.getMessage(25) + " ");

        // Sblocco nuovi animali
        TextView fascialiv1 = (TextView) scc.findViewById(R.id.tv_msg_sblocco_livello1);
        TextView fascialiv2 = (TextView) scc.findViewById(R.id.tv_msg_sblocco_livello2);
        fascialiv1.setText(AppConfig.messageDatabase.getMessage(1));
        fascialiv2.setText(AppConfig.messageDatabase.getMessage(2));

        TextView msgesito = (TextView) scc.findViewById(R.id.tv_msg_esito);
        // The starting value 120 is kept unless a branch below changes it. It is later multiplied
        // by displayMetrics[0], and the result is subtracted when sizing the clue list width.
        float messageOffset = 120;

        // Adattamento del layout in base a densità e dimensioni dello schermo
        if (this.displayMetrics[0] == 0.75f && !(this.displayMetrics[4] >= 6)) {
            tvrec.setText("Record");
            lbrecpunti.setText(" " + AppConfig.messageDatabase.getMessage(59));
            lbrecindizi.setText(" " + AppConfig.messageDatabase.getMessage(60));
            lbrecsecondi.setText(" " + AppConfig.messageDatabase.getMessage(61));
            tvlbpunti.setText(" " + AppConfig.messageDatabase.getMessage(59));
            tvlbindizi.setText(" " + AppConfig.messageDatabase.getMessage(60));
            tvlbsecondi.setText(" " + AppConfig.messageDatabase.getMessage(61));
            messageOffset = 62;
        } else if (this.displayMetrics[0] == 0.75f) {
            // For example, displayMetrics[5] = 1.2 gives 70 * 1.2 = 84.0, truncated to 84.
            messageOffset = Float.valueOf(70 * (this.displayMetrics[5])).intValue();
        } else if (this.displayMetrics[0] == 1.5f) {
            // The photo panel's left margin is read and rewritten in place. At 1.5 it grows by
            // 2.2, e.g. 40 becomes 88.
            int v = ((MarginLayoutParams) rfoto.getLayoutParams()).leftMargin;
            ((MarginLayoutParams) rfoto.getLayoutParams()).leftMargin = Float.valueOf(((float) v * 2.2f)).intValue();
        } else if (this.displayMetrics[0] == 2f) {

            // All four sides of the padding take the top padding scaled by displayMetrics[5]. In
            // the scaled case further down, the padding is multiplied by displayMetrics[5] again.
            int tpg = Float.valueOf((bget.getPaddingTop() * (this.displayMetrics[5]))).intValue();
            bget.setPadding(tpg, tpg, tpg, tpg);

            int v = ((MarginLayoutParams) rfoto.getLayoutParams()).leftMargin;
            // Outside the 0.9 to 1.1 band, displayMetrics[5] is an extra factor: a margin of 50
            // with 1.2 gives 50 * 1.2 * 2.2 = 132. Inside the band the margin becomes 50 * 2.2 =
            // 110.
            if (this.displayMetrics[5] < 0.9f || this.displayMetrics[5] > 1.1f) {
                ((MarginLayoutParams) rfoto.getLayoutParams()).leftMargin = Float.valueOf(((float) v * this.displayMetrics[5] * 2.2f)).intValue();
            } else {
                ((MarginLayoutParams) rfoto.getLayoutParams()).leftMargin = Float.valueOf(((float) v * 2.2f)).intValue();
            }

        } else if (this.displayMetrics[0] == 3f) {

            // The 3.0 case uses the same padding and margin rules as the 2.0 case.
            int tpg = Float.valueOf((bget.getPaddingTop() * (this.displayMetrics[5]))).intValue();
            bget.setPadding(tpg, tpg, tpg, tpg);

            int v = ((MarginLayoutParams) rfoto.getLayoutParams()).leftMargin;

            if (this.displayMetrics[5] < 0.9f || this.displayMetrics[5] > 1.1f) {
                ((MarginLayoutParams) rfoto.getLayoutParams()).leftMargin = Float.valueOf(((float) v * this.displayMetrics[5] * 2.2f)).intValue();
            } else {
                ((MarginLayoutParams) rfoto.getLayoutParams()).leftMargin = Float.valueOf(((float) v * 2.2f)).intValue();
            }

        }

        // This test marks the scaled case: displayMetrics[4] at least 6, or displayMetrics[5]
        // outside 0.9 to 1.1. The same test chooses the message text size below and the bonus
        // layout in setupPreviewControls. Each margin here is multiplied by displayMetrics[5] and
        // truncated, e.g. 25 with 1.3 becomes 32.
        if (this.displayMetrics[4] >= 6 || this.displayMetrics[5] < 0.9f || this.displayMetrics[5] > 1.1f) {

            int v2 = ((MarginLayoutParams) bget.getLayoutParams()).topMargin;
            ((MarginLayoutParams) bget.getLayoutParams()).topMargin = Float.valueOf(((float) v2 * this.displayMetrics[5])).intValue();

            int vv2 = ((MarginLayoutParams) bget.getLayoutParams()).leftMargin;
            ((MarginLayoutParams) bget.getLayoutParams()).leftMargin = Float.valueOf(((float) vv2 * this.displayMetrics[5])).intValue();

            int v22 = ((MarginLayoutParams) tvna.getLayoutParams()).topMargin;
            ((MarginLayoutParams) tvna.getLayoutParams()).topMargin = Float.valueOf(((float) v22 * this.displayMetrics[5])).intValue();

            vv2 = ((MarginLayoutParams) tvna.getLayoutParams()).leftMargin;
            ((MarginLayoutParams) tvna.getLayoutParams()).leftMargin = Float.valueOf(((float) vv2 * this.displayMetrics[5])).intValue();

            vv2 = ((MarginLayoutParams) tvrectitolo.getLayoutParams()).topMargin;
            ((MarginLayoutParams) tvrectitolo.getLayoutParams()).topMargin = Float.valueOf(((float) vv2 * this.displayMetrics[5])).intValue();

            int tpg = Float.valueOf((bget.getPaddingTop() * (this.displayMetrics[5]))).intValue();
            bget.setPadding(tpg, tpg, tpg, tpg);

            int ms = ((MarginLayoutParams) sv.getLayoutParams()).topMargin;
            ((MarginLayoutParams) sv.getLayoutParams()).topMargin = Float.valueOf(((float) ms * this.displayMetrics[5])).intValue();
            ms = ((MarginLayoutParams) sv.getLayoutParams()).rightMargin;
            ((MarginLayoutParams) sv.getLayoutParams()).rightMargin = Float.valueOf(((float) ms * this.displayMetrics[5])).intValue();
            tpg = Float.valueOf((persfb.getPaddingTop() * (this.displayMetrics[5]))).intValue();
            persfb.setPadding(tpg, tpg, tpg, tpg);

            ms = ((MarginLayoutParams) persfb.getLayoutParams()).topMargin;
            ((MarginLayoutParams) persfb.getLayoutParams()).topMargin = Float.valueOf(((float) ms * this.displayMetrics[5])).intValue();

            ms = ((MarginLayoutParams) persfb.getLayoutParams()).leftMargin;
            ((MarginLayoutParams) persfb.getLayoutParams()).leftMargin = Float.valueOf(((float) ms * this.displayMetrics[5])).intValue();

            ms = ((MarginLayoutParams) ind.getLayoutParams()).leftMargin;
            ((MarginLayoutParams) ind.getLayoutParams()).leftMargin = Float.valueOf(((float) ms * this.displayMetrics[5])).intValue();

            ms = ((MarginLayoutParams) sec.getLayoutParams()).leftMargin;
            ((MarginLayoutParams) sec.getLayoutParams()).leftMargin = Float.valueOf(((float) ms * this.displayMetrics[5])).intValue();

            ms = ((MarginLayoutParams) rb.getLayoutParams()).topMargin;
            ((MarginLayoutParams) rb.getLayoutParams()).topMargin = Float.valueOf(((float) ms * this.displayMetrics[5])).intValue();

            ms = ((MarginLayoutParams) recCorrente.getLayoutParams()).topMargin;
            ((MarginLayoutParams) recCorrente.getLayoutParams()).topMargin = Float.valueOf(((float) ms * this.displayMetrics[5])).intValue();

            // In the scaled case messageOffset also shrinks by 0.95, e.g. 120 * 1.2 * 0.95 =
            // 136.8, truncated to 136.
            messageOffset = Float.valueOf((messageOffset * this.displayMetrics[5] * 0.95f)).intValue();
            int vb = ((MarginLayoutParams) rfoto.getLayoutParams()).leftMargin;

            // The branch above may already have changed this margin, so the factors combine. At
            // 2.0 with displayMetrics[5] = 1.0 and displayMetrics[4] = 7, a margin of 20 becomes
            // 44 there and 44 * 0.45 = 19.8, truncated to 19, here.
            if (this.displayMetrics[0] == 1.5f) {
                ((MarginLayoutParams) rfoto.getLayoutParams()).leftMargin = Float.valueOf(((float) vb * this.displayMetrics[5])).intValue();
            } else if (this.displayMetrics[0] >= 2f) {
                ((MarginLayoutParams) rfoto.getLayoutParams()).leftMargin = Float.valueOf(((float) vb * this.displayMetrics[5] * 0.45f)).intValue();
            } else {
                ((MarginLayoutParams) rfoto.getLayoutParams()).leftMargin = Float.valueOf(((float) vb * 2.2f * this.displayMetrics[5])).intValue();
            }

        } else if (this.displayMetrics[0] == 1.0f) {
            // In the unscaled case, density 1.0 gets the same 2.2 widening that 1.5, 2 and 3
            // received above.
            int vbe = ((MarginLayoutParams) rfoto.getLayoutParams()).leftMargin;
            ((MarginLayoutParams) rfoto.getLayoutParams()).leftMargin = Float.valueOf(((float) vbe * 2.2f)).intValue();
        }

        tvna.setTextSize(factorVE * AppConfig.bodyTextSize);

        // The result message is 8 times the body size, except at 3.0 (6 times) and at 2.0 in the
        // scaled case (5 times). For example, factor 1.0 and body size 4 give 32 at 2.0 unscaled
        // and 20 at 2.0 scaled.
        if (this.displayMetrics[0] <= 1.0f) {
            msgesito.setTextSize(factorVE * AppConfig.bodyTextSize * 8f);
        } else if (this.displayMetrics[0] == 1.5f) {
            msgesito.setTextSize(factorVE * AppConfig.bodyTextSize * 8f);
        } else if (this.displayMetrics[0] == 2.0f) {

            if (this.displayMetrics[4] >= 6 || this.displayMetrics[5] < 0.9f || this.displayMetrics[5] > 1.1f) {
                msgesito.setTextSize(factorVE * AppConfig.bodyTextSize * 5f);
            } else {
                msgesito.setTextSize(factorVE * AppConfig.bodyTextSize * 8f);
            }

        } else if (this.displayMetrics[0] == 3.0f) {
            msgesito.setTextSize(factorVE * AppConfig.bodyTextSize * 6f);

        } else {
            msgesito.setTextSize(factorVE * AppConfig.bodyTextSize * 8f);
        }

        // The message offset is messageOffset multiplied by displayMetrics[0] and truncated. For
        // example, 120 * 2.0 = 240, and the 0.75 small-screen branch gives 62 * 0.75 = 46.5, which
        // becomes 46.
        int posizioneMessaggioEsito = Float.valueOf((messageOffset * (this.displayMetrics[0]))).intValue();

        // Styles all sixteen clue views, filled or not, so the layout must contain tv_indizio_e1
        // to tv_indizio_e16. The negative extra spacing tightens the lines: caption size 10 with
        // factor 1.0 gives 10 / -5 = -2 pixels.
        for (int i = 1; i <= 16; i++) {
            TextView tvRelEsito = (TextView) scc.findViewById(scc.getResources().getIdentifier("tv_indizio_e" + i, "id", scc.getPackageName()));
            tvRelEsito.setLineSpacing(AppConfig.captionTextSize * factorVE / -5f, 1f);
            tvRelEsito.setTextSize(factorVE * AppConfig.captionTextSize);
        }

        tvlbpunti.setTextSize(factorVE * AppConfig.captionTextSize);
        tvpunti.setTextSize(factorVE * AppConfig.captionTextSize);
        tvlbindizi.setTextSize(factorVE * AppConfig.captionTextSize);
        tvindizi.setTextSize(factorVE * AppConfig.captionTextSize);
        tvlbsecondi.setTextSize(factorVE * AppConfig.captionTextSize);
        tvsecondi.setTextSize(factorVE * AppConfig.captionTextSize);
        tvrec.setTextSize(factorVE * AppConfig.captionTextSize);
        tvrectitolo.setTextSize(factorVE * AppConfig.bodyTextSize);
        lbrecpunti.setTextSize(factorVE * AppConfig.captionTextSize);
        tvrecpunti.setTextSize(factorVE * AppConfig.captionTextSize);
        lbrecindizi.setTextSize(factorVE * AppConfig.captionTextSize);
        tvrecindizi.setTextSize(factorVE * AppConfig.captionTextSize);
        lbrecsecondi.setTextSize(factorVE * AppConfig.captionTextSize);
        tvrecsecondi.setTextSize(factorVE * AppConfig.captionTextSize);
        ltvr.setTextSize(factorVE * AppConfig.captionTextSize);

        Bitmap bitmap = AppUtils.getScaledBitmap("bsfondo", "png", "sfida", this.displayMetrics, false, scc.getApplicationContext(), basePath);
        // The clue list takes the width left beside the background image and the message offset.
        // For example, displayMetrics[1] = 1280, a 300-pixel bitmap and an offset of 240 give 740.
        sv.getLayoutParams().width = Float.valueOf((this.displayMetrics[1] - bitmap.getWidth() - posizioneMessaggioEsito)).intValue();
        // The height adds the photo button's final top and bottom padding, so this line must come
        // after every padding change above.
        sv.getLayoutParams().height = Float.valueOf((bitmap.getHeight() + bget.getPaddingBottom() + bget.getPaddingTop())).intValue();

        // During a multiplayer round, neither record banner is shown, because no ranking data was read for this
        // screen.
        if (!AppConfig.inMultiRound) {
            // The texts match when no record exists yet, or when the record animal has the same
            // name as idChi's animal. In that case the current-record view is shown in place of
            // the update banner.
            if (tvna.getText().equals(tvrectitolo.getText())) {
                aggiornaRecord.setVisibility(View.INVISIBLE);
                recCorrente.setVisibility(View.VISIBLE);
            } else {
                aggiornaRecord.setVisibility(View.VISIBLE);
                recCorrente.setVisibility(View.INVISIBLE);
            }
        } else {
            aggiornaRecord.setVisibility(View.INVISIBLE);
            recCorrente.setVisibility(View.INVISIBLE);
        }

    }

    /*
	 * Blocco/sblocco pulsanti e ins.nome animale
	 */
    public void setInputEnabled(boolean iSclick, SfidaPriviVik scc) {
        // Switches the answer field and the three action buttons together. With false, the field
        // also loses focusability, so it cannot take keyboard input while blocked. Listeners are
        // not touched here.
        final EditText tx = (EditText) scc.findViewById(R.id.et_nome_animale);
        final ImageButton ibar = (ImageButton) scc.findViewById(R.id.ib_abbandona);
        final ImageButton ibav = (ImageButton) scc.findViewById(R.id.ib_controlla);
        final ImageButton ib3 = (ImageButton) scc.findViewById(R.id.ib_nuovo_indizio);

        tx.setClickable(iSclick);
        ibar.setClickable(iSclick);
        ibav.setClickable(iSclick);
        ib3.setClickable(iSclick);
        tx.setFocusable(iSclick);
        tx.setFocusableInTouchMode(iSclick);
    }

    /*
    * Settaggio obiettivi extra
    */
    public void setupPreviewControls(SfidaPriviVik scc) {
        // Index 0 of the bonus counts feeds previewsLeft and the preview counter. Index 1 feeds
        // extraTimesLeft and the extra-time counter.
        int[] nextScore = AppConfig.gameDatabase.getBonusTotals(AppConfig.playerId);
        // The counters are reloaded on every call and overwrite the AppConfig values, so nextScore
        // must hold at least two entries.
        AppConfig.previewsLeft = nextScore[0];
        AppConfig.extraTimesLeft = nextScore[1];

        // Both bonus values restart at 0 each time the controls are set up.
        AppConfig.bonusPreview = 0;
        AppConfig.bonusTime = 0;
        ImageView pv = (ImageView) scc.findViewById(R.id.ib_preview);

        pv.setImageBitmap(AppUtils.getScaledBitmap("btnpreview", "png", "sfidamax", displayMetrics, false, scc.getApplicationContext(), basePath));
        // The image and its count share a tag, so a tap on either reaches the same branch of the
        // click handler.
        pv.setTag("Preview");
        pv.setOnClickListener(scc);
        pv.setClickable(true);
        TextView pvtx = (TextView) scc.findViewById(R.id.tv_preview);
        pvtx.setTag("Preview");
        pvtx.setTypeface(AppUtils.loadTypeface(scc));
        pvtx.setOnClickListener(scc);
        pvtx.setClickable(true);
        pvtx.setText("" + AppConfig.previewsLeft);

        ImageView exttime = (ImageView) scc.findViewById(R.id.ib_extratime);

        exttime.setImageBitmap(AppUtils.getScaledBitmap("btnextratime", "png", "sfidamax", displayMetrics, false, scc.getApplicationContext(), basePath));
        exttime.setTag("ExtraTime");
        exttime.setOnClickListener(scc);
        exttime.setClickable(true);
        TextView tbtx = (TextView) scc.findViewById(R.id.tv_extratime);
        tbtx.setTag("ExtraTime");
        tbtx.setTypeface(AppUtils.loadTypeface(scc));
        tbtx.setOnClickListener(scc);
        tbtx.setClickable(true);
        tbtx.setText("" + AppConfig.extraTimesLeft);

        float bonusScale = 1.0f; // ScalaCarattere
        RelativeLayout rr = (RelativeLayout) scc.findViewById(R.id.rl_preview);
        RelativeLayout rr1 = (RelativeLayout) scc.findViewById(R.id.rl_extratime);

        if (this.displayMetrics[4] >= 6 || this.displayMetrics[5] < 0.9f || this.displayMetrics[5] > 1.1f) {

            // vb is read once from the preview panel's right margin and written to both that
            // margin and the extra-time panel's left margin. The extra-time panel's own left
            // margin is discarded.
            int vb = ((MarginLayoutParams) rr.getLayoutParams()).rightMargin;
            ((MarginLayoutParams) rr.getLayoutParams()).rightMargin = Float.valueOf(((float) vb * this.displayMetrics[5])).intValue();
            ((MarginLayoutParams) rr1.getLayoutParams()).leftMargin = Float.valueOf(((float) vb * this.displayMetrics[5])).intValue();

            // In the scaled case, both counters' widths and heights are multiplied by
            // displayMetrics[5] and truncated, e.g. 60 with 1.25 becomes 75.
            int nWidth = (int) (pvtx.getLayoutParams().width * this.displayMetrics[5]);
            pvtx.getLayoutParams().width = nWidth;
            int nheight = (int) (pvtx.getLayoutParams().height * this.displayMetrics[5]);
            pvtx.getLayoutParams().height = nheight;

            int nWidth2 = (int) (tbtx.getLayoutParams().width * this.displayMetrics[5]);
            tbtx.getLayoutParams().width = nWidth2;
            int nheight2 = (int) (tbtx.getLayoutParams().height * this.displayMetrics[5]);
            tbtx.getLayoutParams().height = nheight2;

            if (this.displayMetrics[0] == 1.5f) {
                bonusScale = 0.9f;
            } else if (Float.valueOf((160.0f * (this.displayMetrics[0]))).intValue() == 213) {

                nWidth = (int) (pvtx.getLayoutParams().width * 1.1f);
                pvtx.getLayoutParams().width = nWidth;
                nheight = (int) (pvtx.getLayoutParams().height * 1.1f);
                pvtx.getLayoutParams().height = nheight;

                nWidth2 = (int) (tbtx.getLayoutParams().width * 1.1f);
                tbtx.getLayoutParams().width = nWidth2;
                nheight2 = (int) (tbtx.getLayoutParams().height * 1.1f);
                tbtx.getLayoutParams().height = nheight2;
            }

        } else if (this.displayMetrics[0] == 0.75f) {
            // In the unscaled case, 0.75 and 1.0 turn the margin negative, e.g. 20 becomes -2 at
            // 0.75 and -1 at 1.0.
            int vb = ((MarginLayoutParams) rr.getLayoutParams()).rightMargin;
            ((MarginLayoutParams) rr.getLayoutParams()).rightMargin = Float.valueOf((vb * -0.10f)).intValue();
            ((MarginLayoutParams) rr1.getLayoutParams()).leftMargin = Float.valueOf((vb * -0.10f)).intValue();
        } else if (this.displayMetrics[0] == 1f) {
            int vb = ((MarginLayoutParams) rr.getLayoutParams()).rightMargin;
            ((MarginLayoutParams) rr.getLayoutParams()).rightMargin = Float.valueOf((vb * -0.05f)).intValue();
            ((MarginLayoutParams) rr1.getLayoutParams()).leftMargin = Float.valueOf((vb * -0.05f)).intValue();
        } else if (this.displayMetrics[0] == 2f) {
            // In the unscaled case, 2.0 and 3.0 multiply the margin by the density value itself
            // and set the counter text to 0.9. In the scaled case these densities keep bonusScale
            // at 1.0.
            int vb = ((MarginLayoutParams) rr.getLayoutParams()).rightMargin;
            ((MarginLayoutParams) rr.getLayoutParams()).rightMargin = Float.valueOf((vb * 2.0f)).intValue();
            ((MarginLayoutParams) rr1.getLayoutParams()).leftMargin = Float.valueOf((vb * 2.0f)).intValue();
            bonusScale = 0.9f;
        } else if (this.displayMetrics[0] == 3f) {
            int vb = ((MarginLayoutParams) rr.getLayoutParams()).rightMargin;
            ((MarginLayoutParams) rr.getLayoutParams()).rightMargin = Float.valueOf((vb * 3.0f)).intValue();
            ((MarginLayoutParams) rr1.getLayoutParams()).leftMargin = Float.valueOf((vb * 3.0f)).intValue();
            bonusScale = 0.9f;
        }

        // Bonus controls stay hidden during a multiplayer round, which matches the hidden record banners on
        // the outcome screen.
        if (AppConfig.inMultiRound) {
            pv.setVisibility(View.INVISIBLE);
            pvtx.setVisibility(View.INVISIBLE);
            exttime.setVisibility(View.INVISIBLE);
            tbtx.setVisibility(View.INVISIBLE);

        } else {
            pv.setVisibility(View.VISIBLE);
            pvtx.setVisibility(View.VISIBLE);
            exttime.setVisibility(View.VISIBLE);
            tbtx.setVisibility(View.VISIBLE);
        }

        // Counter text is caption size times font factor times bonusScale, e.g. factor 1.0,
        // caption 10 and scale 0.9 give 9.
        float factor = AppUtils.getFontFactor(this.displayMetrics);
        pvtx.setTextSize(factor * AppConfig.captionTextSize * bonusScale);

        tbtx.setTextSize(bonusScale * (factor * AppConfig.captionTextSize));

        // Only the typeface of these two message views is set here. This method changes neither
        // their text nor their visibility.
        TextView mindi = (TextView) scc.findViewById(R.id.tv_msg_indizi_finiti);
        mindi.setTypeface(AppUtils.loadTypeface(scc));
        TextView mpt = (TextView) scc.findViewById(R.id.tv_msg_punti_persi);
        mpt.setTypeface(AppUtils.loadTypeface(scc));
    }
}
