/*
 * Builds ChiAction instances for each move and host event, stamping them with the inherited
 * stateHash and, for turn moves, with the inherited turn as player. Assign, deal and close events
 * keep the default player of -1.
 */
package base.game.chinchon;

import java.util.List;

public abstract class ChiActionsSupport extends ChiRoundSupport{

	public ChiAction takeCardAction(boolean fromDeck) {
		ChiAction a = new ChiAction(stateHash);
		a.action = fromDeck ? ChiAction.TAKE_FROM_DECK
				: ChiAction.TAKE_FROM_HEAP;
		a.player = turn;
		return a;
	}

	public ChiAction dropCardAction(int index, boolean closing) {
		ChiAction a = new ChiAction(stateHash);
		a.action = closing ? ChiAction.DROP_AND_CLOSE : ChiAction.DROP_CARD;
		a.player = turn;
		a.idx = index;
		return a;
	}

	public ChiAction accommodateAction(int index, String target) {
		ChiAction a = new ChiAction(stateHash);
		a.action = ChiAction.ACCOMMODATE;
		a.player = turn;
		a.idx = index;
		a.toStock = target;
		return a;
	}

	/**
	 * Unlike the others, a swap is stamped with state hash 0 and names its player explicitly, so
	 * it does not depend on whose turn it is.
	 */
	public ChiAction swapCardsAction(int playerIndex, int source, int target) {
		ChiAction a = new ChiAction(0);
		a.action = ChiAction.SWAP_CARDS;
		a.player = playerIndex;
		a.idx = source;
		a.toIdx = target;
		return a;
	}

	public ChiAction showSetsAction(List<Integer> s1, List<Integer> s2) {
		ChiAction a = new ChiAction(stateHash);
		a.action = ChiAction.SHOW_SETS;
		a.player = turn;
		a.idxSet1 = s1;
		a.idxSet2 = s2;
		return a;
	}

	/**
	 * The player is passed in rather than taken from turn, so any seat can confirm.
	 */
	public ChiAction playerOkAction(int player) {
		ChiAction a = new ChiAction(stateHash);
		a.action = ChiAction.PLAYER_OK;
		a.player = player;
		return a;
	}

	public ChiAction assignCardsAction() {
		ChiAction a = new ChiAction(stateHash);
		a.action = ChiAction.ASSIGN_CARDS;
		return a;
	}

	public ChiAction dealCardsAction() {
		ChiAction a = new ChiAction(stateHash);
		a.action = ChiAction.DEAL_CARDS;
		return a;
	}

	/**
	 * Stores the caller's array itself in the action.
	 */
	public ChiAction closeRoundAction(int[] points) {
		ChiAction a = new ChiAction(stateHash);
		a.action = ChiAction.CLOSE_ROUND;
		a.points = points;
		return a;
	}

}
