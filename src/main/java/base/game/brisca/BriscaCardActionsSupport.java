/*
 * Keeps named stocks of card ids and turns one action into per-receiver action lists that also
 * reveal or hide cards whose visibility changed. initAction must come first: it numbers hidden
 * cards, snapshots the stocks and records who sees each slot. The moveCard and moveCards helpers
 * then change cardsStocks. Finally closeAction compares the stocks with the snapshot, queues
 * actions for each receiver and clears the snapshot; the transient fields matter only between
 * those calls.
 */
package base.game.brisca;

import base.game.HostedStateMachine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BriscaCardActionsSupport extends BriscaActionsSupport {

	/**
	 * This is the only serializable field here; each list holds card ids in order, with -1 for a
	 * hidden card.
	 */
	public Map<String, List<Integer>>		cardsStocks;
	protected transient Map<CardPointer, CardPointer>	movesSummary;
	protected transient Map<String, List<Integer>>		initCardsStocks;
	protected transient HostedStateMachine.Actions<BriscaAction>	actions;
	private transient BriscaAction 						action;
	private transient int 							player;
	private transient Map<CardPointer, Set<Integer>>	cardVisibility;

	protected void initAction(BriscaAction action) {
		int hiddenCard;
		actions = new HostedStateMachine.Actions<BriscaAction>();
		this.action = action;
		this.player = this.action.player;
		movesSummary = new HashMap<CardPointer, CardPointer>();
		/*
		 * Convert Negative Hidden Cards Locally
		 */
		hiddenCard = -2;
		// Each -1 becomes a distinct value, -2, -3 and so on, so closeAction can find a hidden
		// card again by value after moves; two hidden cards become -2 and -3.
		for (List<Integer> cards : cardsStocks.values())
			for (int i = 0; i < cards.size(); i++) {
				if (cards.get(i) == -1) {
					cards.set(i, hiddenCard);
					hiddenCard--;
				}
			}
		initCardsStocks = new HashMap<String, List<Integer>>();
		cardVisibility = new HashMap<CardPointer, Set<Integer>>();
		for (Map.Entry<String, List<Integer>> entry : cardsStocks.entrySet()) {
			// ArrayList copies the list, so later moves leave the snapshot as it was.
			initCardsStocks.put(entry.getKey(), new ArrayList<Integer>(entry.getValue()));
			String stockName = entry.getKey();
			List<Integer> cards = entry.getValue();
			for (int i = 0; i < cards.size(); i++) {
				Set<Integer> visiblePlayers = new HashSet<Integer>(playerNum + 1);
				// Visibility is recorded for index -1 as well as for each player.
				for (int j = -1; j < playerNum; j++)
					if (isCardVisibleFor(j, stockName, i))
						visiblePlayers.add(j);
				cardVisibility.put(new CardPointer(stockName, i), visiblePlayers);
			}
		}
	}

	/**
	 * Overrides the receiver taken from action.player, which the one-argument form sets.
	 */
	protected void initAction(BriscaAction action, int player) {
		initAction(action);
		this.player = player;
	}

	protected abstract boolean isCardVisibleFor(int player, String stock, int idx); 
	
	protected HostedStateMachine.Actions closeAction() {
		int i;
		List<Integer> cards;
		Map<Integer, CardPointer> revertPointers;

		// Maps each current card id to its current slot, so a card can be found by value wherever
		// it now sits.
		revertPointers = new HashMap<Integer, CardPointer>(100);
		for (Map.Entry<String, List<Integer>> entry: cardsStocks.entrySet()) {
			String stockName = entry.getKey();
			List<Integer> stock = entry.getValue();
			for (i = 0; i < stock.size(); i++)
				revertPointers.put(stock.get(i), new CardPointer(stockName, i));
		}
		/*
		 *  Extract Moves Summary
		 */
		movesSummary = new HashMap<CardPointer, CardPointer>();
		for (Map.Entry<String, List<Integer>> entry : initCardsStocks.entrySet()) {
			String stock = entry.getKey();
			cards = entry.getValue();
			for (i = 0; i < cards.size(); i++) {
				CardPointer sourcePointer;
				CardPointer targetPointer;
				// Keys are the original slots and values the slot the same card now holds; unmoved
				// cards get no entry, and a card no longer in any stock maps its slot to itself.
				sourcePointer = revertPointers.get(cards.get(i));
				targetPointer = new CardPointer(stock, i);
				if (sourcePointer == null) {
					movesSummary.put(targetPointer, targetPointer); 
				} else if (!targetPointer.equals(sourcePointer))
					movesSummary.put(targetPointer, sourcePointer);
			}
		}

		// The acting player gets the action first, then card values keyed by the new slots: a card
		// now visible to them sends its current value, and one now hidden sends -1.
		if (player >= 0) {
			BriscaAction movesAction;
			actions.addAction(player, action);
			movesAction = assignCardsAction();
			for (Map.Entry<String, List<Integer>> entry: initCardsStocks.entrySet()) {
				String stock = entry.getKey();
				List<Integer> cardsList = entry.getValue();
				/*
				 *  Assign After Moves
				 */
				for (i = 0; i < cardsList.size(); i++) {
					CardPointer curPointer = new CardPointer(stock, i);
					CardPointer neededPointer = movesSummary.get(curPointer);
					if (neededPointer == null)
						neededPointer = curPointer;
					boolean wasVisible = cardVisibility.get(curPointer).contains(player);
					boolean thatIsVisible = isCardVisibleFor(player, neededPointer.stock, neededPointer.index);
					if (wasVisible != thatIsVisible) {
						Integer cardValue;
						if (!wasVisible && thatIsVisible) {
							cardValue = cardsStocks.get(neededPointer.stock).get(neededPointer.index);
							movesAction.assignCard(neededPointer.stock, neededPointer.index, cardValue);
						} else {
							movesAction.assignCard(neededPointer.stock, neededPointer.index, -1);
						}
					}
				}
			}
			if (movesAction.cardsValues != null && !movesAction.cardsValues.isEmpty())
				actions.addAction(player, movesAction);
		}
		for (i = -1; i < playerNum; i++) {
			// Every other receiver, and index -1 always, gets an assignment keyed by the original
			// slots with values from the snapshot, stamped with oldStateHash. It is queued before
			// the same shared action object, so it describes the stocks as they were before the
			// moves.
			if (i != player || i == -1) {
				BriscaAction thatAction;
				BriscaAction movesAction;
				thatAction = action;
				movesAction = assignCardsAction();
				movesAction.stateHash = oldStateHash;
				for (Map.Entry<String, List<Integer>> entry: initCardsStocks.entrySet()) {
					String stock = entry.getKey();
					List<Integer> cardsList = entry.getValue();
					/*
					 *  Assign After Moves
					 */
					for (int size = cardsList.size(), j = 0; j < size; j++) {
						CardPointer curPointer = new CardPointer(stock, j);
						CardPointer neededPointer = movesSummary.get(curPointer);
						if (neededPointer == null)
							neededPointer = curPointer;
						boolean wasVisible = cardVisibility.get(curPointer).contains(i);
						boolean thatIsVisible = isCardVisibleFor(i, neededPointer.stock, neededPointer.index);
						if (wasVisible != thatIsVisible) {
							if (!wasVisible && thatIsVisible) {
								movesAction.assignCard(curPointer.stock, curPointer.index, initCardsStocks.get(curPointer.stock).get(curPointer.index));
							} else {
								movesAction.assignCard(curPointer.stock, curPointer.index, -1);
							}
						}
					}
				}
				if (movesAction.cardsValues != null && !movesAction.cardsValues.isEmpty())
					actions.addAction(i, movesAction);
				actions.addAction(i, thatAction);
			}
		}
		// Placeholders from initAction go back to -1, so the stored stocks keep no local
		// numbering.
		for (List<Integer> stock: cardsStocks.values())
			for (i = 0; i < stock.size(); i++)
				if (stock.get(i) < -1)
					stock.set(i, -1);
		// Dropping the snapshot means each closeAction needs a fresh initAction.
		initCardsStocks = null;
		cardVisibility = null;
		return actions;
	}

	/**
	 * Removal happens before insertion, so within one stock toIdx counts after the shift: moving
	 * index 0 of [a, b, c] to 2 gives [b, c, a].
	 */
	protected Integer moveCard(String fromStock, int fromIdx, String toStock, int toIdx) {
		List<Integer> fromList = cardsStocks.get(fromStock);
		List<Integer> toList = cardsStocks.get(toStock);
		Integer cardId = fromList.remove(fromIdx);
		toList.add(toIdx, cardId);
		return cardId;
	}

	protected Integer moveCard(String fromStock, int fromIdx, String toStock) {
		List<Integer> toList = cardsStocks.get(toStock);
		return moveCard(fromStock, fromIdx, toStock, toList.size());
	}
	
	protected Integer moveCard(String fromStock, String toStock, int toIdx) {
		List<Integer> fromList = cardsStocks.get(fromStock);
		return moveCard(fromStock, fromList.size() - 1, toStock, toIdx);
	}

	protected Integer moveCard(String fromStock, String toStock) {
		List<Integer> fromList = cardsStocks.get(fromStock);
		List<Integer> toList = cardsStocks.get(toStock);
		return moveCard(fromStock, fromList.size() - 1, toStock, toList.size());
	}
	
	/**
	 * listIdxs refer to the stock as it was; each card is found again with indexOf in the live
	 * list and placed at toIdx, toIdx+1 and so on. Moving indexes 0 and 2 of [10, 11, 12] to
	 * position 0 takes 10 from index 0, then 12 from its shifted index 1.
	 */
	protected void moveCards(String fromStock, Collection<Integer> listIdxs, String toStock, int toIdx) {
		List<Integer> cards = new ArrayList<Integer>(cardsStocks.get(fromStock));
		List<Integer> sourceStock = cardsStocks.get(fromStock);
		int toI = 0;
		for (Integer idx: listIdxs) {
			Integer cardId = cards.get(idx);
			moveCard(fromStock, sourceStock.indexOf(cardId), toStock, toIdx + toI);
			toI++;
		}
	}

	protected void moveCards(String fromStock, Collection<Integer> listIdxs, String toStock) {
		List<Integer> toList = cardsStocks.get(toStock);
		moveCards(fromStock, listIdxs, toStock, toList.size());
	}

	public int stockSize(String stockName) {
		return cardsStocks.get(stockName).size(); 
	}
	
	public Map<CardPointer, CardPointer> getMovesSummary() {
		return movesSummary;
	}

	
}
