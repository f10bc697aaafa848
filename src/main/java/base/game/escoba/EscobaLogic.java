/*
 * Decodes integer card values: the last decimal digit is the rank and the tens digit modulo 4 is
 * the suit.
 */
package base.game.escoba;

import java.util.Collections;
import java.util.List;

public class EscobaLogic {

	public static final Integer CINCO_OROS = 4;
	
	public static final int cardNum(Integer val) {
		return val % 10;
	}

	public static final int cardSuit(Integer val) {
		return (val / 10) % 4;
	}

	/**
	 * Ranks 0–6 score 1–7 and ranks 7–9 score 10–12; for example, value 27 gives rank 7, suit 2
	 * and card value 10.
	 */
	public static final int cardVal(Integer val) {
		int num = (val % 10);
		if (num <= 6)
			return 1 + num;
		else
			return 3 + num;
	}

	public static final int getCardsPoints(EscobaContract contract, List<Integer> cards) {
		return 0;
	}
	
	public static final void sortCards(List<Integer> cards) {
		Collections.sort(cards);
	}
}
