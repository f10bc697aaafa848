package base.game.tute;

import java.util.Collections;
import java.util.List;

/**
 * 
 * Helper class for decoding logic of cards
 * Indexes for the cards subset are from 0 to 9 where value is the number of card in a deck:
 * 		7 8 9 10 11 12 13 1 2 3<br/>
 * 		as a result of this standard tree value list is: 12 2 11 4 5 6 7 8 9 10
 *
 */
public class TuteLogic {

	/**
	 * card points for the game
	 */
	public static final int[] cardValues = new int[] {11, 0, 10, 0, 0, 0, 0, 2, 3, 4}; 

	/**
	 * used to compare two cards - multiplies different cards to have mutual order
	 */
	public static final int[] compareCardValues = new int[] {12, 2, 11, 4, 5, 6, 7, 8, 9, 10};
	
	/**
	 * Raw card number. Range is 0 .. 9 
	 * @param card
	 * @return
	 */
	public static final int cardNum(Integer card) {
		// The rank index used with cardValues and compareCardValues. Example: card 27 has number 7
		// and suit 2.
		return card % 10;
	}
	

	public static final int cardSuit(Integer card) {
		// Every ten values form one suit, repeating every four suits.
		return card / 10 % 4;
	}
	
	/**
	 * Points calculation - used to set counters 
	 * @param card
	 * @return
	 */
	public static final int cardVal(Integer card) {
		int val = card % 10;
		return cardValues[val];
	}
	
	public static final int compareCardVal(Integer card) {
		// Negative values, such as hidden cards, rank below every real card, since the smallest
		// real value is 2.
		if (card < 0) return -1;
		int val = card % 10;
		return compareCardValues[val];
	}

	/**
	 * TODO: tu moze być coś, co jest specyficzne dla gry jakby w ramach nadpisywania obliczania punktów.
	 * @param contract
	 * @param cards
	 * @return
	 */
	public static final int getCardsPoints(TuteContract contract, List<Integer> cards) {
		// Returns 0 for every contract and card list.
		return 0;
	}

	public static final Integer CINCO_OROS = 4;
	
	/**
	 * Sorts cards in their natural order. 
	 * @param cards
	 */
	public static final void sortCards(List<Integer> cards) {
		// Plain integer order, so cards group by card/10 and then by rank index.
		Collections.sort(cards);
	}
	

	
}
