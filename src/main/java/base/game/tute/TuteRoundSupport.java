package base.game.tute;

import base.game.HostedStateMachine;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 
 * Support class for "round" based games.<br/>
 * Game is composed of sequentially executed ROUNDS.<br/>
 * Each action changes the state hash and is sent to all players.
 * 
 * <br/>
 *
 */
public abstract class TuteRoundSupport extends HostedStateMachine<TuteContract, TuteAction> {
	
	/**
	 * Content hash
	 * used for tracking down the same memory state between peers
	 */
	public int stateHash;
	/**
	 * Set at the start of each doAction, before the action can change stateHash.
	 */
	protected transient int oldStateHash;
	/**
	 * List of scores
	 */
	public List<int[]> scores = new ArrayList<>();			 
	/**
	 * Number of moves from the beginning of the game
	 */
	public int movesNum;
	/**
	 * States of the players:
	 * 0: player still in the game
	 * other values below 100: assigned place
	 * 100: player left the table, 101: player aborted the game
	 */
	public int[] playerStates;
	/** is player ready explicitly */
	public boolean[] readyTable;
	/**
	 * Index of the player to move, -1 when the round is closed
	 */
	@StreamBindingAnnotation(streamType = TypeBinding.BYTE)
	public int turn;
	
	@Override
	public void init(TuteContract contract, int playerNum) {
		super.init(contract, playerNum);
		// init helper structures
		playerStates = new int[playerNum];
		for (int i = 0; i < playerNum; i++) {
			playerStates[i] = 0;
		} 
		readyTable = new boolean[playerNum];

	}

	/**
	 * Starts a new round.
	 * @param action
	 */
	protected abstract Actions newRound(TuteAction action);

	/**
	 * Processes an action within a round
	 * @param action
	 */
	protected abstract Actions doRoundAction(TuteAction action);
	
	/**
	 * Is the game in the state that round updates are no longer possible and round must be closed?
	 * @return 
	 */	
	protected abstract boolean isRoundClosed();
	
	/**
	 * Verifies if an action may be executed within the round.
	 * @param actionRequest
	 * @return
	 */
	protected abstract boolean isValidRoundAction(TuteAction actionRequest);

	/**
	 * Points of all players for the closed round.
	 */
	protected abstract int[] getRoundPoints();
	
	/**
	 * Generates a random action within the round
	 */
	protected abstract TuteAction generateRoundRandomAction();
	
	/**
	 * Handles action 0 while the round is closed
	 * @param action
	 * @return
	 */
	protected abstract Actions cancelSwap(TuteAction action);

	/**
	 * 
	 * @param action
	 * @return
	 */
	@Override
	public Actions doAction(TuteAction action) {
		// track down old hash value
		oldStateHash = stateHash;
		// "Validation"
		if (!isPossibleAction(action)) return null;
		// cache for actions received for the action
		Actions actions = new Actions(playerNum); 
		// player leaving the table: 100 for a regular leave, 101 when aborted
		if (action.action == TuteAction.REMOVE_PLAYER) {
			if (!action.aborted) {
				// Only state 100 is later turned into a place by assignPlaces. State 101 is kept
				// as is.
				playerStates[action.player] = 100;
			} else {
				playerStates[action.player] = 101;
			}
		}
		// after last round
		if (isRoundClosed()) {
			// Leaving also counts as ready, so a departed player never blocks the next round.
			if (action.action == TuteAction.PLAYER_OK || action.action == TuteAction.REMOVE_PLAYER) {
				readyTable[action.player] = true;
				assignPlaces();
			} else if (action.action == TuteAction.ASSIGN_CARDS) {
				doRoundAction(action);
			} else if (action.action == TuteAction.SWAP_CARDS) {
				actions.addActions(cancelSwap(action));
			}
			// In any case, if all playes are ready, we give them a new round to play,
			// otherwise the action is sent to all.
			if (!isGameOver() && isAllPlayersAreReady()) {
				// Either a new round is sent, or the action itself is broadcast, never both.
				actions.addActions(newRound(action));
			} else {
				actions.addActionForAll(action);
			}
			return actions;
		} 
		// actions 0 and 22 do not change the state hash nor the move number
		if (action.action != TuteAction.SWAP_CARDS && action.action != TuteAction.ASSIGN_CARDS) {
			// Each counted action is folded into the hash by XOR, and peers are checked against it
			// in isPossibleAction.
			stateHash = stateHash ^ action.hashCode();
			movesNum++;
		}
		actions.addActions(doRoundAction(action));
		// currently finished round
		if (isRoundClosed()) {
			// -1 marks the closed round. Ready flags are cleared so that every player must confirm
			// again before newRound.
			turn = -1;
			scores.add(getRoundPoints());
			assignPlaces();
			// Setting players as not ready. If we have a new round, the readyTable is used once again.
			for (int i = 0; i < readyTable.length; i++) {
				readyTable[i] = false;
			}
		} else if (action.action == TuteAction.REMOVE_PLAYER) {
			assignPlaces();
		}
		return actions;
	}
	
