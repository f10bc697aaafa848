package base.game.tute;

import base.Util;
import base.game.HostedStateMachine;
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

public class TuteStateMachine extends TuteCardActionsSupport
{
  
  public static final String STOCK_DECK = "D";

  public static final String STOCK_HEAP = "K"; 

  public static final String STOCK_PLAYER = "P"; 

  public static final String STOCK_TABLE = "T"; 

  public static final String STOCK_APUESTA = "A"; 
  
  public static final int MODE_OBSERVER = -1;
  
  /**
   * 127 is the largest signed byte, and mode is streamed as a byte. Seats, -1 and 127 all fit.
   */
  public static final int MODE_HOST = 127;

  public static final int STATE_CLOSED = -1;
  
  public static final int STATE_MOVING = 0;
  
  public static final int STATE_SHOWING_SET = 1;

  @StreamBindingAnnotation(streamType = TypeBinding.BYTE)
  public int phase;

  public int[] points;

  public int lastBazaPlayer = -1;

  public String[] scoreValues;

  public int triunfo = 0;

  public int[] bazas;
  
  public int[] cantes;
  
  public boolean cantado = false;
  
  @StreamBindingAnnotation(streamType = TypeBinding.BYTE)
  public int mode = MODE_HOST;
  
  @StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
  public int notifyState;
  
  @StreamBindingAnnotation(streamType = TypeBinding.BYTE)
  public int lastTurn;
  
  private transient boolean roundScored;
  
  private transient boolean winnerPending;
  
  public int sendWinner;
  
  public int winnerCard;
  
  int firstTurn = 0;
  
  @Override
  public void init(TuteContract contract, int nPlayers) {
    super.init(contract, nPlayers);
    
    // State
    roundScored = false;
    phase = STATE_CLOSED;
    points = new int[nPlayers];
    bazas = new int[nPlayers];
    for (int i = 0; i < nPlayers; i++) {
      points[i] = 0;
      bazas[i] = 0;
    }
    
    // Slots 0 to 3 hold the seat that sang each suit, and slot 4 holds the volteo seat. -1 means
    // nobody.
    cantes = new int[5];
    for (int i = 0; i < 5; i++) {
    	cantes[i] = -1;
    }
    cantado = false;
    scoreValues = new String[4 * 7];
    for (int i = 0; i < scoreValues.length; i++)
      scoreValues[i] = "";
    lastTurn = -1;
    lastBazaPlayer=-1;

    // Stocks
    cardsStocks = new HashMap<String, List<Integer>>();
    if (nPlayers == 3) {
    	cardsStocks.put(STOCK_DECK, new ArrayList<Integer>(36));
    } else {
    	cardsStocks.put(STOCK_DECK, new ArrayList<Integer>(40));
    }
    if (nPlayers == 2)
      cardsStocks.put(STOCK_HEAP, new ArrayList<Integer>(1));
    for (int i = 0; i < nPlayers; i++)
      cardsStocks.put(STOCK_PLAYER + i, new ArrayList<Integer>(12));
    for (int i = 0; i < nPlayers; i++)
      cardsStocks.put(STOCK_TABLE + i, new ArrayList<Integer>(40));
    for (int i = 0; i < nPlayers; i++)
      cardsStocks.put(STOCK_APUESTA + i, new ArrayList<Integer>(1));

    // Build the deck (without the 2s for three players)
    if (nPlayers == 3) {
    	List<Integer> deck = new ArrayList<Integer>(36);
        for (int i = 0; i < 40; i++){
      	  // The skipped indices are those with card % 10 == 1, which getCardValue maps to 2.
      	  // Dropping one per group of ten leaves 36 cards, exactly 12 per hand for three players.
      	  if (i != 1 && i != 11 && i != 21 && i != 31) {
      		deck.add(i);
      	  }
      	}
        cardsStocks.put(STOCK_DECK, deck);
    } else {
        List<Integer> deck = new ArrayList<Integer>(40);
        for (int i = 0; i < 40; i++)
      	  deck.add(i);
        cardsStocks.put(STOCK_DECK, deck);
    }

    // Dispatch cards and create new round
    newRound(assignCardsAction());
    
  }
  
  /**
   * Return a copy of the state as seen by the given player; cards that player can not see are replaced by -1.
   */
  @Override
  public StateMachine<TuteContract> getPlayerStateView(int playerId)
  {
    // mode becomes the viewer's seat, so the view answers isCantes for that seat. Visibility is
    // judged on this state's phase.
    TuteStateMachine view = (TuteStateMachine) this.clone();
    view.mode = playerId;
    for (Map.Entry<String, List<Integer>> entry : view.cardsStocks.entrySet())
    {
      String stockKey = entry.getKey();
      List<Integer> list = entry.getValue();
      for (int i = 0; i < list.size(); i++)
      {
        if (!this.isCardVisibleFor(playerId, stockKey, i))
          list.set(i, -1);
      }
    }
    return view;
  }

  @Override
  protected boolean isRoundClosed()
  {
    if (phase == STATE_CLOSED)
      return true;
    else
      return false;
  }

