/*
 * Runs an escoba round as a state machine over named card stocks: a 40-card deck, a heap, a show
 * area, and a hand and capture table for each seat. Every change goes through doRoundAction, which
 * checks the action with isValidRoundAction, applies it, then takes the outgoing actions from
 * closeAction and removes those a player may not see. Only the host instance shuffles, deals,
 * counts escobas and scores, while ASSIGN_CARDS is accepted only by non-host instances. A round
 * alternates between moving and showing a capture, refills hands once all are empty, and is scored
 * when the deck can no longer give three cards to each active seat. getPlayerStateView gives a
 * copy of the state in which each card the viewer cannot see is set to -1.
 */
package base.game.escoba;

import base.Util;
import base.game.HostedStateMachine;
import base.game.StateMachine;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EscobaStateMachine extends EscobaCardActionsSupport {

	/**
	 * Stock names. STOCK_PLAYER and STOCK_TABLE are prefixes joined with a seat number, so seat 2
	 * owns "P2" and "T2".
	 */
	public static final String STOCK_DECK = "D";
	public static final String STOCK_HEAP = "H";
	public static final String STOCK_SHOW = "S";
	public static final String STOCK_PLAYER = "P";
	public static final String STOCK_TABLE = "T";

	/**
	 * Values of mode other than a seat number. MODE_OBSERVER matches no hand owner in
	 * isCardVisibleFor, and MODE_HOST turns on shuffling, dealing and scoring.
	 */
	public static final int MODE_OBSERVER = -1;
	public static final int MODE_HOST = 127;

	/**
	 * Values of phase. STATE_SHOWING_SET lasts from a SHOW_CARDS action until the END_SHOW_CARDS
	 * action that follows it.
	 */
	public static final int STATE_CLOSED = -1;
	public static final int STATE_MOVING = 0;
	public static final int STATE_SHOWING_SET = 1;

	/**
	 * Holds one of the STATE_ values. STATE_CLOSED makes isRoundClosed true and makes every hand
	 * visible.
	 */
	@StreamBindingAnnotation(streamType=TypeBinding.BYTE)
	public int phase; // round phase flag
	/**
	 * Points for each seat in the current round. newRound zeroes them, and scoreRound fills them
	 * or a close action replaces them.
	 */
	public int[] points;
	/**
	 * For each seat, the number of captures that left the heap empty. Only the host counts these.
	 */
	public int[] escobas;
	/**
	 * Seat of the last player who captured, which gets the leftover heap when the round is scored.
	 * It is -1 before any capture.
	 */
	public int lastBazaPlayer = -1;
	/**
	 * Seven text slots for each seat, indexed as seat * 7 + slot, written by scoreRound.
	 */
	public String[] scoreValues;

	/**
	 * MODE_HOST on the instance that deals and scores. getPlayerStateView sets this field to the
	 * viewer's seat or mode value.
	 */
	@StreamBindingAnnotation(streamType=TypeBinding.BYTE)
	public int mode = MODE_HOST;

	/**
	 * Waiting state notified to the players (0 when nothing is awaited).
	 */
	@StreamBindingAnnotation(streamType=TypeBinding.UBYTE)
	public int notifyState;
	/**
	 * Seat that held the turn before the last advanceTurn. resumeRound continues from here, and a
	 * value of -1 makes play start at the first active seat.
	 */
	@StreamBindingAnnotation(streamType=TypeBinding.BYTE)
	public int lastTurn;
	/**
	 * Set by scoreRound and read after the action is applied, to emit the notify and close-round
	 * actions. It is transient, so Java serialization skips it.
	 */
	private transient boolean roundScored;
	
	/**
	 * Whether afterDrop passes the turn on. A capture that uses no hand cards clears it, so the
	 * same player moves again.
	 */
	public boolean nextPlayer;

	
	/******************************************************************************
	 * Round interface
	 */

	@Override
	public void init(EscobaContract contract, int playerNum) {
		super.init(contract, playerNum);
		roundScored = false;
		// prepare fields
		phase = STATE_CLOSED;
		// Per-seat arrays are sized by playerNum. scoreValues below has room for four seats.
		points = new int[playerNum];
		for (int i = 0; i < playerNum; i++) {
			points[i] = 0;
		}
		escobas = new int[playerNum];
		for (int i = 0; i < playerNum; i++) {
			escobas[i] = 0;
		}

		// 7 score values per player
		scoreValues = new String[28];
		for (int i = 0; i < 28; i++) {
			scoreValues[i] = "";
		}
		lastTurn = -1;
		lastBazaPlayer = -1;

		// init stocks map
		cardsStocks = new HashMap<String, List<Integer>>();
		// init common stocks
		cardsStocks.put(STOCK_DECK, new ArrayList<Integer>(40));
		cardsStocks.put(STOCK_HEAP, new ArrayList<Integer>(40));
		cardsStocks.put(STOCK_SHOW, new ArrayList<Integer>(9));
		// init player hand
		for (int pos = 0; pos < playerNum; pos++) {
			cardsStocks.put(STOCK_PLAYER + pos, new ArrayList<Integer>(3));
		}
		// init table
		for (int pos = 0; pos < playerNum; pos++) {
			cardsStocks.put(STOCK_TABLE + pos, new ArrayList<Integer>(40));
		}
		// Card ids run from 0 to 39. This filled list replaces the empty deck that was put in
		// above.
		List<Integer> deck = new ArrayList<Integer>(40);
		for (int i = 0; i < 40; i++) {
			deck.add(i);
		}
		cardsStocks.put(STOCK_DECK, deck);
		// start the first round
		newRound(assignCardsAction());
	}

	/**
	 * Returns partial round state available for specified player.
	 *
	 * @param playerID player position, or a non-player mode value.
	 *
	 * @return partial state of this round available for passed playerID.
	 */
	@Override
	public StateMachine<EscobaContract> getPlayerStateView(int playerID) {
		// The clone carries the viewer's mode. Each card that isCardVisibleFor hides from playerID
		// is set to -1, so an observer sees no hand cards while the round is open.
		EscobaStateMachine result = (EscobaStateMachine) this.clone();
		result.mode = playerID;
		for (Map.Entry<String, List<Integer>> entry : result.cardsStocks.entrySet()) {
			String stockName = entry.getKey();
			List<Integer> stockCards = entry.getValue();
			for (int i = 0; i < stockCards.size(); i++) {
				// Visibility is judged from this instance's phase, which the clone was made from.
				if (!this.isCardVisibleFor(playerID, stockName, i)) {
					stockCards.set(i, -1);
				}
			}
		}
		return result;
	}

	@Override
	protected boolean isRoundClosed() {
		return phase == STATE_CLOSED;
	}

	@Override
	protected int[] getRoundPoints() {
		// Returns a copy of the array, so callers cannot change the round's points. Returns null
		// before init.
		return points != null ? points.clone() : null;
	}

	@Override
	protected HostedStateMachine.Actions newRound(EscobaAction roundA) {
		// Clears the per-round counters, then pulls every card from the hands, heap, show area and
		// tables back into the deck before dealing again.
		initAction(roundA);
		escobas = new int[playerNum]; // resetting escobas points
		for (int i = 0; i < playerNum; i++) {
			escobas[i] = 0;
		}
		Arrays.fill(points, 0);
		lastBazaPlayer = -1;
		phase = STATE_MOVING;

		notifyState = 0;

		// gather all cards back into the deck
		for (String stockName : cardsStocks.keySet()) {
			if (!STOCK_DECK.equals(stockName)) {
				while (stockSize(stockName) > 0) {
					moveCard(stockName, STOCK_DECK);
				}
			}
		}
		// Collects the actions produced by the gathering moves before any dealing actions are
		// added.
		HostedStateMachine.Actions result = closeAction();

		// Only the host shuffles and deals. Any other mode returns just the gathering actions.
		if (mode == MODE_HOST) {
			List<Integer> deck = cardsStocks.get(STOCK_DECK);
			Collections.shuffle(deck, Util.random);
			Collections.shuffle(deck, Util.random);
			Collections.shuffle(deck, Util.random);
			// Dealing is applied before START_ROUND, because resuming sorts the hands and picks
			// the first turn.
			result.addActions(doAction(dealCardsAction()));
			result.addActions(doAction(startRoundAction(0)));
			return result;
		}

		return result;
	}

	@Override
	protected HostedStateMachine.Actions cancelSwap(EscobaAction escobaAction) {
		assert escobaAction.action == EscobaAction.SWAP_CARDS;
		initAction(escobaAction);
		// A swap from 0 to 0 removes the first card and puts it back, so the hand stays the same.
		escobaAction.idx = 0;
		escobaAction.toIdx = 0;

		HostedStateMachine.Actions result = closeAction();
		// Only the player who swapped receives the cancel.
		result.removeAllPlayersActionsExcept(escobaAction.player);
		return result;
	}


	@Override
	protected EscobaAction generateRoundRandomAction() {
		EscobaAction result = null;
		// No action is made when the round is closed or no seat holds the turn, and in that case
		// null is returned.
		if (phase != STATE_CLOSED && turn != -1) {
			if (phase == STATE_MOVING) {
				String ownerSlot = STOCK_PLAYER + turn;
				if (0 < cardsStocks.get(ownerSlot).size()) {
					// Always picks the first card of the current player's hand.
					result = dropCardAction(0);
				}
				if (result == null) {
					throw new IllegalStateException("EscobaStateMachine.generateRandomAction(): we didn't found card to drop: phase=" + phase + " turn=" + turn);
				}
			} else if (phase == STATE_SHOWING_SET) {
				result = endShowCardsAction();
			} else {
				return null;
			}
			// A generated action that fails validation throws instead of being returned.
			if (!isPossibleAction(result)) {
				throw new IllegalStateException("EscobaStateMachine.generateRandomAction(): generated wrong action that can not be applied: action.action=" + result.action + " phase=" + phase + " turn=" + turn);
			}
		}
		return result;
	}

	@Override
	protected HostedStateMachine.Actions doRoundAction(EscobaAction action) {
		assert isValidRoundAction(action);
		initAction(action);
		// Cleared so that only scoring done by this action triggers the close round at the end.
		roundScored = false;

		// apply action
		switch (action.action) {
			case EscobaAction.SWAP_CARDS: // swap cards in player hand
				{
					List<Integer> hand = cardsStocks.get(STOCK_PLAYER + action.player);
					// The card is moved, not exchanged: for hand [a, b, c], idx 0 and toIdx 2 give
					// [b, c, a]. Out-of-range indices are zeroed and the hand is left as it is.
					if (action.idx >= 0 && action.toIdx >= 0 && action.idx < hand.size() && action.toIdx < hand.size()) {
						Integer card = hand.remove(action.idx);
						hand.add(action.toIdx, card);
					} else {
						action.idx = 0;
						action.toIdx = 0;
					}
				}
				break;
			case EscobaAction.DROP_CARD: // drop card from hand to heap
				assert phase == STATE_MOVING;
				{
					String sourceStock = STOCK_PLAYER + action.player;
					// fails early on a bad card index
					cardsStocks.get(sourceStock).get(action.idx);
					// The dropped card goes to the end of the heap.
					CardPointer dropLocation = getLocationToDropCard();
					moveCard(sourceStock, action.idx, dropLocation.stock, dropLocation.index);
					// A drop always passes the turn on.
					nextPlayer = true;
					afterDrop(action);
				}
				break;
			case EscobaAction.SHOW_CARDS: // baza
				assert phase == STATE_MOVING;
				lastBazaPlayer = action.player;
				{ // baza

					nextPlayer = true; // default for next case

					// move from heap to show
					if (action.idxSet1 != null && !action.idxSet1.isEmpty()) {
						moveCards(STOCK_HEAP, action.idxSet1, STOCK_SHOW);
					}
					// move from hand to show
					if (action.idxSet2 != null && !action.idxSet2.isEmpty()) {
						List<Integer> cardsToShow = action.idxSet2;
						String sourceStock = STOCK_PLAYER + action.player;
						moveCards(sourceStock, cardsToShow, STOCK_SHOW);
					} else {
						nextPlayer = false;
					}
					// On the host, an escoba is counted when the capture leaves the heap empty.
					if (mode == EscobaStateMachine.MODE_HOST && stockSize(STOCK_HEAP) == 0) {
						escobas[action.player]++;
					}
					// The captured cards wait in the show stock until END_SHOW_CARDS moves them to
					// the player's table.
					phase = STATE_SHOWING_SET;
				}
				break;
			case EscobaAction.END_SHOW_CARDS: // end showing cards
				finishShow(action);
				break;
			case EscobaAction.REMOVE_PLAYER: // player quit
				returnPlayerCardsToDeck(action);
				break;
			case EscobaAction.ASSIGN_CARDS: // apply card values
				applyCardValues(action);
				break;
			case EscobaAction.DEAL_CARDS: // start round
				dealOpeningCards();
				break;
			case EscobaAction.START_ROUND: // resume round
				resumeRound();
				break;
			case EscobaAction.CLOSE_ROUND: // close round
				endRound(action);
				break;
			case EscobaAction.NOTIFY_STATE: // notify
				notifyState = action.notifyState;
				break;
			default:
				break;
		}

		// generate actions
		HostedStateMachine.Actions result = closeAction();

		// remove all invisible actions
		if (action.action == EscobaAction.SWAP_CARDS) {
			// Starts at -1 so observers are checked too. A hand's visibility does not depend on
			// the card index, so checking index 0 decides for the whole hand.
			for (int player = -1; player < playerNum; player++) {
				if (!isCardVisibleFor(player, STOCK_PLAYER + action.player, 0)) {
					result.removePlayerActions(player);
				}
			}
		}
		if (action.action == EscobaAction.DROP_CARD || action.action == EscobaAction.END_SHOW_CARDS) {
			if (mode == EscobaStateMachine.MODE_HOST) {
				// notifyState is 3 when every hand still holds cards and 4 when some hand is
				// empty. Otherwise it is 0 and nothing is sent.
				if (roundScored) {
					boolean allHandsFilled = true;
					for (int i = 0; i < playerNum; i++) {
						if (stockSize(STOCK_PLAYER + i) == 0) {
							allHandsFilled = false;
							break;
						}
					}
					notifyState = allHandsFilled ? 3 : 4;
				} else {
					notifyState = 0;
				}
				if (notifyState != 0) {
					EscobaAction notifyA = notifyStateAction(notifyState);
					// Folds the notify action into stateHash and keeps the previous hash in
					// oldStateHash, before the action is initialized and sent to every player.
					oldStateHash = stateHash;
					stateHash = stateHash ^ notifyA.hashCode();
					initAction(notifyA);
					result.addActionForAll(notifyA);
				}
			} else {
				// Non-host instances clear notifyState here.
				this.notifyState = 0;
			}
		}

		// Generating close round action
		if (mode == EscobaStateMachine.MODE_HOST && roundScored) {
			roundScored = false;
			EscobaAction closeRound = closeRoundAction(points.clone(), scoreValues.clone());
			oldStateHash = stateHash;
			stateHash = stateHash ^ closeRound.hashCode();
			initAction(closeRound);
			endRound(closeRound);
			result.addActions(closeAction());
		}

		return result;
	}

	private void endRound(EscobaAction closeRound) {
		// Takes the arrays carried by the close action. On the host these are the copies made when
		// the action was built.
		points = closeRound.points;
		scoreValues = closeRound.scoreValues;

		// No turn and a closed phase make every hand visible and isRoundClosed true.
		turn = -1;
		phase = STATE_CLOSED;
	}

	private void applyCardValues(EscobaAction action) {
		// Writes each given card id at its pointer's stock and index. A null or empty map changes
		// nothing, and validation accepts this action only outside host mode.
		if (action.cardsValues != null && !action.cardsValues.isEmpty()) {
			for (Map.Entry<CardPointer, Integer> cardValue : action.cardsValues.entrySet()) {
				CardPointer pointer = cardValue.getKey();
				Integer newValue = cardValue.getValue();
				cardsStocks.get(pointer.stock).set(pointer.index, newValue);
			}
		}
		return;
	}

	/**
	 * All player cards returns from hand to deck. And deck cards will be scrambled
	 *
	 * @param action player quit action with field player set to quitting player number
	 */
	private void returnPlayerCardsToDeck(EscobaAction action) {
		assert action.player != turn;
		initAction(action, EscobaStateMachine.MODE_OBSERVER);
		String playerHand = STOCK_PLAYER + action.player;
		while (stockSize(playerHand) > 0) {
			moveCard(playerHand, STOCK_DECK);
		}
		// Non-host instances leave the deck order unchanged.
		if (mode == EscobaStateMachine.MODE_HOST) {
			List<Integer> deck = cardsStocks.get(STOCK_DECK);
			Collections.shuffle(deck, Util.random);
		}
		return;
	}

	private void afterDrop(EscobaAction action) {
		// Hands are refilled, or the round is scored, only once every hand is empty. Otherwise
		// play just continues.
		boolean roundFinished = true;
		for (int i = 0; i < playerNum; i++) {
			if (stockSize(STOCK_PLAYER + i) != 0) {
				roundFinished = false;
				break;
			}
		}
		if (roundFinished) {
			if (deckShortForDeal()) { // deck lesser than players cards
				if (lastBazaPlayer != -1) { // there was baza
					// Cards left on the heap go to the last player who captured. If nobody
					// captured, they stay on the heap.
					while (stockSize(STOCK_HEAP) > 0) {
						moveCard(STOCK_HEAP, STOCK_TABLE + lastBazaPlayer);
					}
				}
				scoreRound();
			} else {
				// Deals one card at a time from the top of the deck to each active seat
				// (playerStates 0), three times round.
				for (int i = 0; i < 3; i++) {
					for (int pos = 0; pos < playerNum; pos++) {
						if (playerStates[pos] == 0) {
							String playerStock = EscobaStateMachine.STOCK_PLAYER + pos;
							moveCard(STOCK_DECK, 0, playerStock);
						}
					}
				}
				phase = STATE_MOVING;
				// nextPlayer was set by the drop or capture that led here.
				if (nextPlayer) {
					advanceTurn();
				}
			}
		} else {
			phase = STATE_MOVING;
			if (nextPlayer) {
				advanceTurn();
			}
		}
	}

	/**
	 * Example with two active seats: six cards go to the hands one at a time, four go to the heap,
	 * and thirty stay in the deck.
	 */
	private void dealOpeningCards() {
		assert phase == STATE_MOVING;
		for (int i = 0; i < 3; i++) {
			for (int pos = 0; pos < playerNum; pos++) {
				if (playerStates[pos] == 0) {
					String playerStock = EscobaStateMachine.STOCK_PLAYER + pos;
					moveCard(STOCK_DECK, 0, playerStock);
				}
			}
		}
		for (int i = 0; i < 4; i++) {
			moveCard(STOCK_DECK, 0, STOCK_HEAP);
		}
	}

	private void finishShow(EscobaAction action) {
		assert phase == STATE_SHOWING_SET;
		while (stockSize(STOCK_SHOW) > 0) {
			moveCard(STOCK_SHOW, STOCK_TABLE + action.player);
		}
		phase = STATE_MOVING;
		// afterDrop then refills hands, scores, or passes the turn, just as after a drop.
		afterDrop(action);
	}

	private void resumeRound() {
		assert phase == STATE_MOVING;
		for (int pos = 0; pos < playerNum; pos++) {
			String playerStock = STOCK_PLAYER + pos;
			List<Integer> stock = cardsStocks.get(playerStock);
			EscobaLogic.sortCards(stock);
		}
		phase = STATE_MOVING;
		// Restarts from lastTurn. With -1, advanceTurn begins at seat 0 and skips inactive seats,
		// so the first active seat plays.
		turn = lastTurn;
		advanceTurn();
		// Cleared after advanceTurn, which had just stored the old turn in it.
		lastTurn = -1;

		return;
	}

	@Override
	protected boolean isValidRoundAction(EscobaAction action) {
		// Dealing, resuming, closing and notifying always pass. Moves must come from the seat
		// holding the turn, in the matching phase.
		boolean result = false;
		switch (action.action) {
			case EscobaAction.DEAL_CARDS: // start round
				result = true;
				break;
			case EscobaAction.START_ROUND: // resume round
				result = true;
				break;
			case EscobaAction.CLOSE_ROUND: // close round
				result = true;
				break;
			case EscobaAction.DROP_CARD: // drop card from current player hand
				if (phase == STATE_MOVING && turn == action.player
						&& action.idx >= 0 && action.idx < stockSize(STOCK_PLAYER + action.player)) {
					result = true;
				}
				break;
			case EscobaAction.SHOW_CARDS: // move heap cards and current player cards to show
				if (phase == STATE_MOVING && turn == action.player
						&& indicesInRange(action.idxSet1, STOCK_HEAP)
						&& indicesInRange(action.idxSet2, STOCK_PLAYER + action.player)) {
					result = true;
				}
				break;
			case EscobaAction.END_SHOW_CARDS: // move shown cards to player table
				if (phase == STATE_SHOWING_SET && turn == action.player) {
					result = true;
				}
				break;
			case EscobaAction.SWAP_CARDS: // swap cards in player hand
				if (!isRoundClosed()) {
					result = true;
				}
				break;
			case EscobaAction.REMOVE_PLAYER: // player quit
				// The player whose turn it is cannot be removed.
				if (action.player != turn) {
					result = true;
				}
				break;
			case EscobaAction.NOTIFY_STATE: // notify
				result = true;
				break;
			case EscobaAction.ASSIGN_CARDS: // apply card values
				if (mode != MODE_HOST) {
					result = true;
				}
				break;
			default:
				break;
		}
		return result;
	}

	private boolean indicesInRange(List<Integer> indices, String stockName) {
		// A null or empty list passes, but a null element fails.
		if (indices == null) {
			return true;
		}
		int size = stockSize(stockName);
		for (Integer idx : indices) {
			if (idx == null || idx < 0 || idx >= size) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks if specified card in stock is visible.
	 *
	 * @param pos        position of player
	 * @param nameStock  name of stock, that contains this card
	 * @param cardIdx    index of specified card in specified stock
	 * @return  true if this card is visible for specified player
	 */
	@Override
	protected boolean isCardVisibleFor(int pos, String nameStock, int cardIdx) {
		if (nameStock.startsWith(STOCK_PLAYER)) {
			if (phase == STATE_CLOSED) {
				return true;
			}
			// The seat is read from the single character after the prefix, so "P2" gives 2.
			// MODE_OBSERVER and MODE_HOST never match, so they see no hand while the round is
			// open.
			int cardOwner = nameStock.charAt(1) - '0';
			if (cardOwner == pos) {
				return true;
			}
			return false;
		} else if (nameStock.startsWith(STOCK_HEAP)) {
			return true;
		} else if (nameStock.startsWith(STOCK_SHOW)) {
			return true;
		}
		// Deck and table stocks are hidden from everyone.
		return false;
	}

	public int getStockToDropCard() {
		// Returns the first of the stocks "H1", "H2" and "H3" that is below its size limit (6, 6
		// and 14 cards), or 0 when all three have reached it.
		if (!cardsStocks.get(STOCK_HEAP + 1).isEmpty() && cardsStocks.get(STOCK_HEAP + 1).size() >= 6) {
			if (!cardsStocks.get(STOCK_HEAP + 2).isEmpty() && cardsStocks.get(STOCK_HEAP + 2).size() >= 6) {
				if (!cardsStocks.get(STOCK_HEAP + 3).isEmpty() && cardsStocks.get(STOCK_HEAP + 3).size() >= 14) {
					return 0;
				} else {
					return 3;
				}
			} else {
				return 2;
			}
		} else {
			return 1;
		}
	}

	public CardPointer getLocationToDropCard() {
		List<Integer> result = cardsStocks.get(STOCK_HEAP);
		int idx = 0;
		// Both branches give the heap's size, so the card is always appended at the end.
		if (result.isEmpty()) {
			idx = 0;
		} else {
			idx = result.size();
		}
		return new CardPointer(STOCK_HEAP, idx);
	}

	private void scoreRound() {
		if (mode == EscobaStateMachine.MODE_HOST) {
			int[] dinars = new int[playerNum];
			for (int i = 0; i < playerNum; i++) {
				dinars[i] = 0;
			}
			int maxDinars = 0;

			int[] sevens = new int[playerNum];
			for (int i = 0; i < playerNum; i++) {
				sevens[i] = 0;
			}
			int maxSevens = 0;

			int[] cardsNumber = new int[playerNum];
			for (int i = 0; i < playerNum; i++) {
				cardsNumber[i] = 0;
			}
			int maxCardsNumber = 0;

			// Seat holding the seven of suit 0, or -1 when no table has it.
			int sevenDinar = -1;

			for (int i = 0; i < playerNum; i++) {
				List<Integer> cards = cardsStocks.get(STOCK_TABLE + i);
				if (cards != null && !cards.isEmpty()) {
					cardsNumber[i] = cards.size();

					for (Integer card : cards) {
						int card_ = card;
						if (EscobaLogic.cardSuit(Integer.valueOf(card_)) == 0) {
							dinars[i]++;
						}
						// card % 10 + 1 is the rank, so ids 6, 16, 26 and 36 are sevens.
						if ((card_ % 10 + 1) == 7) {
							sevens[i]++;
						}
						if ((card_ % 10 + 1) == 7 && EscobaLogic.cardSuit(Integer.valueOf(card_)) == 0) {
							sevenDinar = i;
						}
					}
				}
				if (maxDinars < dinars[i]) {
					maxDinars = dinars[i];
				}
				if (maxSevens < sevens[i]) {
					maxSevens = sevens[i];
				}
				if (maxCardsNumber < cardsNumber[i]) {
					maxCardsNumber = cardsNumber[i];
				}
			}

			// Each category point goes to every seat tied at the maximum, and to no seat when the
			// maximum is 0. Example: tables of 22 and 18 cards give the cards point to seat 0
			// only.
			for (int i = 0; i < playerNum; i++) {
				if (maxCardsNumber != 0 && cardsNumber[i] == maxCardsNumber) {
					points[i]++;
					scoreValues[i * 7 + 5] = "1";
				} else {
					scoreValues[i * 7 + 5] = "0";
				}
				if (maxSevens != 0 && sevens[i] == maxSevens) {
					points[i]++;
					scoreValues[i * 7 + 4] = "1";
				} else {
					scoreValues[i * 7 + 4] = "0";
				}
				if (sevenDinar == i) {
					points[i]++;
					scoreValues[i * 7 + 3] = "1";
				} else {
					scoreValues[i * 7 + 3] = "0";
				}
				if (maxDinars != 0 && dinars[i] == maxDinars) {
					points[i]++;
					scoreValues[i * 7 + 2] = "1";
				} else {
					scoreValues[i * 7 + 2] = "0";
				}
				// Slots per seat: 1 escobas, 2 dinars majority, 3 seven of suit 0, 4 sevens
				// majority, 5 cards majority, 6 round total, and slot 0 is not written here.
				// Example: the cards point, the dinars point, the seven of suit 0 and one escoba
				// give a total of 4.
				scoreValues[i * 7 + 1] = "" + escobas[i];
				points[i] += escobas[i];
				scoreValues[i * 7 + 6] = "" + points[i];
			}

			roundScored = true;
		}

		// The turn is cleared on every instance, host or not.
		turn = -1;
	}

	private void advanceTurn() {
		// Example: three seats, turn 2, playerStates [1, 0, 0]. Seat 0 is skipped and the turn
		// becomes 1.
		lastTurn = turn;
		int newTurn = (turn + 1) % playerStates.length;
		while (newTurn != turn && playerStates[newTurn] != 0) {
			newTurn = (newTurn + 1) % playerStates.length;
		}
		// Coming back to the starting seat means no other seat is active, so the round closes with
		// the turn unchanged.
		if (turn == newTurn) {
			phase = STATE_CLOSED;
		} else {
			turn = newTurn;
		}
	}

	public int getCardValue(int card) {
		int result;

		// Rank from 1 to 10: card 26 gives 26 % 10 + 1 = 7.
		result = card % 10 + 1;

		return result;
	}

	private boolean deckShortForDeal() {
		boolean result = false;
		String deckStock = STOCK_DECK;
		int deckSize = stockSize(deckStock);
		// An empty deck always counts as short. Otherwise each active seat needs three cards, so
		// four cards for two active seats fall short of the six needed.
		if (deckSize != 0) {
			int activePlayers = 0;
			for (int i = 0; i < playerNum; i++) {
				if (playerStates[i] == 0) {
					activePlayers++;
				}
			}
			if (deckSize < activePlayers * 3) {
				result = true;
			}
		} else {
			result = true;
		}
		return result;
	}
}
