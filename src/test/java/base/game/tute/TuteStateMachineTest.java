/*
 * Drives seeded Tute games through a HostedTable, mostly with two players, with moves taken from
 * generateRandomAction on the view of the seat in turn. The tests check singing 20 and 40, the
 * follow rules behind getCardsToDrop, the phase that shows a finished trick, swaps with the trump
 * card, and the conditions for singing. Positions for isCantes are built on a cloned view or a
 * fresh player view whose triunfo, hand, turn and last trick winner are overwritten.
 */
package base.game.tute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import base.Util;
import base.game.HostedTable;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class TuteStateMachineTest {

    private static HostedTable<TuteAction> table(int seed) {
        Util.random = new Random(seed);
        TuteStateMachine host = new TuteStateMachine();
        host.init(new TuteContract(), 2);
        return new HostedTable<TuteAction>(host);
    }

    // the index of a card of the hand in turn that the follow rules forbid, or -1
    private static int forbiddenCard(TuteStateMachine host) {
        // Scans the hand in order and returns the first card missing from getCardsToDrop, the
        // cards the rules allow at this point.
        List<Integer> hand = host.cardsStocks.get(TuteStateMachine.STOCK_PLAYER + host.turn);
        for (int idx = 0; idx < hand.size(); idx++) {
            if (!host.getCardsToDrop().contains(hand.get(idx))) {
                return idx;
            }
        }
        return -1;
    }

    @Test
    public void playsARoundWithCantes() {
        HostedTable<TuteAction> table = table(SEED);
        TuteStateMachine host = (TuteStateMachine) table.host;
        int cantes = 0;
        int forbidden = 0;
        while (host.phase != TuteStateMachine.STATE_CLOSED) {
            TuteStateMachine player = table.view(host.turn);
            // Singing is tried only in the moving phase by the winner of the last trick, and only
            // while that seat's STOCK_APUESTA stock is empty.
            if (player.phase == TuteStateMachine.STATE_MOVING && player.lastBazaPlayer == player.turn
                    && player.stockSize(TuteStateMachine.STOCK_APUESTA + player.turn) == 0) {
                for (int code = 0; code < 4; code++) {
                    // isCantes is called on a clone of the view. A result of 0 or more lets the
                    // seat sing for that suit code, and notifyStateAction is sent that value plus
                    // one.
                    int sung = ((TuteStateMachine) player.clone()).isCantes(code);
                    if (sung >= 0) {
                        table.play(player.notifyStateAction(sung + 1));
                        // A sung suit is worth 40 when it matches the trump card's suit and 20
                        // otherwise; the host records the singer in cantes[code].
                        cantes += TuteLogic.cardSuit(host.triunfo) == code ? 40 : 20;
                        assertEquals(player.turn, host.cantes[code]);
                    }
                }
            }
            if (host.phase == TuteStateMachine.STATE_MOVING) {
                // A drop out of turn is refused. A card barred by the follow rules is refused too,
                // but only checked for a later card of a trick, when host.firstTurn is another
                // seat.
                TuteAction outOfTurn = host.dropCardAction(0);
                outOfTurn.player = 1 - host.turn;
                assertNull(host.doAction(outOfTurn));
                int card = forbiddenCard(host);
                if (host.firstTurn != host.turn && card >= 0) {
                    assertNull(host.doAction(host.dropCardAction(card)));
                    forbidden++;
                }
            }
            player = table.view(host.turn);
            table.play(player.generateRandomAction(player.turn));
            table.assertInStep("stateHash", "turn", "cardsStocks", "cantes");
        }
        assertTrue(cantes > 0);
        assertTrue(forbidden > 0);
        int total = Integer.parseInt(host.scoreValues[1]) + Integer.parseInt(host.scoreValues[3]);
        // The score entries at indexes 1 and 3 must add up to 120 plus 10 plus all sung points.
        assertEquals(120 + 10 + cantes, total);
    }

    @Test
    public void theHostShowsATricksLastCardAndGoesOnWithItsOwnMove() {
        HostedTable<TuteAction> table = table(SEED);
        TuteStateMachine host = (TuteStateMachine) table.host;
        // Two cards complete a trick, after which the host is in STATE_SHOWING_SET and refuses a
        // drop; its own next action must be END_TURN_WINNER.
        table.play(host.generateRandomAction(host.turn));
        table.play(host.generateRandomAction(host.turn));
        assertEquals(TuteStateMachine.STATE_SHOWING_SET, host.phase);
        assertNull(host.doAction(host.dropCardAction(0)));
        TuteAction next = host.generateRandomAction(host.turn);
        assertEquals(TuteAction.END_TURN_WINNER, next.action);
        table.play(next);
        table.assertInStep("stateHash", "turn", "phase", "cardsStocks");
    }

    @Test
    public void theHostRefusesASwapWithACardOutOfTheTrumpSuit() {
        HostedTable<TuteAction> table = table(SEED);
        TuteStateMachine host = (TuteStateMachine) table.host;
        // Plays on until the last trick's winner is to move in the moving phase, the same case in
        // which singing is tried above.
        while (host.lastBazaPlayer != host.turn || host.phase != TuteStateMachine.STATE_MOVING) {
            TuteStateMachine player = table.view(host.turn);
            table.play(player.generateRandomAction(player.turn));
        }
        int trump = host.triunfo;
        List<Integer> hand = host.cardsStocks.get(TuteStateMachine.STOCK_PLAYER + host.turn);
        int card = 0;
        // Finds the first hand card whose suit differs from the trump card's suit.
        while (TuteLogic.cardSuit(hand.get(card)) == TuteLogic.cardSuit(trump)) {
            card++;
        }
        // Offering that card for the swap is refused, and triunfo keeps its value.
        assertNull(host.doAction(host.changeCardAction(card)));
        assertEquals(trump, host.triunfo);
    }

    @Test
    public void aTwentyIsRefusedWhileTheFortyOfOrosIsHeld() {
        HostedTable<TuteAction> table = table(SEED);
        for (int code = 0; code < 2; code++) {
            TuteStateMachine player = (TuteStateMachine) table.view(0).clone();
            // Each pass rebuilds the position on a fresh clone of view 0, with triunfo 5, a
            // four-card hand, and seat 0 to move as last trick winner. The same hand yields 10 for
            // code 0 and -6, a refusal, for code 1.
            player.triunfo = 5;
            player.cardsStocks.put(TuteStateMachine.STOCK_PLAYER + 0, Arrays.asList(8, 9, 18, 19));
            player.turn = 0;
            player.lastBazaPlayer = 0;
            assertEquals(code == 0 ? 10 : -6, player.isCantes(code));
        }
    }

    @Test
    public void aPlayerOfThreeSingsOnceATrickIsWon() {
        Util.random = new Random(SEED);
        TuteStateMachine host = new TuteStateMachine();
        host.init(new TuteContract(), 3);
        for (int bazas = 0; bazas <= 2; bazas += 2) {
            // Each pass uses a fresh view of seat 0 at a three-seat table, differing only in
            // bazas[0]. With no trick won, isCantes(1) gives -3; with 2 tricks won, it gives 1.
            TuteStateMachine player = (TuteStateMachine) host.getPlayerStateView(0);
            player.triunfo = 5;
            player.cardsStocks.put(TuteStateMachine.STOCK_PLAYER + 0, Arrays.asList(18, 19));
            player.turn = 0;
            player.lastBazaPlayer = 0;
            player.bazas[0] = bazas;
            assertEquals("tricks won: " + bazas, bazas == 0 ? -3 : 1, player.isCantes(1));
        }
    }

    // a deal on which a 20 and a 40 are sung
    private static final int SEED = 4;
}
