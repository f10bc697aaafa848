/*
 * Builds ready-made actions for each move or host event, filling only the fields that code uses.
 * Each action is stamped with the current state hash so the round logic accepts it only against
 * the state it was built from. Player moves default to the seat whose turn it is.
 */
package base.game.escoba;

import java.util.List;

public abstract class EscobaActionsSupport extends EscobaRoundSupport {
	
	public EscobaAction showCardsAction(List<Integer> idxSet1, List<Integer> idxSet2) {
		EscobaAction action = new EscobaAction(stateHash);
		action.action = EscobaAction.SHOW_CARDS;
		action.player = turn;
		action.idxSet1 = idxSet1;
		action.idxSet2 = idxSet2;
		return action;
	}

	public EscobaAction endShowCardsAction() {
		EscobaAction action = new EscobaAction(stateHash);
		action.action = EscobaAction.END_SHOW_CARDS;
		action.player = turn;
		return action;
	}

	public EscobaAction dropCardAction(int idx) {
		EscobaAction action = new EscobaAction(stateHash);
		action.action = EscobaAction.DROP_CARD;
		action.player = turn;
		action.idx = idx;
		return action;
	}
	
	public EscobaAction swapCardsAction(int player, int idx, int toIdx) {
		// Hash 0 is fine here because swap actions skip the state-hash check in isPossibleAction.
		EscobaAction action = new EscobaAction(0);
		action.action = EscobaAction.SWAP_CARDS;
		action.player = player;
		action.idx = idx;
		action.toIdx = toIdx;
		return action;
	}

	public EscobaAction playerOkAction(int player) {
		EscobaAction action = new EscobaAction(stateHash);
		action.action = EscobaAction.PLAYER_OK;
		action.player = player;
		return action;
	}
	
	/**
	 * Carries no player; callers fill in the card values through assignCard.
	 */
	public EscobaAction assignCardsAction() {
		EscobaAction action = new EscobaAction(stateHash);
		action.action = EscobaAction.ASSIGN_CARDS;
		return action;
	}
	
	public EscobaAction dealCardsAction() {
		EscobaAction action = new EscobaAction(stateHash);
		action.action = EscobaAction.DEAL_CARDS;
		return action;
	}

	public EscobaAction startRoundAction(int roundNum) {
		EscobaAction action = new EscobaAction(stateHash);
		action.action = EscobaAction.START_ROUND;
		// The round number travels in the player field.
		action.player = roundNum;
		return action;
	}
	
	public EscobaAction notifyStateAction(int state) {
		EscobaAction action = new EscobaAction(stateHash);
		action.action = EscobaAction.NOTIFY_STATE;
		action.player = turn;
		action.notifyState = state;
		return action;
	}
	
	/**
	 * The arrays are stored as given, not copied, and are left out of equals and hashCode.
	 */
	public EscobaAction closeRoundAction(int[] pointsCount, String[] scoreValues) {
		EscobaAction action = new EscobaAction(stateHash);
		action.action = EscobaAction.CLOSE_ROUND;
		action.points = pointsCount;
		action.scoreValues = scoreValues;
		return action;
	}
	
}
