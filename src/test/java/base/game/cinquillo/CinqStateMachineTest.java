/*
 * Plays three-player cinquillo through a HostedTable with seeded random moves from each mover's
 * view, checking that the holder of the five of oros moves first and opens with it, that the views
 * stay in step with the host, and how the player who empties the hand is scored. A second test
 * checks the refused pass, take and opening card.
 */
package base.game.cinquillo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import base.Util;
import base.game.HostedTable;

import java.util.List;
import java.util.Random;

import org.junit.Test;

public class CinqStateMachineTest {

    private static HostedTable<CinqAction> table(int seed) {
        Util.random = new Random(seed);
        CinqStateMachine host = new CinqStateMachine();
        host.init(new CinqContract(), 3);
        return new HostedTable<CinqAction>(host);
    }

    @Test
    public void theFiveOfOrosOpensAndTheEmptiedHandTakesTheOthersCards() {
        HostedTable<CinqAction> table = table(5);
        CinqStateMachine host = (CinqStateMachine) table.host;
        // The player to move holds CINCO_OROS, and the first random move puts it first in table
        // stock 0.
        assertTrue(host.cardsStocks.get(CinqStateMachine.STOCK_PLAYER + host.turn).contains(CinqLogic.CINCO_OROS));
        table.assertInStep("stateHash", "turn", "cardsStocks");
        CinqStateMachine player = table.view(host.turn);
        table.play(player.generateRandomAction(player.turn));
        assertEquals(CinqLogic.CINCO_OROS, host.cardsStocks.get(CinqStateMachine.STOCK_TABLE + 0).get(0));

        // After each move every view must match a fresh view of the host.
        while (host.phase != CinqStateMachine.STATE_CLOSED) {
            player = table.view(host.turn);
            table.play(player.generateRandomAction(player.turn));
            table.assertInStep("stateHash", "turn", "cardsStocks");
        }
        int winner = -1;
        int others = 0;
        for (int i = 0; i < 3; i++) {
            List<Integer> hand = host.cardsStocks.get(CinqStateMachine.STOCK_PLAYER + i);
            // The emptied hand marks the winner; others adds up every hand size, the winner's
            // adding nothing.
            if (hand.isEmpty()) {
                winner = i;
            }
            others += hand.size();
        }
        assertTrue(winner >= 0);
        // The winner scores the cards left in the other hands plus 5, both for the round and in
        // the total, and the observer view ends with notifyState 4.
        assertEquals(others + 5, host.scores.get(0)[winner]);
        assertEquals(others + 5, host.getScoreSum()[winner]);
        assertEquals(4, ((CinqStateMachine) table.view(-1)).notifyState);
    }

    @Test
    public void refusesAPassWhileAPlayableCardIsHeld() {
        HostedTable<CinqAction> table = table(5);
        CinqStateMachine host = (CinqStateMachine) table.host;
        // While the opening card is held, a pass is refused and taking a card is not possible.
        assertNull(host.doAction(host.passTurn()));
        assertFalse(host.isPossibleAction(host.takeCardAction(0)));
        int card = host.cardsStocks.get(CinqStateMachine.STOCK_PLAYER + host.turn).indexOf(CinqLogic.CINCO_OROS);
        // Index 1 is used when the five sits at index 0, else index 0, so the refused drop is
        // never the five.
        assertNull("only the five of oros opens", host.doAction(host.dropCardAction(card == 0 ? 1 : 0)));
        table.play(host.dropCardAction(card));
    }
}
