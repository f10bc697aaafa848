/*
 * Runs the match around the subclass's rounds. doAction checks each action against the chained
 * state hash and passes it to the round logic. When a round closes, doAction records its points,
 * assigns finishing places and waits until every active seat confirms before the next round
 * starts. playerStates, readyTable and scores are shared by the turn, readiness and ranking logic.
 */
package base.game.escoba;

import base.game.HostedStateMachine;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

@SuppressWarnings("serial")
public abstract class EscobaRoundSupport extends HostedStateMachine<EscobaContract, EscobaAction> {
	/**
	 * Chained hash of accepted moves; every move other than a swap or card assignment XORs its
	 * hashCode into it.
	 */
	public int stateHash;
	/**
	 * Value of stateHash before the current doAction, read by closeAction for the assignments
	 * other seats receive before the move.
	 */
	protected transient int oldStateHash;
	
	public List<int[]> scores = new ArrayList<int[]>();
	
	public int movesNum;
	// 0 = playing, 100 = quit, 101 = aborted, other values are final places
	public int[] playerStates;
	/**
	 * Per seat, whether it confirmed the closed round; every flag is cleared each time a round
	 * closes.
	 */
	public boolean[] readyTable;

	@StreamBindingAnnotation(streamType = TypeBinding.BYTE)
	public int turn;

	@Override
	public void init(EscobaContract contract, int playersNum) {
		super.init(contract, playersNum);
		
		playerStates = new int[playersNum];
		for (int p = 0; p < playersNum; p++)
			playerStates[p] = 0;
		
		readyTable = new boolean[playersNum];
		
	}

	
	protected abstract Actions<EscobaAction> newRound(EscobaAction prevAction);
	
	protected abstract Actions<EscobaAction> doRoundAction(EscobaAction action);
	
	protected abstract boolean isRoundClosed();
	
	protected abstract boolean isValidRoundAction(EscobaAction action);
	
	protected abstract int[] getRoundPoints();
	
	protected abstract EscobaAction generateRoundRandomAction();

	protected abstract Actions<EscobaAction> cancelSwap(EscobaAction action);

	@Override
	public Actions<EscobaAction> doAction(EscobaAction action) {
		// Recorded before validation so it is already set when the round logic builds its action
		// lists.
		oldStateHash = stateHash;
		
		if (!isPossibleAction(action))
			return null;
		
		Actions<EscobaAction> actions = new Actions<EscobaAction>(playerNum);

		// Removal marks the seat quit (100) or aborted (101) first, so the checks that follow
		// already skip it.
		if (action.action == EscobaAction.REMOVE_PLAYER) {
			if (! action.aborted)
				playerStates[action.player] = 100;
			else
				playerStates[action.player] = 101;
		}
		
		// Between rounds only confirmations, removals, card assignments and swaps get here, and a
		// swap is answered with cancelSwap. The next round starts once all active seats are ready;
		// otherwise the action is echoed to everyone.
		if (isRoundClosed()) {
			if (action.action == EscobaAction.PLAYER_OK || action.action == EscobaAction.REMOVE_PLAYER) {
				readyTable[action.player] = true;
				assignPlaces();
			}
			else if (action.action == EscobaAction.ASSIGN_CARDS) { 
				doRoundAction(action);
			}
			else if (action.action == EscobaAction.SWAP_CARDS) {
				actions.addActions(cancelSwap(action));
			}

			if (! isGameOver() && isAllPlayersAreReady()) {
				actions.addActions(
						newRound(action));
				
			}
			else {
				actions.addActionForAll(action);
			}
			return actions;
		}
		
		// Swaps and card assignments leave the hash and move count unchanged, so they don't
		// invalidate actions built against the current state.
		if (action.action != EscobaAction.SWAP_CARDS && action.action != EscobaAction.ASSIGN_CARDS) {
			stateHash = stateHash ^ action.hashCode();
			movesNum++;
		}
		actions.addActions(
				doRoundAction(action));
		
		// When the round closes, turn becomes -1, the round's points are stored and every ready
		// flag is cleared.
		if (isRoundClosed()) {
			turn = -1;
			scores.add(getRoundPoints());
			assignPlaces();
			for (int i = 0; i < readyTable.length; i++)
				readyTable[i] = false;
		}
		else if (action.action == EscobaAction.REMOVE_PLAYER)
			assignPlaces();
		
		return actions;
	}
	
	public boolean isPossibleAction(Object anyAction) {
		if (!(anyAction instanceof EscobaAction))
			return false;
		EscobaAction action = (EscobaAction)anyAction;
		
		if (action.stateHash != stateHash && action.action != EscobaAction.SWAP_CARDS)
			return false;

		if (isRoundClosed()) {
			if (action.action == EscobaAction.ASSIGN_CARDS) {
				return isValidRoundAction(action);
			}
			else if (isGameOver()) {
				return false;
			}
			else if (action.action == EscobaAction.PLAYER_OK) {
				if (action.player < 0 || action.player >= playerNum || playerStates[action.player] != 0)
					return false;
				return true;
			}
			else if (action.action == EscobaAction.REMOVE_PLAYER) {
				return true;
			}
			else if (action.action == EscobaAction.SWAP_CARDS) {
				return true;
			}
			else
				return false;
		}
		
		return isValidRoundAction(action);
	}
	
