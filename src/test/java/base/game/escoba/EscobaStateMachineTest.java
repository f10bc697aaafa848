/*
 * Drives seeded two-player Escoba rounds through a HostedTable. Each move is picked from the view
 * of the seat in turn and played on the table. The tests then check the host's escoba counts,
 * end-of-round scoring against the captured piles, the notification after a round that ends on a
 * capture, and the refusal of an out-of-turn action. Util.random is set from the seed before each
 * machine is created and initialised. After every move, the listed fields are checked with
 * assertInStep.
 */
package base.game.escoba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import base.Util;
import base.game.HostedTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class EscobaStateMachineTest {

    // a deal whose round ends on a capture when played by move() below
    private static final int SEED_ENDING_ON_A_CAPTURE = 2;

    private static HostedTable<EscobaAction> table(int seed) {
        // Set before the machine is created and initialised, so anything drawn from Util.random
        // during init follows the seed.
        Util.random = new Random(seed);
        EscobaStateMachine host = new EscobaStateMachine();
        host.init(new EscobaContract(), 2);
        return new HostedTable<EscobaAction>(host);
    }

    // the first card of the hand that takes table cards summing 15 with it, else a drop
    private static EscobaAction move(EscobaStateMachine player) {
        // The hand of the seat in turn and the face-up heap are read from that player's own view
        // rather than from the host.
        List<Integer> hand = player.cardsStocks.get(EscobaStateMachine.STOCK_PLAYER + player.turn);
        List<Integer> heap = player.cardsStocks.get(EscobaStateMachine.STOCK_HEAP);
        for (int card = 0; card < hand.size(); card++) {
            // Each mask from 1 to 2^n - 1 picks a non-empty subset of the n heap cards; with three
            // heap cards, mask 5 (binary 101) selects heap indexes 0 and 2. The empty subset is
            // skipped, so a hand card alone is never taken as a capture.
            for (int mask = 1; mask < 1 << heap.size(); mask++) {
                // The sum restarts at the hand card's value for every mask, so subsets never add
                // up across iterations.
                int sum = player.getCardValue(hand.get(card));
                List<Integer> taken = new ArrayList<Integer>();
                for (int i = 0; i < heap.size(); i++) {
                    if ((mask & 1 << i) != 0) {
                        sum += player.getCardValue(heap.get(i));
                        taken.add(i);
                    }
                }
                // Cards are tried in hand order and masks in increasing order, so the first match
                // found is played; taken holds heap indexes and the played card is passed by its
                // hand index.
                if (sum == 15) {
                    return player.showCardsAction(taken, Collections.singletonList(card));
                }
            }
        }
        // No capture exists, so the first hand card is dropped.
        return player.dropCardAction(0);
    }

    // plays the round through the players' views; returns the last move's action
    private static int playRound(HostedTable<EscobaAction> table) {
        EscobaStateMachine host = (EscobaStateMachine) table.host;
        // Stays -1 only if the round is already closed on entry.
        int last = -1;
        while (host.phase != EscobaStateMachine.STATE_CLOSED) {
            EscobaStateMachine player = table.view(host.turn);
            EscobaAction action = move(player);
            // The mover's escoba count before the action, used to measure what this action adds.
            int escobas = host.escobas[player.turn];
            table.play(action);
            last = action.action;
            if (action.action == EscobaAction.SHOW_CARDS) {
                // A capture must add exactly one escoba when it empties the heap and none
                // otherwise.
                boolean cleared = host.stockSize(EscobaStateMachine.STOCK_HEAP) == 0;
                assertEquals(escobas + (cleared ? 1 : 0), host.escobas[player.turn]);
                // A capture is followed by endShowCardsAction, built from the view of whoever is
                // in turn after it, before the next move is chosen.
                table.play(((EscobaStateMachine) table.view(host.turn)).endShowCardsAction());
            }
            table.assertInStep("stateHash", "turn", "cardsStocks");
        }
        return last;
    }

    @Test
    public void playsARoundAndScoresIt() {
        // Seed 1 must yield at least one escoba, as the last assertion requires.
        HostedTable<EscobaAction> table = table(1);
        EscobaStateMachine host = (EscobaStateMachine) table.host;
        playRound(table);
        // Tallies each player's captured pile in STOCK_TABLE + p: card count, oros (suit 0),
        // sevens (index 6 within each group of ten), and who holds card 6, the seven of oros.
        int[] cards = new int[2], oros = new int[2], sevens = new int[2];
        int sevenOfOros = -1;
        for (int p = 0; p < 2; p++) {
            for (int card : host.cardsStocks.get(EscobaStateMachine.STOCK_TABLE + p)) {
                cards[p]++;
                oros[p] += EscobaLogic.cardSuit(card) == 0 ? 1 : 0;
                sevens[p] += card % 10 == 6 ? 1 : 0;
                sevenOfOros = card == 6 ? p : sevenOfOros;
            }
        }
        // Every card of the 40-card deck must end in a captured pile.
        assertEquals(40, cards[0] + cards[1]);
        for (int p = 0; p < 2; p++) {
            // Each category point uses >=, so a tie scores for both players: with 20 cards each,
            // both get the card point. The total must match the first entry of host.scores.
            int points = host.escobas[p] + (sevenOfOros == p ? 1 : 0)
                    + (cards[p] >= cards[1 - p] ? 1 : 0)
                    + (oros[p] >= oros[1 - p] ? 1 : 0)
                    + (sevens[p] >= sevens[1 - p] ? 1 : 0);
            assertEquals(points, host.scores.get(0)[p]);
        }
        assertTrue(host.escobas[0] + host.escobas[1] > 0);
    }

    @Test
    public void aRoundEndingOnACaptureIsNotified() {
        HostedTable<EscobaAction> table = table(SEED_ENDING_ON_A_CAPTURE);
        assertEquals(EscobaAction.SHOW_CARDS, playRound(table));
        // Seat -1 is checked as well, so every view, not only the two players', must carry
        // notifyState 4.
        for (int player = -1; player < 2; player++) {
            assertEquals(4, ((EscobaStateMachine) table.view(player)).notifyState);
        }
    }

    @Test
    public void refusesACardOutOfTurn() {
        HostedTable<EscobaAction> table = table(1);
        EscobaStateMachine host = (EscobaStateMachine) table.host;
        EscobaAction action = host.dropCardAction(0);
        // A drop built by the host but attributed to the seat not in turn must be refused, with
        // doAction returning null.
        action.player = 1 - host.turn;
        assertNull(host.doAction(action));
    }
}
