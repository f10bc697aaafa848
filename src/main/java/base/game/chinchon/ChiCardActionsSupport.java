/*
 * Tracks cards as integer values in named stocks and turns one state change into per-player action
 * lists that reveal or hide only what each viewer's visibility changes. Callers run initAction,
 * which snapshots the stocks and who can see each slot, then apply moves through moveCard or
 * moveCards, then call closeAction, which diffs the stocks against the snapshot and returns the
 * actions. Hidden cards are stored as -1 and carry temporary unique negative values between the
 * two calls so they can be followed.
 */
package base.game.chinchon;

import base.game.HostedStateMachine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ChiCardActionsSupport extends ChiActionsSupport {

	/**
	 * Card values per stock name; -1 marks a card whose value is hidden in this copy of the state.
	 */
	public Map<String, List<Integer>> cardsStocks;

	/**
	 * Old slot to new slot for cards that moved during the current action, rebuilt by closeAction.
	 */
	protected transient Map<CardPointer, CardPointer> movesSummary;

	protected transient Map<String, List<Integer>> initCardsStocks;

	protected transient	HostedStateMachine.Actions actions;

	/**
	 * For each slot, the viewer indices from -1 up to playerNum - 1 that could see it before the
	 * action.
	 */
	private transient Map<CardPointer, Set<Integer>> visibleTo;
	private transient int actor;
	private transient ChiAction currentAction;

	protected void initAction(ChiAction action) {
		actions=new HostedStateMachine.Actions();
		this.currentAction = action;
		actor = currentAction.player;
		movesSummary = new HashMap<CardPointer, CardPointer>();
		// Give each hidden card a unique negative placeholder so it can be tracked
		int hiddenCardNum = -2;
		for (List<Integer> stock : cardsStocks.values()) {
			for (int i = 0; i < stock.size(); i++) {
				if (stock.get(i) == -1) {
					stock.set(i, hiddenCardNum);
					hiddenCardNum--;
				}
			}
		}
		// Each list is copied, so later moves in cardsStocks leave the snapshot as the pre-action
		// state.
		initCardsStocks = new HashMap<String, List<Integer>>();
		visibleTo = new HashMap<CardPointer, Set<Integer>>();
		for (Map.Entry<String, List<Integer>> e : cardsStocks.entrySet()) {
			initCardsStocks.put(e.getKey(), new ArrayList<Integer>(e.getValue()));
			String stock = e.getKey();
			List<Integer> stockList = e.getValue();
			for (int i = 0; i < stockList.size(); i++) {
				Set<Integer> localVisibleTo = new HashSet<Integer>(playerNum + 1);
				// Viewer -1 is checked alongside every seat, so a set can hold up to playerNum + 1
				// entries.
				for (int p = -1; p < playerNum; p++) {
					if (isCardVisibleFor(p, e.getKey(), i)) {
						localVisibleTo.add(p);
					}
				}
				visibleTo.put(new CardPointer(stock, i), localVisibleTo);
			}
		}
	}

	/**
	 * Sends the action as if another player made it: the actor's visibility diff and reveal action
	 * are computed for fakeActor instead of action.player.
	 */
	protected void initAction(ChiAction action, int fakeActor) {
		initAction(action);
		actor = fakeActor;
	}

	protected HostedStateMachine.Actions closeAction() {
		// Maps each current value to its slot, which only works because initAction made hidden
		// values unique.
		Map<Integer, CardPointer> cardByValue = new HashMap<Integer, CardPointer>(100);
		for (Map.Entry<String, List<Integer>> o : cardsStocks.entrySet()) {
			String stockName = o.getKey();
			List<Integer> stock = o.getValue();
			for (int i = 0; i < stock.size(); i++) {
				cardByValue.put(stock.get(i), new CardPointer(stockName, i));
			}
		}

		movesSummary = new HashMap<CardPointer, CardPointer>();
		// Example: a card at A-0 now found at B-3 gives A-0 -> B-3; unchanged slots are left out,
		// and a value no longer present maps its slot to itself.
		for (Map.Entry<String, List<Integer>> o : initCardsStocks.entrySet()) {
			String stockName = o.getKey();
			List<Integer> stock = o.getValue();
			for (int i = 0; i < stock.size(); i++) {
				CardPointer n, o2;
				n = cardByValue.get(stock.get(i));
				o2 = new CardPointer(stockName, i);
				if (n == null) {
					movesSummary.put(o2, o2);
				} else {
					if (!o2.equals(n))
						movesSummary.put(o2, n);
				}
			}
		}

		// The actor gets the action first and the assignment after it, keyed by new slots with
		// current values, because the actor applies them to the state after the move.
		if (actor >= 0) {
			actions.addAction(actor, currentAction);

			final ChiAction actorAssign = assignCardsAction();
			for (Map.Entry<String, List<Integer>> oldStockEntry : initCardsStocks.entrySet()) {
				String oldStockName = oldStockEntry.getKey();
				List<Integer> oldStock = oldStockEntry.getValue();
				for (int i = 0; i < oldStock.size(); i++) {
					CardPointer cp = new CardPointer(oldStockName, i);
					CardPointer t = movesSummary.get(cp);
					if (t == null)
						t = cp;
					Set<Integer> wasVisibleTo = visibleTo.get(cp);
					boolean isVisible = wasVisibleTo.contains(actor);
					// Only a change in visibility produces an entry: a newly visible slot gets its
					// real value, a newly hidden one gets -1.
					if (isVisible != isCardVisibleFor(actor, t.stock, t.index)) {
						if (!isVisible && isCardVisibleFor(actor, t.stock, t.index)) {
							Integer card = cardsStocks.get(t.stock).get(t.index);
							actorAssign.assignCard(t.stock, t.index, card);
						} else {
							actorAssign.assignCard(t.stock, t.index, -1);
						}
					}
				}
			}
			if (actorAssign.cardsValues != null && !actorAssign.cardsValues.isEmpty()) {
				actions.addAction(actor, actorAssign);
			}
		}
		// Every other viewer, including -1 even when it is the actor, gets the assignment before
		// the action; it uses old slots, old values from the snapshot and oldStateHash, since it
		// is applied to the pre-move state.
		for (int p = -1; p < playerNum; p++) {
			if (p == actor && p != -1)
				continue;
			final ChiAction cardsAssign = assignCardsAction();
			cardsAssign.stateHash = oldStateHash;
			for (Map.Entry<String, List<Integer>> oldStockEntry : initCardsStocks.entrySet()) {
				String oldStockName = oldStockEntry.getKey();
				List<Integer> oldStock = oldStockEntry.getValue();
				for (int i = 0; i < oldStock.size(); i++) {
					CardPointer cp = new CardPointer(oldStockName, i);
					CardPointer t = movesSummary.get(cp);
					if (t == null)
						t = cp;
					Set<Integer> wasVisibleTo = visibleTo.get(cp);
					boolean isVisible = wasVisibleTo.contains(p);
					if (isVisible != isCardVisibleFor(p, t.stock, t.index)) {
						if (!isVisible && isCardVisibleFor(p, t.stock, t.index)) {
							Integer card = initCardsStocks.get(cp.stock).get(cp.index);
							cardsAssign.assignCard(cp.stock, cp.index, card);
						} else {
							cardsAssign.assignCard(cp.stock, cp.index, -1);
						}
					}
				}
			}
			if (cardsAssign.cardsValues != null && !cardsAssign.cardsValues.isEmpty()) {
				actions.addAction(p, cardsAssign);
			}
			actions.addAction(p, currentAction);
		}
		// Placeholders go back to -1 so the stored state shows hidden cards in their usual form
		// again.
		for (List<Integer> stock : cardsStocks.values()) {
			for (int i = 0; i < stock.size(); i++) {
				if (stock.get(i) < -1) {
					stock.set(i, -1);
				}
			}
		}
		// With the snapshots dropped, initAction must run again before the next closeAction.
		initCardsStocks = null;
		visibleTo = null;
		return actions;
	}

	protected abstract boolean isCardVisibleFor(int p, String stock, int index);

	/**
	 * Removal happens before insertion, so for a move within one stock nindex counts positions
	 * after the card is taken out.
	 */
	protected Integer moveCard(String oldStockName, int index, String stockName, int nindex) {
		List<Integer> oldStock = cardsStocks.get(oldStockName);
		List<Integer> stock = cardsStocks.get(stockName);
		Integer card = oldStock.remove(index);
		stock.add(nindex, card);
		return card;
	}

	protected Integer moveCard(String oldStockName, int index, String stockName) {
		return moveCard(oldStockName, index, stockName, cardsStocks.get(stockName).size());
	}

	/**
	 * Takes the last card of the source and inserts it at position n in the target.
	 */
	protected Integer moveCard(String oldStockName, String stockName, int n) {
		return moveCard(oldStockName, cardsStocks.get(oldStockName).size() - 1, stockName, n);
	}

	protected Integer moveCard(String oldStockName, String stockName) {
		List<Integer> oldStock = cardsStocks.get(oldStockName);
		List<Integer> stock = cardsStocks.get(stockName);
		return moveCard(oldStockName, oldStock.size() - 1, stockName, stock.size());
	}

	/**
	 * Indexes refer to the source as it stood before this call: each is resolved to a value in a
	 * copy and then found again with indexOf. Cards land in iteration order at nindex, nindex + 1,
	 * and so on. Example: source [7,8,9], indexes [0,2], target of size 2 at its end: 7 goes to 2,
	 * then 9, now at index 1, goes to 3.
	 */
	protected void moveCards(String oldStockName, Collection<Integer> indexes, String stockName, int nindex) {
		int skip=0;
		List<Integer> oldlist=new ArrayList<Integer>(cardsStocks.get(oldStockName));
		final List<Integer> os = cardsStocks.get(oldStockName);
		for (Integer i : indexes) {
			final int k = os.indexOf(oldlist.get(i));
			moveCard(oldStockName, k,
					stockName, nindex+skip);
			skip++;
		}
	}

	protected void moveCards(String oldStockName, Collection<Integer> indexes, String stockName) {
		moveCards(oldStockName, indexes, stockName, this.cardsStocks.get(stockName).size());
	}

	public int stockSize(String stock) {
		return cardsStocks.get(stock).size();
	}

	/**
	 * Returns the map built by the last closeAction, or the empty map from initAction if
	 * closeAction has not run since.
	 */
	public Map<CardPointer, CardPointer> getMovesSummary() {
		return movesSummary;
	}

}
