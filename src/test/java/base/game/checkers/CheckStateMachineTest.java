/*
 * Replays checkers games from move strings such as 18-27 or 27x41, checking that captures are
 * compulsory, that a multi-jump keeps the turn until it ends, crowning, a game won outright, and a
 * draw by threefold repetition with English kings and forward-only captures.
 */
package base.game.checkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckStateMachineTest {

    /**
     * Splits on '-' or 'x'; an 'x' marks the move as a capture, and the cell numbers are used as
     * written.
     */
    private static CheckEngine.Position.Move move(String move) {
        String[] cells = move.split("[-x]");
        return new CheckEngine.Position.Move(Integer.parseInt(cells[0]), Integer.parseInt(cells[1]), move.contains("x"));
    }

    /**
     * Each scripted move must be accepted, and a refused one is named in the assertion message.
     */
    private static CheckStateMachine play(int options, String moves) {
        CheckContract contract = new CheckContract();
        contract.options = options;
        CheckStateMachine machine = new CheckStateMachine();
        machine.init(contract, 2);
        for (String move : moves.split(" ")) {
            assertTrue(move, machine.applyTransition(move(move)));
        }
        return machine;
    }

    @Test
    public void capturesAreCompulsoryAndAGameEndsWithAWinner() {
        CheckStateMachine machine = play(0, "18-27 41-34");
        // After 41-34 a capture is open, so the plain move is refused.
        assertFalse("a capture is due", machine.applyTransition(move("20-29")));
        assertTrue(machine.applyTransition(move("27x41")));
        assertEquals(1, machine.getCapturedPiecesNum(1));

        machine = play(0, "18-27 41-34 27x41 48x34 20-27 34x20 11x29 57-48 16-25 47-38 29x47 43-34 25x43");
        assertEquals("a multi-jump keeps the turn", 0, machine.getTurn());
        // In the middle of a multi-jump only the capture that goes on is accepted; landing on 57
        // gives player 0 its first king and passes the turn.
        assertFalse(machine.applyTransition(move("59-50")));
        assertTrue(machine.applyTransition(move("43x57")));
        assertEquals(1, machine.getTurn());
        assertEquals(1, machine.getKingPiecesNum(0));
        assertFalse(machine.isGameOver());

        machine = play(0, "18-27 41-34 27x41 48x34 20-27 34x20 11x29 57-48 16-25 47-38 29x47 43-34 25x43 43x57 "
                + "59-50 57x29 52-43 29x50 48-41 50x32 61-52 47x61 61x34 45-38 22-31 63-54 31x45 45x63");
        // The longer script ends with 12 pieces counted for player 1 and player 0 as the winner.
        assertTrue(machine.isGameOver());
        assertEquals(12, machine.getCapturedPiecesNum(1));
        assertEquals(0, machine.getWinner());
    }

    @Test
    public void threefoldRepetitionAfterACapture() {
        String moves = "18-27 41-34 27x41 48x34 11-18 50-41 4-11 41-32 20-29 57-50 18-25 32x18 18x4 13-20 43-36 "
                + "29x43 43x57 45-38 22-29 4-11 57-48 11-4 48-57 4-11 57-48 11-4";
        // Both option bits are combined in one mask.
        int options = CheckContract.OP_ENGLISH_KING | CheckContract.OP_CAPTURE_FORWARD_ONLY;
        CheckStateMachine machine = play(options, moves);
        // 48-57 brings back, for the third time, a position seen twice already, so the game ends
        // in a draw (winner -1).
        assertFalse(machine.isGameOver());
        assertTrue(machine.applyTransition(move("48-57")));
        assertTrue(machine.isCheck3EqualsPositions());
        assertTrue(machine.isGameOver());
        assertEquals(-1, machine.getWinner());
    }
}
