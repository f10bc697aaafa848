/*
 * Factories that build each kind of TuteAction from the round state inherited from
 * TuteRoundSupport. Most stamp the action with the current stateHash, and those for player moves
 * set player to the current turn. assignCards, dealCards and closeRound leave player at -1. Each
 * call returns a fresh action with only its own fields filled in.
 */
package base.game.tute;

import java.util.List;

public abstract class TuteActionsSupport extends TuteRoundSupport
{

	public TuteAction showCardsAction(List<Integer> idxSet1, List<Integer> idxSet2)
	{
		TuteAction a = new TuteAction(stateHash);
		a.action = TuteAction.SHOW_CARDS;
		a.player = turn;
		a.idxSet1 = idxSet1;
		a.idxSet2 = idxSet2;
		return a;
	}

	public TuteAction endShowCardsAction()
	{
		TuteAction a = new TuteAction(stateHash);
		a.action = TuteAction.END_SHOW_CARDS;
		a.player = turn;
		return a;
	}

	public TuteAction dropCardAction(int idx)
	{
		TuteAction a = new TuteAction(stateHash);
		a.action = TuteAction.DROP_CARD;
		a.player = turn;
		a.idx = idx;
		return a;
	}
	
	public TuteAction changeCardAction(int idx)
	{
		TuteAction a = new TuteAction(stateHash);
		a.action = TuteAction.CHANGE_CARD;
		a.player = turn;
		a.idx = idx;
		return a;
	}
	
	/**
	 * Unlike the other factories, this one is stamped with 0 rather than stateHash and takes an
	 * explicit player, so equals matches it only against actions also stamped 0.
	 */
	public TuteAction swapCardsAction(int player, int idx, int toIdx)
	{
		TuteAction a = new TuteAction(0);
		a.action = TuteAction.SWAP_CARDS;
		a.player = player;
		a.idx = idx;
		a.toIdx = toIdx;
		return a;
	}
	
	/**
	 * Takes the player explicitly instead of using turn.
	 */
	public TuteAction playerOkAction(int player)
	{
		TuteAction a = new TuteAction(stateHash);
		a.action = TuteAction.PLAYER_OK;
		a.player = player;
		return a;
	}
	
	public TuteAction assignCardsAction()
	{
		TuteAction a = new TuteAction(stateHash);
		a.action = TuteAction.ASSIGN_CARDS;
		return a;
	}
	
	/**
	 * The winner goes in turnWinner, not player, which stays -1.
	 */
	public TuteAction turnWinnerAction(int turnWinner)
	{
		TuteAction a = new TuteAction(stateHash);
		a.action = TuteAction.TURN_WINNER;
		a.turnWinner = turnWinner;
		return a;
	}
	
	public TuteAction endTurnWinnerAction(int player)
	{
		TuteAction a = new TuteAction(stateHash);
		a.action = TuteAction.END_TURN_WINNER;
		a.player = player;
		return a;
	}
	
	
	public TuteAction dealCardsAction(int triunfo)
	{
		TuteAction a = new TuteAction(stateHash);
		a.action = TuteAction.DEAL_CARDS;
		a.triunfo = triunfo;
		return a;		
	}
	
	public TuteAction startRoundAction(int player)
	{
		TuteAction a = new TuteAction(stateHash);
		a.action = TuteAction.START_ROUND;
		a.player = player;
		return a;		
	}
	
	
	public TuteAction notifyStateAction(int notifyState)
	{
		TuteAction a = new TuteAction(stateHash);
		a.action = TuteAction.NOTIFY_STATE;
		a.player = turn;
		a.notifyState = notifyState;
		return a;
	}
	
	/**
	 * Stores the given arrays themselves, so later changes to them show in the action; equals
	 * ignores both fields.
	 */
	public TuteAction closeRoundAction(int[] points, String[] scoreValues)
	{
		TuteAction a = new TuteAction(stateHash);
		a.action = TuteAction.CLOSE_ROUND;
		a.points = points;
		a.scoreValues = scoreValues;
		return a;		
	}
	
}
