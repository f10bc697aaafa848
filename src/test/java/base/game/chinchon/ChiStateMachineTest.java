/*
 * Plays two-player chinchon through a HostedTable, taking a card every time and then closing
 * whenever allowed or else dropping the card that leaves the fewest free points, and checks that a
 * close scores each hand's remaining points. A second test checks that a drop needs a take first
 * and that a close is refused on the first turn.
 */
package base.game.chinchon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import base.Util;
import base.game.HostedTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Test;

public class ChiStateMachineTest {

    /**
     * Seeding Util.random before init makes the deal repeat for a given seed.
     */
    private static HostedTable<ChiAction> table(int seed) {
        Util.random = new Random(seed);
        ChiStateMachine host = new ChiStateMachine();
        host.init(new ChiContract(), 2);
        return new HostedTable<ChiAction>(host);
    }

    // free points left in the hand once its best sets are laid down
    private static int freePoints(ChiContract contract, List<Integer> hand) {
        // Starts from the points of the whole hand, so a hand with no combination counts in full;
        // each combination's third list, the cards left outside its sets, may lower it.
        int best = ChiLogic.getCardsPoints(contract, hand);
        for (Map.Entry<List<Integer>[], Integer> sets : ChiLogic.generateCombinations(contract, hand).entrySet()) {
            best = Math.min(best, ChiLogic.getCardsPoints(contract, sets.getKey()[2]));
        }
        return best;
    }

    // closes when the hand allows it, else drops the card that leaves the fewest free points
    private static ChiAction drop(ChiStateMachine player) {
        List<Integer> hand = player.cardsStocks.get(ChiStateMachine.STOCK_PLAYER + player.turn);
        int best = 0;
        int bestPoints = Integer.MAX_VALUE;
        for (int idx = 0; idx < hand.size(); idx++) {
            // A closing drop is tried first for each card and returned at once if the view accepts
            // it.
            if (player.isPossibleAction(player.dropCardAction(idx, true))) {
                return player.dropCardAction(idx, true);
            }
            // The hand is copied so the view's stock stays as it is; remove(int) removes by index
            // here, not by value.
            List<Integer> rest = new ArrayList<Integer>(hand);
            rest.remove(idx);
            int points = freePoints(player.contract, rest);
            // Strict less-than keeps the earliest card when two drops leave the same points.
            if (points < bestPoints) {
                best = idx;
                bestPoints = points;
            }
        }
        return player.dropCardAction(best, false);
    }

    @Test
    public void aCloseScoresTheFreePointsOfTheHands() {
        HostedTable<ChiAction> table = table(1);
        ChiStateMachine host = (ChiStateMachine) table.host;
        while (host.phase != ChiStateMachine.STATE_CLOSED) {
            ChiStateMachine player = table.view(host.turn);
            // Phases other than taking and dropping fall back to a random action of the mover's
            // view.
            if (player.phase == ChiStateMachine.STATE_TAKING) {
                table.play(player.takeCardAction(true));
            } else if (player.phase == ChiStateMachine.STATE_DROPPING) {
                table.play(drop(player));
            } else {
                table.play(player.generateRandomAction(player.turn));
            }
            table.assertInStep("stateHash", "turn", "phase", "cardsStocks");
        }
        // Some player closed, and each round score equals the points of the hand left at the end.
        assertTrue(host.playerClosed >= 0);
        for (int p = 0; p < 2; p++) {
            List<Integer> hand = host.cardsStocks.get(ChiStateMachine.STOCK_PLAYER + p);
            assertEquals(ChiLogic.getCardsPoints(host.contract, hand), host.scores.get(0)[p]);
        }
    }

    @Test
    public void refusesACloseBeforeEveryPlayerHasPlayed() {
        HostedTable<ChiAction> table = table(1);
        ChiStateMachine host = (ChiStateMachine) table.host;
        // Dropping before taking a card is refused.
        assertNull("dropping before taking", host.doAction(host.dropCardAction(0, false)));
        table.play(host.takeCardAction(false));
        // After the first take a close is not yet allowed, so a closing drop is refused while a
        // plain drop is accepted.
        assertFalse(host.canCloseNow);
        assertNull(host.doAction(host.dropCardAction(0, true)));
        table.play(host.dropCardAction(0, false));
        table.assertInStep("stateHash", "turn", "cardsStocks");
    }
}
