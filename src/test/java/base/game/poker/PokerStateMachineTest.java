/*
 * Runs seeded three-player poker hands through a HostedTable, with each bet built from the view of
 * the player to act. The tests check blinds, card hiding in the views, the pot split at showdown,
 * a side pot after an all-in, refused bets, and PokerLogic's hand ranking. Expected accounts are
 * derived from hand strengths computed with findCombination over the table and hole cards, so the
 * assertions hold whichever hand wins. IN_STEP names the fields passed to assertInStep after key
 * steps.
 */
package base.game.poker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import base.Util;
import base.game.HostedTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class PokerStateMachineTest {

    private static final String[] IN_STEP = {"stateHash", "player", "table", "minimalBet", "roundNum"};

    // three players; player 2 sits down with the given account; dealer 0, blinds 10 and 20 from 1 and 2
    private static HostedTable<PokerAction> table(int seed, int account2) {
        Util.random = new Random(seed);
        PokerStateMachine host = new PokerStateMachine();
        host.init(new PokerContract(), 3);
        // Set before start(), so the hand begins with this account for player 2.
        host.players[2].account = account2;
        HostedTable<PokerAction> table = new HostedTable<PokerAction>(host);
        table.feed(host.start());
        return table;
    }

    private static PokerAction bet(HostedTable<PokerAction> table, int amount) {
        // The action comes from the view of the player in turn on the host. The amount is what
        // that player adds now, so player 1 matches a 60 bet by adding 50 to its 10 blind.
        PokerStateMachine player = table.view(((PokerStateMachine) table.host).player);
        return player.newBetAction(amount);
    }

    private static PokerLogic.Combination hand(PokerStateMachine host, int player) {
        List<Integer> cards = new ArrayList<Integer>(host.table);
        cards.addAll(host.players[player].cards);
        return new PokerLogic().findCombination(cards);
    }

    @Test
    public void playsAHandThroughTheViews() {
        HostedTable<PokerAction> table = table(7, 1000);
        PokerStateMachine host = (PokerStateMachine) table.host;
        assertArrayEquals(new int[]{0, 10, 20}, host.banks.bets);
        assertEquals(0, host.player);
        // Viewer -1 sees no private cards; each seat sees only its own two, with every other hand
        // shown as -1, -1.
        for (int viewer = -1; viewer < 3; viewer++) {
            PokerStateMachine view = table.view(viewer);
            for (int p = 0; p < 3; p++) {
                List<Integer> hidden = Arrays.asList(-1, -1);
                assertEquals(p == viewer ? host.players[p].cards : hidden, view.players[p].cards);
            }
        }
        table.assertInStep(IN_STEP);

        // Player 0 bets 60, player 1 adds 50 to make 60, and player 2 folds its 20 blind, leaving
        // a 140 pot with three table cards dealt.
        table.play(bet(table, 60));
        table.play(bet(table, 50));
        table.play(table.<PokerStateMachine>view(2).newFoldAction());
        assertEquals(PokerSMSupport.PlayerRecord.State.fold, host.players[2].state);
        assertEquals(3, host.table.size());
        // Two checks per street deal the fourth and then the fifth table card.
        for (int card = 4; card <= 5; card++) {
            table.play(bet(table, 0));
            table.play(bet(table, 0));
            table.assertInStep(IN_STEP);
            assertEquals(card, host.table.size());
        }
        PokerLogic.Combination first = hand(host, 0);
        PokerLogic.Combination second = hand(host, 1);
        table.play(bet(table, 0));
        table.play(bet(table, 0));
        assertTrue(host.isRoundClosed());
        int cmp = first.compareTo(second);
        // The stronger hand takes the 140 pot, and a tie splits it 70 and 70. From starting
        // accounts of 1000, players 0 and 1 keep 940 before the payout, and player 2 loses only
        // its 20 blind.
        int[] won = cmp > 0 ? new int[]{140, 0} : cmp < 0 ? new int[]{0, 140} : new int[]{70, 70};
        assertEquals(940 + won[0], host.players[0].account);
        assertEquals(940 + won[1], host.players[1].account);
        assertEquals(980, host.players[2].account);
        // After showdown every view, viewer -1 included, carries player 0's account and player 1's
        // cards as the host has them.
        for (int viewer = -1; viewer < 3; viewer++) {
            assertEquals(host.players[0].account, table.<PokerStateMachine>view(viewer).players[0].account);
            assertEquals(host.players[1].cards, table.<PokerStateMachine>view(viewer).players[1].cards);
        }
        table.assertInStep(IN_STEP);

        // Each seat confirms with a player-ok action; round 2 then begins with the dealer moved
        // from seat 0 to seat 1.
        for (int p = 0; p < 3; p++) {
            table.play(host.newPlayerOkAction(p));
        }
        assertEquals(2, host.roundNum);
        assertEquals(1, host.dealer);
        table.assertInStep(IN_STEP);
    }

    @Test
    public void anAllInMakesASidePot() {
        HostedTable<PokerAction> table = table(11, 100);
        PokerStateMachine host = (PokerStateMachine) table.host;
        // Player 0 bets 300, player 1 adds 290 to its 10 blind, and player 2 puts its last 80 on
        // its 20 blind, going all in at 100.
        table.play(bet(table, 300));
        table.play(bet(table, 290));
        table.play(bet(table, 80));
        assertEquals(0, host.players[2].account);
        while (!host.isRoundClosed()) {
            table.play(bet(table, 0));
        }
        PokerLogic.Combination[] hands = {hand(host, 0), hand(host, 1), hand(host, 2)};
        // Hands 0 and 1 must not tie, since the expected amounts below assume a single winner of
        // the side pot.
        assertNotEquals(0, hands[0].compareTo(hands[1]));
        int best = hands[0].compareTo(hands[1]) > 0 ? 0 : 1;
        // Players 0 and 1 each keep 700 before payouts. The side pot of 400 (200 more from each)
        // goes to the better of them. The main pot of 300 (100 from each seat) goes to player 2
        // only if its hand is strictly stronger; otherwise it is expected to go to that same
        // winner.
        int[] expected = {700, 700, 0};
        expected[best] += 400;
        if (hands[2].compareTo(hands[best]) > 0) {
            expected[2] += 300;
        } else {
            expected[best] += 300;
        }
        for (int p = 0; p < 3; p++) {
            assertEquals("player " + p, expected[p], host.players[p].account);
        }
        table.assertInStep(IN_STEP);
    }

    @Test
    public void refusesBetsAgainstTheRules() {
        HostedTable<PokerAction> table = table(7, 1000);
        PokerStateMachine host = (PokerStateMachine) table.host;
        // Each refused bet must leave stateHash unchanged.
        int stateHash = host.stateHash;
        // Player 0 owes 20 to call the big blind; the same bet claimed for player 1 is refused as
        // out of turn.
        PokerAction outOfTurn = host.newBetAction(20);
        outOfTurn.player = 1;
        assertNull(host.doAction(outOfTurn));
        assertNull("more than the account", host.doAction(host.newBetAction(1001)));
        // 30 calls the 20 and raises only 10, below the minimum; 10 does not even match the call.
        assertNull("a raise below the minimum", host.doAction(host.newBetAction(30)));
        assertNull("less than the call", host.doAction(host.newBetAction(10)));
        assertEquals(stateHash, host.stateHash);
        // Exactly the call is accepted, and the turn passes to player 1.
        assertNotNull(table.play(host.newBetAction(20)));
        assertEquals(1, host.player);
    }

    @Test
    public void hasNoEventsBeforeTheFirstAction() {
        PokerStateMachine host = new PokerStateMachine();
        host.init(new PokerContract(), 3);
        // No start() has been fed yet, so the event list must be empty.
        assertTrue(host.getEvents().isEmpty());
    }

    @Test
    public void ranksHands() {
        PokerLogic logic = new PokerLogic();
        PokerLogic.Combination flush = logic.getCombination(PokerLogic.parseSet("2h 5h 9h Jh Kh"));
        PokerLogic.Combination straight = logic.getCombination(PokerLogic.parseSet("5c 6d 7h 8s 9c"));
        PokerLogic.Combination wheel = logic.getCombination(PokerLogic.parseSet("Ac 2d 3h 4s 5c"));
        assertEquals(PokerLogic.Combination.FLUSH, flush.getCombination());
        // Ace to five counts as a straight and ranks below 5 to 9, while a pair of aces ranks
        // below the ace-to-five straight.
        assertEquals(PokerLogic.Combination.STRAIGHT, wheel.getCombination());
        assertTrue(flush.compareTo(straight) > 0);
        assertTrue(straight.compareTo(wheel) > 0);
        assertTrue(logic.getCombination(PokerLogic.parseSet("Ac Ad Kh Qs Jc")).compareTo(wheel) < 0);
        PokerLogic.Combination kings9 = logic.getCombination(PokerLogic.parseSet("Kc Kd 9h 5s 2c"));
        PokerLogic.Combination kings8 = logic.getCombination(PokerLogic.parseSet("Ks Kh 8h 5c 2d"));
        assertEquals(PokerLogic.Combination.PAIR, kings9.getCombination());
        // Equal pairs of kings are split by the next card, 9 over 8.
        assertTrue(kings9.compareTo(kings8) > 0);
        // From seven cards, findCombination picks the best five: three nines with the two kings
        // make a full house.
        PokerLogic.Combination best = logic.findCombination(PokerLogic.parseSet("Kc Kd 9h 5s 2c 9c 9d"));
        assertEquals(PokerLogic.Combination.FULL_HOUSE, best.getCombination());
    }
}
