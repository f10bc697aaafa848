/*
 * Checks how HostedStateMachine.Actions routes actions to each player and to the observer, and
 * that a cloned reversi machine matches the original's turn, move number and board.
 */
package base.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import base.game.reversi.RevContract;
import base.game.reversi.RevStateMachine;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class HostedStateMachineTest {

    @Test
    public void actionsReachTheirPlayers() {
        // Three players; the observer is asked for with index -1.
        HostedStateMachine.Actions<String> actions = new HostedStateMachine.Actions<String>(3);
        actions.addActionForAll("all");
        actions.addActionForAllExcept(1, "not 1");
        actions.addAction(HostedStateMachine.Actions.OBSERVER, "observer");
        // Actions for all also reach the observer, the all-except action skips only player 1, and
        // an index past the three players gets an empty list.
        assertEquals(Arrays.asList("all", "not 1", "observer"), actions.getPlayerActions(-1));
        assertEquals(Arrays.asList("all", "not 1"), actions.getPlayerActions(0));
        assertEquals(Collections.singletonList("all"), actions.getPlayerActions(1));
        assertEquals(Arrays.asList("all", "not 1"), actions.getPlayerActions(2));
        assertTrue(actions.getPlayerActions(5).isEmpty());
    }

    @Test
    public void cloneReplaysTheMoves() {
        RevStateMachine machine = new RevStateMachine();
        machine.init(new RevContract(), 2);
        // Four legal opening moves, so the clone should report move number 4.
        for (int move : new int[]{19, 18, 17, 9}) {
            assertTrue(machine.applyTransition(move));
        }
        // The clone must agree with the original on the turn and every cell.
        RevStateMachine clone = (RevStateMachine) machine.clone();
        assertEquals(machine.getTurn(), clone.getTurn());
        assertEquals(4, clone.getMoveNum());
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                assertEquals(machine.get(x, y), clone.get(x, y));
            }
        }
    }
}
