package it.privivik.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * La sfida dell'indovinello: l'animale da indovinare e i suoi indizi, mostrati uno alla volta in
 * ordine casuale. La sequenza degli indizi mostrati viene salvata con la partita e riletta da
 * AnimalDbHelper.getOrderedDescriptions.
 */
public class Challenge {

	/** L'animale da indovinare, "a" + id. */
	private String animal;

	/** Gli indizi dell'animale: {descrizione, tipo}, nell'ordine del database. */
	private String[][] hints;

	/** Le posizioni (da 1) degli indizi nell'ordine in cui vengono mostrati. */
	private List<Integer> order = new ArrayList<Integer>();

	/** Il numero di indizi mostrati. */
	private int hintCount = 0;

	/**
	 * Sfida del giocatore corrente: l'animale viene estratto dal livello corrente.
	 */
	public Challenge() {
		prepare(AppConfig.gameDatabase.nextAnimal(AppConfig.playerId, AppConfig.currentLevel));
	}

	/**
	 * Sfida del multigioco: l'animale viene estratto dalle liste comuni ai giocatori.
	 *
	 * @param multi true per il multigioco
	 */
	public Challenge(boolean multi) {
		prepare(AppConfig.gameDatabase.nextLevelAnimal());
	}

	/**
	 * Legge gli indizi dell'animale e ne mescola l'ordine.
	 *
	 * @param id l'animale, "a" + id
	 */
	private void prepare(String id) {
		animal = id;
		hints = AppConfig.animalDatabase.getDescriptions(id);
		// Positions run from 1 to the number of hints, each once; no hints leaves the order empty.
		for (int i = 1; i <= hints.length; i++) {
			order.add(i);
		}
		// Shuffled once per challenge; the sequence saved with the match is read against this
		// order.
		Collections.shuffle(order);
	}

	/**
	 * @return il primo indizio, che conta come mostrato
	 */
	public String getFirstHint() {
		// Shares the counter with nextHint: calling it again gives the second hint, not the first.
		return nextHint();
	}

	/**
	 * @return l'indizio successivo, oppure "" quando non ne restano
	 */
	public String nextHint() {
		// With every hint shown, or none in the database, the answer is "".
		if (hintCount >= hints.length) {
			return "";
		}
		hintCount++;
		// Positions are 1-based: with order [3, 1, 2] the second hint is hints[0].
		return hints[order.get(hintCount - 1) - 1][0];
	}

	/**
	 * @return il numero di indizi mostrati
	 */
	public int getHintCount() {
		return hintCount;
	}

	/**
	 * @return le posizioni (da 1) degli indizi mostrati, separate da virgole, ad esempio "3,1,4"
	 */
	public String getSequence() {
		StringBuilder sequenza = new StringBuilder();
		// Only hints already shown: order [3, 1, 2] with two shown gives "3,1".
		for (int i = 0; i < hintCount; i++) {
			if (i > 0) {
				sequenza.append(",");
			}
			sequenza.append(order.get(i));
		}
		return sequenza.toString();
	}

	/**
	 * Verifica la risposta, ammettendo i nomi alternativi, gli accenti e le maiuscole.
	 *
	 * @param text il nome digitato
	 * @return "" se errata, altrimenti il nome dell'animale
	 */
	public String checkAnswer(String text) {
		// On a right answer the stored name is returned, not the text typed.
		if (AppConfig.animalDatabase.matchesName(animal, text)) {
			return AppConfig.animalDatabase.lookupName(animal);
		}
		return "";
	}

	/**
	 * @return l'animale della sfida, "a" + id
	 */
	public String getAnimal() {
		return animal;
	}
}
