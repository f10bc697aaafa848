/*
 * Runs the round lifecycle on top of the hosted state machine. doAction validates an action, folds
 * in-round moves into stateHash, and hands the move to subclass hooks. When a round closes it
 * records the points, settles placements, and waits for a PLAYER_OK from every active player
 * before the next round starts. playerStates, readyTable and scores are shared by the readiness,
 * scoring and game-over checks.
 */
package base.game.cinquillo;

import base.game.HostedStateMachine;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class CinqRoundSupport extends HostedStateMachine<CinqContract,CinqAction> {
	/**
	 * XOR of the hashCode of every applied in-round action except swaps and assignments; any new
	 * action must carry this value.
	 */
	public int stateHash;
	/**
	 * The value before the current doAction, used to stamp the notifications sent to other
	 * viewers.
	 */
	protected transient int oldStateHash;
	public List<int[]> scores = new ArrayList<int[]>();
	public int movesNum;
	/**
	 * 0 means still playing, 100 removed and 101 aborted; settleRound replaces 100, and can
	 * replace 0, with a positive placement.
	 */
	public int[] playerStates;
	
	public boolean[] readyTable;
	
	@StreamBindingAnnotation(streamType=TypeBinding.BYTE)
	public int turn;
	
	public void init(CinqContract contract,int playersNum) {
		super.init(contract,playersNum);
		this.playerStates = new int[playersNum];
		for (int i=0; i<playersNum; i++) {
			this.playerStates[i]=0;
		}
		this.readyTable = new boolean[playersNum];
	}
	
	protected abstract HostedStateMachine.Actions<CinqAction> newRound(CinqAction action);
	protected abstract HostedStateMachine.Actions<CinqAction> doRoundAction(CinqAction action);
	protected abstract boolean isRoundClosed();
	protected abstract boolean isValidRoundAction(CinqAction action);
	protected abstract int[] getRoundPoints();
	protected abstract CinqAction generateRoundRandomAction();
	protected abstract HostedStateMachine.Actions<CinqAction> cancelSwap(CinqAction action);
	
	public HostedStateMachine.Actions<CinqAction> doAction(CinqAction action) {
		// Saved before the hash changes below.
		this.oldStateHash=this.stateHash;
		if (!this.isPossibleAction(action)) return null;
		HostedStateMachine.Actions<CinqAction> localActions = new HostedStateMachine.Actions<CinqAction>(super.playerNum);
		
		if (action.action==CinqAction.REMOVE_PLAYER) {
			if (!action.aborted) {
				this.playerStates[action.player]=100;
			} else {
				this.playerStates[action.player]=101;
			}
		}
		
		// Between rounds only assignments, swaps, ready confirmations and removals reach this
		// point. The next round starts once the game is not over and every active player is ready;
		// otherwise the action is echoed to everyone.
		if (this.isRoundClosed()) {
			if ((action.action!=CinqAction.PLAYER_OK)&&(action.action!=CinqAction.REMOVE_PLAYER)) {
				if (action.action==CinqAction.ASSIGN_CARDS) {
					this.doRoundAction(action);
				} else if (action.action==CinqAction.SWAP_CARDS) {
					localActions.addActions(this.cancelSwap(action));
				}
			} else {
				this.readyTable[action.player]=true;
				this.settleRound();
			}
			if ((this.isGameOver())||(!this.isAllPlayersAreReady())) {
				localActions.addActionForAll(action);
				return localActions;
			}			
			localActions.addActions(this.newRound(action));
			return localActions;
		} else {
			if ((action.action!=CinqAction.SWAP_CARDS)&&(action.action!=CinqAction.ASSIGN_CARDS)) {
				// For example, stateHash 5 and an action hashing to 3 give 6; swaps and
				// assignments leave both the hash and movesNum unchanged.
				this.stateHash^=action.hashCode();
				this.movesNum++;				
			}
		}
		localActions.addActions(this.doRoundAction(action));
		// turn -1 marks the round as closed, and readiness is cleared so each active player must
		// confirm again.
		if (this.isRoundClosed()) {
			this.turn=-1;
			this.scores.add(this.getRoundPoints());
			this.settleRound();
			for (int i=0; i<this.readyTable.length; i++) {
				this.readyTable[i]=false;
			}
		} else {
			if (action.action==CinqAction.REMOVE_PLAYER) {
				this.settleRound();
			}
		}		
		return localActions;
	}

	public boolean isPossibleAction(Object o) {		
		if (!(o instanceof CinqAction)) return false;
		CinqAction action = (CinqAction)o;		
		if ((action.stateHash!=this.stateHash)&&(action.action!=CinqAction.SWAP_CARDS)) return false;		
		if (!this.isRoundClosed()) {
			return this.isValidRoundAction(action);
		} else {
			if (action.action==CinqAction.ASSIGN_CARDS) return this.isValidRoundAction(action);			
			if (this.isGameOver()) return false;			
			if (action.action==CinqAction.PLAYER_OK) {
				// Only players that are in range and still in the game can confirm.
				if (((action.player<0)||(action.player>=this.playerNum))||(this.playerStates[action.player]!=0)) return false;
				return true;
			} else if (action.action==CinqAction.REMOVE_PLAYER) {
				return true;
			} else if (action.action==CinqAction.SWAP_CARDS) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	public boolean isAllPlayersAreReady() {
		boolean ready = true;
		for (int i=0; i<this.playerStates.length; i++) {
			if ((this.playerStates[i]==0)&&(!this.readyTable[i])) {
				ready=false;
				break;
			}
		}
		return ready;
	}
	
	public int[] getScoreSum() {
		int[] acc = new int[this.playerStates.length];
		if (this.scores.isEmpty()) return acc;
		for (int[] sc:this.scores) {
			for (int i=0; i<acc.length; i++) {
				acc[i]=acc[i]+sc[i];
			}
		}
		return acc;
	}
	
	/**
	 * True exactly when fewer than two players still have state 0.
	 */
	public boolean isGameOver() {
		int alivePlayers = 0;
		for (int i:this.playerStates) {
			if (i==0) {
				alivePlayers++;
			}
		}
		if (alivePlayers<2) return true;
		if (!this.isRoundClosed()) return false;
		for (int i=0; i<this.playerStates.length;i++) {
			if (this.playerStates[i]==0) return false;
		}
		return true;
	}
	
	public HostedStateMachine.Actions removePlayer(int player, boolean aborted) {
		HostedStateMachine.Actions<CinqAction> actions = new HostedStateMachine.Actions<CinqAction>();
		// Random moves are played while it is this player's turn, which relies on doAction moving
		// turn on; the removal follows unless the game has already ended.
		while ((this.turn==player)&&(!this.isGameOver())) {
			actions.addActions(this.doAction(this.generateRandomAction(player)));
		}
		if (!this.isGameOver()) {
			CinqAction action = new CinqAction(this.stateHash);
			action.action=CinqAction.REMOVE_PLAYER;
			action.player=player;
			action.aborted=aborted;
			actions.addActions(this.doAction(action));
		}
		return actions;
	}
	
	public CinqAction generateRandomAction(int player) {
		if (this.isRoundClosed()) {
			CinqAction action = new CinqAction(this.stateHash);
			action.player=player;
			action.action=CinqAction.PLAYER_OK;
			return action;
		} else {
			return this.generateRoundRandomAction();
		}		
	}
	
	public void restoreTransientState() {}
	
	//assigns final positions to players who left or reached the limit value
	private void settleRound() {
		// Removed players (state 100) are placed first, in index order, after the highest existing
		// placement below 100. Example with limit 100, all players active and unplaced, sums [40,
		// 120, 105]: keys 400, 1201 and 1052 give placements 1, 2 and 3 to players 0, 2 and 1.
		int[] sum = this.getScoreSum();
		int alive = 0;
		SortedMap<Integer,Integer> sorted = new TreeMap<Integer,Integer>();
		int maxState = 0;
		int lastAlive = -1;
		boolean winnersPresent = false;
		int limitValue = this.contract.getLimitValue();
		// With a limit of zero and no rounds played, sums of 0 would count as reaching it, so the
		// limit becomes 1.
		if ((limitValue == 0) && (scores.size() == 0)) limitValue = 1;
		for (int i=0; i<sum.length; i++) {
			if (this.playerStates[i]==0) {
				if (sum[i]<limitValue) {
					alive++;
					lastAlive=i;
				} else {
					winnersPresent=true;
				}
				// The key sum*10+i sorts by score and then by index, and stays unique while there
				// are fewer than ten players; equal sums share a placement below.
				sorted.put(sum[i]*10+i, i);
			} else {
				if ((this.playerStates[i]<100)&&(maxState<this.playerStates[i])) maxState=this.playerStates[i];
			}
		}
		for (int i=0; i<this.playerStates.length; i++) {
			if (this.playerStates[i]==100) {
				maxState++;
				this.playerStates[i]=maxState;
			}
		}
		int playerPt=-1;
		for (int i:sorted.values()) {
			if (winnersPresent) {
				if (sum[i]>playerPt) {
					playerPt=sum[i];
					maxState++;
				}
				this.playerStates[i]=maxState;
			}
		}
		// A single player still below the limit and not yet placed is ranked after everyone else.
		if ((alive==1)&&(this.playerStates[lastAlive]==0)) {
			this.playerStates[lastAlive]=maxState+1;
		}
	}	
}