	/**
	 * Is an action possible for a contract.<br/>
	 * While the round is closed only actions 22, 8 (ready), 20 (leave) and 0 are accepted.
	 *  @return false if incorrect
	 */
	public boolean isPossibleAction(Object object) {
		// incorrect cast -> incorrect
		if (!(object instanceof TuteAction)) return false;
		TuteAction actionRequest = (TuteAction) object; 
		// state hash is verified for all actions except action 0
		if (actionRequest.stateHash != stateHash && actionRequest.action != TuteAction.SWAP_CARDS)
			return false;
		// while round is being closed - waiting for new round
		if (isRoundClosed()) {
			if (actionRequest.action == TuteAction.ASSIGN_CARDS) {
			if (isValidRoundAction(actionRequest)) {
				return true;
				} else {
					return false;
				}
			} else if (isGameOver()) {
				return false;
			// the player is not yet ready for another round
			} else if (actionRequest.action == TuteAction.PLAYER_OK) {
				// Only a valid index of a player still in the game (state 0) can declare ready.
				return actionRequest.player >= 0 && actionRequest.player < playerNum && playerStates[actionRequest.player] == 0;
			} else if (actionRequest.action == TuteAction.REMOVE_PLAYER) {
				return true;
			} else if (actionRequest.action == TuteAction.SWAP_CARDS) {
				return true;
			// other messages impossible to take into account while round is closed
			} else {
				return false;
			}
		}
		return this.isValidRoundAction(actionRequest);
	}
	
	/**
	 * All players still in the game are ready
	 * @return
	 */
	public boolean isAllPlayersAreReady() {
		boolean result = true;
		for (int i = 0; i < playerStates.length; i++) {
			// Players who left or already have a place never hold up a new round.
			if (playerStates[i] == 0 && !readyTable[i]) {
				// somebody ain't ready
				result = false;
				break;
			}
		}		
		return result;
	}

	/**
	 * Get a total of a player.
	 * @return
	 */
	public int[] getScoreSum() {
		int[] sums = new int[playerStates.length];
		// With no rounds scored, every sum is zero. Each score row must have at least
		// playerStates.length entries.
		if (scores.isEmpty()) {
			return sums;
		}
		for (int[] row : scores) {
			for (int i = 0; i < sums.length; i++) {
				sums[i] = sums[i] + row[i];
			}
		}
		return sums;
	}

	/**
	 * Is game finished
	 * @return
	 */
	public boolean isGameOver() {
		int activePlayers = 0;
		// count players still in the game
		for (int state : playerStates) {
			if (state == 0) {
				activePlayers += 1;
			}
		}
		// if only one player left -> game is over
		if (activePlayers < 2) return true;
		if (!isRoundClosed()) return false;
		// round is closed but some players are still in the game
		for (int i = 0; i < playerStates.length; i++) {
			if (playerStates[i] == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * If a player is removed from the game, a leave action is processed for them<br/>
	 * unless the game is over.
	 * 
	 * @param player
	 * @return
	 */
	public Actions removePlayer(int player, boolean aborted) {
		Actions acts = new Actions();
		if (isGameOver()) return acts;
		// Built with the current stateHash, so it passes the hash check in isPossibleAction.
		TuteAction out = new TuteAction(stateHash);
		out.action = TuteAction.REMOVE_PLAYER;
		out.player = player;
		out.aborted = aborted;
		acts.addActions(doAction(out));
		return acts;
	}

	/**
	 * Generates an action for a particular player
	 * @param player
	 * @return
	 */
	public TuteAction generateRandomAction(int player) {
		if (isRoundClosed()) {
			// player declares ready
			TuteAction tca = new TuteAction(stateHash);
			tca.player = player;
			tca.action = TuteAction.PLAYER_OK;
			return tca;
		} else {
			return generateRoundRandomAction();
		}
	}

// UTILS	

	/**
	 * Only standard types must be restored
	 */
	@Override
	public void restoreTransientState() {
		// do nothing
	}
	/**
	 * Assign places for all players - players still in the game and those who left
	 */
	private void assignPlaces() {
		int[] sums = getScoreSum();
		int nrOfLeft = 0;
		SortedMap<Integer, Integer> outputMap = new TreeMap<>();
		int biggestAssigned = 0;
		int biggestResult = -1;
		boolean other = false;
		int lastLeftIndex = -1;
		// score threshold; disabled when any player is out of the game
		int regularPlayers = contract.getPoints();
		for (int i = 0; i < sums.length; i++) {
			if (playerStates[i] != 0) {
					regularPlayers = -1;
			}
		}
		// sort output players map
		for (int i = 0; i < sums.length; i++) {
			if (playerStates[i] == 0) {
				if (sums[i] < regularPlayers) {		
					nrOfLeft++;
					lastLeftIndex = i;
				} else {
					other = true;
				}
				// The key orders players by score ascending, with ties broken by index. This
				// assumes fewer than ten seats. Example: score 7 for player 2 gives key 72.
				outputMap.put(sums[i] * 10 + i, i);
			} else {
				if (playerStates[i] < 100) {
					if (biggestAssigned < playerStates[i]) {
						biggestAssigned = playerStates[i];
					}
				}
			}
		}
		// places for players who left the table
		for (int i = 0; i < playerStates.length; i++) {
			// Players who left (state 100) take the places after the highest place already given,
			// in index order.
			if (playerStates[i] == 100) {
				biggestAssigned += 1; 
				playerStates[i] = biggestAssigned;
			}
		}
		// re-assigning all players by score
		for (Integer i : outputMap.values()) {
			// Only when some active player reached the threshold are all active players placed.
			// Lower scores get lower numbers, and equal scores share a place. Example: with no
			// earlier places, sums 3, 5 and 5 give places 1, 2 and 2.
			if (other) {
				if (sums[i] > biggestResult) {
					biggestResult = sums[i];
					biggestAssigned += 1;
				}
				playerStates[i] = biggestAssigned;
			}
		}
		// the only player below the threshold gets the next place
		if (nrOfLeft == 1 && playerStates[lastLeftIndex] == 0) {
			playerStates[lastLeftIndex] = biggestAssigned +1;
		}
	}
}
