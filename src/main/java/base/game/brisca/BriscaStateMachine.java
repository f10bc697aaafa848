package base.game.brisca;

import base.Util;
import base.game.HostedStateMachine.Actions;
import base.game.StateMachine;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * State machine for one Brisca round. Cards live in named stocks: the deck, the heap, and
 * per-player stocks whose key is the prefix plus the player index, e.g. "P2" or "A0". Only the
 * host shuffles, picks trick winners and scores; other sides replay the host's actions.
 */
public class BriscaStateMachine extends BriscaCardActionsSupport {

	// Stock names
	public static final String STOCK_DECK = "D";
	public static final String STOCK_HEAP = "K";
	public static final String STOCK_PLAYER = "P";
	public static final String STOCK_TABLE = "T"; 
	public static final String STOCK_APUESTA= "A"; // At Stock Apuesta is where gamers are betting for turn. 

	// Modes of Play
	public static final int MODE_OBSERVER = -1;
	public static final int MODE_HOST = 127;

	// Phases of Play
	public static final int STATE_CLOSED = -1;
	public static final int STATE_MOVING = 0;
	public static final int STATE_SHOWING_SET = 1;

	@StreamBindingAnnotation(streamType = TypeBinding.BYTE)
	public int phase;

	public int[] points;

	public int lastBazaPlayer = -1; // Player who took the last Baza

	public String scoreValues[];
	
	public int triunfo = 0;		// Triunfo in the round
	
	public int[] bazas;			// Number of Baza per player
	
	@StreamBindingAnnotation(streamType = TypeBinding.BYTE)
	public int mode = MODE_HOST;
	
	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int notifyState;
	@StreamBindingAnnotation(streamType = TypeBinding.BYTE)
	public int lastTurn;	//ultimo jugador en jugar.
	
	// These are transient values used by host to run doRoundAction().
	private transient boolean roundEnded;
	private transient boolean winnerPending;

	public int sendWinner;
	public int winnerCard;
	int firstTurn = 0;
	
	@Override
	public void init(BriscaContract contract, int playerNum) {
		super.init(contract, playerNum);
		roundEnded = false;
		phase = STATE_CLOSED;
		points = new int [playerNum];
		bazas = new int [playerNum];
		for (int i=0; i<playerNum; i++) {
			points[i] = 0;
			bazas[i] =0;
		}
		// Player p's score text is written to slot 2p+1 by endRound, e.g. player 3 writes slot 7.
		scoreValues = new String[28];
		for (int i=0; i<28; i++) {
			scoreValues[i] = "";
		}
		lastTurn = -1;//inica el valor del ultimo jugador para el orden de turno
		lastBazaPlayer = -1; //Inicia el valor de ultimo que hizo baza al a los turnos
		// Let's initialize stocks.
		cardsStocks = new HashMap <String, List<Integer>> ();
		// Create game stocks: D = 40, K = 1, P<n> = 3, T<n> = 40, A<n> = 1.
		// Mazo de 40, Heap de 1,
		cardsStocks.put (STOCK_DECK, new ArrayList <Integer> (40));
		cardsStocks.put (STOCK_HEAP, new ArrayList <Integer> (1));
		for (int i=0; i<playerNum; i++) {
			cardsStocks.put(STOCK_PLAYER + i, new ArrayList <Integer> (3));
		}
		for (int i=0; i<playerNum; i++) {
			cardsStocks.put(STOCK_TABLE + i, new ArrayList <Integer> (40));
		}
		for (int i=0; i<playerNum; i++) {
			cardsStocks.put(STOCK_APUESTA + i, new ArrayList <Integer> (1));
		}
		
		// Prepare deck with all cards.
		List <Integer> deck = new ArrayList <Integer> (40);
		for (int i=0; i<40; i++) {
			deck.add(i);
		}
		// Replaces the empty deck list with all 40 cards in order; newRound below returns them
		// home and shuffles.
		cardsStocks.put(STOCK_DECK, deck); // Cartas de STOCK_DECK con todas las cartas
		// Start the round - Inicio de la ronda
		newRound(assignCardsAction());
	}