  @Override
  protected int[] getRoundPoints()
  {
    if (points != null)
      return points.clone();
    else
      return null;
  }

  /**
   * Start a new round: gather all cards into the deck and, on the host, shuffle, pick the trump (last deck card) and
   * apply the deal and start-round actions.
   */
  @Override
  protected HostedStateMachine.Actions newRound(TuteAction action)
  {
    // Init state
    initAction(action);
    firstTurn = 0;
    Arrays.fill(points, 0);
    phase = STATE_MOVING;
    notifyState = STATE_MOVING;
    
    bazas = new int[playerNum];
    for (int i = 0; i < playerNum; i++) {
        bazas[i] = 0;
    }
    
    cantes = new int[5];
    for (int i = 0; i < 5; i++) {
        cantes[i] = -1;
    }
    cantado = false;
    
    // Move all cards to deck
    for (String stockKey : cardsStocks.keySet())
      if (!STOCK_DECK.equals(stockKey))
        while (stockSize(stockKey) > 0)
          moveCard(stockKey, STOCK_DECK);

    HostedStateMachine.Actions actions = closeAction();
    if (mode == MODE_HOST) {
      List<Integer> deck = cardsStocks.get(STOCK_DECK);
      Collections.shuffle(deck, Util.random);
      Collections.shuffle(deck, Util.random);
      Collections.shuffle(deck, Util.random);
      // The trump is read before dealing. dealRound takes cards from the front, so with two
      // players this same last card is the one turned up on the heap, and with three or four
      // players it ends up in a hand.
      triunfo = deck.get(deck.size() - 1);
      actions.addActions(doAction(dealCardsAction(triunfo)));
      actions.addActions(doAction(startRoundAction(0)));
    }

    return actions;
  }

  @Override
  protected HostedStateMachine.Actions cancelSwap(TuteAction action)
  {
    assert (action.action == TuteAction.SWAP_CARDS);
    initAction(action);
    // Reset the indices so the reorder does nothing
    action.idx = 0;
    action.toIdx = 0;
    HostedStateMachine.Actions actions = closeAction();
    // Only the swapping player is sent the cancelled action.
    actions.removeAllPlayersActionsExcept(action.player);
    return actions;
  }

  /**
   * Generate an action for the current turn: the first allowed card to drop while moving, or the trick winner while
   * showing the trick.
   */
  @Override
  protected TuteAction generateRoundRandomAction()
  {
    // Only while the round is open and someone has the turn
    if (phase == STATE_CLOSED || turn == -1)
      return null;

    TuteAction action = null;
    if (phase == STATE_MOVING)
    {
      // Drop the first card that the rules allow
      Set<Integer> redCards = getCardsToDrop();
      List<Integer> stockCards = cardsStocks.get(STOCK_PLAYER + turn);
      // Picks the lowest hand position whose card is allowed.
      for (int i = 0; i < stockCards.size(); i++)
      {
        if (redCards.contains(stockCards.get(i)))
        {
          action = dropCardAction(i);
          break;
        }
      }
      if (action == null)
        throw new IllegalStateException("TuteStateMachine.generateRandomAction(): we didn't found card to drop: " + " turn=" + turn);

    }
    else if (phase == STATE_SHOWING_SET)
    {
      action = endTurnWinnerAction(turn);
    }
    else
    {
      return null;
    }

    if (action != null && !isPossibleAction(action))
      throw new IllegalStateException("TuteStateMachine.generateRandomAction(): generated wrong action that can not be " + "applied: action.action=" + action.action + " phase=" + phase
          + " turn=" + turn);
    return action;
  }

