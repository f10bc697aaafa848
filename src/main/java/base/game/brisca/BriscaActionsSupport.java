/*
 * Builds the BriscaAction for each kind of move, with one factory per action code, and each
 * factory fills only the fields that code uses. Most stamp the inherited stateHash and set the
 * player to the inherited turn; the others take the player from a parameter or leave it at -1.
 * Lists and arrays passed in are stored by reference, not copied.
 */
package base.game.brisca;

import java.util.List;

public abstract class BriscaActionsSupport extends BriscaRoundSupport {
	
	

	/**
	 * visibleSet goes to idxSet1 and invisibleSet to idxSet2, and both take part in equals.
	 */
	public BriscaAction showCardsAction(List<Integer> visibleSet, List<Integer> invisibleSet) {
		BriscaAction action = new BriscaAction(stateHash);
		action.action = BriscaAction.SHOW_CARDS;
		action.player = turn;
		action.idxSet1 = visibleSet;
		action.idxSet2 = invisibleSet;
		return action;
	}

	public BriscaAction endShowCardsAction() {
		BriscaAction action = new BriscaAction(stateHash);
		action.action = BriscaAction.END_SHOW_CARDS;
		action.player = turn;
		return action;
	}
	
	public BriscaAction dropCardAction(int idx) {
		BriscaAction action = new BriscaAction(stateHash);
		action.action = BriscaAction.DROP_CARD;
		action.player = turn;
		action.idx = idx;
		return action;
	}
	
	public BriscaAction changeCardAction(int idx) {
		BriscaAction action = new BriscaAction(stateHash);
		action.action = BriscaAction.CHANGE_CARD;
		action.player = turn;
		action.idx = idx;
		return action;
	}
	
	/**
	 * Unlike the other factories, this one takes the player as an argument and stamps state hash
	 * 0.
	 */
	public BriscaAction swapCardsAction(int player, int idx1, int idx2) {
		BriscaAction action = new BriscaAction(0);
		action.action = BriscaAction.SWAP_CARDS;
		action.player = player;
		action.idx = idx1;
		action.toIdx = idx2;
		return action;
	}

	public BriscaAction playerOkAction(int player) {
		BriscaAction action = new BriscaAction(stateHash);
		action.action = BriscaAction.PLAYER_OK;
		action.player = player;
		return action;
	}
	
	/**
	 * Created empty; closeAction fills in its card values for each receiver.
	 */
	public BriscaAction assignCardsAction() {
		BriscaAction action = new BriscaAction(stateHash);
		action.action = BriscaAction.ASSIGN_CARDS;
		return action;
	}

	/**
	 * The winner goes to turnWinner, which equals and hashCode ignore, and player stays -1.
	 */
	public BriscaAction turnWinnerAction(int turnWinner) {
		BriscaAction action = new BriscaAction(stateHash);
		action.action = BriscaAction.TURN_WINNER;
		action.turnWinner = turnWinner;
		return action;
	}
	
	public BriscaAction endTurnWinnerAction(int player) {
		BriscaAction action = new BriscaAction(stateHash);
		action.action = BriscaAction.END_TURN_WINNER;
		action.player = player; 
		return action;
	}

	public BriscaAction dealCardsAction(int triunfo) {
		BriscaAction action = new BriscaAction(stateHash);
		action.action = BriscaAction.DEAL_CARDS;
		action.triunfo = triunfo;
		return action;
	}

	/**
	 * Carries the next turn in the player field.
	 */
	public BriscaAction startRoundAction(int nextTurn) {
		BriscaAction action = new BriscaAction(stateHash);
		action.action = BriscaAction.START_ROUND;
		action.player = nextTurn;
		return action;
	}
	
	public BriscaAction notifyStateAction(int notifyState) {
		BriscaAction action = new BriscaAction(stateHash);
		action.action = BriscaAction.NOTIFY_STATE;
		action.player = turn;
		action.notifyState = notifyState;
		return action;
	}

	/**
	 * points and scoreValues are kept by reference and ignored by equals.
	 */
	public BriscaAction closeRoundAction(int[] points, String[] scoreValues) {
		BriscaAction action = new BriscaAction(stateHash);
		action.action = BriscaAction.CLOSE_ROUND;
		action.points = points;
		action.scoreValues = scoreValues;
		return action;
	}
}