	/**
	 * Generates a View of current state for particular player (joined with the game). It reduces the view to player's cards only.
	 * @param player
	 * @return
	 */
	@Override
	public StateMachine <BriscaContract> getPlayerStateView (int player) {
		BriscaStateMachine myStateMachine;
		// The view must not keep MODE_HOST, or it would compute winners and deal as if it were the
		// host.
		myStateMachine = (BriscaStateMachine) clone(); //gets the current view with modes, like host
		myStateMachine.mode = player; 

		// Clear opponents' cards.
		Iterator <Map.Entry<String, List<Integer>>> it = myStateMachine.cardsStocks.entrySet().iterator();
		// Hide every card that is not visible for the player.
		while (it.hasNext()) {
			Map.Entry <String, List <Integer>> entry = it.next();
			String stockId = entry.getKey();
			List <Integer> stockList = entry.getValue();
			for (int i=0; i<stockList.size(); i++) {
				// Clear opponents cards and cards on the Deck
				if (!isCardVisibleFor (player, stockId, i)) {
					// -1 marks a hidden card; the stock keeps its size so indexes stay the same as
					// on the host.
					stockList.set(i, -1);
				}
			}
		}
		return myStateMachine;
	}

	@Override
	protected boolean isRoundClosed() {
		return phase == STATE_CLOSED;
	}

	@Override
	protected int[] getRoundPoints() {
		// !!!! -- We have to clone this!!!!!
		return points != null ? points.clone() : null;
	}

	@Override
	protected Actions newRound(BriscaAction action) {
		initAction(action);//inica las acciones de  jugador y turno en acción 
		
		firstTurn = 0; 
		Arrays.fill(points, 0); //LLena el arreglo de puntaje
		
		phase = STATE_MOVING;	//Starts moving 
		notifyState=0; 
		
		bazas = new int [playerNum];
		for (int i =0; i<playerNum; i++) {
			bazas[i]=0;
		}
		
		// Send everybody home. //Dejamos vacíos los stack
		Set <String> stocks = cardsStocks.keySet(); 
		// Every stock except the deck is emptied into it, so the deck holds all 40 cards again
		// before shuffling.
		for (String stockName : stocks) {
			if (!STOCK_DECK.equals(stockName)) {
				while (stockSize(stockName)>0) {
					moveCard(stockName, STOCK_DECK);
				}
			}
		}

		// Prepare answer.
		Actions<BriscaAction> out = closeAction();
		// Only the host shuffles and deals; other sides get the deal as actions.
		if (mode == MODE_HOST) {
			//Shuffle del Deck
			List <Integer> deck;
			deck = cardsStocks.get(STOCK_DECK);
			Collections.shuffle(deck, Util.random); //Aleatorizamos las cartas de deck
			Collections.shuffle(deck, Util.random);	//Las ponemos en random 2 veces mas
			Collections.shuffle(deck, Util.random);
			// dealRound deals from the front of the deck and then moves the last card to the heap,
			// so the heap card is this triunfo.
			triunfo = deck.get(deck.size() - 1); //El triunfo es la ultima carta del deck despues de randomizar
			out.addActions(doAction(dealCardsAction(triunfo)));
			out.addActions(doAction(startRoundAction(0)));
		}
		
		return out;
	}

	@Override
	protected Actions cancelSwap(BriscaAction action) {
		assert(action.action == BriscaAction.SWAP_CARDS); // swap card
		initAction(action);
		// The indexes are reset to 0 so the swap is replayed as a no-op, and only the swapping
		// player gets it.
		action.idx = 0;
		action.toIdx = 0;
		Actions <BriscaAction> out = closeAction();
		out.removeAllPlayersActionsExcept(action.player);
		return out;
	}

	@Override
	protected BriscaAction generateRoundRandomAction() {
		// No action when the round is closed or nobody holds the turn.
		if (phase == STATE_CLOSED || turn == -1) {
			return null;
		}
		BriscaAction action = null;
		if (phase == STATE_MOVING) {
			// Drop the first allowed card.
			Set <Integer> allowedCards = getCardsToDrop();
			List <Integer> cards = cardsStocks.get(STOCK_PLAYER+turn);
		
				for (int i=0; i<cards.size(); i++) {
					Integer card = cards.get(i);
					if (allowedCards.contains(card)) {
						action = dropCardAction (i);
						break;
					}
				}
			// Every card in hand is allowed, so this picks index 0; it only throws on an empty
			// hand.
			if(action == null) {
				throw new IllegalStateException("BriscaStateMachine.generateRandomAction(): we didn't found card to drop: "+" turn="+turn);
			}

		}
		else if (phase == STATE_SHOWING_SET)
		{
			// Set is shown so generate End-of-Turn action.
			action = endTurnWinnerAction (turn);
		}
		else
		{
			// Should never happen
			return null;
		}

		// Check if our action is allowed
		if ((action != null) && !isPossibleAction(action)) {
			throw new IllegalStateException("BriscaStateMachine.generateRandomAction(): generated wrong action that can not be applied: action.action="+action.action+" phase="+phase+" turn="+turn);
		}

		return action;
	}

