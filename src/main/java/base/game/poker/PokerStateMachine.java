/*
 * Runs every hand of a poker game as a declarative task tree built by PokerProcess.define, looping
 * while at least two players are not out. Each hand sets the minimal bet, resets the banks, posts
 * the blinds, deals the hole cards, then runs betting streets with table cards dealt between them
 * until one active player remains or the river is reached. It then shows down or pays the sole
 * player, settles accounts and waits for every remaining player's PLAYER_OK. The host side (mode
 * == MODE_HOST) shuffles, deals and broadcasts, while the other sides receive the same steps as
 * messages. The inherited players, banks, table, deck, player and dealer state is shared by all
 * tasks, and pendingAction carries a received move to the Output that rebroadcasts it.
 */
package base.game.poker;

import base.Util;
import base.game.HostedStateMachine;
import base.game.poker.PokerSMSupport.PlayerRecord;
import base.game.poker.PokerSMSupport.PlayerRecord.State;

import com.nkdata.fsm.Check;
import com.nkdata.fsm.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class PokerStateMachine extends PokerGUISupport {

    /**
     * Set by the Receive steps for bets, folds and PLAYER_OK, then read and cleared by the Output
     * placed right after them, which forwards the same action to all players; being transient, it
     * is left out of default Java serialization.
     */
    transient PokerAction pendingAction;

    /**
     * Calls super.init first so the inherited state is ready, then creates the process whose
     * define method builds the task tree below.
     */
    @Override
    public void init(PokerContract contract, int playerNum) {
        super.init(contract, playerNum);
        this.process = new PokerProcess();
    }

    /**
     * Guard used by the non-host Receive steps: a message of the wrong kind throws
     * IllegalStateException instead of being applied to the state.
     */
    private void expectAction(PokerAction action, int expected) {
        if (action.action != expected) {
            throw new IllegalStateException("Received event: " + action.action + " while expected: " + expected);
        }
    }

    /**
     * The host's way of announcing a round: a NEW_ROUND action carrying the minimal bet goes to
     * all players, and the non-host Receive reads the amount back into minimalBet.
     */
    private HostedStateMachine.Actions sendMinimalBet(int amount) {
        PokerAction out = newAction();
        out.action = PokerAction.NEW_ROUND;
        out.amount = amount;
        return sendAction(out, toAllPlayers());
    }

    /**
     * Players already out are dropped from the banks right after the reset, so they take no part
     * in this round's pots.
     */
    private void resetBanks() {
        banks.reset(minimalBet);
        for (int i = 0; i < players.length; i++) if (players[i].state == State.out) banks.drop(i);
        // initBanks is a snapshot taken after the drops; it is retaken after every betting street
        // and when the round loop closes.
        initBanks = banks.clone();
    }

    // Next player in "call" state after the given one; the given one if there is no other
    private int nextCallingPlayer(int start) {
        int next = start;
        // The start seat is skipped on the first pass. With 4 seats, start 3 and only seat 1
        // calling, the loop checks seats 0 and 1 and returns 1. If no other seat is calling, it
        // wraps back and returns start even when start is not calling.
        do { next = (next + 1) % players.length;
        } while (players[next].state != State.call && next != start);
        return next;
    }

    // Bets the amount, or the whole account (all-in) if it does not exceed the amount; returns the real bet
    private int placeBet(int playerIndex, int amount) {
        int bet = amount; PlayerRecord cp = players[playerIndex];
        // The strict comparison makes a bet equal to the whole account an all-in. With account 50
        // and amount 50, it bets 50 flagged all-in and leaves 0; with account 30 and amount 50, it
        // bets only 30.
        if (cp.account > bet) {
            banks.bet(playerIndex, bet, false);
            cp.account -= bet; }
        else { bet = cp.account;
            banks.bet(playerIndex, bet, true);
            cp.account = 0;
        }
        return bet;
    }

    /**
     * Sent only to the given seat, so each player learns just their own hole cards.
     */
    private HostedStateMachine.Actions sendPlayerCards(List<Integer> cards, int playerIndex) {
        PokerAction out = newAction();
        out.action = PokerAction.DEAL_PLAYER;
        out.player = playerIndex;
        // An empty list, as for a player who is out, sends the action without filling in a cards
        // array.
        if (cards.size() > 0) {
            out.cards = new int[2];
            out.cards[0] = cards.get(0);
            out.cards[1] = cards.get(1);
        }
        return sendAction(out, playerIndex);
    }

    // Prepare for new bets by making "bet" players, who still have money, "call" ones
    private void prepareNewBets() {
        for (PlayerRecord p : players) {
            // Players with an empty account stay in bet because an all-in player cannot act again;
            // everyone else who already bet must answer the new amount.
            if ((p.state == State.bet) && (p.account > 0)) p.state = State.call;
        }
    }

    /**
     * Broadcasts every card in the list, which is the three flop cards or a single turn or river
     * card.
     */
    private HostedStateMachine.Actions sendTableCards(List<Integer> cards) {
        PokerAction out = newAction();
        out.action = PokerAction.DEAL_TABLE;
        out.cards = new int[cards.size()];
        for (int i = 0; i < cards.size(); i++) {
            out.cards[i] = cards.get(i);
        }
        return sendAction(out, toAllPlayers());
    }

    /**
     * Broadcasts a player's two hole cards at showdown so every side can see them.
     */
    private HostedStateMachine.Actions sendOpenCards(List<Integer> cards, int playerIndex) {
        PokerAction out = newAction();
        out.action = PokerAction.OPEN_CARDS;
        out.player = playerIndex;
        if (cards.size() > 0) {
            out.cards = new int[2];
            out.cards[0] = cards.get(0);
            out.cards[1] = cards.get(1);
        }
        return sendAction(out, toAllPlayers());
    }

    // Rank of each active player's combination (1 for the lowest), 0 for the others
    private int[] rankPlayers() {
        int[] combs = new int[players.length];
        // The TreeMap orders combinations by their own comparison, so combinations that compare
        // equal share one set of seats and one rank.
        SortedMap<PokerLogic.Combination, Set<Integer>> cmbs = new TreeMap<PokerLogic.Combination, Set<Integer>>();
        PokerLogic logic = new PokerLogic();
        // determine combinations for active players
        for (int i = 0; i < players.length; i++) {
            PlayerRecord p = players[i];
            if (p.state == State.call || p.state == State.bet) {
                // Each active player's combination is found from the table cards plus that
                // player's hole cards.
                List<Integer> cmb = new ArrayList<Integer>(table);
                cmb.addAll(p.cards);
                PokerLogic.Combination combination = logic.findCombination(cmb);
                Set<Integer> pls = cmbs.get(combination);
                if (pls == null) { pls = new HashSet<Integer>(); cmbs.put(combination, pls); }
                pls.add(i);
            }
        }
        // Ranks are dense and ascend with the map order. For example, two players with equal
        // lowest combinations and one higher get ranks 1, 1 and 2, while folded and out seats keep
        // 0.
        int points = 1;
        for (Set<Integer> pls : cmbs.values()) {
            for (Integer pl : pls) combs[pl] = points;
            points++;
        }
        return combs;
    }

    /**
     * Holds the task tree that drives a round; its Check objects read the enclosing machine's
     * fields each time they are evaluated.
     */
    public class PokerProcess extends com.nkdata.fsm.Process<PokerAction, HostedStateMachine.Actions<PokerAction>> {

        protected Task define() {

            // Counts players who are not out, so folded players still count; it returns as soon as
            // a second one is found.
            final Check enoughPlayers = new Check() {
                @Override
                public final boolean eval() {
                    int activePlayersNum = 0;
                    for (int i = 0; i < players.length; ++i) {
                        if (players[i].state != PlayerRecord.State.out) activePlayersNum++;
                        if (activePlayersNum > 1) return true;
                    }
                    return false;
                }
            };

            // Despite its name, it selects the host branch, the side that generates shuffles and
            // dealt cards and sends them. Every other side takes the Else branch and receives
            // them.
            final Check modeFinished = new Check() {
                @Override
                public final boolean eval() {
                    return mode == MODE_HOST;
                }
            };

            // It is false only when exactly one player is in bet or call state. More than one
            // returns early, and zero active players also yields true.
            final Check notExactlyOneActive = new Check() {

                @Override
                public final boolean eval() {
                    int activePlayersNum = 0;
                    for (int i = 0; i < players.length; ++i) {
                        if ((players[i].state == PlayerRecord.State.bet || players[i].state == PlayerRecord.State.call)) activePlayersNum++;
                        if (activePlayersNum > 1) return true;
                    }
                    // Reached when at most one active player was counted. Zero gives true here,
                    // and exactly one gives false.
                    if (activePlayersNum != 1) return true;
                    return false;
                }
            };

            // True until the table holds five cards, so a new card is dealt after each street
            // before the river.
            final Check notRiver = new Check() {
                @Override
                public final boolean eval() {
                    if (table.size() != 5) {
                        return true;
                    }
                    return false;
                }
            };

            // Reads the flag that is cleared at the start of each round and set when the street
            // loop must end.
            final Check roundBroken = new Check() {
                @Override
                public final boolean eval() {
                    return breakRoundLoop;
                }
            };

            // count1 counts players still to act (call) and count4 those who have acted or are
            // all-in (bet). Betting goes on only while someone must act and there is someone to
            // act against. For example, one call with no bet gives false, while one call with one
            // bet gives true.
            final Check canBet = new Check() {
                @Override
                public final boolean eval() {
                    int count1 = 0;
                    int count4 = 0;
                    for (int i = 0; i < players.length; i++) {
                        switch (players[i].state) {
                            case bet:
                                count4++;
                                break;
                            case call:
                                count1++;
                                break;
                        }
                    }
                    if (count1 > 0 && count1 + count4 > 1) {
                        return true;
                    }
                    return false;
                }
            };

            // Used by the non-host showdown: it stays true while some player has not yet opened
            // their cards.
            final Check anyCalling = new Check() {
                @Override
                public final boolean eval() {
                    for (int i = 0; i < players.length; i++) if (players[i].state == PlayerRecord.State.call) return true;
                    return false;
                }
            };

            // Out players are marked ready at the end of the round, so only players still in the
            // game are waited for.
            final Check notAllReady = new Check() {

                @Override
                public final boolean eval() {
                    for (int i = 0; i < players.length; i++) if (players[i].ready == false) return true;
                    return false;
                }
            };
            // Round sequence: minimal bet, initiation, hole cards, betting streets, showdown or
            // sole win, settlement, then waiting for ready players. Host and non-host sides must
            // run the same steps so that each Output on one side meets a Receive on the other.
            return Do(new Task[]{
                    // While (at least two players not-out)
                    While(enoughPlayers) .Do(new Task[]{

                            If(modeFinished).Then(new Task[]{

                                    // 1. Bump up minBet, if needed
                                    new Action() { @Override public final void Do() {
                                        // The minimal bet can only grow between rounds; a smaller
                                        // or equal newMinimalBet is ignored.
                                        if (newMinimalBet > minimalBet) minimalBet = newMinimalBet;
                                    } },

                                    // 2. Publish the new minBet info
                                    new Output(this) { @Override public final Object send() {
                                        return sendMinimalBet(minimalBet);
                                    } }

                            }) .Else(new Task[]{
                                    new Receive(this) {
                                        @Override
                                        public final void receive(Object message) {
                                            // The non-host takes the minimal bet announced by the
                                            // host's NEW_ROUND instead of computing it.
                                            final PokerAction action = (PokerAction) message;
                                            expectAction(action, PokerAction.NEW_ROUND);
                                            minimalBet = action.amount;
                                        }
                                    }
                            }),

                            // Initiation of new round
                            new Action() {
                                @Override
                                public void Do() {
                                    // 1. Clear cards on table and in hands
                                    for (int i = 0; i < players.length; i++) {
                                        players[i].cards.clear();
                                    }
                                    // Hole cards and table cards are cleared before any new cards
                                    // are dealt, because the later code appends to these lists.
                                    table.clear();

                                    // 2. Count the new round
                                    roundNum++;
                                    // Integer.hashCode is the value itself, so this XORs the round
                                    // number into stateHash.
                                    stateHash ^= new Integer(roundNum).hashCode();

                                    // 3. Init banks
                                    resetBanks();

                                    // The order matters here: resetBanks drops only players marked
                                    // out, so players who folded last round still reach the banks
                                    // before step 4 makes them call again.
                                    lastDecision = DEC_NONE;

                                    // 4. Clear states
                                    for (int i = 0; i < players.length; i++) if (players[i].state != PlayerRecord.State.out) players[i].state = PlayerRecord.State.call;

                                    // 5. Set dealer
                                    dealer = nextCallingPlayer(dealer);

                                    // Set small blind player
                                    if (getActivePlayersNum() > 2) {
                                        // With more than two players, the seat after the dealer
                                        // posts the small blind; heads-up, the dealer posts it.
                                        // For example, with 4 players and dealer 0, the dealer
                                        // moves to 1, the small blind is 2, the big blind is 3,
                                        // and seat 0 acts first.
                                        player = nextCallingPlayer(dealer);
                                    } else {
                                        player = dealer;
                                    }

                                    // 6. Publish RoundStart event
                                    addEvent(PokerGUISupport.Event.newRound(dealer, minimalBet));

                                    // small blind
                                    placeBet(player, minimalBet / 2);
                                    // The small blind is half the minimal bet by integer division
                                    // (minimal bet 5 gives 2). A player drained by it becomes bet
                                    // so that nextCallingPlayer skips them.
                                    if (players[player].account == 0) players[player].state = PlayerRecord.State.bet;
                                    addEvent(PokerGUISupport.Event.bet(player, banks.bets[player], DEC_NONE));

                                    // big blind
                                    player = nextCallingPlayer(player);
                                    // The big blind is the full minimal bet, placed by the next
                                    // calling player; the event reports what the banks actually
                                    // recorded, which is less when the player went all-in.
                                    placeBet(player, minimalBet);
                                    if (players[player].account == 0) players[player].state = PlayerRecord.State.bet;
                                    addEvent(PokerGUISupport.Event.bet(player, banks.bets[player], DEC_NONE));

                                    // skip turn
                                    player = nextCallingPlayer(player);

                                    // Cleared here so the street loop below runs for the new
                                    // round.
                                    breakRoundLoop = false;
                                }
                            },

                            // Deal the cards
                            If(modeFinished) .
                                    Then(new Task[]{
                                            // Shuffle the new deck
                                            new Action() { @Override
                                            public void Do() {
                                                // 4. Card deck creation
                                                deck = new ArrayList<Integer>(52);
                                                // 52 card indices, 0 to 51, before shuffling with
                                                // the shared Util.random source.
                                                for (int i = 0; i < 52; i++) deck.add(i);

                                                // 5. Deck shuffling
                                                Collections.shuffle(deck, Util.random);
                                                // The deck is shuffled three times in a row with the
                                                // same random source.
                                                Collections.shuffle(deck, Util.random);
                                                Collections.shuffle(deck, Util.random);

                                                // Deal two cards to each active player
                                                for (int k = 0; k < (players.length << 1); k++) {
                                                    // k/2 maps k to seats, so each seat takes two
                                                    // consecutive cards from the top. Out seats are
                                                    // skipped without using deck cards, which keeps the
                                                    // rest of the deck for the table.
                                                    PlayerRecord pr = players[k/2];
                                                    if (pr.state == PlayerRecord.State.out) continue;
                                                    Integer crd = deck.remove(0);
                                                    pr.cards.add(crd);
                                                }
                                            } },
                                            new Output(this) {
                                                @Override
                                                public final Object send() {
                                                    final HostedStateMachine.Actions actions = new HostedStateMachine.Actions();
                                                    // A message with seat index -1 and cards -1, -1 goes
                                                    // first, then each seat gets its own cards; out
                                                    // seats get an empty list and so no cards array.
                                                    actions.addActions(sendPlayerCards(Arrays.asList(-1, -1), -1));
                                                    for (int i = 0; i < players.length; i++)
                                                        actions.addActions(sendPlayerCards(players[i].cards, i));
                                                    // The host's own event carries no cards; per-seat
                                                    // cards travel only in the messages above.
                                                    addEvent(PokerGUISupport.Event.dealCards(-1, null));
                                                    return actions;
                                                }
                                            }
                                    })
                                    // Else, hide all players cards
                                    .Else(new Task[]{
                                            new Action() { @Override
                                            public void Do() {
                                                for (int i = 0; i < players.length; i++) {
                                                    PlayerRecord pr = players[i];
                                                    if (pr.state == PlayerRecord.State.out) continue;
                                                    // Placeholders (-1) give each active record two
                                                    // slots, so the Receive below can overwrite them by
                                                    // index with set.
                                                    pr.cards.add(-1);
                                                    pr.cards.add(-1);
                                                }
                                            } },
                                            new Receive(this) {
                                                @Override
                                                public final void receive(Object message) {
                                                    final PokerAction action = (PokerAction) message;
                                                    expectAction(action, PokerAction.DEAL_PLAYER);
                                                    for (int i = 0; i < players.length; i++) {
                                                        // Cards are stored only when the seat equals both
                                                        // action.player and mode, so the non-host side fills
                                                        // in just its own record; the event is added in
                                                        // every case.
                                                        if (action.player != i || action.player != mode ||
                                                                action.cards == null) continue;
                                                        players[i].cards.set(0, action.cards[0]);
                                                        players[i].cards.set(1, action.cards[1]);
                                                    }
                                                    addEvent(PokerGUISupport.Event.dealCards(action.player, action.cards));
                                                }
                                            }
                                    }),

                            // While round is not broken
                            While(roundBroken.not()) .Do(new Task[]{
                                    // Prepare for new bets by making "bet" players "call" ones
                                    new Action() {
                                        @Override
                                        public void Do() {
                                            // On the first street the blinds have already set
                                            // states and the next player, so the reset applies
                                            // only once table cards exist; later streets start
                                            // from the seat after the dealer.
                                            if (table.size() > 0) {
                                                prepareNewBets();
                                                player = nextCallingPlayer(dealer);

                                                // a single calling player has nobody to bet against
                                                int count = 0, lastcall = -1;
                                                for (int i = 0; i < players.length; i++) {
                                                    if (players[i].state == PlayerRecord.State.call) {
                                                        count++;
                                                        lastcall = i;
                                                    }
                                                    if (count > 1) {
                                                        lastcall = -1;
                                                        break;
                                                    }
                                                }
                                                // Exactly one calling player means everyone else is
                                                // all-in, so that player is set to bet, canBet
                                                // becomes false, and no betting happens on this
                                                // street. For example, with A calling and B all-in,
                                                // A becomes bet.
                                                if (lastcall >= 0) {
                                                    players[lastcall].state = PlayerRecord.State.bet;
                                                }
                                            }
                                        }
                                    },
                                    // move bets while more than one players can bet.
                                    While(canBet) .Do(new Task[]{

                                            // handle the current player's bet or fold
                                            new Receive(this) {
                                                @Override
                                                public final void receive(Object message) {
                                                    final PokerAction input = (PokerAction) message;
                                                    // The player's record is read before the seat is
                                                    // validated; both actions then check that the sender
                                                    // is the current player.
                                                    PlayerRecord p = players[input.player];
                                                    switch (input.action) {
                                                        case PokerAction.BET:
                                                            if (input.player != player) throw new IllegalStateException("Wrong player: " + input.player);
                                                            if (input.amount > p.account) throw new IllegalStateException("Wrong bet: " + input.amount);
                                                            int toBetToCall = banks.getAmountToCall(player);
                                                            // The minimum bet or raise step is the minimal bet
                                                            // preflop and on the flop (at most three table
                                                            // cards), and twice that on the turn and river.
                                                            int betSize = (table.size() <= 3) ? minimalBet : 2 * minimalBet;
                                                            // Nothing to call: an amount of 0 is a check. A
                                                            // positive amount preflop counts as a raise, because
                                                            // the blinds are already in, and on later streets as
                                                            // a bet. In both cases it must reach the bet size or
                                                            // be the player's whole account.
                                                            if (toBetToCall == 0) {
                                                                if (input.amount == 0) lastDecision = DEC_CHECK;
                                                                else if (table.size() == 0) {
                                                                    if (!(input.amount >= betSize || input.amount >= players[player].account))
                                                                        throw new IllegalStateException("Wrong bet: " + input.amount);
                                                                    prepareNewBets();
                                                                    lastDecision = DEC_RAISE;
                                                                } else {
                                                                    if (!(input.amount >= betSize || input.amount >= players[player].account))
                                                                        throw new IllegalStateException("Wrong bet: " + input.amount);
                                                                    prepareNewBets();
                                                                    lastDecision = DEC_BET;
                                                                }
                                                            } else if (input.amount == toBetToCall) lastDecision = DEC_CALL;
                                                            else if (input.amount > toBetToCall) {
                                                                // A raise must add at least the bet size on top of
                                                                // the call, unless it is all-in. For example, with
                                                                // minimal bet 10 on the flop and 10 to call, 15 is
                                                                // rejected and 20 is a raise.
                                                                if (!(input.amount >= (toBetToCall + betSize) || input.amount >= players[player].account))
                                                                    throw new IllegalStateException("Wrong bet: " + input.amount);
                                                                prepareNewBets();
                                                                lastDecision = DEC_RAISE;
                                                            } else if (input.amount < toBetToCall && input.amount == p.account) {
                                                                lastDecision = DEC_ALL_IN;
                                                            } else throw new IllegalStateException("Wrong bet: " + input.amount);
                                                            // Whenever the amount is the whole account, the
                                                            // decision is reported as all-in, overriding check,
                                                            // call, bet or raise.
                                                            if (input.amount == players[player].account)
                                                                lastDecision = DEC_ALL_IN;
                                                            // prepareNewBets ran before this line, so the raiser
                                                            // is set back to bet and only the others have to
                                                            // answer the raise.
                                                            p.state = PlayerRecord.State.bet;
                                                            // The state is set before the bet; an amount equal
                                                            // to the account goes through placeBet's all-in
                                                            // path, leaving the account at 0 so the player stays
                                                            // bet on later streets.
                                                            placeBet(player, input.amount);
                                                            addEvent(PokerGUISupport.Event.bet(player, input.amount, lastDecision));
                                                            break;
                                                        case PokerAction.FOLD:
                                                            if (input.player != player) throw new IllegalStateException("Wrong player: " + input.player);
                                                            // A folded player's cards and bank share are
                                                            // dropped, so rankPlayers and the pot settlement
                                                            // both leave them out.
                                                            p.cards.clear();
                                                            p.state = PlayerRecord.State.fold;
                                                            banks.drop(player);
                                                            lastDecision = DEC_FOLD;
                                                            addEvent(PokerGUISupport.Event.fold(player));
                                                            break;
                                                        default:
                                                            throw new IllegalStateException("Action is not expected: " + input.action);
                                                    }
                                                    // The result is reported for the current player with
                                                    // the decision worked out above; the input is kept
                                                    // for the Output that follows.
                                                    decision(player, lastDecision, input.amount);
                                                    pendingAction = input;
                                                }
                                            },

                                            new Output(this) {
                                                @Override
                                                public final Object send() {
                                                    // Rebroadcasts the move just received and clears the
                                                    // field, so each received action is sent on exactly
                                                    // once.
                                                    final PokerAction action = pendingAction;
                                                    pendingAction = null;
                                                    return sendAction(action, toAllPlayers());
                                                }
                                            },

                                            If(canBet).Then(new Task[]{

                                                    // make next player current
                                                    new Action() { @Override
                                                    public void Do() {
                                                        // The turn advances only while betting continues;
                                                        // otherwise player stays on the last actor, which is
                                                        // where the showdown reveal starts.
                                                        player = nextCallingPlayer(player);
                                                    } }

                                            })
                                    }),

                                    new Action() { @Override
                                    public void Do() {
                                        // A bank snapshot is taken after each finished betting
                                        // street.
                                        initBanks = banks.clone();
                                    } },

                                    If(notExactlyOneActive.and(notRiver)) . Then(new Task[]{

                                            // send NEXT_TURN event
                                            new Action() {
                                                @Override public void Do() {
                                                    addEvent(PokerGUISupport.Event.nextTurn(banks.getBanks()));
                                                }
                                            },

                                            If(modeFinished).Then(new Task[]{

                                                    // Put the flop or the next card on the table
                                                    new Action() { @Override
                                                    public void Do() {
                                                        // No burn cards: the flop takes the top three cards
                                                        // of the remaining deck, and the turn and river take
                                                        // one each.
                                                        if (table.size() == 0) {
                                                            table.add(deck.remove(0));
                                                            table.add(deck.remove(0));
                                                            table.add(deck.remove(0));
                                                        } else {
                                                            table.add(deck.remove(0));
                                                        }
                                                    } },
                                                    new Output(this) {
                                                        @Override
                                                        public final Object send() {
                                                            if (table.size() == 3) {
                                                                // The host's event holds a zero-filled array of the
                                                                // dealt count, while the real cards go out in the
                                                                // message.
                                                                addEvent(PokerGUISupport.Event.dealTable(new int[3]));
                                                                return sendTableCards(table);
                                                            } else {
                                                                addEvent(PokerGUISupport.Event.dealTable(new int[1]));
                                                                return sendTableCards(table.subList(table.size() - 1, table.size()));
                                                            }
                                                        }
                                                    }
                                            }) .Else(new Task[]{
                                                    new Receive(this) {
                                                        @Override
                                                        public final void receive(Object message) {
                                                            final PokerAction action = (PokerAction) message;
                                                            expectAction(action, PokerAction.DEAL_TABLE);
                                                            // The non-host appends the received cards, so its
                                                            // table grows the same way as the host's and
                                                            // notRiver agrees on both sides.
                                                            for (Integer card : action.cards) table.add(card);
                                                            addEvent(PokerGUISupport.Event.dealTable(action.cards));
                                                        }
                                                    }
                                            })
                                    })
                            // Otherwise, close the round loop
                            .Else (new Task[]{
                                    new Action() {
                                        @Override
                                        public void Do() {
                                            // The round ends once one active player is left or the
                                            // river's betting has finished; the banks are
                                            // snapshotted once more.
                                            breakRoundLoop = true;
                                            initBanks = banks.clone();
                                    } }
                            })

                    }),

                    new Action() { @Override
                    public void Do() {

                    } },

                            // Get resolved combinations and generate distribution events
                            If(notExactlyOneActive) . Then(new Task[]{

                                    If(modeFinished).Then(new Task[]{
                                            new Output(this) {
                                                @Override
                                                public final Object send() {
                                                    // Starts at the current player and visits each seat
                                                    // once, wrapping around; every seat in bet state has
                                                    // its cards broadcast.
                                                    addEvent(PokerGUISupport.Event.nextTurn(banks.getBanks()));
                                                    final HostedStateMachine.Actions actions = new HostedStateMachine.Actions();
                                                    int index = player;
                                                    // reveal the cards of every betting player, starting from the current one
                                                    while (true) {
                                                        final PlayerRecord record = players[index];
                                                        if (record.state == PlayerRecord.State.bet) {
                                                            actions.addActions(sendOpenCards(record.cards, index));
                                                            addEvent(PokerGUISupport.Event.openCards(index, new int[2], null));
                                                        }
                                                        index = (index + 1) % players.length;
                                                        // The loop ends after returning to the start seat,
                                                        // so every seat is visited exactly once.
                                                        if (index == player) break;
                                                    }
                                                    return actions;
                                                }
                                            }
                                    }).Else(new Task[]{
                                            new Action() {
                                                @Override public void Do() {
                                                    addEvent(PokerGUISupport.Event.nextTurn(banks.getBanks()));
                                                    // Players in bet state are moved back to call to
                                                    // mark them as still to reveal; each OPEN_CARDS
                                                    // moves one back to bet until anyCalling is false.
                                                    for (PlayerRecord p : players) if (p.state == PlayerRecord.State.bet) p.state = PlayerRecord.State.call;
                                                } },
                                            While(anyCalling) .Do(new Task[]{
                                                    new Receive(this) {
                                                        @Override
                                                        public final void receive(Object message) {
                                                            final PokerAction action = (PokerAction) message;
                                                            expectAction(action, PokerAction.OPEN_CARDS);
                                                            final PlayerRecord record = players[action.player];
                                                            // Overwrites the -1 placeholders set when the cards
                                                            // were dealt with the revealed cards.
                                                            record.cards.set(0, action.cards[0]);
                                                            record.cards.set(1, action.cards[1]);
                                                            record.state = PlayerRecord.State.bet;
                                                            addEvent(
                                                                    PokerGUISupport.Event.openCards(action.player, action.cards,
                                                                            findCombination(action.player)));
                                                        }
                                                    }
                                            })
                                    }),

                                    new Action() { @Override
                                    public void Do() {
                                        // The ranks from rankPlayers (higher for a better
                                        // combination, 0 for folded or out) are passed to
                                        // banks.close, and the distribution it returns drives the
                                        // premium events.
                                        SortedMap distrib = banks.close(rankPlayers());
                                        generatePremiumDistributionEvents(distrib);
                            } } }) . Else(new Task[]{
                                    new Action() { @Override
                                    public void Do() {
                                        // the only remaining player wins
                                        int winner = 0;
                                        // The first seat still in bet or call is taken as the only
                                        // remaining player.
                                        for (int i = 0; i < players.length; i++) {
                                            if (players[i].state == PlayerRecord.State.bet || players[i].state == PlayerRecord.State.call) {
                                                winner = i;
                                                break;
                                            }
                                        }
                                        int[] results = new int[players.length];
                                        // A results array with 1 for the winner and 0 for every
                                        // other seat uses the same format as the ranks from
                                        // rankPlayers.
                                        results[winner] = 1;
                                        banks.close(results);
                                        addEvent(PokerGUISupport.Event.betPremium(winner, banks.bets[winner], players[winner].account));
                                    } }
                            }),

                            new Action() { @Override
                            public void Do() {
                                for (int i = 0; i < players.length; i++) {
                                    PlayerRecord p = players[i];
                                    // After close, banks.bets holds each seat's amount to credit,
                                    // which is added to the account.
                                    p.account += banks.bets[i];
                                    // A player left with nothing becomes out, which removes them
                                    // from enoughPlayers and from the next resetBanks.
                                    if (p.account == 0) p.state = PlayerRecord.State.out;
                                }
                                // player is set to -1 because no seat has the turn between rounds.
                                player = -1;
                                // mark and publish the results
                                updateGameResults();
                                // Only players still in the game must confirm with PLAYER_OK; out
                                // players are marked ready so they are not waited for.
                                for (PlayerRecord p : players) if (p.state != PlayerRecord.State.out) p.ready = false; else p.ready = true;
                                addEvent(PokerGUISupport.Event.roundClosed());
                            } },

                            // 7. Wait until all players are ready
                            While(notAllReady) .Do(new Task[]{

                                    new Receive(this) {
                                        @Override
                                        public final void receive(Object message) {
                                            final PokerAction action = (PokerAction) message;
                                            // Each confirmation marks one player ready and is kept
                                            // so the Output below can rebroadcast it.
                                            expectAction(action, PokerAction.PLAYER_OK);
                                            final PlayerRecord record = players[action.player];
                                            record.ready = true;
                                            addEvent(PokerGUISupport.Event.playerOk(action.player));
                                            pendingAction = action;
                                        }
                                    },

                                    new Output(this) {
                                        @Override
                                        public final Object send() {
                                            // Forwards the PLAYER_OK just received to all players
                                            // and clears the field, as in the betting loop.
                                            final PokerAction action = pendingAction;
                                            pendingAction = null;
                                            return sendAction(action, toAllPlayers());
                                        }
                                    }
                            })

                    })
            });
        }

    }
}