	/**
	 * Only seats still playing (state 0) need to be ready; quit, aborted and placed seats are
	 * ignored.
	 */
	public boolean isAllPlayersAreReady() {
		boolean isReady = true;
    	for (int i = 0; i < playerStates.length; i++)
    		if (playerStates[i] == 0 && ! readyTable[i]) {
    			isReady = false;
    			break;
    		}
 
    	return isReady;
	}

	public int[] getScoreSum() {
		int[] scoreSum = new int[playerStates.length];
		if (scores.isEmpty())
			return scoreSum;
				
		for (int[] score : scores)
			for (int i = 0; i < scoreSum.length; i++)
				scoreSum[i] += score[i];
		
		return scoreSum;
	}
	
	public boolean isGameOver() {
		int psNum = 0;
		for (int ps : playerStates)
			if (ps == 0)
				psNum++;
		// Fewer than two seats still playing ends the game at once.
		if (psNum < 2)
			return true;
		
		if (!isRoundClosed()) 
			return false;
		
		for (int i = 0; i < playerStates.length; i++)
			if (playerStates[i] == 0)
				return false;
		return true;
	}
	
	
	public Actions<EscobaAction> removePlayer(int player, boolean aborted) {
		Actions<EscobaAction> actions = new Actions<EscobaAction>();
		
		// If it is the leaving player's turn, a random move is played in their name first; the
		// removal then goes through doAction like any other action.
		if (turn == player && !isGameOver()) {
			actions.addActions(doAction(generateRandomAction(player)));
		}

		if (!isGameOver()) {
			EscobaAction action = new EscobaAction(stateHash);
			action.action = EscobaAction.REMOVE_PLAYER;
			action.player = player;
			action.aborted = aborted;
			actions.addActions(doAction(action));
		}
		
		return actions;
	}
	
	public EscobaAction generateRandomAction(int player) {
		if (isRoundClosed()) {
			EscobaAction action = new EscobaAction(stateHash);
			action.player = player;
			action.action = EscobaAction.PLAYER_OK;
			return action;
		}
		
		return generateRoundRandomAction();
	}
	
	@Override
	public void restoreTransientState() {
	}
	
	/**
	 * Quit seats (100) take the next places after the highest existing place. Playing seats are
	 * ordered by scoreSum*10+seat, which keeps keys distinct while seats stay below 10. If someone
	 * reached the contract points, every playing seat gets a place, walking scores upward and
	 * raising the place only on a strictly higher score, so ties share a place. For example, with
	 * no earlier places and scores 8, 12, 12 against 11, the seat with 8 gets place 1 and both
	 * seats with 12 get place 2.
	 */
	private void assignPlaces() {
    	int[] scoreSum = getScoreSum();
    	int maxScoreIdx = -1;

    	int highestPlace = 0;
		
    	boolean isSomeoneFinished = false;
    	
    	SortedMap<Integer, Integer> scoreIdxMap = new TreeMap<Integer, Integer>();

		int playersBelowFinish = 0;
		int lastPlayerBelowFinish = -1;
		int finishPoints = contract.getPoints();
    	for (int i = 0; i < scoreSum.length; i++) {
    		if (playerStates[i] != 0) {
    			if (playerStates[i] < 100) {
    				if (highestPlace < playerStates[i])
    					highestPlace = playerStates[i];
    			}
    			continue;
    		}

    		if (scoreSum[i] < finishPoints) {
    			playersBelowFinish++;
    			lastPlayerBelowFinish = i;
    		}
    		else
    			isSomeoneFinished = true;

    		scoreIdxMap.put(scoreSum[i] * 10 + i, i);
    	}
    	
    	for (int i = 0; i < playerStates.length; i++) {
    		if (playerStates[i] == 100) {
				highestPlace++;
    			playerStates[i] = highestPlace;
    		}
    	}
    	
    	for (Integer score_idx : scoreIdxMap.values()) {
    		int i = score_idx;
    		if (isSomeoneFinished) {
				if (scoreSum[i] > maxScoreIdx) {
					maxScoreIdx = scoreSum[i];
					highestPlace++;
				}
				playerStates[i] = highestPlace;
    		}
    	}
    	
    	// A lone playing seat below the finish score that is still unplaced takes the place after
    	// the highest.
    	if (playersBelowFinish == 1 && playerStates[lastPlayerBelowFinish] == 0)
    		playerStates[lastPlayerBelowFinish] = highestPlace + 1;
	}
	
}
