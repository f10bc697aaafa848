package base.game.cinquillo;

import base.game.HostedStateMachine;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class CinqRoundSupport extends HostedStateMachine<CinqContract,CinqAction> {
	public int stateHash;
	protected transient int oldStateHash;
	public List<int[]> scores = new ArrayList<int[]>();
	public int movesNum;
	public int[] playerStates;
	
	public boolean[] readyTable;
	
	@StreamBindingAnnotation(streamType=TypeBinding.BYTE)
	public int turn;
	
	public void init(CinqContract c,int players) {
		super.init(c,players);
		this.playerStates = new int[players];
		for (int i=0; i<players; i++) {
			this.playerStates[i]=0;
		}
		this.readyTable = new boolean[players];
	}
	
	protected abstract HostedStateMachine.Actions<CinqAction> newRound(CinqAction action);
	protected abstract HostedStateMachine.Actions<CinqAction> doRoundAction(CinqAction action);
	protected abstract boolean isRoundClosed();
	protected abstract boolean isValidRoundAction(CinqAction action);
	protected abstract int[] getRoundPoints();
	protected abstract CinqAction generateRoundRandomAction();
	protected abstract HostedStateMachine.Actions<CinqAction> cancelSwap(CinqAction action);
	
	public HostedStateMachine.Actions<CinqAction> doAction(CinqAction action) {
		this.oldStateHash=this.stateHash;
		if (!this.isPossibleAction(action)) return null;
		CinqAction x = ((CinqAction)action);
		HostedStateMachine.Actions<CinqAction> localActions = new HostedStateMachine.Actions<CinqAction>(super.playerNum);
		
		if (x.action==CinqAction.REMOVE_PLAYER) {
			if (!x.aborted) {
				this.playerStates[x.player]=100;
			} else {
				this.playerStates[x.player]=101;
			}
		}
		
		if (this.isRoundClosed()) {
			if ((x.action!=CinqAction.PLAYER_OK)&&(x.action!=CinqAction.REMOVE_PLAYER)) {
				if (x.action==CinqAction.ASSIGN_CARDS) {
					this.doRoundAction(x);
				} else if (x.action==CinqAction.SWAP_CARDS) {
					localActions.addActions(this.cancelSwap(x));
				}
			} else {
				this.readyTable[x.player]=true;
				this.settleRound();
			}
			if ((this.isGameOver())||(!this.isAllPlayersAreReady())) {
				localActions.addActionForAll(x);
				return localActions;
			}			
			localActions.addActions(this.newRound(x));
			return localActions;
		} else {
			if ((x.action!=CinqAction.SWAP_CARDS)&&(x.action!=CinqAction.ASSIGN_CARDS)) {
				this.stateHash^=x.hashCode();
				this.movesNum++;				
			}
		}
		localActions.addActions(this.doRoundAction(x));
		if (this.isRoundClosed()) {
			this.turn=-1;
			this.scores.add(this.getRoundPoints());
			this.settleRound();
			for (int i=0; i<this.readyTable.length; i++) {
				this.readyTable[i]=false;
			}
		} else {
			if (x.action==CinqAction.REMOVE_PLAYER) {
				this.settleRound();
			}
		}		
		return localActions;
	}

	public boolean isPossibleAction(Object o) {		
		if (!(o instanceof CinqAction)) return false;
		CinqAction x = (CinqAction)o;		
		if ((x.stateHash!=this.stateHash)&&(x.action!=CinqAction.SWAP_CARDS)) return false;		
		if (!this.isRoundClosed()) {
			return this.isValidRoundAction(x);
		} else {
			if (x.action==CinqAction.ASSIGN_CARDS) return this.isValidRoundAction(x);			
			if (this.isGameOver()) return false;			
			if (x.action==CinqAction.PLAYER_OK) {
				if (((x.player<0)||(x.player>=this.playerNum))||(this.playerStates[x.player]!=0)) return false;
				return true;
			} else if (x.action==CinqAction.REMOVE_PLAYER) {
				return true;
			} else if (x.action==CinqAction.SWAP_CARDS) {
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
	
	public boolean isGameOver() {
		int x = 0;
		for (int i:this.playerStates) {
			if (i==0) {
				x++;
			}
		}
		if (x<2) return true;
		if (!this.isRoundClosed()) return false;
		for (int i=0; i<this.playerStates.length;i++) {
			if (this.playerStates[i]==0) return false;
		}
		return true;
	}
	
	public HostedStateMachine.Actions removePlayer(int player, boolean aborted) {
		HostedStateMachine.Actions<CinqAction> x = new HostedStateMachine.Actions<CinqAction>();
		while ((this.turn==player)&&(!this.isGameOver())) {
			x.addActions(this.doAction(this.generateRandomAction(player)));
		}
		if (!this.isGameOver()) {
			CinqAction action = new CinqAction(this.stateHash);
			action.action=CinqAction.REMOVE_PLAYER;
			action.player=player;
			action.aborted=aborted;
			x.addActions(this.doAction(action));
		}
		return x;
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
		int[] pt = this.getScoreSum();
		int leaves = 0;
		SortedMap<Integer,Integer> tp = new TreeMap<Integer,Integer>();
		int maxState = 0;
		int leavingPlayer = -1;
		boolean winnersPresent = false;
		int limitValue = this.contract.getLimitValue();
		if ((limitValue == 0) && (scores.size() == 0)) limitValue = 1;
		for (int i=0; i<pt.length; i++) {
			if (this.playerStates[i]==0) {
				if (pt[i]<limitValue) {
					leaves++;
					leavingPlayer=i;
				} else {
					winnersPresent=true;
				}
				tp.put(pt[i]*10+i, i);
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
		for (int i:tp.values()) {
			if (winnersPresent) {
				if (pt[i]>playerPt) {
					playerPt=pt[i];
					maxState++;
				}
				this.playerStates[i]=maxState;
			}
		}
		if ((leaves==1)&&(this.playerStates[leavingPlayer]==0)) {
			this.playerStates[leavingPlayer]=maxState+1;
		}
	}	
}
