/*
 * Runs one round of a chinchon card game as a series of actions applied to named card stocks: a
 * deck, a discard heap, a close slot, a hand per player and two shown-set stocks per player. init
 * builds the stocks and starts a round, and newRound gathers every card into the deck and, on the
 * host, shuffles and deals. doRoundAction dispatches each action, moving the phase through taking,
 * dropping, showing sets and accommodating until the round closes. Shuffling, scoring and
 * appending the close-round action happen only when mode is MODE_HOST, and getPlayerStateView
 * clones the state and masks the cards a given player may not see.
 */
package base.game.chinchon;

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

/**
 * State machine for chinchon card game
 * 
 */
public class ChiStateMachine extends ChiCardActionsSupport {

	/**
	 * deck stock
	 */
	public final static String STOCK_DECK = "D";
	/**
	 * heap stock
	 */
	public final static String STOCK_HEAP = "H";
	/**
	 * close stock
	 */
	public final static String STOCK_CLOSE = "C";
	/**
	 * prefix of player hand stocks
	 */
	public final static String STOCK_PLAYER = "P";
	/**
	 * prefix of shown set stocks
	 */
	public final static String STOCK_SET = "S";

	/**
	 * observer mode
	 */
	public final static int MODE_OBSERVER = -1;
	/**
	 * host mode
	 */
	public final static int MODE_HOST = 127;

	/**
	 * Phase values; STATE_CLOSED marks a finished or not yet started round, which isRoundClosed
	 * reports and which makes every hand visible.
	 */
	public final static int STATE_CLOSED = -1;
	public final static int STATE_TAKING = 0;
	public final static int STATE_DROPPING = 1;
	public final static int STATE_SHOWING_SETS = 2;
	public final static int STATE_ACCOMMODATING = 3;

	/**
	 * state: STATE_CLOSED, STATE_TAKING, STATE_DROPPING, STATE_SHOWING_SETS,
	 * STATE_ACCOMMODATING
	 */
	@StreamBindingAnnotation(streamType = TypeBinding.BYTE)
	public int phase;
	/**
	 * true if closing is possible (all players have been in the first hand)
	 */
	public boolean canCloseNow;
	/**
	 * player index who performed close or -1
	 */
	@StreamBindingAnnotation(streamType = TypeBinding.BYTE)
	public int playerClosed;
	/**
	 * flag determining if player performed close with all 7 placed in sets
	 * correctly
	 */
	public boolean fullClose;
	/**
	 * points of the closing player for a full close
	 */
	public int fullClosePoints;
	/**
	 * when nonempty means players that may accommodate cards to his set and
	 * send him 'ok'
	 */
	public boolean[] playersCanAccommodate;
	/** current result */
	public int[] points;
	/**
	 * mode: MODE_HOST, MODE_OBSERVER or player index
	 */
	@StreamBindingAnnotation(streamType = TypeBinding.BYTE)
	public int mode = MODE_HOST;
	
	/**
	 * Set by finishRound on the host and consumed at the end of doRoundAction, where it triggers
	 * the automatic close-round action; marked transient, unlike the streamed fields.
	 */
	private transient boolean roundFinished;

	@Override
	public void init(ChiContract contract, int playerNum) {

		super.init(contract, playerNum);

		roundFinished = false;
		this.phase = ChiStateMachine.STATE_CLOSED;
		this.points = new int[playerNum];

		// Stocks are created for 8 player slots whatever playerNum is, e.g. player 3 gets hand
		// "P3" and set stocks "S30" and "S31"; isCardVisibleFor reads the slot from a single
		// digit, so slots stay below 10.
		cardsStocks = new HashMap<String, List<Integer>>();

		cardsStocks.put(STOCK_DECK, new ArrayList<Integer>(40));
		cardsStocks.put(STOCK_HEAP, new ArrayList<Integer>(40));
		cardsStocks.put(STOCK_CLOSE, new ArrayList<Integer>(1));
		for (int i = 0; i < 8; i++) {
			cardsStocks.put(STOCK_PLAYER + i, new ArrayList<Integer>(8));

			cardsStocks.put(STOCK_SET + i + "0", new ArrayList<Integer>());
			cardsStocks.put(STOCK_SET + i + "1", new ArrayList<Integer>());
		}

		// Replaces the empty deck list created above with the full deck for this contract and
		// player count.
		cardsStocks.put(STOCK_DECK, ChiLogic.getDeck(contract, playerNum));
		
		newRound(assignCardsAction());
	}

