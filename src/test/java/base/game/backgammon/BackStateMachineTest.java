/*
 * Drives a backgammon machine through a scripted round: the opening rolls, a turn's two dice and
 * checker moves, a double offered and refused, and the confirmations that start the next round,
 * checking phase, turn, board and dice after each step.
 */
package base.game.backgammon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BackStateMachineTest {

    /**
     * A three-point match; the opening rolls go in as {die, 0}, player 0's first and player 1's
     * second, and the higher die moves first, as both tests show.
     */
    private static BackStateMachine start(int whiteRoll, int blackRoll) {
        BackContract contract = new BackContract();
        contract.scoreLimit = 3;
        BackStateMachine machine = new BackStateMachine();
        machine.init(contract, 2);
        assertTrue(machine.applyTransition(new int[]{whiteRoll, 0}));
        assertTrue(machine.applyTransition(new int[]{blackRoll, 0}));
        return machine;
    }

    @Test
    public void playsARoundUpToARefusedDouble() {
        BackStateMachine machine = start(4, 4);
        // Equal opening dice keep phase 0, so both sides roll again.
        assertEquals("a tie is rolled again", 0, machine.phase);
        assertTrue(machine.applyTransition(new int[]{5, 0}));
        assertTrue(machine.applyTransition(new int[]{3, 0}));
        assertEquals(1, machine.phase);
        assertEquals(0, machine.getTurn());

        // The roll {5, 2} takes phase 1 to phase 2, where checker moves are made.
        assertTrue(machine.applyTransition(new int[]{5, 2}));
        assertEquals(2, machine.phase);
        // The third Move argument is the die being spent; after the 2 is used the dice read {5,
        // 0}, and spending the 5 passes the turn.
        assertFalse("five black checkers on 5", machine.applyTransition(new BackEngine.Move(0, 5, 5)));
        assertTrue(machine.applyTransition(new BackEngine.Move(0, 2, 2)));
        assertArrayEquals(new int[]{5, 0}, machine.getDiceSteps());
        assertTrue(machine.applyTransition(new BackEngine.Move(11, 16, 5)));
        assertEquals(1, machine.position[2]);
        assertEquals(4, machine.position[16]);
        assertEquals(1, machine.getTurn());
        assertEquals(1, machine.phase);

        // With the turn passed, player 1 may double; BET moves to phase 3 and hands the answer to
        // player 0.
        assertTrue(machine.isAllowToDoubleBetNow(1));
        assertTrue(machine.applyTransition("BET"));
        assertEquals(3, machine.phase);
        assertEquals(0, machine.getTurn());
        // Refusing gives the round to player 1 ({0, 1}) and phase 4; with a limit of 3 there is no
        // match winner yet (-1).
        assertTrue(machine.applyTransition("NO"));
        assertArrayEquals(new int[]{0, 1}, machine.getLastRoundResult());
        assertEquals(4, machine.phase);
        assertEquals(-1, machine.getGameWinner());

        // Both players' confirmations, 0 then 1, start a new round in phase 0 with the board
        // reset, point 0 holding 2 checkers again.
        assertTrue(machine.applyTransition(0));
        assertTrue(machine.applyTransition(1));
        assertEquals(0, machine.phase);
        assertEquals(2, machine.position[0]);
    }

    @Test
    public void aMoveSpendsTheDieOfItsStep() {
        BackStateMachine machine = start(1, 6);
        assertEquals(1, machine.getTurn());
        // From 12 to 6, die 4 was not rolled and die 1 does not cover the distance of 6, so both
        // are refused and spend nothing; die 6 is taken and its slot drops to 0.
        assertTrue(machine.applyTransition(new int[]{6, 1}));
        assertFalse(machine.applyTransition(new BackEngine.Move(12, 6, 4)));
        assertFalse(machine.applyTransition(new BackEngine.Move(12, 6, 1)));
        assertArrayEquals(new int[]{6, 1}, machine.getDiceSteps());
        assertTrue(machine.applyTransition(new BackEngine.Move(12, 6, 6)));
        assertArrayEquals(new int[]{0, 1}, machine.getDiceSteps());
    }
}