	@Override
	protected Actions doRoundAction(BriscaAction action) {
		assert(isValidRoundAction(action));
		initAction(action);

		// These flags are set by checkTrickEnd or endRound during this call and are used by the
		// host below.
		roundEnded = false;
		winnerPending = false;
		List <Integer> list;
		String stockName;
		switch (action.action) {
		case BriscaAction.SWAP_CARDS: // swap card
			stockName = STOCK_PLAYER + action.player;
			list = cardsStocks.get(stockName);
			// Invalid indexes are rewritten to 0/0 so peers replay a no-op instead of failing.
			if (isValidCardIndex(list, action.idx) && isValidCardIndex(list, action.toIdx))
			{
				Integer card = list.remove(action.idx);
				list.add(action.toIdx, card);
			}
			else
			{
				action.idx = action.toIdx = 0;
			}

			break;
		case BriscaAction.ASSIGN_CARDS: // assign cards
			applyCardsValues(action);
			break;
		case BriscaAction.DROP_CARD: // drop: MOVE card to the Table
			assert(phase == STATE_MOVING);
			stockName = STOCK_PLAYER + action.player;
			CardPointer to = getLocationToDropCard();
			// The card goes to the Apuesta stock of the current turn, which validation requires to
			// be action.player.
			moveCard (stockName, action.idx, to.stock, to.index);
			notifyState = 0;
			checkTrickEnd ();
			break;
		case BriscaAction.NOTIFY_STATE: // notification state
			notifyState = action.notifyState;
			break;
		case BriscaAction.CHANGE_CARD: // take card
			assert(phase == STATE_MOVING);
			stockName = STOCK_PLAYER + action.player; 
			// The triunfo is read before the moves, because the moves change the hand.
			triunfo = cardsStocks.get(STOCK_PLAYER + action.player).get(action.idx);//Cambia el valor del triunfo por el valor de la carta del jugador
			moveCard(STOCK_HEAP, 0, stockName);//Move the heap card to the player stock
			moveCard (stockName, action.idx, STOCK_HEAP);//Move cards from Player Stock to Heap Stock (Cambio entre Triunfo y carta a elegir - *)
			notifyState = 8;
			break;
		case BriscaAction.CLOSE_ROUND: // close round
			closeRound(action);
			break;
		case BriscaAction.REMOVE_PLAYER: // end round
			assert(action.player!=turn); // who decides last turn?
			endRound();
			break;
		case BriscaAction.TURN_WINNER: // player ready: turn winner is known
			assert(phase == STATE_MOVING);
			sendWinner = action.turnWinner;
			if (!cardsStocks.get(STOCK_APUESTA+sendWinner).isEmpty()) {
			winnerCard = cardsStocks.get(STOCK_APUESTA+sendWinner).get(0);
			}
			phase = STATE_SHOWING_SET;
			break;
		case BriscaAction.DEAL_CARDS: // deal cards
			dealRound(action);
			break;
		case BriscaAction.START_ROUND: // start playing
			startPlaying ();
			break;
		case BriscaAction.END_TURN_WINNER: //Collect trick 
			collectTrick();
			break;
		}
		
		Actions <BriscaAction> actions = closeAction();
		// After a player is removed the hash still records the action, but no actions are sent on.
		if (action.action == BriscaAction.REMOVE_PLAYER)
		{
			oldStateHash = stateHash;
			stateHash ^= action.hashCode();
			actions = new Actions<BriscaAction>();
		}
		if (action.action == BriscaAction.SWAP_CARDS)
		{
			// If the player's cards are not visible then clean up players actions
			for(int p = -1; p < playerNum; p++)
			{
				// Player -1 is the observer. Peers that can't see this hand don't get the swap;
				// after the round closes all hands are visible.
				if (!isCardVisibleFor(p, STOCK_PLAYER+action.player, 0))
				{
					actions.removePlayerActions(p);
				}
			}
		}
		if (mode == MODE_HOST)
		{
			// The trick winner is only known on the host; it is sent to everybody as a TURN_WINNER
			// action.
			if (winnerPending)
			{
				winnerPending = false;
				phase = STATE_SHOWING_SET;
				action = turnWinnerAction(sendWinner);
				oldStateHash = stateHash;
				// The hash is combined by XOR, so it doesn't depend on action order, and applying
				// the same action twice cancels out.
				stateHash ^= action.hashCode();
				actions.addActionForAll(action);
			}

			if (roundEnded)
			{
				roundEnded = false;
				// The host applies its own CLOSE_ROUND, so its state is the same as the state
				// peers reach by replaying it.
				action = closeRoundAction(points.clone(), scoreValues.clone());
				oldStateHash = stateHash;
				stateHash ^= action.hashCode();
				initAction(action);
				// ROBUSTNESS - 
				// We will apply this action to our playback history.
				closeRound(action);
				actions.addActions(closeAction());
			}
		}
		//Compute the resulting state of the turn
		return actions; 
	}