	@Override
	public StateMachine<ChiContract> getPlayerStateView(int playerIndex) {

		ChiStateMachine retValue;

		// Hidden cards are overwritten with -1 in the returned view's stocks.
		retValue = (ChiStateMachine) this.clone();

		// The view gets a player index as its mode, so it is not the host and will not shuffle,
		// deal or score.
		retValue.mode = playerIndex;

		for (Map.Entry<String, List<Integer>> entry : retValue.cardsStocks.entrySet()) {
			String name = entry.getKey();
			List<Integer> stock = entry.getValue();
			for (int i = 0; i < stock.size(); i++) {
				if (!isCardVisibleFor(playerIndex, name, i)) {
					// hide the card value
					stock.set(i, -1);
				}
			}
		}

		return retValue;
	}

	@Override
	protected boolean isRoundClosed() {

		if (phase == STATE_CLOSED) {
			return true;
		}

		return false;
	}

	@Override
	protected int[] getRoundPoints() {

		// A copy is returned so callers cannot change this machine's points.
		return points.clone();
	}

	@Override
	protected HostedStateMachine.Actions newRound(ChiAction action) {
		initAction(action);

		// determine the player that starts the round
		while (true) {
			// The starting player rotates to the next slot whose playerStates entry is 0; at least
			// one such player must exist or this loop never ends.
			playerStartsIdx = (playerStartsIdx + 1) % playerNum;
			if (playerStates[playerStartsIdx] == 0)
				break;
		}

		playerClosed = -1;
		canCloseNow = false;
		playersCanAccommodate = null;
		Arrays.fill(points, 0);

		phase = STATE_TAKING;
		fullClose = false;
		fullClosePoints = 0;

		// gather all cards in deck
		for (String stockName : cardsStocks.keySet()) {
			// Every stock other than the deck, including hands, sets, heap and close slot, is
			// emptied back into the deck.
			if (!STOCK_DECK.equals(stockName)) {
				while (stockSize(stockName) > 0) {
					moveCard(stockName, STOCK_DECK);
				}
			}
		}

		HostedStateMachine.Actions actions = closeAction();

		// generate random shuffles and deal at the server side
		if (mode == MODE_HOST) {

			// Only the host shuffles and deals; other machines receive the dealt hands through the
			// DEAL_CARDS action it generates.
			Collections.shuffle(cardsStocks.get(STOCK_DECK),Util.random);
			Collections.shuffle(cardsStocks.get(STOCK_DECK),Util.random);
			Collections.shuffle(cardsStocks.get(STOCK_DECK),Util.random);

			// deal cards automatically
			actions.addActions(doAction(dealCardsAction()));
		}

		return actions;
	}

	@Override
	protected HostedStateMachine.Actions cancelSwap(ChiAction action) {
		assert action.action == ChiAction.SWAP_CARDS;

		initAction(action);

		// Resetting both indexes turns the cancelled swap into a no-op, and the resulting actions
		// are kept only for the player who made it.
		action.idx = action.toIdx = 0;

		HostedStateMachine.Actions actions = closeAction();
		actions.removeAllPlayersActionsExcept(action.player);

		return actions;
	}

