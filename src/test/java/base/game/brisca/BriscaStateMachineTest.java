/*
 * Plays two-player brisca through a HostedTable, so each action the host takes is fed to the
 * observer and player views, and after each step checks that the views agree with fresh views of
 * the host. Util.random is seeded before each deal. One test replays a whole round and checks
 * every trick's winner against the rule in beats, one checks the pause after a trick, and one
 * checks that a card out of turn is refused.
 */
package base.game.brisca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import base.Util;
import base.game.HostedStateMachine;
import base.game.HostedTable;

import java.util.Random;

import org.junit.Test;

public class BriscaStateMachineTest {

    /**
     * Util.random is replaced before init so the deal depends only on the seed.
     */
    private static HostedTable<BriscaAction> table(int seed) {
        Util.random = new Random(seed);
        BriscaStateMachine host = new BriscaStateMachine();
        host.init(new BriscaContract(), 2);
        return new HostedTable<BriscaAction>(host);
    }

    // the trump beats every other suit, else the led suit; within a suit the higher rank
    private static boolean beats(int card, int best, int trumpSuit) {
        // best is the led card, so a card off the led suit wins only when it is a trump; within a
        // suit compareCardVal decides, not the raw card number.
        int suit = BriscaLogic.cardSuit(card);
        if (suit == BriscaLogic.cardSuit(best)) {
            return BriscaLogic.compareCardVal(card) > BriscaLogic.compareCardVal(best);
        }
        return suit == trumpSuit;
    }

    @Test
    public void playsARoundWithThePlayersViews() {
        HostedTable<BriscaAction> table = table(3);
        BriscaStateMachine host = (BriscaStateMachine) table.host;
        int tricks = 0;
        while (host.phase != BriscaStateMachine.STATE_CLOSED) {
            // The mover's view picks the action, so the random choice is made from what that
            // player can see.
            BriscaStateMachine player = table.view(host.turn);
            // Read before play so it still names the trick's leader when TURN_WINNER arrives.
            int lead = host.firstTurn;
            HostedStateMachine.Actions<BriscaAction> sent = table.play(player.generateRandomAction(player.turn));
            for (BriscaAction action : sent.getPlayerActions(-1)) {
                if (action.action == BriscaAction.TURN_WINNER) {
                    int winner = lead;
                    int other = 1 - lead;
                    // The two played cards are still in the APUESTA stocks, offset by player, when
                    // TURN_WINNER is sent.
                    int best = host.cardsStocks.get(BriscaStateMachine.STOCK_APUESTA + lead).get(0);
                    int card = host.cardsStocks.get(BriscaStateMachine.STOCK_APUESTA + other).get(0);
                    if (beats(card, best, BriscaLogic.cardSuit(host.triunfo))) {
                        winner = other;
                    }
                    assertEquals(winner, action.turnWinner);
                    tricks++;
                }
            }
            table.assertInStep("stateHash", "turn", "cardsStocks");
        }
        // A full round gives 20 tricks, and the two players' card points add up to 120.
        assertEquals(20, tricks);
        // scoreValues keeps the players' points at indexes 1 and 3.
        int first = Integer.parseInt(host.scoreValues[1]);
        int second = Integer.parseInt(host.scoreValues[3]);
        assertEquals(120, first + second);
        // The higher total scores 1 for the round; on a tie both players score 1.
        assertArrayEquals(new int[]{first >= second ? 1 : 0, second >= first ? 1 : 0}, host.scores.get(0));
    }

    @Test
    public void theHostShowsATricksLastCardAndGoesOnWithItsOwnMove() {
        HostedTable<BriscaAction> table = table(3);
        BriscaStateMachine host = (BriscaStateMachine) table.host;
        // Two plays finish a trick and leave the host in STATE_SHOWING_SET.
        table.play(host.generateRandomAction(host.turn));
        table.play(host.generateRandomAction(host.turn));
        assertEquals(BriscaStateMachine.STATE_SHOWING_SET, host.phase);
        // While the trick is shown a card drop is refused, and the host's next action is
        // END_TURN_WINNER.
        assertNull(host.doAction(host.dropCardAction(0)));
        BriscaAction next = host.generateRandomAction(host.turn);
        assertEquals(BriscaAction.END_TURN_WINNER, next.action);
        table.play(next);
        table.assertInStep("stateHash", "turn", "phase", "cardsStocks");
    }

    @Test
    public void refusesACardOutOfTurn() {
        HostedTable<BriscaAction> table = table(3);
        BriscaStateMachine host = (BriscaStateMachine) table.host;
        BriscaAction action = host.dropCardAction(0);
        // The card is taken from the mover's hand but marked as the other player's, so the host
        // refuses it.
        action.player = 1 - host.turn;
        assertNull(host.doAction(action));
        table.play(host.dropCardAction(0));
        table.assertInStep("stateHash", "turn", "cardsStocks");
    }
}