	private void closeRound(BriscaAction action)
	{
		points = action.points;
		scoreValues = action.scoreValues;
		notifyState = action.notifyState;
		// With turn -1 nobody can drop, and STATE_CLOSED makes every hand visible.
		turn = -1;
		phase = STATE_CLOSED;
	}

	private void applyCardsValues(BriscaAction action)
	{
		// On non-hosts this writes real card values into positions that were hidden (-1) in their
		// view; a null or empty map does nothing.
		if(action.cardsValues != null && !action.cardsValues.isEmpty())
		{
			for(Map.Entry<CardPointer, Integer> entry: action.cardsValues.entrySet())
			{
				CardPointer point = entry.getKey();
				Integer value = entry.getValue();
				cardsStocks.get(point.stock).set(point.index, value);
			}
		}

	}
	//Empieza a checkear quien gana el turno cuando todos los jugadores han puesto carta en la mesa
	private void checkTrickEnd ()
	{
		// We have to check if all player have dropped one card.
		boolean allDown = true;
		int players_tableCards;
		// A trick is complete only when every player's Apuesta stock holds a card.
		for(players_tableCards = 0; players_tableCards < playerNum; players_tableCards++)
		{
			//If this player has not dropped a card yet
			if (stockSize(STOCK_APUESTA+players_tableCards) == 0)
			{
				allDown = false;
				break;
			}
		}
		sendWinner = -1;
		winnerCard = -1;
		if (allDown)
		{
			// Only the host decides the winner; non-hosts wait for its TURN_WINNER action.
			if(mode == MODE_HOST)
			{
				sendWinner = getTurnWinner();
				winnerPending = true;
			}
			// Wait for set check or next turn
		}
		else
		{
			//Only moving the turn
			phase = STATE_MOVING;
			advanceTurn();
		}
	}

	//Performs the Collect() of the turn, one player takes the "baza"
	private void collectTrick ()
	{
		int winner = sendWinner;
		assert (phase == STATE_SHOWING_SET); //Check if its correct state

		// With no winner, no cards move and no baza is counted; only the refill and end check run.
		if (winner != -1)
		{
			firstTurn = winner;
			turn = winner; //The TURN changes to the player who won
			lastBazaPlayer = winner;
			lastTurn = -1;
			
			// Move cards to the winner stock...
			for (int i=0; i<playerNum; i++)
			{
				// Trick cards go to the winner's table pile, which endRound sums for scoring.
				moveCard(STOCK_APUESTA+i, 0, STOCK_TABLE+winner);	
			}
			bazas[winner]++;
		}
		//Do the pick cards in the set
		int deckSize;
		if ((deckSize = stockSize(STOCK_DECK)) > 0)
		{
			// Refills draw from the end of the deck, always starting at player 0.
			if(deckSize > playerNum)
			{
				for(int i = 0; i < playerNum; i++)
				{
					moveCard(STOCK_DECK, stockSize(STOCK_DECK)-1, STOCK_PLAYER + i);	
				}
			}
			//Logic for last turn condition.
			else
			{
				// Last refill: with 2 players the deck has 33 cards after the deal and drops to 1,
				// so player 0 takes it and player 1 takes the heap card. With 4 players, 27 drops
				// to 3, players 0 to 2 draw and player 3 takes the heap card. With 3 players, 30
				// drops to 3 and the heap card stays.
				for(int i = 0; i < deckSize; i++)
				{
					moveCard(STOCK_DECK, stockSize(STOCK_DECK)-1, STOCK_PLAYER + i);		
				}
				//If it's the last turn
				if((playerNum == 2) || (playerNum == 4))
					moveCard(STOCK_HEAP, 0, STOCK_PLAYER + (playerNum-1));
			}
			
		}

		boolean areAllCardsEmpty = true;
		for (int i = 0; i < playerNum; i++)
		{
			if (stockSize(STOCK_PLAYER+i) != 0)
			{
				areAllCardsEmpty = false;
				break;
			}
		}
		// endRound only sets roundEnded on the host; the phase set below is then closed by the
		// host's CLOSE_ROUND.
		if (areAllCardsEmpty) {
			endRound();
		}
		// Proceed to the next turn
		phase = STATE_MOVING;
	}


