/*
 * Decodes integer card ids with static helpers: id % 10 picks the entry in the two value tables
 * and (id / 10) % 4 gives the suit, so id 27 has number 7, suit 2, value 2 and compare value 8.
 */
package base.game.brisca;

import java.util.Collections;
import java.util.List;

public class BriscaLogic {
    public static final Integer	CINCO_OROS = 4;
	
	public  static final int[] cardValues = new int[] { 11,  0, 10,  0,  0,  0,  0,  2,  3,  4 };
	public  static final int[] compareCardValues = new int[] { 12, 2, 11, 4, 5, 6, 7, 8, 9, 10 };
	
	public final static int cardNum(Integer cardId) {
		return cardId % 10;
	}

	public final static int cardSuit(Integer cardId) {
		return (cardId / 10) % 4;
	}

	public final static int cardVal(Integer cardId) {
		int num = cardId % 10;
		return cardValues[num];
	}

	public final static int compareCardVal(Integer cardId) {
		// A negative id gives -1, which is below every entry in the compare table.
		if (cardId < 0)
			return -1;
		int num = cardId % 10;
		return compareCardValues[num];
	}
	
	public static final int getCardsPoints(BriscaContract contract, List<Integer> cards) {
		return 0;
	}
	
	public static final void sortCards(List<Integer> cardIdxs) {
		Collections.sort(cardIdxs);
	}

}
