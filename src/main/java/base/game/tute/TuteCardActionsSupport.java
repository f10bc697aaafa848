package base.game.tute;

import base.game.HostedStateMachine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Abstract game logic for games with cards which can be moved between stocks.<br/>
 * It works on lists of cards. Player actions move cards between stocks and the changes
 * of card visibility are sent to every player as card assignment actions.
 *
 */
public abstract class TuteCardActionsSupport extends TuteActionsSupport {

	/**
	 * Cards by stock identifier.<br/>
	 *  List<Integer> order of cards in stock
	 */
	public Map<String, List<Integer>> cardsStocks;

	/**
	 * Maps each card's position at initAction to its position at closeAction. Cards that stayed
	 * put have no entry. A card found in no stock maps to its own starting position.
	 */
	protected transient Map<CardPointer, CardPointer> movesSummary;

	/** Copy of the stocks taken at the beginning of the action */ 
	protected transient Map<String, List<Integer>> initCardsStocks;

	protected transient HostedStateMachine.Actions actions;

	/** Action being processed */ 
	private transient TuteAction sourceAction;
	/**
	 * The player whose own view is computed first in closeAction. A negative value skips that
	 * pass.
	 */
	private transient int player;
	/** To get quick visibility info for stock card */
	private transient Map<CardPointer, Set<Integer>> visibility;
	 

	/**
	 * Prepares processing of an action<br/>
	 * sourceAction is an action which was received from user.
	 * @param action
	 */
	protected void initAction(TuteAction action) {
		actions = new HostedStateMachine.Actions<>();
		this.sourceAction = action;
		// get the player who is making a move
		this.player = this.sourceAction.player;	
		movesSummary = new HashMap<>();
		// hidden cards (-1) get unique negative values so they can be tracked
		int counter = -2;
		for (List<Integer> list : cardsStocks.values()) {
			for (int i = 0; i < list.size(); i++) {
				Integer crd;
				if ((crd = list.get(i)) == -1) {
					crd = counter;
					list.set(i, crd);
					counter--;
				}
			}
		}
		// store current configuration
		initCardsStocks = new HashMap<>();
		visibility = new HashMap<>();
		// calculate visibility for all players
		for (Map.Entry<String, List<Integer>> e : cardsStocks.entrySet()) {
			initCardsStocks.put(e.getKey(), new ArrayList<>(e.getValue()));
			String stock = e.getKey();
			List<Integer> cards = e.getValue(); 
	 		for (int i = 0; i < cards.size(); i++) {
	 			// Index -1 is checked along with every seat 0..playerNum-1.
	 			Set<Integer> vis = new HashSet<>(playerNum + 1);
	 			for (int p = -1; p < playerNum; p++) {
	 				if (isCardVisibleFor(p, stock, i)) {
	 					vis.add(p);
	 				}
	 			}
	 			// Visibility is keyed by the position before any move, so it must be computed
	 			// here, before the action changes the stocks.
	 			visibility.put(new CardPointer(stock, i), vis);
	 		}
		}
	}

	/**
	 * Prepares processing of an action on behalf of the given player
	 * @param action
	 * @param playerNum
	 */
	protected void initAction(TuteAction action, int playerNum) {
		this.initAction(action);
		// This has to come after initAction, which sets player from the action itself.
		this.player = playerNum;
	}