	//dealround the cards at the beggining of the game
	private void dealRound(BriscaAction action)
	{
		assert(phase == STATE_MOVING);
		triunfo = action.triunfo; //Cual es el triunfo de la ronda
		// Three cards each, one at a time from the front of the deck; the last deck card becomes
		// the face-up heap card.
		for(int p = 0; p < 3; p++)
		{
			// Give one card to every player
			for (int i=0; i<playerNum; i++)
			{
				moveCard(STOCK_DECK, 0, STOCK_PLAYER+i);//Take the first card from the Deck stock, put it in the player stock.
			}	
		}
		moveCard(STOCK_DECK, stockSize(STOCK_DECK)-1, STOCK_HEAP);
	}
	
	private void startPlaying() {
		assert(phase == STATE_MOVING);
		for (int i=0; i<playerNum; i++)
		{
			List <Integer> list = cardsStocks.get(STOCK_PLAYER+i);
			BriscaLogic.sortCards(list);

		}
		phase = STATE_MOVING;
		// Play starts after lastTurn; at -1 that is player 0, unless that player is resting.
		turn = lastTurn;
		advanceTurn();
		firstTurn = turn;
		lastTurn= -1;
	}
	
	

	@Override
	protected boolean isValidRoundAction(BriscaAction action) {
		boolean canBePlayed = false;
		Integer card; 
		List <Integer> cards;
		Set <Integer> allowedCards;
		switch (action.action) {
		case BriscaAction.SWAP_CARDS: // swap card
			canBePlayed = !isRoundClosed();
			break;
		case BriscaAction.DROP_CARD: // drop
			//Check if its rigth phase and the right turn
			canBePlayed = phase == STATE_MOVING && turn == action.player;
			if(canBePlayed)
			{
				cards = cardsStocks.get(STOCK_PLAYER + action.player);
				canBePlayed = isValidCardIndex(cards, action.idx);
				// A card is only checked when this side knows the hand and the player isn't
				// leading the trick.
				if(canBePlayed && (turn == mode || mode == MODE_HOST) && firstTurn!= turn)
				{
					card = cards.get(action.idx);
					allowedCards = getCardsToDrop();
					// Check if the card is allowed to be dropped.
					canBePlayed = allowedCards.contains(card);
				}
			}
			break;
		case BriscaAction.CHANGE_CARD: // take card
			boolean Matchingvalue =false;
			// Changing the triunfo needs at least one baza this round.
			canBePlayed = phase == STATE_MOVING && turn == action.player && bazas[turn]>0; //El Trunco solo si ya tienes bazas
			if(canBePlayed)
			{
				cards = cardsStocks.get(STOCK_PLAYER + action.player);
				canBePlayed = isValidCardIndex(cards, action.idx);
				if(canBePlayed && (turn == mode || mode == MODE_HOST))
				{
					card = cards.get(action.idx);
					List <Integer> heap_cards = cardsStocks.get(STOCK_HEAP); 
					if (heap_cards.isEmpty())
					{
						canBePlayed = false;
						break;
					}
					int heapCard = heap_cards.get(0);
					// Only a 2 or 7 of the heap card's suit qualifies. A 2 is refused if the heap
					// value is above 8, a 7 if it is below 8, and a value of exactly 8 allows
					// both.
					if(BriscaLogic.cardSuit(card) == BriscaLogic.cardSuit(heapCard))//Checking the matching suit
					{
						int bazaVal = BriscaLogic.compareCardVal(card); 
						if((bazaVal == 2) || (bazaVal == 7))					//Checking if the bazaVal is a 2 or 7
						{
							int triunfoVal = BriscaLogic.compareCardVal(heapCard);// checks the val of the trunfo
							// A 2 takes only a low triunfo, a 7 only a high one
							Matchingvalue = !(((bazaVal == 2) && (triunfoVal > 8)) || ((bazaVal == 7) && (triunfoVal < 8)));
						}

					}
					// Check if the card is allowed to be taken.
					canBePlayed = Matchingvalue;
				}
			}
			break;
		case BriscaAction.END_TURN_WINNER: // collect trick
			canBePlayed = isPhaseActive();
			break;
		case BriscaAction.TURN_WINNER: // player ready
			canBePlayed = isPhaseActive();
			break;
		case BriscaAction.NOTIFY_STATE:
			canBePlayed = true;
			break;
		case BriscaAction.DEAL_CARDS: // deal cards
			canBePlayed = true;
			break;
		case BriscaAction.START_ROUND: // start playing
			canBePlayed = true;
			break;
		// Allowed actions for server
		case BriscaAction.ASSIGN_CARDS: // assign cards
			// The host already knows every card, so only non-hosts take ASSIGN_CARDS.
			canBePlayed = (mode != MODE_HOST);
			break;
		case BriscaAction.CLOSE_ROUND: // close round
			canBePlayed = true;
			break;
		case BriscaAction.REMOVE_PLAYER: // end round
			canBePlayed = true;
			break;
		default: // We do reject every unknown action!!!!!
			break;
		}
		return canBePlayed;
	}

