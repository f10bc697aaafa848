/*
 * Checks the Parchis machine with two players, who take seats 0 and 2 of the four rows of fichas.
 * Positions are written straight into fichas. applyTransition is then fed opening rolls, die
 * values and the indexes of pieces to move, and each call returns false when the machine refuses
 * it.
 */
package base.game.parchis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ParStateMachineTest {

    private static ParStateMachine twoPlayers() {
        ParStateMachine machine = new ParStateMachine();
        machine.init(new ParContract(), 2);
        return machine;
    }

    @Test
    public void piecesComeOutCaptureAndStopAtTheGoal() {
        ParStateMachine machine = twoPlayers();
        machine.fichas[0][0] = 10;
        machine.fichas[2][0] = 7;
        machine.fichas[0][2] = -6;
        machine.fichas[0][3] = 50;
        // The two opening rolls are 6 and 2, and seat 2, holding the higher one, starts.
        assertEquals(2, machine.turn);
        assertTrue(machine.applyTransition(6));
        assertTrue(machine.applyTransition(2));
        assertEquals("the higher initial roll starts", 2, machine.turn);

        assertTrue(machine.applyTransition(3));
        // Seat 2's piece at 7 moves 3 to 10, where seat 0's piece stands, and that piece goes back
        // to 0. dice then holds 20, which the next transition spends moving the same piece from 10
        // to 30.
        assertTrue(machine.applyTransition(0));
        assertEquals("captured", 0, machine.fichas[0][0]);
        assertEquals(20, machine.dice);
        assertTrue(machine.applyTransition(0));
        assertEquals(30, machine.fichas[2][0]);
        assertEquals(0, machine.turn);

        assertTrue(machine.applyTransition(4));
        // With a 4, seat 0's piece at -6 is refused as going past the goal, while the piece at 50
        // moves to 54.
        assertFalse("past the goal", machine.applyTransition(2));
        assertTrue(machine.applyTransition(3));
        assertEquals(54, machine.fichas[0][3]);
        assertTrue(machine.applyTransition(1));
        assertTrue(machine.applyTransition(0));

        assertTrue(machine.applyTransition(5));
        // A 5 forces a piece out of home: moving piece 3 is refused and piece 1 goes to seat 0's
        // start cell SALIDAS[0], after which seat 2 is in turn.
        assertTrue(machine.mustExitHome());
        assertFalse(machine.applyTransition(3));
        assertTrue(machine.applyTransition(1));
        assertEquals(ParStateMachine.SALIDAS[0], machine.fichas[0][1]);
        assertEquals(2, machine.turn);
    }

    @Test
    public void twoPlayersUseSeatsZeroAndTwo() {
        ParStateMachine machine = twoPlayers();
        // Only seats 0 and 2 have a non-zero first entry; rows 1 and 3 stay all zero.
        assertArrayEquals(new int[]{5, 0, 0, 0}, machine.fichas[0]);
        assertArrayEquals(new int[]{0, 0, 0, 0}, machine.fichas[1]);
        assertArrayEquals(new int[]{39, 0, 0, 0}, machine.fichas[2]);
        assertArrayEquals(new int[]{0, 0, 0, 0}, machine.fichas[3]);
    }
}