	@Override
	protected ChiAction generateRoundRandomAction() {

		// Builds an automatic move for the current phase; returns null when the round is closed or
		// no one has the turn.
		if (phase == ChiStateMachine.STATE_CLOSED || turn == -1)
			return null;

		ChiAction retValue = null;

		if (phase == STATE_TAKING) {
			retValue = takeCardAction(true);
		} else if (phase == STATE_DROPPING) {
			retValue = dropCardAction(7, false);
		} else if (phase == STATE_SHOWING_SETS) {
			List<Integer> cards = cardsStocks.get(STOCK_PLAYER + turn);
			List<Integer>[] bestCombination = null;
			// For the closing player only combinations that are valid for a close are kept.
			Map<List<Integer>[], Integer> map = ChiLogic.generateCombinations(contract, cards);
			if (turn == playerClosed) {
				ChiLogic.filterValidCombinations(contract, map);
			}
			// The combination with the lowest deadwood value wins; on ties the first one met in
			// map iteration order is kept.
			int minDeadwood = 1000;

			for (Map.Entry<List<Integer>[], Integer> entry : map.entrySet()) {
				if (entry.getValue() < minDeadwood) {
					bestCombination = entry.getKey();
					minDeadwood = entry.getValue();
				}
			}

			// Chosen cards are turned back into hand indexes; indexes2 stays null when the second
			// set is empty, and both stay null when no combination exists, so nothing is shown.
			List<Integer> indexes1 = null, indexes2 = null;
			if (bestCombination != null) {
				indexes1 = new ArrayList<Integer>();
				for (Integer card : bestCombination[0]) {
					indexes1.add(cards.indexOf(card));
				}
				if (!bestCombination[1].isEmpty()) {
					indexes2 = new ArrayList<Integer>();
					for (Integer card : bestCombination[1]) {
						indexes2.add(cards.indexOf(card));
					}
				}
			}
			retValue = showSetsAction(indexes1, indexes2);

		} else if (phase == STATE_ACCOMMODATING) {
			retValue = playerOkAction(turn);
		} else {
			return null;
		}

		// An automatic action that fails validation is an internal error and is reported rather
		// than applied.
		if (!isPossibleAction(retValue)) {
			throw new IllegalStateException("ChiStateMachine.generateRandomAction(): generated wrong action " +
					"that can not be applied: action.action=" + retValue.action + " phase=" + phase + " turn=" + turn);
		}

		return retValue;
	}