  /**
   * Apply a player action and advance the game state.
   */
  @Override
  protected HostedStateMachine.Actions doRoundAction(TuteAction action)
  {
    assert (isValidRoundAction(action));

    // Init state
    initAction(action);
    // These flags are reset for each action, so only scoring or a completed trick in this action
    // triggers the host steps below.
    roundScored = false;
    winnerPending = false;

    switch (action.action)
    {
      case TuteAction.SWAP_CARDS: // reorder hand
      {
        String stockPlayer = STOCK_PLAYER + action.player;
        List<Integer> stockCards = cardsStocks.get(stockPlayer);
        if (action.idx < stockCards.size() && action.toIdx < stockCards.size())
        {
          Integer card = stockCards.remove(action.idx);
          stockCards.add(action.toIdx, card);
        }
        else
        {
          // Out of range: turn it into a no-op
          action.idx = 0;
          action.toIdx = 0;
        }
        break;
      }
      case TuteAction.DROP_CARD: // drop card
      {
        // Move card from hand to table
        assert (phase == STATE_MOVING);
        String stockPlayer = STOCK_PLAYER + action.player;
        CardPointer dropCard = getLocationToDropCard();
        moveCard(stockPlayer, action.idx, dropCard.stock, dropCard.index);

        notifyState = STATE_MOVING;
        resolveTurn();

        break;
      }
      case TuteAction.CHANGE_CARD: // swap the trump card
      {
        // Swap the turned-up trump card with a card from the hand
        assert (phase == STATE_MOVING);
        String stockPlayer = STOCK_PLAYER + action.player;
        // triunfo takes the hand card before the moves, while action.idx still points at it.
        triunfo = cardsStocks.get(STOCK_PLAYER + action.player).get(action.idx);
        moveCard(STOCK_HEAP, 0, stockPlayer);
        moveCard(stockPlayer, action.idx, STOCK_HEAP);
        notifyState = 8;

        break;
      }
      case TuteAction.NOTIFY_STATE: // notify
      {
        // Record who sang in each suit; 7 is volteo
    	notifyState = action.notifyState;
        // Values n and n + 10, for n from 1 to 4, both record the seat in cantes[n - 1].
        if (notifyState == 1 || notifyState == 11) {
        	cantes[0] = action.player;
        } else if (notifyState == 2 || notifyState == 12) {
        	cantes[1] = action.player;
        } else if (notifyState == 3 || notifyState == 13) {
        	cantes[2] = action.player;
        } else if (notifyState == 4 || notifyState == 14) {
        	cantes[3] = action.player;
        } else if (notifyState == 7) {
        	// Volteo scores the round immediately.
        	cantes[4] = action.player;
        	scoreRound();
        }
        break;
      }
      case TuteAction.REMOVE_PLAYER: // score
      {
        assert (action.player != turn);
        scoreRound();
        break;
      }
      case TuteAction.END_TURN_WINNER: // end turn
      {
        finishTurn();
        break;
      }
      case TuteAction.CLOSE_ROUND: // close round
      {
        applyRoundClose(action);
        break;
      }
      case TuteAction.DEAL_CARDS: // deal
      {
        dealRound(action);
        break;
      }
      case TuteAction.START_ROUND: // end deal
      {
        startPlay();
        break;
      }
      case TuteAction.ASSIGN_CARDS: // restore cards
      {
        restoreCards(action);
        break;
      }
      case TuteAction.TURN_WINNER: // trick winner
      {
        assert (phase == STATE_MOVING);
    	cantado = false;
        sendWinner = action.turnWinner;
        // winnerCard takes the winner's played card only when that stock still holds it.
        if (!cardsStocks.get(STOCK_APUESTA + sendWinner).isEmpty()) {
        	winnerCard = cardsStocks.get(STOCK_APUESTA + sendWinner).get(0);
        }
        phase = STATE_SHOWING_SET;
        break;
      }
    }

    // Finish action
    HostedStateMachine.Actions actions = closeAction();
    if (action.action == TuteAction.REMOVE_PLAYER)
    {
      // Score actions are not forwarded, only the hash is updated
      oldStateHash = stateHash;
      stateHash ^= action.hashCode();
      actions = new HostedStateMachine.Actions<TuteAction>();
    }

    // A hand reorder is only sent to players who can see that hand
    if (action.action == TuteAction.SWAP_CARDS)
    {
      // p starts at -1 so observers are filtered too. Hand visibility does not depend on the
      // index, so position 0 stands for the whole hand.
      for (int p = -1; p < playerNum; p++)
        if (!isCardVisibleFor(p, STOCK_PLAYER + action.player, 0))
          actions.removePlayerActions(p);
    }
    
    // Host action after
    if (mode == MODE_HOST && winnerPending) {
	    winnerPending = false;
	    phase = STATE_SHOWING_SET;
	    TuteAction turnWinnerAction = turnWinnerAction(sendWinner);
	    oldStateHash = stateHash;
	    stateHash ^= turnWinnerAction.hashCode();
	    actions.addActionForAll(turnWinnerAction);
    }
    if (mode == MODE_HOST && roundScored) {
      roundScored = false;
      // Close the round with the final scores
      TuteAction finishAction = closeRoundAction(points.clone(), scoreValues.clone());
      // notifyState 7 on the close marks a round ended by volteo.
      if (cantes[4] >= 0) {
    	  finishAction.notifyState = 7;
      } else {
    	  finishAction.notifyState = 0;
      }
      oldStateHash = stateHash;
      stateHash ^= finishAction.hashCode();
      initAction(finishAction);
      applyRoundClose(finishAction);
      actions.addActions(closeAction());
    }

    // finished
    return actions;
  }

  /**
   * Apply the round close: store the final points and scores and close the round.
   * 
   * @param action
   */
  private void applyRoundClose(TuteAction action)
  {
    this.points = action.points;
    this.scoreValues = action.scoreValues;
    this.notifyState = action.notifyState;
    this.turn = -1;
    this.phase = STATE_CLOSED;
  }
  
  /**
   * Restore the card values carried by the action.
   * 
   * @param action
   */
  private void restoreCards(TuteAction action){
	if (action.cardsValues == null || action.cardsValues.isEmpty()) {
		return;
	}

	for (Map.Entry<CardPointer, Integer> entry : action.cardsValues.entrySet())
	{
		CardPointer pointer = entry.getKey();
		Integer value = entry.getValue();
		cardsStocks.get(pointer.stock).set(pointer.index, value);
	}
  }

