/*
 * Builds a CinqAction for each action code, taking the acting player from turn or from an
 * argument, and stamps it with the current stateHash so the round machine accepts it.
 */
package base.game.cinquillo;

public abstract class CinqActionsSupport extends CinqRoundSupport {
	public CinqActionsSupport() {
		super();
	}
	/**
	 * Take and drop record the player whose turn it is, not a player supplied by the caller.
	 */
	public CinqAction takeCardAction(int ix) {
		CinqAction action;
		action = new CinqAction(this.stateHash);
		action.action=CinqAction.TAKE_CARD;
		action.player=turn;
		action.idx=ix;
		return action;
	}
	public CinqAction dropCardAction(int ix) {
		CinqAction action;
		action = new CinqAction(this.stateHash);
		action.action=CinqAction.DROP_CARD;
		action.player=turn;
		action.idx=ix;
		return action;
	}
	/**
	 * Stamped with 0 rather than stateHash; isPossibleAction skips the hash check for swaps, so a
	 * swap stays valid after other moves change the hash.
	 */
	public CinqAction swapCardsAction(int player,int idx, int toIdx) {
		CinqAction action;
		action = new CinqAction(0);
		action.action=CinqAction.SWAP_CARDS;
		action.player=player;
		action.idx=idx;
		action.toIdx=toIdx;
		return action;
	}	
	public CinqAction passTurn() {
		CinqAction action;
		action = new CinqAction(this.stateHash);
		action.action=CinqAction.PASS_TURN;
		action.player=turn;
		return action;
	}
	/**
	 * The player is passed in because turn is -1 once a round closes, which is when readiness is
	 * confirmed.
	 */
	public CinqAction playerOkAction(int player) {
		CinqAction action;
		action = new CinqAction(this.stateHash);
		action.action=CinqAction.PLAYER_OK;
		action.player=player;
		return action;
	}
	public CinqAction assignCardsAction() {
		CinqAction action;
		action = new CinqAction(this.stateHash);
		action.action=CinqAction.ASSIGN_CARDS;
		return action;
	}	
	public CinqAction dealCardsAction() {
		CinqAction action;
		action = new CinqAction(this.stateHash);
		action.action=CinqAction.DEAL_CARDS;
		return action;
	}
	public CinqAction startRoundAction(int p) {
		CinqAction action;
		action = new CinqAction(this.stateHash);
		action.action=CinqAction.START_ROUND;
		action.player=p;
		return action;
	}
	public CinqAction notifyStateAction(int state) {
		CinqAction action;
		action = new CinqAction(this.stateHash);
		action.action=CinqAction.NOTIFY_STATE;
		action.player=turn;
		action.notifyState=state;
		return action;		
	}
	/**
	 * Stores the caller's array itself, so later changes to that array show in the action.
	 */
	public CinqAction closeRoundAction(int[] points) {
		CinqAction action;
		action = new CinqAction(this.stateHash);
		action.action=CinqAction.CLOSE_ROUND;
		action.points = points;
		return action;
	}	
}