	@Override
	protected HostedStateMachine.Actions doRoundAction(ChiAction action) {
		assert isValidRoundAction(action);

		initAction(action);

		roundFinished = false;

		switch (action.action) {
		case ChiAction.SWAP_CARDS: // move a card within the player's hand
			String stockName = STOCK_PLAYER + action.player;

			List<Integer> stock = cardsStocks.get(stockName);
			// An out-of-range swap is rewritten to 0/0 in the action itself, so the move becomes a
			// no-op.
			if (action.idx >= stock.size() || action.toIdx >= stock.size()) {
				action.idx = action.toIdx = 0;
			} else {
				Integer card = stock.remove(action.idx);
				stock.add(action.toIdx, card);
			}
			break;
		case ChiAction.TAKE_FROM_DECK: // take from deck
			assert phase == STATE_TAKING;
			// Deck draws always take index 0.
			moveCard(STOCK_DECK, 0, STOCK_PLAYER + action.player);
			phase = STATE_DROPPING;
			break;
		case ChiAction.TAKE_FROM_HEAP: // take from heap
			assert phase == STATE_TAKING;
			moveCard(STOCK_HEAP, STOCK_PLAYER + action.player);
			phase = STATE_DROPPING;
			break;
		case ChiAction.DROP_CARD:
			dropCard(action);
			break;
		case ChiAction.DROP_AND_CLOSE: // close
			assert phase == STATE_DROPPING;
			// The dropped card goes to the close slot and the closer is the first to show sets.
			moveCard(STOCK_PLAYER + action.player, action.idx, STOCK_CLOSE);
			playerClosed = turn;
			phase = STATE_SHOWING_SETS;
			break;
		case ChiAction.ACCOMMODATE:
			accommodate(action);
			break;
		case ChiAction.SHOW_SETS:
			showSets(action);
			break;
		case ChiAction.PLAYER_OK:
			playerOk(action);
			break;
		case ChiAction.DEAL_CARDS:
			dealInitialCards();
			break;
		case ChiAction.REMOVE_PLAYER:
			playerRetires(action);
			break;
		case ChiAction.ASSIGN_CARDS:
			applyCardValues(action);
			break;
		case ChiAction.CLOSE_ROUND:
			endRound(action);
			break;
		default:
			break;
		}

		// compute possible actions for players
		HostedStateMachine.Actions actions = closeAction();

		// A swap's follow-up actions are withheld from everyone, observers included (index -1),
		// who cannot see that hand, which is every other player until the round closes.
		if(action.action == ChiAction.SWAP_CARDS) {
			for(int pi = -1; pi < playerNum; pi++) {
				if(!isCardVisibleFor(pi, STOCK_PLAYER + action.player, 0)) {
					actions.removePlayerActions(pi);
				}
			}
		}
		// handle round finished request at server host side: if round finished
		// advance the server state
		if (mode == MODE_HOST) {
			// On the host a finished round is closed at once: a close-round action carrying a copy
			// of the points is folded into stateHash by XOR, applied through endRound and appended
			// to the outgoing actions.
			if(roundFinished) {
				roundFinished = false;
				ChiAction roundFinishedAction = closeRoundAction(points.clone());
				oldStateHash = stateHash;
				stateHash ^= roundFinishedAction.hashCode();
				initAction(roundFinishedAction);
				endRound(roundFinishedAction);
				actions.addActions(closeAction());
			}
		}

		return actions;
	}
	
	private void endRound(ChiAction action) {
		// Points are taken from the action, so non-host machines adopt the host's scores.
		points = action.points;
		turn = -1;
		phase = ChiStateMachine.STATE_CLOSED;
	}

	private void applyCardValues(ChiAction action) {
		// Writes real card values sent by the host into stock positions, replacing the -1
		// placeholders of a masked view; isValidRoundAction accepts ASSIGN_CARDS only when mode is
		// not MODE_HOST.
		if(action.cardsValues ==null || action.cardsValues.isEmpty()) {
			return;
		}
		
		for(Map.Entry<CardPointer,Integer> entry : action.cardsValues.entrySet()) {
			CardPointer ptr = entry.getKey();
			Integer value =  entry.getValue();
			cardsStocks.get(ptr.stock).set(ptr.index, value);
		}
		
	}

	private void playerRetires(ChiAction action) {
		assert action.player != turn;
		initAction(action, -1);

		String stockName = STOCK_PLAYER + action.player;
		// The retiring player's hand is emptied onto the heap.
		while (stockSize(stockName) > 0) {
			moveCard(stockName, STOCK_HEAP, 0);
		}

		if (playersCanAccommodate != null) {
			playersCanAccommodate[action.player] = false;
		}

		// If the closer retires, the round ends with every score set to zero, overwriting what
		// finishRound computed; roundFinished stays set, so the host still closes the round.
		if (action.player == playerClosed) {
			finishRound(action);
			for(int i = 0; i < playerNum; i++) {
				this.points[i] = 0;
			}
		}

	}

