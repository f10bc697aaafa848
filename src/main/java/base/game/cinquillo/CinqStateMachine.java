/*
 * Runs one Cinquillo table as a state machine over named card stocks: the deck "D", hands
 * "P0".."P5" and table rows "T0".."T3", each a list of card ids. init builds these stocks and
 * calls newRound, where only the host copy shuffles, deals and picks the starting player. After
 * that, every move goes through doRoundAction, which asserts isValidRoundAction first. On the
 * host, doRoundAction also appends notification and close-round actions. getPlayerStateView clones
 * the machine and overwrites every card the given player may not see with -1, so each player is
 * sent only their own view.
 */
package base.game.cinquillo;

import base.Util;
import base.game.StateMachine;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CinqStateMachine extends CinqCardActionsSupport {

  public static final int       STATE_CLOSED = -1;
  public static final int       STATE_MOVING = 0;
  public static final int       STATE_TAKING = 1;
  
  public static final int MODE_OBSERVER = -1;
  public static final int MODE_HOST = 127;

  public static final String STOCK_DECK = "D";
  public static final String STOCK_PLAYER = "P";
  public static final String STOCK_TABLE = "T";

  /**
   * MODE_HOST on the authoritative copy; views from getPlayerStateView hold the viewing player's
   * index instead. Shuffling, dealing, scoring and nothingPlayable act only when it equals
   * MODE_HOST.
   */
  @StreamBindingAnnotation(streamType = TypeBinding.BYTE) public int mode = MODE_HOST;

  /**
   * On the host this is recomputed after each drop, take or pass; other copies take it from
   * NOTIFY_STATE actions. A value of STATE_MOVING means no notification is sent.
   */
  @StreamBindingAnnotation(streamType = TypeBinding.UBYTE) public int notifyState; // notification state code
    
  @StreamBindingAnnotation(streamType = TypeBinding.BYTE)  public int lastTurn;

  @StreamBindingAnnotation(streamType = TypeBinding.BYTE) public int phase;

  /**
   * Per-player score for the current round: zeroed by newRound, filled by finishRound on the host
   * and replaced by the array carried in CLOSE_ROUND.
   */
  public int[] points;

  /**
   * Set by finishRound on the host and consumed at the end of the same doRoundAction call, which
   * turns it into a CLOSE_ROUND action.
   */
  private transient boolean   roundOver;    

  @Override
  public void init(CinqContract contract, int playersNum) {
    super.init(contract, playersNum);
    roundOver = false;
    phase = STATE_CLOSED;
    points = new int[playersNum];
    lastTurn = -1;
        
    // Hands for six seats and four table rows are created whatever playersNum is, so every seat
    // index below 6 has a stock.
    cardsStocks = new HashMap<String, List<Integer>>();
    cardsStocks.put(STOCK_DECK, new ArrayList<Integer>(40));
    for (int i = 0; i < 6; i++) {
      cardsStocks.put(STOCK_PLAYER + i, new ArrayList<Integer>(15));
    }
    for (int i = 0; i < 4; i++) {
      cardsStocks.put(STOCK_TABLE + i, new ArrayList<Integer>(10));
    }
    // The deck always starts as ids 0..39 in order; this list replaces the empty deck list put in
    // above.
    List<Integer> deck = new ArrayList<Integer>(40);
    for (int i = 0; i < 40; i++) {
      deck.add(i);
    }
    cardsStocks.put(STOCK_DECK, deck);

    CinqAction action = assignCardsAction();
    newRound(action);
  }

  @Override
  public StateMachine<CinqContract> getPlayerStateView(int player) {
    CinqStateMachine sm = (CinqStateMachine) clone();

    sm.mode = player;

    //%% remove invisible cards from cardsStocks so that they won't propagate to observers or other players
    for (Map.Entry<String, List<Integer>> pair : sm.cardsStocks.entrySet()) {
      String stock = pair.getKey();
      List<Integer> list = pair.getValue();
      for (int i = 0; i < list.size(); i++) {
        // Hand cards stay visible only to their owner, or to everyone once the round is closed;
        // table rows are visible to all, and the deck is hidden from every player.
        boolean visible = isCardVisibleFor(player, stock, i);
        if (!visible) list.set(i, -1);
      }
    }
    return sm;
  }

  @Override
  protected boolean isRoundClosed() {
    if (phase == STATE_CLOSED) return  true;
    return false;
  }

  @Override
  protected int[] getRoundPoints() {
    return points.clone();
  }

  @Override
  protected Actions newRound(CinqAction action) {
    initAction(action);

    // Scores from the previous round are cleared before any card moves.
    Arrays.fill(points, 0);
    phase = STATE_MOVING;
    notifyState = STATE_MOVING;
    
    //%% move all cards to deck
    Set<String> stockKeys = cardsStocks.keySet();
    // Every hand and table row is emptied back into the deck, so each round starts from all 40 ids
    // in "D".
    for(String key : stockKeys){
    	if(STOCK_DECK.equals(key)) continue;
    	while(stockSize(key) > 0){
    		moveCard(key, STOCK_DECK);
    	}
    }
    Actions actions = closeAction();
    
    // Only the host decides the card order and who starts; other copies receive these as the deal
    // and start actions produced here.
    if (mode == MODE_HOST) {

      //%% shuffle deck
      List<Integer> deck = cardsStocks.get(STOCK_DECK);
      // Reshuffles until CINCO_OROS sits among the first 20 deck positions, because
      // dealStartingCards hands out cards from index 0.
      do {
        Collections.shuffle(deck, Util.random);
        Collections.shuffle(deck, Util.random);
        Collections.shuffle(deck, Util.random);
      } while (deck.indexOf(CinqLogic.CINCO_OROS) >= 20);

      CinqAction dealCardsAction = dealCardsAction();
      actions.addActions(doAction(dealCardsAction));

      int startingPlayer;

      // The player holding CINCO_OROS starts the round.
      for (startingPlayer = 0; startingPlayer < playerNum; startingPlayer++) {
        if (cardsStocks.get(STOCK_PLAYER + startingPlayer).contains(CinqLogic.CINCO_OROS)) break;
      }

      CinqAction startRoundAction = startRoundAction(startingPlayer);
      actions.addActions(doAction(startRoundAction));
    }
    return actions;
  }
  
  @Override
  protected Actions cancelSwap(CinqAction action) {
	  assert action.action == CinqAction.SWAP_CARDS;
	  initAction(action);
	  // Zeroing the indices mirrors the out-of-range branch in doRoundAction's SWAP_CARDS case.
	  action.idx = 0;
	  action.toIdx = 0;
	  
	  Actions actions = closeAction();
	  // A cancelled swap concerns only the swapping player, so every other player's actions are
	  // dropped.
	  actions.removeAllPlayersActionsExcept(action.player);
	  return actions;
  }
  
	@Override
	protected CinqAction generateRoundRandomAction() {
		if (phase == STATE_CLOSED || turn == -1)
			return null;
		CinqAction action = null;
		switch (phase) {
		case STATE_MOVING:
		case STATE_TAKING:
			// The first playable card in hand order is chosen. If none is playable, the action is
			// a take while the deck is non-empty in STATE_MOVING, and a pass otherwise, matching
			// the rules in isValidTake and isValidPass.
			Set<Integer> cardsToDrop = getCardsToDrop(); // try to play card
			List<Integer> list = cardsStocks.get(STOCK_PLAYER + turn);
			for (int i = 0; i < list.size(); i++) {
				if (cardsToDrop.contains(list.get(i))) {
					action = dropCardAction(i);
					break;
				}
			}
			if (action == null) { // passing the turn or taking card from Deck
				if (phase == STATE_TAKING || stockSize(STOCK_DECK)<=0)
					action = passTurn();
				else
					action = takeCardAction(0);
			}
			break;
		default:
			return null;
		}
		if (!this.isPossibleAction(action)) {
			throw new IllegalStateException(
					"CinqStateMachine.generateRandomAction(): generated wrong action that can not be applied: action.action="
							+ action.action + " phase=" + phase + " turn=" + turn);
		}
		return action;
	}

  @Override
  protected Actions doRoundAction(CinqAction action) {
		assert isValidRoundAction(action);
		initAction(action);
		roundOver = false;
		switch (action.action) {
		//###################################################################################################
		case CinqAction.SWAP_CARDS: { // swap cards within the hand
			String stock = STOCK_PLAYER + action.player;
			List<Integer> list = cardsStocks.get(stock);
			// Indices that are out of range turn the swap into a no-op with both indices reset to
			// 0.
			if(action.idx >= list.size() || action.toIdx >= list.size()) {
				action.idx = 0;
				action.toIdx = 0;
				break;
			}
			// The card is removed, then reinserted at toIdx; for example, hand [a,b,c] with idx 0
			// and toIdx 2 becomes [b,c,a].
			Integer card = list.remove(action.idx);
			list.add(action.toIdx, card);
			break;
		}
		//###################################################################################################
		case CinqAction.DROP_CARD: { // drop card on the table
			assert phase == STATE_MOVING || phase == STATE_TAKING;
			String stock = STOCK_PLAYER + action.player;
			Integer card = cardsStocks.get(STOCK_PLAYER + action.player).get(action.idx);
			CardPointer ptr = getLocationToDropCard(card);
			moveCard(stock, action.idx, ptr.stock, ptr.index);
			// nothingPlayable can be true only on the host, so other copies end a round here only
			// when the hand is empty.
			if (stockSize(STOCK_PLAYER + action.player) == 0 || nothingPlayable()) { // no cards left or nothing playable -> close round
				finishRound(action);
			} else {
				passToNextPlayer();
				phase = STATE_MOVING;
			}
			break;
		}
		//###################################################################################################
		case CinqAction.PASS_TURN: { // pass the turn
			assert phase == STATE_TAKING || phase == STATE_MOVING;
			passToNextPlayer();
			phase = STATE_MOVING;
			break;
		}
		//###################################################################################################
		case CinqAction.TAKE_CARD: { // take card from deck
			assert phase == STATE_MOVING; // can not take if played before
			String stock = STOCK_PLAYER + action.player;
			moveCard(STOCK_DECK, action.idx, stock);
			if (nothingPlayable()) {
				finishRound(action);
			} else {
				// STATE_TAKING makes another take invalid, because isValidTake requires
				// STATE_MOVING; only a drop or a pass can follow.
				phase = STATE_TAKING;
			}
			break;
		}
		//###################################################################################################
		case CinqAction.ASSIGN_CARDS: {
			restoreCardValues(action);
			break;
		}
		//###################################################################################################
	       case CinqAction.REMOVE_PLAYER:
		        returnHandToDeck(action);
		        break;
		case CinqAction.DEAL_CARDS:
			dealStartingCards();
			break;
		case CinqAction.START_ROUND:
			beginPlay(action);
			break;
		case CinqAction.CLOSE_ROUND:
			applyRoundResult(action);
			break;
		case CinqAction.NOTIFY_STATE:
			notifyState = action.notifyState;
			break;
		default:
			break;
		}
		Actions actions = closeAction();
		if(action.action == CinqAction.SWAP_CARDS){
			// Viewers -1 (observer) to playerNum-1 who cannot see this hand lose the swap actions.
			// Index 0 is enough because hand visibility does not depend on the index.
			for(int i=-1; i< this.playerNum; i++){
				if(!isCardVisibleFor( i, STOCK_PLAYER + action.player, 0))
					actions.removePlayerActions(i);
			}
		}
		if((action.action == CinqAction.DROP_CARD || action.action == CinqAction.TAKE_CARD || action.action == CinqAction.PASS_TURN)) {
			if (mode == CinqStateMachine.MODE_HOST) {
				if (roundOver) {
					boolean restart = true;
					// Only hand sizes are checked here, not playerStates: any empty hand gives
					// code 4, otherwise 3.
					for (int i = 0; i < playerNum; i++) {
						if (stockSize(STOCK_PLAYER + i) == 0) {
							restart = false;
							break;
						}		
					}
					notifyState = restart?3:4;
				} else notifyState = notifyStateCode();
				if (notifyState != STATE_MOVING) {
					CinqAction notifyAction = notifyStateAction(notifyState);
					// The notification is folded into the state hash, and the previous hash is
					// kept in oldStateHash. The CLOSE_ROUND action below does the same.
					oldStateHash = this.stateHash;
					stateHash ^= notifyAction.hashCode();
					initAction(notifyAction);
					actions.addActionForAll(notifyAction);
				}
			} else notifyState = STATE_MOVING;
		}
		// The host turns a finished round into an explicit CLOSE_ROUND action carrying a copy of
		// points, applies it locally and appends it.
		if (mode == CinqStateMachine.MODE_HOST && roundOver) {
			roundOver = false;
			CinqAction closeRound = closeRoundAction(points.clone());
			oldStateHash = this.stateHash;
			stateHash ^= closeRound.hashCode();
			initAction(closeRound);
			applyRoundResult(closeRound);
			actions.addActions(closeAction());	
		} 
		return actions;
	}
  
private void applyRoundResult(CinqAction action) {
	// The action's array is adopted as is, so on clients the scores are exactly what the host
	// sent.
	points = action.points;
	turn = -1;
	phase = STATE_CLOSED;
}
private void restoreCardValues(CinqAction action) {
	// Writes revealed card ids into the given stock positions; a null or empty map leaves every
	// stock unchanged.
	if (action.cardsValues != null && !action.cardsValues.isEmpty()) {
		for (Map.Entry<CardPointer,Integer> cardVal : action.cardsValues.entrySet()) {
			CardPointer cp = cardVal.getKey();
			Integer val = cardVal.getValue();
			cardsStocks.get(cp.stock).set(cp.index,val);
		}
	}		
}

private void returnHandToDeck(CinqAction action) {
	assert action.player != turn;
	initAction(action,-1);
	String handStock = STOCK_PLAYER+action.player;
	while (stockSize(handStock) > 0)
		moveCard( handStock, STOCK_DECK);
	// Only the host reshuffles after the returned hand is added, so other copies keep the deck
	// order they already had.
	if(mode == MODE_HOST){
    	List<Integer> deck = cardsStocks.get(STOCK_DECK);
    	Collections.shuffle(deck, Util.random);
	}
}

private void dealStartingCards() {
	assert phase == STATE_MOVING;
	// Deals round-robin, one card per active player (playerStates 0) per pass, always from deck
	// index 0, initialCardCount passes in all.
	for (int i = 0; i < initialCardCount(); i++) {
		for (int p = 0; p < playerNum; p++) {
			if (playerStates[p] == 0)
				moveCard(STOCK_DECK, 0, STOCK_PLAYER + p);
		}
	}
}

private void beginPlay(CinqAction action) {
	assert phase == STATE_MOVING;
	// Hands are sorted once dealing is done and before the first move.
	for (int i = 0; i < playerNum; i++)
		CinqLogic.sortCards(cardsStocks.get(STOCK_PLAYER + i));
	phase = STATE_MOVING;
	turn = action.player;
	lastTurn = -1;
}


  @Override
  // Checks whether the given action can be applied in the current round state
  protected boolean isValidRoundAction(CinqAction action) {
    switch (action.action) {
    case CinqAction.SWAP_CARDS:
    	return !isRoundClosed();
    case CinqAction.ASSIGN_CARDS:
    	// Card values are assigned only on receiving copies; the host already knows them.
    	return mode != MODE_HOST;
    case CinqAction.REMOVE_PLAYER:
    	return action.player != turn;
    case CinqAction.DEAL_CARDS:
    case CinqAction.START_ROUND:
    case CinqAction.CLOSE_ROUND:
    case CinqAction.NOTIFY_STATE:
    	return true;
    case CinqAction.DROP_CARD: {
      // The chosen hand card must be among those getCardsToDrop reports, and it must be the
      // mover's turn in an active phase.
      if ((phase!=STATE_MOVING && phase!=STATE_TAKING) || turn!=action.player) return false;
      List<Integer> deck = cardsStocks.get(STOCK_PLAYER + action.player);
      Integer card = deck.get(action.idx);
      Set<Integer> cardsToDrop = getCardsToDrop();
      boolean ok = cardsToDrop.contains(card);
      return ok;
    }
    case CinqAction.PASS_TURN:
      return isValidPass(action);
    case CinqAction.TAKE_CARD: 
      return isValidTake(action);
    default:
      return false;
    }
  }
  
  private boolean isValidTake(CinqAction action) {
	// Taking requires STATE_MOVING, the mover's turn, a non-empty deck, no playable card in hand
	// and an index inside the deck.
	if(phase != STATE_MOVING)return false;
	if(turn!=action.player) return false;
	List<Integer> deck = cardsStocks.get(STOCK_DECK);
	if(deck.isEmpty())return false;
	List<Integer> cards = cardsStocks.get(STOCK_PLAYER + action.player);
	Set<Integer> cardsToDrop = getCardsToDrop();
	for (Integer card : cards)
	      if (cardsToDrop.contains(card)) return false; // card playable - can not take
	if(action.idx >= deck.size()) return false;
	return true;

  }

  private boolean isValidPass(CinqAction action) {
	if(phase!=STATE_MOVING && phase!=STATE_TAKING) return false;
	if(turn!=action.player) return false;
	List<Integer> cards = cardsStocks.get(STOCK_PLAYER + action.player);
	Set<Integer> cardsToDrop = getCardsToDrop();
	for (Integer card : cards)
	      if (cardsToDrop.contains(card)) return false; // card playable - can not pass turn
	// Passing in STATE_TAKING is allowed after a take; in STATE_MOVING it is allowed only once the
	// deck is empty.
	if(phase == STATE_MOVING){
		List<Integer> deck = cardsStocks.get(STOCK_DECK);
		if(!deck.isEmpty()) return false; // can not pass if deck is not empty
	}
	return true;
  }

  @Override
  protected boolean isCardVisibleFor(int playerId, String stock, int index) {
    if (stock.startsWith(STOCK_PLAYER)) {
      if (phase == STATE_CLOSED) return true;
      // The owner is read from the single character after "P", which fits seats 0..9.
      int owner = stock.charAt(1)-'0';
      if (owner == playerId) return true;
      return false;
    }
    if(stock.startsWith(STOCK_TABLE)) return true;
    if(stock.equals("H")) return true;
    return false;
  }

  public Set<Integer> getCardsToDrop() {
    Set<Integer> cardsToDrop = new HashSet<Integer>(8);
    int emptyTables = 0;
    // Each non-empty row offers the ids just below its first card and just above its last card.
    for (int i = 0; i < 4; i++) {
      List<Integer> table = cardsStocks.get(STOCK_TABLE + i);
      if (table.isEmpty()) emptyTables++;
      else {
        Integer minCard = table.get(0);
        Integer maxCard = table.get(table.size() - 1);
        // With option 1, ids keep extending one by one toward cardNum 0 below and cardNum 9 above;
        // for example, a row whose lowest card has number 3 offers the ids for numbers 2, 1 and 0.
        if(contract.hasOption(1)){
	        if (CinqLogic.cardNum(minCard) > 0) { // add all empty places to the left of min card 
		          for (int c = minCard-1; ; c--) {
		          cardsToDrop.add(c);
		          if (CinqLogic.cardNum(c) == 0) break;
		        }
	        }
	        if (CinqLogic.cardNum(maxCard) < 9) { // add all empty places to the right of max card
          		for (int c = maxCard + 1; ; c++) {
            			cardsToDrop.add(c);
            			if (CinqLogic.cardNum(c) == 9) break;
          		}
        	}
        }
        else {
        	if (CinqLogic.cardNum(minCard) > 0) cardsToDrop.add(minCard-1); // add place to the left of min card 
        	if (CinqLogic.cardNum(maxCard) < 9) cardsToDrop.add(maxCard+1); // add place to the right of max card
        }
        
      }
    }
    // On an empty table only CINCO_OROS can open. Otherwise ids s*10+4 for suits 0..3, which are
    // 4, 14, 24 and 34, are always added.
    if (emptyTables == 4) {
      cardsToDrop.add(CinqLogic.CINCO_OROS);
    } else { // add the starting card of every suit
      for (int s = 0; s < 4; s++) {
        Integer c = s * 10 + 4;
        if (!cardsToDrop.contains(c))
          cardsToDrop.add(c);
      }
    }
    return cardsToDrop;
  }

  public int getStockToDropCard(Integer dropCard) {
    int dropSuit = CinqLogic.cardSuit(dropCard);
    // Returns the first of rows 0..2 that is empty or whose first card shares the suit; row 3 is
    // returned without checking.
    for (int i = 0; i < 3; i++) {
      List<Integer> list = cardsStocks.get(STOCK_TABLE + i);
      if (list.isEmpty()) {
        return i;
      } else {
        int cardSuit = CinqLogic.cardSuit(list.get(0));
        if (cardSuit == dropSuit) return i;
      }
    }
    return 3;
  }

  public CardPointer getLocationToDropCard(Integer dropCard)
  {
    int stock = getStockToDropCard(dropCard);
    List<Integer> list = cardsStocks.get(STOCK_TABLE + stock);
    int n = CinqLogic.cardNum(dropCard);
    int index = 0;
    // The index is the first position whose number is larger, which keeps a row ascending. For
    // example, numbers [4,5,6] put 3 at index 0 and 7 at index 3.
    for (index = 0; index < list.size(); index++) {
      int num = CinqLogic.cardNum(list.get(index));
      if (n < num) {
        break;
      }
    }
    return new CardPointer(STOCK_TABLE + stock, index);
  }

  /**
   * Checks every hand and the remaining deck against getCardsToDrop; non-host copies always answer
   * false.
   */
  private boolean nothingPlayable() {
    if (mode == MODE_HOST) {
      Set<Integer> cardsToDrop = getCardsToDrop();
      for (int i = 0; i < playerNum; i++) 
        for (Integer card : cardsStocks.get(STOCK_PLAYER + i))
          if (cardsToDrop.contains(card)) return false;
      List<Integer> cards = cardsStocks.get(STOCK_DECK);
      for (Integer card : cards)  // cards left in the deck may still be playable
        if(cardsToDrop.contains(card)) return false;
      return true;
    } 
   return false;
  }
 

  private int initialCardCount() {
    int activePlayers = 0;
    for (int i = 0; i < playerNum; i++) {
      if (playerStates[i] == 0) activePlayers++;
    }
    // For example, 3 active players gives 13 cards each, reduced to the contract limit if that is
    // lower.
    int cards = 40 / activePlayers;
    if (cards > contract.getLimitInitCard()) return contract.getLimitInitCard(); // in Cinqillo there are limit of cards to deal
    else return cards;
  }

  private void finishRound(CinqAction action) {
    if (mode == MODE_HOST) {

      //%% store initial cards in the action
      for (int i = 0; i < playerNum; i++) {
        List<Integer> initialCards = initCardsStocks.get(STOCK_PLAYER + i);
        for (int j = 0; j < initialCards.size(); j++) {
          action.assignCard(STOCK_PLAYER+i, j, initialCards.get(j));
        }
      }

      int fewestCards = 16;
      int fewestPlayers = 1;
      int sumCards = 0;

      // Finds the smallest hand among active players, how many players share it, and the total
      // cards held by active players.
      for (int i = 0; i < playerNum; i++) {
    	String stock = STOCK_PLAYER+i;
        List<Integer> cards = cardsStocks.get(stock);
        if(playerStates[i] != 0) continue;
        if (cards.size() < fewestCards) {
          fewestCards = cards.size();
          fewestPlayers = 1;
        } else if (cards.size() == fewestCards) {
          fewestPlayers ++;
        }
        sumCards += cards.size();
      }

      for (int i = 0; i < playerNum; i++) {
    	String stock = STOCK_PLAYER+i;
        List<Integer> cards = cardsStocks.get(stock);
        if (cards.size() == fewestCards && playerStates[i] == 0) {
          // Each holder of the smallest hand splits the cards held by everyone else, with 5 extra
          // for an empty hand. For example, with hands 0, 3 and 5 the winner gets (8-0)/1+5 = 13;
          // with hands 2, 2 and 5 each winner gets (9-4)/2 = 2.
          points[i] = (sumCards - fewestCards*fewestPlayers)/fewestPlayers;
          if(fewestCards == 0) points[i] += 5 ;
        }
      }
      roundOver = true;
    }
    turn = -1;
    
  }

  private void passToNextPlayer() {
	lastTurn = turn;
    // Advances cyclically past inactive seats; for example, with four seats turn 3 moves to 0.
    // Coming back to the current seat closes the phase instead of changing turn.
    int newTurn = (turn+1) % playerStates.length;
    while(newTurn!=turn && playerStates[newTurn] != 0) newTurn = (newTurn + 1) % playerStates.length;
    if(turn == newTurn) {
    	phase = CinqStateMachine.STATE_CLOSED;
    	return;
    }
	turn = newTurn;
  }
  
  private  int notifyStateCode(){
		// Returns STATE_MOVING if the current player can play, STATE_TAKING if they can only take
		// from a non-empty deck in STATE_MOVING, and 2 otherwise.
		List<Integer> cards = cardsStocks.get(STOCK_PLAYER + turn);
		Set<Integer> cardsToDrop = getCardsToDrop(); // try to play card
		for (Integer card : cards) {
			if (cardsToDrop.contains(card)) {
				return CinqStateMachine.STATE_MOVING;
			}
		}
		if(phase == CinqStateMachine.STATE_MOVING){
			List<Integer> deck = cardsStocks.get(CinqStateMachine.STOCK_DECK);
			if(!deck.isEmpty()){
				return CinqStateMachine.STATE_TAKING;
			}
		}
		return 2;
  }
  
  public boolean isFirstRoundMove(){
	  boolean first = true;
	  // True only while all four table rows are empty.
	  for (int i = 0; i < 4; i++) {
	      if(stockSize(STOCK_TABLE + i) > 0){
	    	  first = false;
	    	  break;
	      }
	  }
	  return first;
  }
}
