/*
 * Tracks cards as integer values in named stocks and turns each move into per-player action lists
 * that reveal or hide exactly the cards whose visibility changed for that player. A move must be
 * bracketed: initAction snapshots the stocks and each seat's visibility, the subclass moves cards
 * with the moveCard helpers, then closeAction compares old and new positions, builds the lists and
 * drops the snapshot. Hidden cards are stored as -1, so between the two calls they carry temporary
 * unique negative values that let them be traced.
 */
package base.game.escoba;

import base.game.HostedStateMachine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class EscobaCardActionsSupport extends EscobaActionsSupport {
	/**
	 * Stock name to card values, where -1 marks a hidden card.
	 */
	public Map<String, List<Integer>> cardsStocks;
	/**
	 * After closeAction, maps a slot as it was before the move to where its card ended, or to
	 * itself if the card left every stock; slots whose card stayed put are absent.
	 */
	protected transient Map<CardPointer, CardPointer> movesSummary;
	protected transient Map<String, List<Integer>> initCardsStocks;
	protected transient HostedStateMachine.Actions<EscobaAction> actions; 
	private transient EscobaAction currentAction;
	private transient int currentPlayer;
	/**
	 * Seats, including -1, that could see each slot before the move.
	 */
	private transient Map<CardPointer, Set<Integer>> visibilityMap;
	
	protected abstract boolean isCardVisibleFor(int player, String stock, int idx);

	/**
	 * Lets the caller name the acting seat when it differs from the action's player field.
	 */
	protected void initAction(EscobaAction roundAction, int player) {
		initAction(roundAction);
		currentPlayer = player;
	}

	protected void initAction(EscobaAction roundAction) {
		actions = new HostedStateMachine.Actions<EscobaAction>();
		currentAction = roundAction;
		currentPlayer = currentAction.player;
		movesSummary = new HashMap<CardPointer, CardPointer>();
		// give every hidden card (-1) a unique negative value so it can be tracked while moving
		int hiddenCardNum = -2;
		for (List<Integer> stock : cardsStocks.values()) {
			for (int idx = 0; idx < stock.size(); idx++) {
				Integer val = stock.get(idx);
				if (val == -1)
					stock.set(idx, hiddenCardNum--);
			}
		}
		
		// The snapshot is taken after renumbering, so closeAction can find each hidden card again
		// by its unique value.
		initCardsStocks = new HashMap<String, List<Integer>>();
		visibilityMap = new HashMap<CardPointer, Set<Integer>>();
		for (Map.Entry<String, List<Integer>> e : cardsStocks.entrySet()) {
			initCardsStocks.put(e.getKey(), new ArrayList<Integer>(e.getValue()));
			
			String stockId = e.getKey();
			List<Integer> stock = e.getValue();
			
			for (int i = 0; i < stock.size(); i++) {
				Set<Integer> visibleForPlayers = new HashSet<Integer>(playerNum+1);
				// Seat -1 is checked as well, so it gets its own view alongside the playerNum
				// seats.
				for (int player = -1; player < playerNum; player++) {
					if (isCardVisibleFor(player, stockId, i))
						visibleForPlayers.add(player);
				}
				visibilityMap.put(new CardPointer(stockId, i), visibleForPlayers);
			}
		}
	}
	

	protected HostedStateMachine.Actions<EscobaAction> closeAction() {
		// Maps each current value to its current slot, which works only because every value is
		// unique after the renumbering in initAction.
		Map<Integer, CardPointer> cardPositions = new HashMap<Integer, CardPointer>(100);
		
		for (Map.Entry<String, List<Integer>> stockEntry : cardsStocks.entrySet()) {
			String stock = stockEntry.getKey();
			List<Integer> cardList = stockEntry.getValue();
			for (int idx = 0; idx < cardList.size(); idx++) {
				cardPositions.put(cardList.get(idx), new CardPointer(stock, idx));
			}
		}
		
		movesSummary = new HashMap<CardPointer, CardPointer>();
		for (Map.Entry<String, List<Integer>> stockEntry : initCardsStocks.entrySet()) {
			String stock = stockEntry.getKey();
			List<Integer> cardList = stockEntry.getValue();
			for (int idx = 0; idx < cardList.size(); idx++) {
				// from holds where the card is now; to holds where it was when the snapshot was
				// taken.
				CardPointer from = cardPositions.get(cardList.get(idx));
				CardPointer to = new CardPointer(stock, idx);
				if (from == null)
					movesSummary.put(to, to);
				else if (!to.equals(from))
					movesSummary.put(to, from);
			}
		}
		
		// the acting player gets the action first, then the values of cards that changed visibility
		if (currentPlayer >= 0) {
			actions.addAction(currentPlayer, currentAction);
	
			EscobaAction assignCardsAction = assignCardsAction();
			
			for (Map.Entry<String, List<Integer>> stockEntry : initCardsStocks.entrySet()) {
				String stock = stockEntry.getKey();
				List<Integer> cardList = stockEntry.getValue();
				for (int idx = 0; idx < cardList.size(); idx++) {
					CardPointer to = new CardPointer(stock, idx);
					CardPointer cardPointer = movesSummary.get(to);
					if (cardPointer == null)
						cardPointer = to;
					
					boolean needToNewValue;

					boolean visibleInitially = visibilityMap.get(to).contains(currentPlayer);
					// For the acting player, visibility is checked at the new slot, and the
					// assignments are keyed by that slot and placed after the action in its list.
					boolean visibleAfterMove = isCardVisibleFor(currentPlayer, cardPointer.stock, cardPointer.index);
					needToNewValue = visibleInitially != visibleAfterMove;
					
					if (needToNewValue) {
						if (!visibleInitially && visibleAfterMove) {
							Integer val = cardsStocks.get(cardPointer.stock).get(cardPointer.index);
							assignCardsAction.assignCard(cardPointer.stock, cardPointer.index, val);
						}
						else
							assignCardsAction.assignCard(cardPointer.stock, cardPointer.index, -1);
					}
				}
			}
			
			if (assignCardsAction.cardsValues != null && !assignCardsAction.cardsValues.isEmpty())
				actions.addAction(currentPlayer, assignCardsAction);
		}
			
		// other players get the card values at the initial positions first, then the action
		for (int player = -1; player < playerNum; player++) {
			// When the acting seat is -1 it is not skipped, so seat -1 is handled like every other
			// seat here.
			if (player == currentPlayer && player != -1)
				continue;
			
			EscobaAction assignCardsAction = assignCardsAction();
			
			// Other seats get their assignments before the action, so these carry the hash from
			// before this move.
			assignCardsAction.stateHash = oldStateHash;
			
			for (Map.Entry<String, List<Integer>> stockEntry : initCardsStocks.entrySet()) {
				String stock = stockEntry.getKey();
				List<Integer> cardList = stockEntry.getValue();
				for (int idx = 0; idx < cardList.size(); idx++) {
					CardPointer to = new CardPointer(stock, idx);
					CardPointer cardPointer = movesSummary.get(to);
					if (cardPointer == null)
						cardPointer = to;
					
					boolean needToNewValue;

					boolean visibleInitially = visibilityMap.get(to).contains(player);
					boolean visibleAfterMove = isCardVisibleFor(player, cardPointer.stock, cardPointer.index);
					needToNewValue = visibleInitially != visibleAfterMove;
					
					if (needToNewValue) {
						if (!visibleInitially && visibleAfterMove) {
							// Here values come from the snapshot and are keyed by the slot the
							// card held before the move.
							Integer val = initCardsStocks.get(to.stock).get(to.index);
							assignCardsAction.assignCard(to.stock, to.index, val);
						}
						else
							assignCardsAction.assignCard(to.stock, to.index, -1);
					}
				}
			}
			
			if (assignCardsAction.cardsValues != null && !assignCardsAction.cardsValues.isEmpty())
				actions.addAction(player, assignCardsAction);
			
			actions.addAction(player, currentAction);
		}
		
		// Turns the temporary tracking numbers back into -1 once all lists are built.
		for (List<Integer> stock : cardsStocks.values()) {
			for (int idx = 0; idx < stock.size(); idx++) {
				Integer val = stock.get(idx);
				if (val < -1)
					stock.set(idx, -1);
			}
		}
		
		initCardsStocks = null;
		visibilityMap = null;
		return actions;
	}

	/**
	 * Removes first and then inserts, so toIdx refers to the target list after the removal; within
	 * a single stock, later indexes shift down by one.
	 */
	protected Integer moveCard(String stockFrom, int idx, String stockTo, int toIdx) {
		List<Integer> listFrom = cardsStocks.get(stockFrom);
		List<Integer> listTo = cardsStocks.get(stockTo);
		Integer card = listFrom.remove(idx);
		listTo.add(toIdx, card);
		return card;
	}

	protected Integer moveCard(String stockFrom, int idx, String stockTo) {
		List<Integer> listTo = cardsStocks.get(stockTo);
		Integer card = moveCard(stockFrom, idx, stockTo, listTo.size());
		return card;
	}
	
	/**
	 * Takes the last element of the source stock.
	 */
	protected Integer moveCard(String stockFrom, String stockTo, int toIdx) {
		List<Integer> listFrom = cardsStocks.get(stockFrom);

		Integer card = moveCard(stockFrom, listFrom.size()-1, stockTo, toIdx);
		return card;
	}

	protected Integer moveCard(String stockFrom, String stockTo) {
		List<Integer> listFrom = cardsStocks.get(stockFrom);
		List<Integer> listTo = cardsStocks.get(stockTo);

		Integer card = moveCard(stockFrom, listFrom.size()-1, stockTo, listTo.size());
		return card;
	}

	protected void moveCards(String stockFrom, Collection<Integer> idxes, String stockTo, int toIdx) {
		// idxes refer to the stock as it was before this call, and each card is found again in the
		// live list by value, which relies on values being unique; offset keeps the moved cards in
		// order. For example, idxes [1,3] from [a,b,c,d] to index 0 put b at slot 0 and d at slot
		// 1.
		List<Integer> listFrom = new ArrayList<Integer>(cardsStocks.get(stockFrom));
		List<Integer> listCopy = cardsStocks.get(stockFrom);
		int offset = 0;
		for (Integer idx : idxes) {
			int valIdx = listCopy.indexOf(listFrom.get(idx));
			moveCard(stockFrom, valIdx, stockTo, toIdx + offset);
			offset++;
		}
	}

	protected void moveCards(String stockFrom, Collection<Integer> idxes, String stockTo) {
		List<Integer> listTo = cardsStocks.get(stockTo);
		moveCards(stockFrom, idxes, stockTo, listTo.size());
	}

	public int stockSize(String stockName) {
		return cardsStocks.get(stockName).size();
	}

	public Map<CardPointer, CardPointer> getMovesSummary() {
		return movesSummary;
	}
	
}