	private void dropCard(ChiAction action) {
		assert phase == STATE_DROPPING;
		moveCard(STOCK_PLAYER + action.player, action.idx, STOCK_HEAP);
		// When the deck runs out, every heap card except the last moves one at a time from heap
		// index 0 to deck index 0, e.g. a 5-card heap leaves 1 card and gives the deck 4; only the
		// host reshuffles.
		if (cardsStocks.get(STOCK_DECK).isEmpty()) {
			List<Integer> heap = cardsStocks.get(STOCK_HEAP);
			// keep the last heap card, move the rest back to the deck and shuffle it
			while (heap.size() > 1) {
				moveCard(STOCK_HEAP, 0, STOCK_DECK, 0);
			}
			if (mode == MODE_HOST) {
				Collections.shuffle(cardsStocks.get(STOCK_DECK),Util.random);
			}
		}

		// A drop ends the turn: the next active player starts a new taking step.
		advanceTurn();
		phase = STATE_TAKING;
	}

	private void accommodate(ChiAction action) {
		assert phase == STATE_ACCOMMODATING;

		String stockName = STOCK_PLAYER + turn;
		moveCard(stockName, action.idx, action.toStock);
		// The target set is kept sorted after each added card.
		Collections.sort(cardsStocks.get(action.toStock));

		// Every other active player who still holds cards becomes eligible again after a card is
		// laid off, including players who already sent ok.
		for (int i = 0; i < playerNum; i++) {
			playersCanAccommodate[i] = (stockSize(STOCK_PLAYER + i) > 0) &&
					(playerStates[i] == 0) && (i != turn);
		}

		if (stockSize(stockName) == 0) {
			// automatically perform playerOk action
			playerOk(action);
		}
	}

	private void showSets(ChiAction action) {
		assert phase == STATE_SHOWING_SETS;

		String stockName = STOCK_PLAYER + turn;
		List<Integer> cards = cardsStocks.get(stockName);
		// A snapshot of the hand before any cards move, because moving set one shifts positions in
		// the live hand.
		List<Integer> cardSort = new ArrayList<Integer>(cards);

		String showStockPrefix = findEmptyShowStock();

		if(action.idxSet1 != null && !action.idxSet1.isEmpty()) {
			List<Integer> arg = action.idxSet1;
			String stock1 = showStockPrefix + "0";
			List<Integer> cards1 = cardsStocks.get(stock1);
			moveCards(stockName, arg, stock1);
			Collections.sort(cards1);
		}

		if(action.idxSet2 != null && !action.idxSet2.isEmpty()) {
			List<Integer> arg = new ArrayList<Integer>();
			for (Integer card : action.idxSet2) {
				// Each set-two index refers to the hand before set one moved, so it is mapped to
				// its card in the snapshot and then found again in the live hand, e.g. hand
				// [a,b,c,d] with set one {0,1} leaves [c,d], and index 3 (d) becomes 1.
				arg.add(cards.indexOf(cardSort.get(card)));
			}
			String stock1 = showStockPrefix + "1";
			List<Integer> cards1 = cardsStocks.get(stock1);
			moveCards(stockName, arg, stock1);
			Collections.sort(cards1);
		}

		if (turn == playerClosed) {
			computeFullClose(cardSort, action);
			// A score of -1000 from the combination is replaced by minus the contract limit minus
			// the closer's current sum, e.g. limit 100 and sum 40 give -140.
			if (fullClose && fullClosePoints == -1000) {
				int[] sum = getScoreSum();
				fullClosePoints = -contract.getLimitValue() - sum[playerClosed];
			}
		}

		advanceTurn();

		// Turn back at the closer means every player has shown sets.
		if (turn == playerClosed) {
			if (fullClose) {
				// if full close, finish round
				finishRound(action);
				return;
			}
			// Eligible players for accommodating are the active ones still holding cards; if there
			// are none, the round finishes at once.
			playersCanAccommodate = new boolean[playerNum];
			for (int i = 0; i < playerNum; i++) {
				playersCanAccommodate[i] =
						(stockSize(STOCK_PLAYER + i) > 0) && (playerStates[i] == 0);
			}
			if (noneCanAccommodate()) {
				finishRound(action);
				return;
			}

			// go to state 'accommodating'
			phase = STATE_ACCOMMODATING;
			// Turn moves forward from the closer to the first eligible player.
			while (!playersCanAccommodate[turn]) {
				advanceTurn();
			}
		}
	}

