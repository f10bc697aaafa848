/*
 * Static helpers that read the rank, suit and rank value from an integer card code.
 */
package base.game.cinquillo;

import java.util.Collections;
import java.util.List;

public class CinqLogic {
	public CinqLogic() {}
	public final static Integer CINCO_OROS = 4;
	public static final int cardNum(Integer card) {
		return card.intValue()%10;
	}
	public static final int cardSuit(Integer card) {
		return (card.intValue()/10)%4;
	}
	/**
	 * Ranks 0 to 6 score one more and ranks 7 to 9 score three more, so 6 gives 7, 7 gives 10 and
	 * 9 gives 12.
	 */
	public static final int cardVal(Integer card) {
		int k;
		if ((k=card.intValue()%10)<=6) return k+1;
		else return k+3;
	}
	public static final int getCardsPoints(CinqContract c,List<Integer> stock) {
		return 0;
	}
	public static final void sortCards(List<Integer> cards) {
		Collections.sort(cards);
	}
}