	private boolean isPhaseActive() {
		return (phase == STATE_MOVING) || (phase == STATE_SHOWING_SET);
	}

	private boolean isValidCardIndex(List <Integer> cards, int idx) {
		return cards != null && idx >= 0 && idx < cards.size();
	}

	@Override
	protected boolean isCardVisibleFor(int player, String stockName, int index) {
		boolean visible;
		if (stockName.startsWith(STOCK_PLAYER)) {
			if (phase==STATE_CLOSED)
			{
				visible = true;
			}
			else
			{
				// For example, "P3" gives 3; the observer (-1) never owns a hand.
				int ownerPlayer = stockName.charAt(STOCK_PLAYER.length()) - '0'; // Works only for single-digit player numbers.
				visible = (ownerPlayer == player);
			}
		}
		else if(stockName.startsWith(STOCK_APUESTA))
		{
			visible = true;
		}
		//If the stock starts with the value of heap
		else if (stockName.startsWith(STOCK_HEAP)) {//stock: K = Carta selecionada
			visible = true;
		}
		else
		{
			visible = false;
		}

		return visible;
	}

	//Get the card to drop and add it to the 'Apuesta' stock
	public CardPointer getLocationToDropCard()
	{
		
		// Uses the current turn, not the player of the action.
		return new CardPointer (STOCK_APUESTA+turn, 0);
	}

	private void endRound()
	{
		if(mode == MODE_HOST)
		{
			// This local array shadows the field: it holds card-value sums, while the field counts
			// tricks.
			int[] bazas = new int[playerNum];

			int max = 0;
			//Reset card totals and points for all users
			for(int p = 0; p < playerNum; p++)
			{
				bazas[p] = 0;
				points[p] = 0;
			}

			for(int player = 0; player < playerNum; player++)
			{
				String stockName = STOCK_TABLE+player;
				List<Integer> cards = cardsStocks.get(stockName);
				if (cards != null && (!cards.isEmpty()))
				{
					for(int card : cards)
					{
						bazas[player] += BriscaLogic.cardVal(card);
					}

					if(bazas[player] > max)
					{
						max = bazas[player];
					}
				}
			}

			// Compute points from Bazas.
			for(int p = 0; p < playerNum; p++)
			{
				// Every player who ties for the top sum gets a point; if all sums are 0, everyone
				// scores.
				if(bazas[p] == max)
				{
					points[p] ++;
				}
				scoreValues[(p<<1) + 1] = "" + bazas[p];
			}
			roundEnded = true;
		}
		turn = -1;
	}
	