  /**
   * After a card is dropped: if every player has played, the host picks the trick winner; otherwise the turn passes
   * on.
   */
  private void resolveTurn() {
    // A trick is complete when every seat's A stock holds a card. This includes skipped seats,
    // which the host plays automatically.
    boolean allPlayed = true;
    for (int i = 0; i < playerNum; i++) {
    	if (stockSize(STOCK_APUESTA + i) == 0) {
    		allPlayed = false;
    		break;
    	}
    }
    sendWinner = -1;
    winnerCard = -1;
    if (allPlayed) {
    	// Off the host, sendWinner stays -1 until a TURN_WINNER action arrives.
    	if (mode == MODE_HOST) {
    		sendWinner = getTurnWinner();
    		winnerPending = true;
    	}
    } else {
	    phase = STATE_MOVING;
	    advanceTurn();
    }
  }

  private void finishTurn()
  {
    assert (phase == STATE_SHOWING_SET);
    int winner = sendWinner;
    if (winner != -1) {
    	// The winner collects the trick and leads next.
      	firstTurn = winner;
      	turn = winner;
      	lastBazaPlayer = winner;
      	lastTurn = -1;
    	for (int i = 0; i < playerNum; ++i) {
    	    // Each seat's single played card goes to the winner's T stock, which scoreRound later
    	    // counts.
    	    moveCard(STOCK_APUESTA + i, 0, STOCK_TABLE + winner);
    	}
    	bazas[winner] += 1;
    }
    
    // Con 2 jugadores, cada uno roba una carta del mazo.
    if (playerNum == 2) {
    	// The 23 cards left after a two-player deal give 11 draws of two. That leaves exactly one
    	// card for the branch below, paired with the turned-up trump.
    	if (stockSize(STOCK_DECK) > 1) {
    		// Repartimos de a una, del final del mazo.
	    	for (int i = 0; i < playerNum; i++) {
	    	    // Seat 0 always draws first, whichever seat won the trick.
	    	    moveCard(STOCK_DECK, stockSize(STOCK_DECK) - 1, STOCK_PLAYER + i);
	    	}
    	} else if (stockSize(STOCK_DECK) == 1) {
    		// Si queda una sola carta, se la lleva el ganador de la baza y el otro se lleva la del triunfo.
    		if (lastBazaPlayer == 0) {
    			moveCard(STOCK_DECK, 0, STOCK_PLAYER + 0);
    			moveCard(STOCK_HEAP, 0, STOCK_PLAYER + 1);
    		} else {
    			moveCard(STOCK_DECK, 0, STOCK_PLAYER + 1);
    			moveCard(STOCK_HEAP, 0, STOCK_PLAYER + 0);    			
    		}
    	}
    }
    
    // If no hands are left, score round
    boolean hands = false;
    for (int i = 0; i < playerNum; i++)
      if (stockSize(STOCK_PLAYER + i) != 0)
      {
        hands = true;
        break;
      }
    // phase goes back to moving even after scoring. On the host, the close at the end of
    // doRoundAction then sets it to closed.
    if (!hands)
      scoreRound();

    // New turn
    phase = STATE_MOVING;

  }

  /**
   * Deal the hands and set the trump card.
   * 
   * @param action
   */
  private void dealRound(TuteAction action)
  {
    assert (phase == STATE_MOVING);
    triunfo = action.triunfo;
    // Hand sizes use up the whole deck for three players (3 x 12 = 36) and four players (4 x 10 =
    // 40). With two players 16 cards are dealt and one more is turned up, which leaves 23 in the
    // deck.
    int cardsPerPlayer = playerNum == 2? 8 : (playerNum==3? 12 : 10);
    // NOTE: we do not want to dispatch next turn, wait for distribution to end
    for (int i = 0; i < cardsPerPlayer; i++)
      for (int p = 0; p < playerNum; p++)
      {
        // Cards come off the front, one per seat per pass, so deck index k goes to seat k %
        // playerNum. The trump read from the last index lands with seat 3 for four players (39 %
        // 4) and with seat 2 for three players (35 % 3).
        moveCard(STOCK_DECK, 0, STOCK_PLAYER + p);
      }
    if (playerNum == 2)
    {
      // For two players, the last deck card is turned up on the K pile as the trump.
      moveCard(STOCK_DECK, stockSize(STOCK_DECK) - 1, STOCK_HEAP);
    }
  }

  /**
   * Start round, right after dealRound.
   */
  private void startPlay() {
    assert (phase == STATE_MOVING);
    for (int i = 0; i < playerNum; i++)
    {
      List<Integer> stockCards = cardsStocks.get(STOCK_PLAYER + i);
      TuteLogic.sortCards(stockCards);
    }
    phase = STATE_MOVING;
    // init and finishTurn leave lastTurn at -1, so play opens at the first seat in state 0 from
    // seat 0 onward, and that seat becomes firstTurn.
    turn = lastTurn;
    advanceTurn();
    firstTurn = turn;
    lastTurn = -1;
  }

  //
  // State machine
  //