	/**
	 * Obliczamy zmianę pozycji dla jakiejść karty. Jeśli wynikiem zmiany jest odkrycie karty, odkrywama ją i przydzielamy czyli dodajemy
	 * asignCardAction
	 * 
	 *
	 */
	@SuppressWarnings("rawtypes")
	protected HostedStateMachine.Actions closeAction() { 
		// reverse map to quickly get the current position of a card
		Map<Integer, CardPointer> reverseCardsStocks = new HashMap<>(100); 
		// This relies on every value being unique across all stocks. Hidden cards only meet this
		// because of the renumbering done in initAction.
		for (Map.Entry<String, List<Integer>> e : cardsStocks.entrySet()) {
			String stock = e.getKey();
			List<Integer> list = e.getValue();
			for (int i = 0; i < list.size(); i++) {
				reverseCardsStocks.put(list.get(i), new CardPointer(stock, i));
			}
		}
		// Recreate the list of moves 
		movesSummary = new HashMap<>();
		// go through the list of initial stocks and track down the new locations of the cards
		for (Map.Entry<String, List<Integer>> e : initCardsStocks.entrySet()) {
			String stock = e.getKey();
			List<Integer> cards = e.getValue();
	 		for (int i = 0; i < cards.size(); i++) {
	 			// current position of the card
	 			CardPointer ptr = reverseCardsStocks.get(cards.get(i));
	 			// initial position of the card
	 			CardPointer currentPtr = new CardPointer(stock, i);
	 			if (ptr == null) {
					movesSummary.put(currentPtr, currentPtr);
				} else if (!currentPtr.equals(ptr)) { // no need to note moves on the same positions
					movesSummary.put(currentPtr, ptr);
				}
	 		}
		}
		// we use shuffle/deal card assign action as a base for this action
		TuteAction cardsAction;
		// Gracze, którzy mogli widzieć wcześniej jakąś kartę w danej puli i nadal mogą ją zobaczyć, nie muszą dostawać tej informacji
		if (player >= 0) {
			// The acting player gets the action first and the card values second. Everyone else
			// gets the assignments before the action.
			actions.addAction(player, sourceAction);
			cardsAction = assignCardsAction(); // accumulator for all cards for the action
			for (Map.Entry<String, List<Integer>> e : initCardsStocks.entrySet()) {
				String stock = e.getKey();
				List<Integer> cards = e.getValue();
		 		for (int i = 0; i < cards.size(); i++) {
		 			// initial position of the card
		 			CardPointer cip = new CardPointer(stock, i);
		 			// new position of the card
		 			CardPointer ptr;
		 			if ((ptr = movesSummary.get(cip)) == null) {
		 				ptr = cip;
		 			}
		 			boolean oldVis = visibility.get(cip).contains(player); // was visible for the player
		 			boolean newVis = isCardVisibleFor(player, ptr.stock, ptr.index);
		 			// VISIBILITY CHANGED
		 			if (oldVis != newVis) {
		 				if (!oldVis && newVis) { // was previously invisible, now we see it
		 					// For the acting player, the value is read from and addressed by the
		 					// new position.
		 					Integer card = cardsStocks.get(ptr.stock).get(ptr.index);
		 					cardsAction.assignCard(ptr.stock, ptr.index, card);
		 				} else {
		 					cardsAction.assignCard(ptr.stock, ptr.index, -1); // hidden card
		 				}
		 			}
		 		}
			}
			if (cardsAction.cardsValues!=null && !cardsAction.cardsValues.isEmpty()) {
				actions.addAction(player, cardsAction);
			}
		}
		// card assignments for the other players, sent before the action itself
		for (int p = -1; p < playerNum; p++) {
			// Every index except the acting player gets this pass. -1 always gets it, even when it
			// is the acting player.
			if (p != player || p == -1) {
				cardsAction = assignCardsAction(); 
				// The assignment is delivered before the action, so it carries the hash from
				// before the action changed it.
				cardsAction.stateHash = oldStateHash; 
				for (Map.Entry<String, List<Integer>> e : initCardsStocks.entrySet()) {
					String stock = e.getKey();
					List<Integer> cards = e.getValue();
			 		for (int i = 0; i < cards.size(); i++) { // go thru the list of cards in a stock					
			 			// initial position of the card
			 			CardPointer cip = new CardPointer(stock, i);
			 			// new position of the card
			 			CardPointer ptr;
			 			if ((ptr = movesSummary.get(cip)) == null) {
			 				ptr = cip;
			 			}
			 			boolean oldVis =  visibility.get(cip).contains(p); // was visible
			 			boolean newVis =  isCardVisibleFor(p, ptr.stock, ptr.index);
			 			// VISIBILITY CHANGED
			 			if (oldVis != newVis) {
			 				if (!oldVis && newVis) { // was previously invisible, now we see it
			 					// For the other players, the assignment is addressed by the
			 					// initial position, because it is applied before the action moves
			 					// the cards.
			 					Integer card = initCardsStocks.get(cip.stock).get(cip.index);
			 					cardsAction.assignCard(cip.stock, cip.index, card);
			 				} else {
			 					cardsAction.assignCard(cip.stock, cip.index, -1); // hidden card
			 				}
			 			}
			 		}
				}
				if (cardsAction.cardsValues!=null && !cardsAction.cardsValues.isEmpty()) {
					actions.addAction(p, cardsAction);
				}
				actions.addAction(p, sourceAction);
			}
		}
		// before returning actions clear hidden values
		for (List<Integer> list : cardsStocks.values()) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) < -1) {
					list.set(i, -1);
				}
			}
		}
		// we don't need that any longer.
		initCardsStocks = null;
		visibility = null;
		return actions;
	}

	/**
	 * Move card between stocks
	 * @param fromStock
	 * @param fromIndex
	 * @param toStock
	 * @param toIndex
	 * @return Card removed from the source stock.
	 */
	protected  Integer moveCard(String fromStock, int fromIndex, String toStock, int toIndex ) {
		List<Integer> fromCardList = cardsStocks.get(fromStock);
		List<Integer> toCardList = cardsStocks.get(toStock);
		// Removal happens before insertion, so toIndex counts in the target list after the
		// removal. Within the same stock, later positions shift down by one.
		Integer card = fromCardList.remove(fromIndex);
		toCardList.add(toIndex, card);
		return card;
	}

	/**
	 * Move card to the top of another stock
	 * @param fromStock
	 * @param fromIndex
	 * @param toStock
	 * @return
	 */
	protected  Integer moveCard(String fromStock, int fromIndex, String toStock ) {
		// The top of a stock is the end of its list.
		return moveCard(fromStock, fromIndex, toStock, cardsStocks.get(toStock).size());
	}	

	/**
	 * Move the top card of a stock to the given position of another stock
	 * @param fromStock
	 * @param toStock
	 * @param toIndex
	 * @return
	 */
	protected  Integer moveCard(String fromStock, String toStock, int toIndex) {
		List<Integer> fromCardList = cardsStocks.get(fromStock);
		return moveCard(fromStock, fromCardList.size() - 1, toStock, toIndex);
	}

	/**
	 * Add card to top of the other stock.
	 * @param fromStock
	 * @param toStock
	 * @return
	 */
	protected  Integer moveCard(String fromStock, String toStock) {
		List<Integer> fromCardList = cardsStocks.get(fromStock);
		List<Integer> toCardList = cardsStocks.get(toStock);
		return moveCard(fromStock, fromCardList.size() - 1, toStock, toCardList.size());
	}

	/**
	 * Move a bunch of cards
	 * @param fromStock
	 * @param cards
	 * @param toStock
	 * @param toIndexStart
	 */
	protected void moveCards(String fromStock, Collection<Integer> cards, String toStock, int toIndexStart) {
		// The indexes in cards refer to this snapshot. Each card is found again by value, so this
		// depends on values being unique within the stock. Example: with [a,b,c,d] and cards
		// {1,3}, b is moved first, and d is then found at index 2. The cards land at toIndexStart,
		// toIndexStart+1 and so on, in iteration order.
		List<Integer> cardsCopy = new ArrayList<Integer>(cardsStocks.get(fromStock));
		List<Integer> originalCardList = cardsStocks.get(fromStock);
		int i = 0;
		for (Integer idx : cards) {
			// idx is an index in the stock before any move, translate it to the current index
			moveCard(fromStock, originalCardList.indexOf(cardsCopy.get(idx)), toStock, toIndexStart + i);
			i++;
		}
	}

	/**
	 * Add cards to top of the stock
	 * @param fromStock
	 * @param cards
	 * @param toStock
	 */
	protected void moveCards(String fromStock, Collection<Integer> cards, String toStock) {
		// The target size is read once, before any card is moved.
		List<Integer> toCardList = cardsStocks.get(toStock);
		moveCards(fromStock, cards, toStock, toCardList.size());
	}
	
	/**
	 * Number of cards in a stock
	 * @param stock
	 * @return
	 */
	public int stockSize(String stock) {
		return cardsStocks.get(stock).size();
	}

	/**
	 * Moves shortcut to locate card objects with its new position after actions
	 * orig -> current
	 */
	public Map<CardPointer, CardPointer> getMovesSummary() {
		return movesSummary;
	}
	
	/**
	 * Is card visible for the player 
	 * @param player
	 * @param stock
	 * @param index
	 * @return
	 */
	protected abstract boolean isCardVisibleFor(int player, String stock, int index);

}
