/*
 * Tracks named card stocks and turns one state change into notifications for each viewer. A
 * subclass calls initAction, then moves cards with moveCard or moveCards, then calls closeAction.
 * initAction gives each hidden card a unique placeholder and records a snapshot of the stocks and
 * of who can see each slot. closeAction compares that snapshot with the new layout and builds
 * ASSIGN_CARDS actions that reveal or hide card values for each viewer, sent alongside the
 * triggering action. The transient fields hold data only between those two calls.
 */
package base.game.cinquillo;

import base.game.HostedStateMachine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

abstract public class CinqCardActionsSupport extends CinqActionsSupport {
	/**
	 * Maps a stock name to its cards in order; outside an initAction/closeAction pair a hidden
	 * card is stored as -1.
	 */
	public Map<String,List<Integer>> cardsStocks;
	
	protected transient Map<CardPointer,CardPointer> movesSummary;
	protected transient Map<String,List<Integer>> initCardsStocks;
	protected transient HostedStateMachine.Actions<CinqAction> actions;
	
	private transient int currentPlayer;
	private transient CinqAction currentAction;
	
	/**
	 * For each original slot, the viewers from -1 to playerNum-1 that could see it when initAction
	 * ran.
	 */
	private transient Map<CardPointer,Set<Integer>> visibility;
	
	protected void initAction(CinqAction act) {
		this.actions = new HostedStateMachine.Actions<CinqAction>();
		this.currentAction=act;
		this.currentPlayer=this.currentAction.player;		
		this.movesSummary = new HashMap<CardPointer,CardPointer>();
		// Placeholders run -2, -3, -4 and so on across all stocks, so three hidden cards become
		// three distinct values that closeAction can still find after they move.
		int hiddenCardNum = -2;
		//replace all hidden cards with unique numbers starting at -2
		for (List<Integer> stock:this.cardsStocks.values()) {
			for (int i=0; i<stock.size(); i++) {
				Integer val = stock.get(i);
				if (val==-1) {
					stock.set(i,hiddenCardNum);
					hiddenCardNum--;
				}
			}
		}
		this.initCardsStocks = new HashMap<String,List<Integer>>();
		this.visibility = new HashMap<CardPointer,Set<Integer>>();
		for (Map.Entry<String,List<Integer>> entry:this.cardsStocks.entrySet()) {
			
			this.initCardsStocks.put(entry.getKey(),new ArrayList<Integer>(entry.getValue()));
			//get player visibility info for each card			
			String st = entry.getKey();
			List<Integer> sl = entry.getValue();
			for (int i=0; i<sl.size(); i++) {
				Set<Integer> v = new HashSet<Integer>(this.playerNum+1);
				for (int j=-1; j<this.playerNum; j++) {
					if (this.isCardVisibleFor(j,st,i)) v.add(j);
				}
				this.visibility.put(new CardPointer(st,i), v);
			}
		}
	}
	
	/**
	 * Same as initAction, but the acting player's notifications go to player instead of to the
	 * action's own player.
	 */
	protected void initAction(CinqAction act,int player) {
		this.initAction(act);
		this.currentPlayer=player;
	}
	
	abstract protected boolean isCardVisibleFor(int player,String stock, int ix);