  @Override
  protected boolean isValidRoundAction(TuteAction action)
  {
    boolean valid = false;
    switch (action.action)
    {
      case TuteAction.DROP_CARD: // drop card
      {
        valid = phase == STATE_MOVING && turn == action.player;
        // Rules are checked only where the hand is known: in the player's own view or on the host.
        // Other views hold that hand as -1. The leader (firstTurn) may drop any card.
        if (valid && (turn == mode || mode == MODE_HOST) && firstTurn != turn)
        {
          // Following players must obey the dropping rules
          Integer card = cardsStocks.get(STOCK_PLAYER + action.player).get(action.idx);
          // contains compares card values, not hand positions.
          valid = getCardsToDrop().contains(card);
        }
        break;
      }
      case TuteAction.SWAP_CARDS: // reorder hand
      {
        valid = !isRoundClosed();
        break;
      }
      case TuteAction.CHANGE_CARD: // swap the trump card
      {
        // This applies only with two players, and only to the seat on turn that also won the last
        // trick.
        valid = phase == STATE_MOVING && turn == action.player && turn == lastBazaPlayer && playerNum == 2;
        if (valid && (turn == mode || mode == MODE_HOST))
        {
          // Only a 7 (or a 2) of the trump suit can take the turned-up card
          Integer card = cardsStocks.get(STOCK_PLAYER + action.player).get(action.idx);
          List<Integer> heap = cardsStocks.get(STOCK_HEAP);
          if (heap.isEmpty())
          {
            valid = false;
          }
          else
          {
            Integer heapCard = heap.get(0);
            if (TuteLogic.cardSuit(card) != TuteLogic.cardSuit(heapCard))
            {
              valid = false;
            }
            else
            {
              int cardVal = TuteLogic.compareCardVal(card);
              if (cardVal != 2 && cardVal != 7)
              {
                valid = false;
              }
              else
              {
                int heapVal = TuteLogic.compareCardVal(heapCard);
                // In compareCardVal terms, a 2 may take the heap card only when the heap card's
                // value is at most 8, and a 7 only when it is at least 8.
                if (cardVal == 2 && heapVal > 8)
                  valid = false;
                else if (cardVal == 7 && heapVal < 8)
                  valid = false;
              }
            }
          }
        }
        break;
      }
      case TuteAction.END_TURN_WINNER: // end turn
      {
        valid = isPlayPhase();
        break;
      }
      case TuteAction.REMOVE_PLAYER: // score
      {
        valid = true;
        break;
      }
      case TuteAction.NOTIFY_STATE: // notify
      {
    	  valid = true;
    	  break;
      }
      case TuteAction.ASSIGN_CARDS: // restore cards
      {
        valid = mode != MODE_HOST;
        break;
      }
      case TuteAction.DEAL_CARDS:
      case TuteAction.START_ROUND:
      case TuteAction.CLOSE_ROUND:
      {
        valid = true;
        break;
      }
      case TuteAction.TURN_WINNER: // trick winner
      {
         valid = isPlayPhase();
         break;
      }
      default:
      {
        valid = false;
      }
    }
    return valid;
  }

  /** True while cards are being played or a trick is being shown. */
  private boolean isPlayPhase()
  {
    return phase == STATE_MOVING || phase == STATE_SHOWING_SET;
  }

  

  /**
   * A card is visible as follows: 1) cards on a player's hand (P) are visible only to the owning player, or to
   * everyone once the round is closed; 2) stocks APUESTA and HEAP are visible to everyone; 3) nothing else is visible.
   * 
   * @param mode the player asking
   * @param stockkey key for the given stock to check for visibility
   * @param idx position of the card within the given stock id
   * @return
   */
  @Override
  protected boolean isCardVisibleFor(int mode, String stockkey, int idx)
  {
    boolean isCardVisible = false;
    if (stockkey.startsWith(STOCK_PLAYER))
    {
      if (phase == STATE_CLOSED)
      {
        // All hands are revealed once the round is closed
        isCardVisible = true;
      }
      else
      {
        // Only the owner sees a hand
        int turn = stockkey.charAt(1) - '0';
        isCardVisible = turn == mode;
      }
    }
    else if (stockkey.startsWith(STOCK_APUESTA) || stockkey.startsWith(STOCK_HEAP))
    {
      isCardVisible = true;
    }
    else
    {
      // Won-trick stocks and the deck stay hidden from everyone, even after the round closes.
      isCardVisible = false;
    }

    return isCardVisible;
  }

  public CardPointer getLocationToDropCard()
  {
    return new CardPointer(STOCK_APUESTA + turn, 0);
  }