		// Pass the turn to next player, that is next player who is not resting.
		private void advanceTurn () {
			lastTurn = turn;
			// Players with a non-zero playerStates entry are skipped; the host plays a generated
			// action for each skipped player and hashes it.
			int newTurn = (turn+1) % playerStates.length;

			while ((newTurn != turn) && (playerStates[newTurn]!=0))
			{
				if(mode == MODE_HOST)
				{
					// The host plays for the resting player
					BriscaAction action = generateRandomAction(newTurn);
					oldStateHash = stateHash;
					stateHash ^= action.hashCode();
					doAction(action);
				}
				newTurn = (newTurn+1) % playerStates.length;
			}
			// Coming back to the current player means only one is active, so the round closes.
			if (turn == newTurn)
			{
				// Round is ended - only one player playing
				phase = STATE_CLOSED;
			}
			else
			{
				turn = newTurn;
			}
		}
		public int getCardValue(int card)
		{
			// For example, card 23 gives 4; the result is always in 1..10 for card ids 0 to 39.
			return (int)(card%10+1);
		}

		// Returns the list of cards that we are allowed to drop
		public Set<Integer> getCardsToDrop () {
			List <Integer> cards = cardsStocks.get(STOCK_PLAYER+turn);
			Set <Integer> allowedCards = new HashSet <Integer> ();
			// every card in the hand is allowed
			for (int i=0; i<cards.size(); i++) {
				allowedCards.add(cards.get(i));
			}
			return allowedCards;
		}

		public int getTurnWinner () {
			int winner = -1;						// no winner by default
			int triumphSuit = BriscaLogic.cardSuit(triunfo); //Get the suit
			int triumphValue = -1;					// highest card value found so far
			int suit;
			boolean triumph = false;				// is there any triumph dropped, false by default
			Integer card;
			for (int i=0; i<playerNum; i++) 
			{
				// The leader's card is left out here. If only the leader played triunfo, the lead
				// suit is the triunfo suit, so the second loop gives the same winner.
				if(i != firstTurn)// check now for any trunk card
					if (!cardsStocks.get(STOCK_APUESTA+i).isEmpty())
					{
						card = cardsStocks.get(STOCK_APUESTA+i).get(0);
						suit = BriscaLogic.cardSuit(card);
						if(suit == triumphSuit)			//Gets the triunfo value
						{
							triumph = true;
							break;
						}
					}
			}

			if(triumph) //If the triunfo is present 
			{
				for (int i=0; i<playerNum; i++) {
					if(!cardsStocks.get(STOCK_APUESTA+i).isEmpty()) //Check every card in their Apuesta stock
					{
						card = cardsStocks.get(STOCK_APUESTA+i).get(0);
						suit = BriscaLogic.cardSuit(card);
						if(suit == triumphSuit)
						{
							int cardValue = BriscaLogic.compareCardVal(card); //Get the trunf value
							// A strict > keeps the lower player index when values are equal.
							if(cardValue > triumphValue)
							{
								triumphValue = cardValue;
								winner = i;
							}
						}
					}
				}
			}
			else
			{
				// Highest card of the first player's suit wins
				card = cardsStocks.get(STOCK_APUESTA+firstTurn).get(0);
				// The leader's Apuesta stock must hold a card here; -1 is returned only if no card
				// matches.
				suit = BriscaLogic.cardSuit(card);
				for (int i=0; i<playerNum; i++) {
					if(!cardsStocks.get(STOCK_APUESTA+i).isEmpty())		// There is a card in Apuesta Stock of this player
					{
						card = cardsStocks.get(STOCK_APUESTA+i).get(0);
						int s = BriscaLogic.cardSuit(card);
						if(s == suit)
						{
							int cardValue = BriscaLogic.compareCardVal(card);
							if(cardValue > triumphValue)
							{
								triumphValue = cardValue;
								winner = i;
							}
						}
					}
				}
			}
			return winner;
		}
		
		public boolean isTriunfoVisible()
		{
			// True whenever the heap does not hold exactly one card, e.g. once the heap card has
			// been taken in the last refill.
			return stockSize(STOCK_HEAP) != 1;
		}
}