	private void playerOk(ChiAction action) {
		assert phase == STATE_ACCOMMODATING;
		// Sending ok removes the player from the eligible list; the do-while advances at least
		// once before checking eligibility.
		playersCanAccommodate[turn] = false;
		if (noneCanAccommodate()) {
			finishRound(action);
		} else {
			do {
				advanceTurn();
			} while (!playersCanAccommodate[turn]);
		}
	}

	private void dealInitialCards() {
		assert phase == STATE_TAKING;
		// Seven cards each are dealt round-robin from slot 0 to active players only, then the next
		// card starts the heap and the round's starter takes the first turn.
		for (int j = 0; j < 7; j++) {
			for (int i = 0; i < playerNum; i++) {
				if (playerStates[i] == 0) {
					moveCard(STOCK_DECK, 0, STOCK_PLAYER + i);
				}
			}
		}
		// move next card from deck to heap
		moveCard(STOCK_DECK, 0, STOCK_HEAP);
		turn = playerStartsIdx;
		phase = STATE_TAKING;
	}

	/**
	 * check whether the action may be applied in the current state
	 * 
	 * @param action
	 */
	@Override
	protected boolean isValidRoundAction(ChiAction action) {
		switch (action.action) {
		case ChiAction.SWAP_CARDS:
			if (isRoundClosed())
				return false;
			else
				return true;
		case ChiAction.TAKE_FROM_DECK:
		case ChiAction.TAKE_FROM_HEAP:
			if (phase == STATE_TAKING && turn == action.player)
				return true;
			else
				return false;
		case ChiAction.DROP_CARD:
			if (phase == STATE_DROPPING && turn == action.player)
				return true;
			else
				return false;
		case ChiAction.DROP_AND_CLOSE:
			if ((action.player == turn) && (phase == STATE_DROPPING)) {
				// Closing requires canCloseNow, which advanceTurn sets once the turn has reached
				// the starter again.
				if (!canCloseNow)
					return false;
				// check if player has valid combination for closing
				List<Integer> cards = new ArrayList<Integer>(cardsStocks.get(STOCK_PLAYER + action.player));
				// remove the card used for closing
				cards.remove(action.idx);

				// look for hidden cards (negative values)
				boolean drop = false, all_singular = true;;
				for (Integer card : cards) {
					if (card < 0) {
						drop = true;
					} else {
						all_singular = false;
					}
				}
				// A masked hand holds -1 values; a mix of known and hidden cards is rejected.
				if (drop) {
					// with hidden cards the hand is accepted only if no card is known
					return all_singular;
				}

				// With all cards known, closing needs at least one valid close combination among
				// the remaining cards.
				Map<List<Integer>[], Integer> map = ChiLogic.generateCombinations(contract, cards);
				ChiLogic.filterValidCombinations(contract, map);

				if (map.isEmpty())
					return false;
				else
					return true;
			} else
				return false;
		case ChiAction.SHOW_SETS:
			return isValidShowSets(action);
		case ChiAction.ACCOMMODATE:
			if (action.player == turn && phase == STATE_ACCOMMODATING) {
				List<Integer> srcStock = cardsStocks.get(STOCK_PLAYER + action.player);
				if (action.toStock.startsWith(STOCK_SET)) {
					Integer card = srcStock.get(action.idx);
					List<Integer> destStock =
							new ArrayList<Integer>(cardsStocks.get(action.toStock));
					destStock.add(card);

					// A comodin card is checked against a fresh ChiContract with bit 2 set instead
					// of the game's contract.
					if (ChiLogic.isComodin(contract, ChiLogic.card(contract, card, null))) {
						ChiContract newContract = new ChiContract();
						newContract.flags |= 2;

						if (ChiLogic
								.checkForSet(newContract, destStock) != 0) {
							return true;
						} else
							return false;
					}

					if (ChiLogic.checkForSet(contract, destStock) != 0) {
						return true;
					}
				}

				return false;
			}
			return false;
		case ChiAction.PLAYER_OK:
			if (phase == STATE_ACCOMMODATING && turn == action.player)
				return true;
			else
				return false;
		case ChiAction.REMOVE_PLAYER:
			// Any player except the one holding the turn may be removed.
			if (action.player != turn)
				return true;
			else
				return false;
		case ChiAction.ASSIGN_CARDS:
			if(mode != MODE_HOST) {
				return true;
			} 
			
			return false;
			
		case ChiAction.DEAL_CARDS:
		case ChiAction.CLOSE_ROUND:
			return true;
		default:
			return false;
		}
	}