  /**
   * On the host, count each player's points (last trick, cantes, volteo and won cards) and give a point to the
   * highest totals. Always ends the turn.
   */
  private void scoreRound()
  {
    if (mode == MODE_HOST)
    {
      // Each seat's total is 10 for the last trick, 40 for a cante in the trump suit and 20 in
      // another, 1000 for volteo, plus cardVal of every card in its T stock. For example, last
      // trick 10, trump cante 40 and won cards worth 60 give 110.
      int[] val = new int[playerNum];
      for (int i = 0; i < playerNum; ++i) {
    	  val[i] = 0;
    	  points[i] = 0;
      }
      int maxpoints = 0;
      
      // Computar bazas.
      if (lastBazaPlayer != -1) {
    	  val[lastBazaPlayer] += 10;
      }
      
      int triunfoSuit = TuteLogic.cardSuit(triunfo);
      
      // Computar cantes.
      for (int i = 0; i < 4; i++) {
    	  if (cantes[i] >= 0) {
	    	  if (triunfoSuit == i) {
	    		  val[cantes[i]] += 40;
	    	  } else {
	    		  val[cantes[i]] += 20;
	    	  }
    	  }
      }
      
      
      // Computar volteo.
      if (cantes[4] >= 0) {
    	  val[cantes[4]] += 1000;
      }
      
      // Sumar las cartas ganadas.
      for (int i = 0; i < playerNum; i++)  
      {
        String stockPlayer = "T" + i;
        List<Integer> stock = cardsStocks.get(stockPlayer);
        if (stock != null && !stock.isEmpty())
        {
          for (int card : stock)
            val[i] += TuteLogic.cardVal(card);
          // maxpoints is raised only by seats that won at least one card.
          if (val[i] > maxpoints)
            maxpoints = val[i];
        }
      }
      
      // The highest totals win a point.
      for (int i = 0; i < playerNum; ++i) {
	      // Every seat tied at the top gets a point. Totals go to the odd slots 1 + 2 * i of
	      // scoreValues, which are 1, 3, 5 and 7 for four seats.
	      if (val[i] == maxpoints)
	      {
	    	  points[i]++;
	      }
	      scoreValues[(1 + 2 * i)] = val[i] + "";
	  }
      roundScored = true;
    }
    // turn is cleared in every mode, so no drop is valid once the round is scored.
    turn = -1;
  }

  /**
   * Pass the turn to the next seat in state 0. On the host, seats in between play an automatic action. If no such seat
   * is found the round is closed.
   */
  private void advanceTurn()
  {
    lastTurn = turn;
    int next;
    // Seats whose playerStates entry is not 0 are skipped. On the host, each skipped seat gets an
    // automatic action through doAction before the turn moves on. Starting from turn -1, the
    // search begins at seat 0.
    for (next = (turn + 1) % playerStates.length; next != turn && this.playerStates[next] != 0; next = (next + 1) % playerStates.length)
    {
      if (mode == MODE_HOST)
      {
        TuteAction action = generateRandomAction(next);
        oldStateHash = stateHash;
        stateHash ^= action.hashCode();
        doAction(action);
      }
    }
    // Wrapping back to the current seat means no other seat can play.
    if (turn == next)
    {
      // No seat to play: close the round
      phase = STATE_CLOSED;
      return;
    }
    turn = next;
  }
  
  /**
   * For example, card 23 gives 4.
   */
  public int getCardValue(int card) {
	  return (card % 10) + 1;
  }
  
