/*
 * Plays Reversi games from a fresh two-player machine, where play(...) asserts that each listed
 * move is accepted. The tests check refused moves, flipping, a turn passing back when the other
 * side cannot move, and a game ended by wiping out one colour.
 */
package base.game.reversi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RevStateMachineTest {

    private static RevStateMachine play(int... moves) {
        RevStateMachine machine = new RevStateMachine();
        machine.init(new RevContract(), 2);
        for (int move : moves) {
            assertTrue("move " + move, machine.applyTransition(move));
        }
        return machine;
    }

    @Test
    public void movesFlipPassAndEndTheGame() {
        RevStateMachine machine = play();
        // Cells 0 and 27 are refused. Black's move at 19 then turns (3, 3) black, leaving 4 black
        // pieces to 1 white, with white (1) to move after one move.
        assertFalse(machine.applyTransition(0));
        assertFalse(machine.applyTransition(27));
        assertTrue(machine.applyTransition(19));
        assertEquals(RevStateMachine.BLACK, machine.get(3, 3));
        assertEquals(4, machine.getNumBlacks());
        assertEquals(1, machine.getNumWhites());
        assertEquals(1, machine.getTurn());
        assertEquals(1, machine.getMoveNum());

        // after white's 47 black has no move: white plays again
        machine = play(37, 45, 53, 54, 19, 61, 63);
        assertEquals(1, machine.getTurn());
        assertTrue(machine.applyTransition(47));
        // Black having no move does not end the game.
        assertFalse(machine.isGameOver());
        assertEquals(1, machine.getTurn());

        // black takes every piece of white
        machine = play(19, 18, 44, 43, 17, 53, 51, 26, 62);
        // Nine moves leave no white piece, which ends the game with black, player 0, as the
        // winner.
        assertTrue(machine.isGameOver());
        assertEquals(0, machine.getNumWhites());
        assertEquals(0, machine.getWinner());
    }
}