	private boolean isValidShowSets(ChiAction action) {
		// Indexes refer to the current hand; each non-empty set must pass checkForSet and the two
		// sets must share no card value.
		if (action.player != turn || phase != STATE_SHOWING_SETS) {
			return false;
		}

		// check whether it is valid set from set one
		List<Integer> cards = cardsStocks.get(STOCK_PLAYER + action.player);
		List<Integer> cards1 = null;
		if(action.idxSet1 != null && !action.idxSet1.isEmpty()) {
			cards1 = new ArrayList<Integer>();
			for (Integer index : action.idxSet1) {
				cards1.add(cards.get(index));
			}
			if (ChiLogic.checkForSet(contract, cards1) == 0) {
				return false;
			}
		}
		// check whether it is valid set from set two
		if(action.idxSet2 != null && !action.idxSet2.isEmpty()) {
			List<Integer> cards2 = new ArrayList<Integer>();
			for (Integer index : action.idxSet2) {
				cards2.add(cards.get(index));
			}
			if (cards1 != null && !Collections.disjoint(cards1, cards2)) {
				return false;
			}
			if (ChiLogic.checkForSet(contract, cards2) == 0) {
				return false;
			}
		}

		// the closing player may keep at most one free card of limited value
		if (turn == playerClosed) {
			List<Integer> set1 = new ArrayList<Integer>();
			List<Integer> set2 = new ArrayList<Integer>();
			List<Integer> deadwood = new ArrayList<Integer>();
			if(action.idxSet1 != null) {
				for (Integer index : action.idxSet1) {
					set1.add(cards.get(index));
				}
			}
			if(action.idxSet2 != null) {
				for (Integer index : action.idxSet2) {
					set2.add(cards.get(index));
				}
			}
			// Cards in neither set form the deadwood, e.g. sets of 3 and 3 from a 7-card hand
			// leave one free card, which must not exceed getMaxFreeCardsPoints.
			for (Integer card : cards) {
				if (!set1.contains(card) && !set2.contains(card)) {
					deadwood.add(card);
				}
			}
			if (ChiLogic.getCardsPoints(contract, deadwood) > contract.getMaxFreeCardsPoints() ||
					deadwood.size() > 1) {
						return false;
					}
		}

		return true;
	}

	/**
	 * 
	 * @param playerIndex
	 * @param stockName
	 * @param idx
	 * @return true if card in stockName, index idx is visible for
	 *         playerIndex
	 */
	@Override
	protected boolean isCardVisibleFor(int playerIndex, String stockName, int idx) {
		// Hands are visible to all once the round is closed and otherwise only to their owner,
		// e.g. "P3" yields slot 3; sets and the heap are public, while the deck and close slot are
		// always hidden.
		if (stockName.startsWith(STOCK_PLAYER)) {
			if (phase == ChiStateMachine.STATE_CLOSED)
				return true;

			int stockIndex = stockName.charAt(1) - '0';
			if (stockIndex == playerIndex)
				return true;
			else
				return false;
		}
		else if (stockName.startsWith(STOCK_SET)) {
			return true;
		}
		else if (stockName.equals(STOCK_HEAP)) {
			return true;
		}
		return false;
	}