  /**
   * Returns the card values the seat on turn may drop. The set is never empty while that hand
   * holds cards.
   */
  public Set<Integer> getCardsToDrop()
  {
	List<Integer> cardsOfPlayer = cardsStocks.get("P" + turn);
    Set<Integer> redCards = new HashSet<Integer>();

    // Has a player other than the leader played a trump?
    int triunfoSuit = TuteLogic.cardSuit(triunfo);
    boolean higherSearch = false;
    int higherValue = -1;
    for (int i = 0; i < playerNum; ++i) {
    	if (i != firstTurn && !cardsStocks.get(STOCK_APUESTA + i).isEmpty()) {
    		int card = cardsStocks.get(STOCK_APUESTA + i).get(0);
    		if (TuteLogic.cardSuit(card) == triunfoSuit) {
    			higherSearch = true;
    			higherValue = TuteLogic.compareCardVal(card);
    			break;
    		}
    	}
    }
    
    // Once a non-leader has trumped, the allowed cards are trumps above the highest trump on the
    // table plus any lead-suit card. If the hand has neither, any card is allowed.
    if (higherSearch) {
    	for (int i = 0; i < playerNum; ++i) {
        	if (!cardsStocks.get(STOCK_APUESTA + i).isEmpty()) {
        		int card = cardsStocks.get(STOCK_APUESTA + i).get(0);
        		int value = TuteLogic.compareCardVal(card);
        		if (TuteLogic.cardSuit(card) == triunfoSuit && value > higherValue) {
        			higherValue = value;
        		}
        	}
        }
    	
    	for (int i = 0; i < cardsOfPlayer.size(); ++i) {
    		int card = cardsOfPlayer.get(i);
    		int suit = TuteLogic.cardSuit(card);
    		int value = TuteLogic.compareCardVal(card);
    		if (suit == triunfoSuit && value > higherValue) {
    			redCards.add(card);
    		}
    	}
    	
    	// Cards of the lead suit are also allowed.
    	int suit = TuteLogic.cardSuit(cardsStocks.get(STOCK_APUESTA + firstTurn).get(0));
    	for (int i = 0; i < cardsOfPlayer.size(); ++i) {
    		int card = cardsOfPlayer.get(i);
    		int cardSuit = TuteLogic.cardSuit(card);
    		if (cardSuit == suit) {
    			redCards.add(card);
    		}
    	}

    	if (redCards.isEmpty()) {
    		for (int i = 0; i < cardsOfPlayer.size(); ++i) {
        		redCards.add(cardsOfPlayer.get(i));
        	}
    	}
    } else {
    	 // If the leader has not played yet, any card is allowed. Otherwise the order is: a
    	 // lead-suit card above the best lead-suit card on the table, then any lead-suit card,
    	 // then any trump, then any card.
    	 if (stockSize(STOCK_APUESTA + firstTurn) == 0) {
    		for (int i = 0; i < cardsOfPlayer.size(); ++i) {
	    		redCards.add(cardsOfPlayer.get(i));
	    	}
    	 } else {
	    	// Highest card played so far in the lead suit.
	    	int firstSuit = TuteLogic.cardSuit(cardsStocks.get(STOCK_APUESTA + firstTurn).get(0));
	    	int firstValue = TuteLogic.compareCardVal(cardsStocks.get(STOCK_APUESTA + firstTurn).get(0));
	    	for (int i = 0; i < playerNum; ++i) {
	        	if (!cardsStocks.get(STOCK_APUESTA + i).isEmpty()) {
	        		int card = cardsStocks.get(STOCK_APUESTA + i).get(0);
	        		int value = TuteLogic.compareCardVal(card);
	        		if (TuteLogic.cardSuit(card) == firstSuit && value > firstValue) {
	        			firstValue = value;
	        		}
	        	}
	        }
	    	
	    	
	    	// Case 1: Check for cards that are taller than the select card.
	    	for (int i = 0; i < cardsOfPlayer.size(); ++i) {
	    		int card = cardsOfPlayer.get(i);
	    		int suit2 = TuteLogic.cardSuit(card);
	    		int value = TuteLogic.compareCardVal(card);
	    		if (suit2 == firstSuit && value > firstValue) {
	    			redCards.add(card);
	    		}
	    	}
	
	    	if (redCards.isEmpty()) {
	    		// Case 2: You can't play bigger card. Play it to stay alive.
	    		for (int i = 0; i < cardsOfPlayer.size(); ++i) {
	    			if (TuteLogic.cardSuit(cardsOfPlayer.get(i)) == firstSuit){
	    				redCards.add(cardsOfPlayer.get(i));
	    			}
	        	}
	    	}
	    	
	    	if (redCards.isEmpty()) {
	    		// Case 3: You don't have the suit. Die trying.
	    		for (int i = 0; i < cardsOfPlayer.size(); ++i) {
	    			if (TuteLogic.cardSuit(cardsOfPlayer.get(i)) == triunfoSuit){
	    				redCards.add(cardsOfPlayer.get(i));
	    			}
	        	}
	    	}
	    	
	    	if (redCards.isEmpty()) {
	    		// Case 4: Cualquier carta.
	    		for (int i = 0; i < cardsOfPlayer.size(); ++i) {
	        		redCards.add(cardsOfPlayer.get(i));
	        	}
	    	}
    	 }
    }

    return redCards;
  }
  
  // Return the player who wins the current trick.
  public int getTurnWinner() {
	  // Descubrir quien gano esta baza.
	  int winner = -1;
      // A trump counts only when a non-leader played it. A trump lead with no other trump falls to
      // the lead-suit branch, where the trump suit is the lead suit. The result is -1 when no card
      // matches.
      int triunfoSuit = TuteLogic.cardSuit(triunfo);
      boolean hasTriunfo = false;
      int max = -1;
      for (int i = 0; i < playerNum; ++i) {
    	  if (i != firstTurn && !cardsStocks.get(STOCK_APUESTA + i).isEmpty()) {
    		  int card = cardsStocks.get(STOCK_APUESTA + i).get(0);
    		  int suit = TuteLogic.cardSuit(card);
    		  if (suit == triunfoSuit) {
    			  hasTriunfo = true;
    			  break;
    		  }
    	  }
      }
      
      if (hasTriunfo) {
    	  // Busco el mas alto triunfo.
    	  for (int i = 0; i < playerNum; ++i) {
        	  if (!cardsStocks.get(STOCK_APUESTA + i).isEmpty()) {
        		  int card = cardsStocks.get(STOCK_APUESTA + i).get(0);
        		  int suit = TuteLogic.cardSuit(card);
        		  if (suit == triunfoSuit) {
        			  int val = TuteLogic.compareCardVal(card);
        			  if (val > max) {
        				  max = val;
        				  winner = i;
        			  }
        		  }
        	  }
          }
      } else {
    	  // No hay triunfo. Me tengo que fijar cual fue la primera carta y quien la tiene.
    	  int suit = TuteLogic.cardSuit(cardsStocks.get(STOCK_APUESTA + firstTurn).get(0));
    	  // Busco la mas alta del mismo suit.
    	  for (int i = 0; i < playerNum; ++i) {
        	  if (!cardsStocks.get(STOCK_APUESTA + i).isEmpty()) {
        		  int card = cardsStocks.get(STOCK_APUESTA + i).get(0);
        		  int cardSuit = TuteLogic.cardSuit(card);
        		  if (cardSuit == suit) {
        			  int val = TuteLogic.compareCardVal(card);
        			  if (val > max) {
        				  max = val;
        				  winner = i;
        			  }
        		  }
        	  }
          }
      }
      return winner;
  }
  