	protected HostedStateMachine.Actions<CinqAction> closeAction() {		
		//map every card to its current position
        Map<Integer,CardPointer> cp = new HashMap<Integer,CardPointer>(100);
        // Maps each value to its current slot and keeps one slot per value, which the placeholders
        // guarantee for hidden cards.
        for (Map.Entry<String,List<Integer>> e:this.cardsStocks.entrySet()) {
        	String k = e.getKey();
        	List<Integer> l = e.getValue();
        	for (int i=0; i<l.size(); i++) {
        		cp.put(l.get(i), new CardPointer(k,i));
        	}
        }
		this.movesSummary = new HashMap<CardPointer,CardPointer>();
		for (Map.Entry<String,List<Integer>> e:this.initCardsStocks.entrySet()) {
			String k = e.getKey();
			List<Integer> l = e.getValue();
			for (int i=0; i<l.size(); i++) {
				CardPointer p = cp.get(l.get(i));
				CardPointer pinit = new CardPointer(k,i);
				// A card that is no longer in any stock is recorded as staying in its original
				// slot; unmoved cards get no entry, and lookups fall back to the same slot.
				if (p==null) {
					this.movesSummary.put(pinit,pinit);
				} else {
					if (!pinit.equals(p)) {
						this.movesSummary.put(pinit,p);
					}
				}
			}
		}
		//assemble actions for the acting player first, then for the rest
		if (this.currentPlayer>=0) {
			// The acting player gets its own action first, then a single ASSIGN_CARDS keyed by the
			// cards' new slots and carrying their current values.
			this.actions.addAction(this.currentPlayer,this.currentAction);
			CinqAction acta = this.assignCardsAction();
			for (Map.Entry<String,List<Integer>> j:this.initCardsStocks.entrySet()) {
				String s = j.getKey();
				List<Integer> sl = j.getValue();
				for (int i=0; i<sl.size(); i++) {
					CardPointer idx = new CardPointer(s,i);
					CardPointer idx2 = this.movesSummary.get(idx);
					if (idx2==null) idx2=idx;
					boolean vis = this.visibility.get(idx).contains(this.currentPlayer);
					// A slot is sent only if its visibility for this viewer changed: a card this
					// player could not see that moves into a slot it can see is sent with its
					// value, and the reverse case is sent as -1.
					if (vis!=this.isCardVisibleFor(this.currentPlayer, idx2.stock, idx2.index)) {
						if (vis) {
							//present to absent							
							acta.assignCard(idx2.stock, idx2.index, -1);
						} else {
							//absent to present
							acta.assignCard(idx2.stock, idx2.index, this.cardsStocks.get(idx2.stock).get(idx2.index));
						}
					}
				}
			}
			if ((acta.cardsValues!=null)&&(!acta.cardsValues.isEmpty())) {
				this.actions.addAction(this.currentPlayer,acta);
			}					
		}
		for (int i=-1; i<this.playerNum; i++) {
			// Viewer -1 is handled here even when it is currentPlayer, because the block above
			// runs only for players 0 and up.
			if ((i!=this.currentPlayer)||(i==-1)) {	
				//prepare to notify other players
				CinqAction acta = this.assignCardsAction();
				// Other viewers get the assignment first, keyed by original slots, carrying
				// pre-action values and stamped with oldStateHash, then the action itself; this
				// matches the layout and hash they held before the move.
				acta.stateHash=this.oldStateHash;				
				for (Map.Entry<String,List<Integer>> j:this.initCardsStocks.entrySet()) {
					String s = j.getKey();
					List<Integer> sl = j.getValue();
					for (int l=0; l<sl.size(); l++) {
						CardPointer idx = new CardPointer(s,l);
						CardPointer idx2 = this.movesSummary.get(idx);
						if (idx2==null) idx2=idx;
						boolean vis = this.visibility.get(idx).contains(i);
						if (vis!=this.isCardVisibleFor(i, idx2.stock, idx2.index)) {
							if (vis) {
								//present to absent
								acta.assignCard(idx.stock, idx.index, -1);
							} else {
								//absent to present
								acta.assignCard(idx.stock, idx.index, this.initCardsStocks.get(idx.stock).get(idx.index));
							}												
						}
					}
				}
				if ((acta.cardsValues!=null)&&(!acta.cardsValues.isEmpty())) {
					this.actions.addAction(i,acta);
				}
				this.actions.addAction(i,this.currentAction);
			}
		}
		//restore hidden cards
		for (List<Integer> stock:this.cardsStocks.values()) {
			// Turns the placeholders back into -1, so the stocks again hold -1 for hidden cards.
			for (int i=0; i<stock.size(); i++) {
				Integer val = stock.get(i);
				if (val<-1) {
					stock.set(i,-1);
				}
			}
		}		
		this.initCardsStocks=null;
		this.visibility=null;
		return this.actions;
	}
	
    /**
     * Removes the card and then inserts it, so when from and to name the same stock, toIdx refers
     * to the list after the removal; returns the moved value.
     */
    protected Integer moveCard(String from, int fromIdx, String to, int toIdx) {
		List<Integer> s1 = this.cardsStocks.get(from);
		List<Integer> s2 = this.cardsStocks.get(to);
        Integer reti = s1.remove(fromIdx);
        s2.add(toIdx,reti);
        return reti;
    }
    
    protected Integer moveCard(String from,int fromIdx,String to) {
    	List<Integer> s2 = this.cardsStocks.get(to);
        return this.moveCard(from, fromIdx, to,s2.size());        
    }
    
    protected Integer moveCard(String from,String to, int toIdx) {
        List<Integer> s1 = this.cardsStocks.get(from);
        return this.moveCard(from, s1.size()-1, to,toIdx);        
    }
    
    protected Integer moveCard(String from,String to)
    {
        List<Integer> s1 = this.cardsStocks.get(from);
        List<Integer> s2 = this.cardsStocks.get(to);
        return this.moveCard(from, s1.size()-1, to,s2.size());
    }
    
    /**
     * srcIdx holds positions in the stock as it was before the call. Each is resolved to a value
     * through the copy and then located with indexOf in the shrinking list. Cards land at toIdx,
     * toIdx+1 and so on, in srcIdx order: with A=[10,11,12], srcIdx [0,2] and toIdx 0, 10 goes to
     * B[0], then 12 is found at 1 and goes to B[1].
     */
    protected void moveCards(String from, Collection<Integer> srcIdx, String to, int toIdx) {
    	List<Integer> s0 = new ArrayList<Integer>(this.cardsStocks.get(from));
    	List<Integer> s1 = this.cardsStocks.get(from);
    	int count = 0;
    	for (Integer i:srcIdx) {
    		Integer card = s0.get(i);
    		int pos = s1.indexOf(card);
    		this.moveCard(from, pos, to, toIdx+count);
    		count++;
    	}
    }
    
    protected void moveCards(String from, Collection<Integer> srcIdx, String to) {
    	this.moveCards(from, srcIdx, to, this.cardsStocks.get(to).size());
    }
    
    public int stockSize(String stock) {
    	return this.cardsStocks.get(stock).size();
    }

    public Map<CardPointer,CardPointer> getMovesSummary() {
    	return this.movesSummary;
    }
}
