/*
 * Exercises the Gomoku machine on a 15 by 15 board whose moves are cell indexes y * 15 + x,
 * matching get(x, y) and set(x, y, piece). Moves go through applyTransition, which refuses an
 * occupied cell. The other tests use set to build positions for inARowAt and fiveInARow directly.
 */
package base.game.gomoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GomokuStateMachineTest {

    private static GomokuStateMachine machine() {
        GomokuStateMachine machine = new GomokuStateMachine();
        machine.init(new GomokuContract(), 2);
        return machine;
    }

    @Test
    public void fiveInARowWins() {
        GomokuStateMachine machine = machine();
        for (int i = 0; i < 4; i++) {
            // Player 0 fills row 7 from column 0 and player 1 fills row 8 below it, four stones
            // each, for eight moves in all.
            assertTrue(machine.applyTransition(7 * 15 + i));
            assertTrue(machine.applyTransition(8 * 15 + i));
        }
        // Cell (0, 8) is already taken, so the move is refused; the next accepted move is still
        // player 0's O.
        assertFalse(machine.applyTransition(8 * 15));
        assertFalse(machine.isGameOver());
        // Column 4 of row 7 completes five O stones on the ninth accepted move.
        assertTrue(machine.applyTransition(7 * 15 + 4));
        assertEquals(GomokuStateMachine.O_PIECE, machine.get(4, 7));
        assertTrue(machine.isGameOver());
        assertEquals(0, machine.getWinner());
        assertEquals(9, machine.getMoveNum());
    }

    @Test
    public void antiDiagonalEndsAreTheCellsPastTheLine() {
        GomokuStateMachine machine = machine();
        for (int i = 0; i < 5; i++) {
            machine.set(3 + i, 9 - i, GomokuStateMachine.O_PIECE);
            machine.set(3 + i, 5 - i, GomokuStateMachine.X_PIECE);
        }
        // (8, 4) is one step past (7, 5), the last cell of the O line, so that line has one end
        // taken by X, while the cells past the X line, (2, 6) and (8, 0), stay empty. The O line
        // gives 0 with last argument 0 and 1 with last argument 1.
        machine.set(8, 4, GomokuStateMachine.X_PIECE);
        assertEquals(0, machine.inARowAt(3, 9, 5, 0));
        assertEquals(1, machine.inARowAt(3, 9, 5, 1));
        assertEquals(1, machine.inARowAt(3, 5, 5, 0));
    }

    @Test
    public void fiveOnTheLastFreeCellWins() {
        GomokuStateMachine machine = machine();
        // no five anywhere: runs of at most two in every direction
        for (int y = 0; y < 15; y++) {
            for (int x = 0; x < 15; x++) {
                machine.set(x, y, (x + 2 * y) % 4 < 2 ? GomokuStateMachine.O_PIECE : GomokuStateMachine.X_PIECE);
            }
        }
        for (int x = 0; x < 4; x++) {
            machine.set(x, 0, GomokuStateMachine.O_PIECE);
        }
        // Row 0 now reads O at columns 0 to 3, empty at 4, and O at 5 and 6 from the pattern.
        // Filling column 4, the only empty cell of the board, makes a run of seven.
        machine.set(4, 0, GomokuStateMachine.NO_PIECE);
        assertFalse(machine.fiveInARow());
        assertTrue(machine.applyTransition(4));
        assertTrue(machine.isGameOver());
        assertEquals(0, machine.getWinner());
    }
}