  /**
   * Checks and records a cante for the seat in mode. Codes 0 to 3 name a suit and 6 is volteo. A
   * success returns the suit, or the suit plus 10 when it is the trump suit, or 6, and also sets
   * cantes and cantado. Negative results are refusals: -7 already sung, -3 too few tricks, -8
   * empty deck with two players, -6 trump pair held, -5 volteo after a cante, -4 or -2 cards
   * missing, and -1 not on turn or not the winner of the last trick.
   */
  public int isCantes(int code) {
	  int result = -1;
	  int player = mode;
	  int currentCantes = getCantes(player);
	  
	  // 1. Ya se canto.
	  if (cantado || cantes[(code == 6)? 4 : code] == player) {
		  result = -7;
	  } else {
		  // 2. Bazas (mas de 2 jugadores) o mazo (2 jugadores).
		  if (playerNum > 2 && bazas[player] - getCantes(player) < 1) {
			  result = -3;
		  } else if (playerNum == 2 && stockSize(STOCK_DECK) == 0) {
			  result = -8;
		  } else if (turn == player && lastBazaPlayer == player) {
			  // 3. Es su turno y hizo la ultima baza.
			  String stockPlayer = STOCK_PLAYER + player;
			  List<Integer> cards = cardsStocks.get(stockPlayer);
			  int triunfoSuit = TuteLogic.cardSuit(triunfo);
			  // Tiene las 40 (rey y caballo del triunfo). Guardo cual es palo.
			  int isTwenty = -1;
			  // Code n from 0 to 3 checks cards 10n+8 and 10n+9. isTwenty marks that the trump
			  // suit's pair is held, and then singing another suit's pair returns -6.
			  if (triunfoSuit == 0 && cards.contains(8) && cards.contains(9)) {
				  isTwenty = 0;
			  } else if (triunfoSuit == 1 && cards.contains(18) && cards.contains(19)) {
				  isTwenty = 1;
			  } else if (triunfoSuit == 2 && cards.contains(28) && cards.contains(29)) {
				  isTwenty = 2;
			  } else if (triunfoSuit == 3 && cards.contains(38) && cards.contains(39)) {
				  isTwenty = 3;
			  }
			  
			  if (code == 0 && cards.contains(8) && cards.contains(9)) {
				  if (triunfoSuit == 0) {
					  result = 10;
				  } else if (isTwenty >= 0) {
					  result = -6;
				  } else {
					  result = 0;
				  }
				  if (result >= 0) {
					  cantes[0] = player;
				  }
			  } else if (code == 1 && cards.contains(18) && cards.contains(19)) {
				  if (triunfoSuit == 1) {
					  result = 11;
				  } else if (isTwenty >= 0) {
					  result = -6;
				  } else {
					  result = 1;
				  }
				  if (result >= 0) {
					  cantes[1] = player;
				  }
			  } else if (code == 2 && cards.contains(28) && cards.contains(29)) {
				  if (triunfoSuit == 2) {
					  result = 12;
				  } else if (isTwenty >= 0) {
					  result = -6;
				  } else {
					  result = 2;
				  }
				  if (result >= 0) {
					  cantes[2] = player;
				  }
			  } else if (code == 3 && cards.contains(38) && cards.contains(39)) {
				  if (triunfoSuit == 3) {
					  result = 13;
				  } else if (isTwenty >= 0) {
					  result = -6;
				  } else {
					  result = 3;
				  }
				  if (result >= 0) {
					  cantes[3] = player;
				  }
			  } else if (code == 6 && (cards.contains(8) && cards.contains(18) && cards.contains(28) && cards.contains(38) || 
					  cards.contains(9) && cards.contains(19) && cards.contains(29) && cards.contains(39))) {
				  if (currentCantes == 0) {
					  result = 6;
				  } else {
					  result = -5;
				  }
			  }
			  
			  if (result == -1) {
				  if (code == 6) {
					  result = -4;
				  } else {
					  result = -2;
				  }
			  }
		  }
	  }
	  
	  if (result >= 0) {
		  // Si llega hasta aca es seguro que se canto.
		  cantado = true;
	  }
	  
	  return result;
  }
  
  /**
   * Counts suit cantes only. Volteo in slot 4 is not included.
   */
  public int getCantes(int player) {
	  int result = 0;
	  for (int i = 0; i < 4; i++) {
		  if (cantes[i] == player) {
			  result++;
		  }
	  }
	  return result;
  }
  
  // Get the number of seats in state 0.
  @Override
  public int getPlayerNum() {
	  // Counts only seats in state 0, so the result can be less than playerNum.
	  int size = 0;
	  
	  for (int i = 0; i < playerNum; i ++) {
		  if (playerStates[i] == 0) {
			  size++;
		  }
	  }
	  return size;
  }
  
  public boolean isTriunfoVisible() {
	  boolean visible = true;
	  // Two players with a card still on the heap is the only case that returns false.
	  if (playerNum == 2 && stockSize(STOCK_HEAP) == 1) {
		  visible = false;
	  }
	  return visible;
  }

}
