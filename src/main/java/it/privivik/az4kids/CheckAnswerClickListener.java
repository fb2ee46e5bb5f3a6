/*
 * Checks the typed animal name on click using challenge.checkAnswer, which signals a correct name
 * by returning a non-empty string. Every click first empties the field and closes the keyboard; an
 * empty answer stops there. A correct answer freezes input, gathers bonuses outside multiplayer
 * rounds, picks the outcome image from the current score, saves the result and shows the outcome
 * layouts. A wrong answer marks a star and costs 100 points, or, on the third miss or when the
 * points would drop to zero, ends the round with a saved score of -250. Clearing scoreSavePending
 * in both ending paths lets TimerRunnable's loop stop.
 */
package it.privivik.az4kids;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.privivik.R;
import it.privivik.core.AppConfig;
import it.privivik.core.AppUtils;
import it.privivik.core.SoundPlayer;

class CheckAnswerClickListener implements View.OnClickListener {
    final SfidaPriviVik activity;

    CheckAnswerClickListener(SfidaPriviVik activity) {
        this.activity = activity;
    }

    @Override
    public synchronized void onClick(View v)  {

        // typedAnswer is read before the text is moved into the hint, so it still holds what was
        // typed; the typed name then stays visible as the hint while the field itself is empty.
        EditText et = (EditText) activity.findViewById(R.id.et_nome_animale);
        et.setCursorVisible(false);
        String typedAnswer = et.getText().toString();

        if(!"".equalsIgnoreCase(String.valueOf(et.getText()))) {
            et.setHint(et.getText());
            et.setText("");
        }

        // ** FORZA CHIUSURA TASTIERA **
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

        // Any sound effect still playing is stopped before the result sounds or messages follow.
        SoundPlayer.stopEffect();

        // An empty answer ends here: no points are lost and the timer keeps running.
        if (typedAnswer!=null && !"".equalsIgnoreCase(typedAnswer)) {

            TextView tvT = (TextView) activity.findViewById(R.id.tv_punti);
            TextView tvTT1 = (TextView) activity.findViewById(R.id.tv_elapsed);

            // Only the emptiness of checkAnswer's result is tested: empty means wrong, anything
            // else means right.
            if (!"".equalsIgnoreCase(

                    activity.challenge.checkAnswer(typedAnswer)

            )) {
                // Risposta corretta

                activity.screenName = "fotoEsito";

                // Input is disabled, and clearing scoreSavePending makes TimerRunnable's while
                // loop end once its current sleep returns.
                activity.controller.setInputEnabled(false, activity);

                activity.scoreSavePending = false;

                // a is the score currently shown in tv_punti, which TimerTickRunnable lowers on
                // each tick; this is the value that is saved and that chooses the outcome image.
                int a = Integer.parseInt(tvT.getText().toString());

                // computeScores fills slot 0 with the photo bonus; in a multiplayer round, all three slots stay
                // 0.
                int[] bonuses = new int[3];  //indice -> 0 - bonus fotografico, 1 - bonus anteprima, 2 - bonus tempo

                // Outside multiplayer rounds, the bonuses come from computeScores for this player
                // and the animal's database fields, and each badge is shown only when its slot
                // earns something.
                if(!AppConfig.inMultiRound) {

                    String[] animalFields = AppConfig.azoDatabase.getAnimalFields(
                            activity.challenge.getAnimal());
                    bonuses = AppConfig.dbHelper.computeScores(AppConfig.playerId, animalFields);

                    // The image name is built from slot 0, so a value of 500 loads imgbonus500;
                    // with no photo bonus the view still gets imgbonus500 but is kept invisible.
                    if(bonuses[0] > 0) {
                        ImageView iv = (ImageView) activity.findViewById(R.id.ib_bonus);
                        iv.setImageBitmap(AppUtils.getScaledBitmap("imgbonus" + bonuses[0],
                                "png", "sfidamin", activity.screenMetrics, false,
                                activity.getApplicationContext(), SfidaPriviVik.logTag));
                        iv.setVisibility(ImageView.VISIBLE);
                        iv.setClickable(true);
                    } else {
                        ImageView iv = (ImageView) activity.findViewById(R.id.ib_bonus);
                        iv.setImageBitmap(AppUtils.getScaledBitmap("imgbonus500",
                                "png", "sfidamin", activity.screenMetrics, false,
                                activity.getApplicationContext(), SfidaPriviVik.logTag));
                        iv.setVisibility(ImageView.INVISIBLE);
                    }

                    // The preview badge appears only when slot 1 exceeds AppConfig.bonusPreview,
                    // e.g. 3 against 2; an equal or lower value leaves the view as it was.
                    if (bonuses[1] - AppConfig.bonusPreview > 0) {
                        ImageView iv = (ImageView) activity.findViewById(R.id.ib_bonuspreview);
                        iv.setImageBitmap(AppUtils.getScaledBitmap("btnpreviewesito",
                                "png", "sfida",activity.screenMetrics, false,
                                activity.getApplicationContext(), SfidaPriviVik.logTag));
                        iv.setVisibility(ImageView.VISIBLE);
                    }

                    // In the same way, the extra-time badge appears only when slot 2 exceeds
                    // AppConfig.bonusTime.
                    if (bonuses[2] - AppConfig.bonusTime > 0) {
                        ImageView iv = (ImageView) activity.findViewById(R.id.ib_bonustempo);
                        iv.setImageBitmap(AppUtils.getScaledBitmap("btnextratimeesito",
                                "png", "sfida", activity.screenMetrics, false,
                                activity.getApplicationContext(), SfidaPriviVik.logTag));
                        iv.setVisibility(ImageView.VISIBLE);
                    }

                }

                String outcomeImage;

                // Scores of 3000 or more choose the eccellente image and lower scores the bravo
                // image, each with the language code appended; for example, 2999 gives imgbravo_
                // followed by the code.
                if (a >= 3000) {
                    outcomeImage = "imgeccellente_" + AppConfig.languageCode;
                } else {
                    outcomeImage = "imgbravo_" + AppConfig.languageCode;
                }

                ImageView iv = (ImageView) activity.findViewById(R.id.ib_msg_esito);
                iv.setImageBitmap(AppUtils.getScaledBitmap(outcomeImage, "png",
                        "sfida", activity.screenMetrics, false,
                        activity.getApplicationContext(), SfidaPriviVik.logTag));
                iv.setVisibility(ImageView.VISIBLE);
                iv.setClickable(true);
                iv.setAnimation(AppUtils.pulseForever(activity.screenMetrics, 1.0f));

                // The minutes are read back from the elapsed label that TimerTickRunnable keeps
                // updated, not from a clock.
                int minutes = AppUtils.parseMinutes(tvTT1.getText().toString());

                // Moves the position forward by 8 for each level above 1; for example level 3
                // adds 16.
                activity.position = activity.position + (8 * (AppConfig.currentLevel - 1));

                // In a multiplayer round, only the result is saved, under multiPlayerId; otherwise the position is
                // saved and then the result.
                if(AppConfig.inMultiRound) {
                    AppConfig.gameDatabase.insertMatch(activity.challengeType, AppConfig.multiPlayerId,
                            activity.challenge.getAnimal(), a,
                            activity.challenge.getHintCount(), minutes, activity.challenge.getSequence(),bonuses);
                } else {
                    AppConfig.gameDatabase.insertGuess(AppConfig.playerId,
                            activity.challenge.getAnimal(), activity.position,
                            activity.challenge.getHintCount(), a, minutes, activity.challenge.getSequence(),bonuses);

                    AppConfig.gameDatabase.insertMatch(activity.challengeType, AppConfig.playerId,
                            activity.challenge.getAnimal(), a,
                            activity.challenge.getHintCount(), minutes, activity.challenge.getSequence(),bonuses);
                }

                // The result background is brought to the front and faded in, then populaEsito
                // fills it with the animal, score, hint count, minutes and sequence before the
                // photo layout rl_foto_esito_e2 is made visible.
                RelativeLayout rl = (RelativeLayout) activity.findViewById(R.id.rl_sfondo_esito);
                rl.setVisibility(RelativeLayout.VISIBLE);
                rl.bringToFront();
                rl.setAnimation(
                        AppUtils.fadeIn(activity.getApplicationContext(),
                        true, 500, 1000));

                activity.controller.populaEsito(activity.challenge.getAnimal(),
                        activity.challenge,
                        activity, a, activity.challenge.getHintCount(),minutes, activity.challenge.getSequence());

                rl = (RelativeLayout) activity.findViewById(R.id.rl_foto_esito_e2);

                rl.setVisibility(RelativeLayout.VISIBLE);

                SoundPlayer.playEffect(activity.getApplicationContext(), 12, false);

            } else {

                int a = (Integer.parseInt(tvT.getText().toString()));
                // A wrong answer costs 100 points; for example, 450 shown becomes 350.
                int puntiN = a - 100;

                // wrongAnswers chooses the star view ib_stellaN, so it must stay within the stars that
                // exist.
                activity.wrongAnswers++;

                // The star view is resolved by name at run time, so the first miss marks
                // ib_stella1 and the second marks ib_stella2.
                ImageView iv = (ImageView) activity.findViewById(
                        activity.getResources().getIdentifier("ib_stella" + activity.wrongAnswers,
                                "id", activity.getPackageName()));
                iv.setImageBitmap(AppUtils.getScaledBitmap("stella_ko",
                        "png", "sfida", activity.screenMetrics, false,
                        activity.getApplicationContext(), SfidaPriviVik.logTag));

                String msg2 = "";

                // The round goes on only while fewer than three misses have happened and the
                // reduced score stays above zero; for example, 80 points gives -20, which ends the
                // round even on the first miss.
                if (activity.wrongAnswers<3 && puntiN>0) {

                    msg2=AppConfig.messageDatabase.getMessage(8);
                    TextView tvM = (TextView) activity.findViewById(R.id.tv_msg_indizi_finiti);
                    tvM.setTextColor(activity.getResources().getColor(R.color.testo_errore));
                    tvM.setText(msg2);
                    tvM.bringToFront();
                    tvM.startAnimation(AppUtils.scaleGrow(activity.screenMetrics, 1500, false, 0));

                    tvT.setText("" + puntiN);

                    if(AppConfig.speechEnabled) {
                        AppUtils.speak(msg2, SfidaPriviVik.logTag);
                    }
                } else {

                    // Slot 0 stays 0, while slots 1 and 2 carry the current AppConfig preview and
                    // time bonus values, as in the other losing paths.
                    int[] bonuses = new int[3];  //indice -> 1 - bonus anteprima, 2 - bonus tempo

                    bonuses[1]=AppConfig.bonusPreview;
                    bonuses[2]=AppConfig.bonusTime;

                    activity.scoreSavePending = false;

                    // With tickInterval no longer 1000, TimerRunnable posts no tick when its
                    // current sleep returns, so the 0 written below is not overwritten by a late
                    // tick.
                    activity.tickInterval= 10000;  // Punteggio esaurito

                    tvT.setText("0");

                    activity.controller.setInputEnabled(false, activity);

                    a = Integer.parseInt(tvT.getText().toString());

                    int minutes = AppUtils.parseMinutes(tvTT1.getText().toString());

                    // The fixed -250 result is saved rather than the 0 shown; the id used depends
                    // on inMultiRound.
                    if(AppConfig.inMultiRound) {
                        AppConfig.gameDatabase.insertMatch(activity.challengeType, AppConfig.multiPlayerId,
                                activity.challenge.getAnimal(), -250,
                                activity.challenge.getHintCount(), minutes, activity.challenge.getSequence(), bonuses);
                    } else {
                        AppConfig.gameDatabase.insertMatch(activity.challengeType, AppConfig.playerId,
                                activity.challenge.getAnimal(), -250,
                                activity.challenge.getHintCount(), minutes, activity.challenge.getSequence(), bonuses);
                    }

                    // showOutcome displays the losing outcome with the same -250, and screenName
                    // then marks the wrong-answer screen as the one showing.
                    activity.controller.showOutcome(activity.challenge,
                            activity, -250, activity.challenge.getHintCount(),minutes, activity.challenge.getSequence());

                    activity.screenName = "errata";

                }

            }

        }

    }

}