	private boolean noneCanAccommodate() {
		// A null list means no accommodation step is running, which counts as nobody being able to
		// accommodate.
		if (playersCanAccommodate == null) {
			return true;
		}
		for (boolean canAcc : playersCanAccommodate) {
			if (canAcc) {
				return false;
			}
		}
		return true;
	}

	private void computeFullClose(List<Integer> cardSort, ChiAction action) {
		// determine whether close with full 7 cards in sets
		if ((action.idxSet1 != null && action.idxSet2 != null &&
				action.idxSet1.size() + action.idxSet2.size() == 7) ||
				(action.idxSet1 != null && action.idxSet1.size() == 7) ||
				(action.idxSet2 != null && action.idxSet2.size() == 7)) {
					fullClose = true;
					List<Integer> set1 = new ArrayList<Integer>();
					List<Integer> set2 = new ArrayList<Integer>();
					List<Integer> deadwood = new ArrayList<Integer>(cardSort);
					if(action.idxSet1 != null) {
						for (Integer index : action.idxSet1) {
							Integer card = cardSort.get(index);
							// Removes by value because card is an Integer, so each chosen card
							// leaves the deadwood copy.
							deadwood.remove(card);
							set1.add(card);
						}
					}
					if(action.idxSet2 != null) {
						for (Integer index : action.idxSet2) {
							Integer card = cardSort.get(index);
							deadwood.remove(card);
							set2.add(card);
						}
					}
					fullClosePoints = ChiLogic.getCombinationPoints(contract, set1, set2, deadwood);
				}
	}

	/**
	 * compute round results at the host side and end the turns
	 */
	private void finishRound(ChiAction action) {
		// Only the host scores: it records each hand's cards from initCardsStocks into the action
		// so other machines learn the real values, then scores every hand by its remaining cards,
		// except the full-closing closer, who gets fullClosePoints.
		if(mode == MODE_HOST) {
			for (int i = 0; i < playerNum; i++) {
				List<Integer> initCardStock = initCardsStocks.get(STOCK_PLAYER + i);
				for (int idx = 0; idx < initCardStock.size(); idx++) {
					action.assignCard(STOCK_PLAYER + i, idx, initCardStock.get(idx));
				}
			}
			for (int i = 0; i < playerNum; i++) {
				String stockName = STOCK_PLAYER + i;
				List<Integer> cards = cardsStocks.get(stockName);
				points[i] = ChiLogic.getCardsPoints(contract, cards);
				if (fullClose && i == playerClosed) {
					points[i] = fullClosePoints;
				}
			}
			roundFinished = true;
		}
		
		turn = -1;
	}

	private String findEmptyShowStock() {
		// retrieve free show sets
		for (int i = 0; i < 8; i++) {
			// Uses the first slot whose first set stock is empty.
			String showStockPrefix = STOCK_SET + i;
			String stockName1 = showStockPrefix + "0";
			List<Integer> stock1 = cardsStocks.get(stockName1);
			if (stock1.isEmpty()) {
				return showStockPrefix;
			}
		}
		return null;
	}

	private void advanceTurn() {
		// advance turn
		int max = playerStates.length;
		// Walks circularly from the next slot to the first active player; passing the starter's
		// slot enables closing even when that slot is skipped, and if the walk returns to the
		// current player the round closes instead.
		int nextTurn = (turn + 1) % max;
		while (nextTurn != turn) {
			if (!canCloseNow && nextTurn == playerStartsIdx) {
				canCloseNow = true;
			}
			if (playerStates[nextTurn] == 0) {
				break;
			}
			nextTurn = (nextTurn + 1) % max;
		}
		if (turn != nextTurn) {
			turn = nextTurn;
		} else {
			phase = STATE_CLOSED;
		}
	}
}
