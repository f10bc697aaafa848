/*
 * Deals a set four-player domino hand and plays scripted pieces, each with a signed label,
 * checking who opens, refused non-matching pieces and passes, the scores of a blocked game, and
 * the signed table positions of placed pieces.
 */
package base.game.domino;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DomStateMachineTest {

    // a four-player deal: 6-6 (piece 27) is in the hand of player 1
    private static final int[][] HANDS = {
            {4, 14, 15, 24, 20, 18, 3}, {16, 21, 25, 27, 2, 7, 0},
            {23, 26, 19, 1, 22, 5, 6}, {10, 13, 8, 17, 9, 12, 11}};

    /**
     * The first transition is the deal itself, one array per player; the holder of piece 27 then
     * moves first.
     */
    private static DomStateMachine deal() {
        DomContract contract = new DomContract();
        contract.limitValue = 100;
        DomStateMachine machine = new DomStateMachine();
        machine.init(contract, 4);
        assertTrue(machine.applyTransition(HANDS));
        return machine;
    }

    /**
     * Arguments come in pairs of piece and label, and each pair is sent as one transition.
     */
    private static void play(DomStateMachine machine, int... pieceAndLabel) {
        for (int i = 0; i < pieceAndLabel.length; i += 2) {
            assertTrue(machine.applyTransition(new int[]{pieceAndLabel[i], pieceAndLabel[i + 1]}));
        }
    }

    @Test
    public void aBlockedGameEndsWithScores() {
        DomStateMachine machine = deal();
        assertEquals(1, machine.turn);
        play(machine, 27, 200);
        assertFalse("4-5 does not match 6", machine.applyTransition(new int[]{23, 199}));
        // A null transition is a pass, refused while a playable piece is held.
        assertFalse("a pass while 5-6 fits", machine.applyTransition(null));
        play(machine, 26, -199, 17, 201, 14, -202, 16, -198, 19, -203, 13, 197, 15, 204, 2, 205, 1, -206);
        assertFalse(machine.isGameOver());
        play(machine, 8, -207);
        // After piece 8 the game is blocked: it is over, nobody is to move (turn -1), round scores
        // are {31, 21, 28, 22}, and the 100-point challenge goes on.
        assertTrue(machine.isGameOver());
        assertEquals(-1, machine.turn);
        assertArrayEquals(new int[]{31, 21, 28, 22}, machine.scores.get(0));
        assertFalse(machine.isChallengeOver());
    }

    @Test
    public void positionIsTheSignedPlaceOnTheTable() {
        DomStateMachine machine = deal();
        play(machine, 27, 200, 26, -199, 17, 201, 14, -202, 16, -198);
        // The opening piece sits at 0, pieces on one side take negative positions and on the other
        // positive ones, and findPieceAt gives back the piece at each position.
        assertEquals(0, machine.getPosition(27));
        assertEquals(-1, machine.getPosition(26));
        assertEquals(-2, machine.getPosition(16));
        assertEquals(2, machine.getPosition(14));
        for (int piece : new int[]{27, 26, 17, 14, 16}) {
            assertEquals(piece, machine.findPieceAt(machine.getPosition(piece)));
        }
    }
}
