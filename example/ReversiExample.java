/*
 * Builds a two-player reversi machine and feeds it each argument as a cell number through
 * applyTransition, printing whether that move was taken. Afterwards it reads the board back cell
 * by cell with get(x, y) and prints the disc counts and the side to move, and the winner once the
 * game is over.
 */
import base.game.reversi.RevContract;
import base.game.reversi.RevStateMachine;

/**
 * Plays the reversi moves given as arguments (cell numbers, y*8+x) and prints the board.
 * Run: java -cp target/classes example/ReversiExample.java 19 18 17
 */
public class ReversiExample {

    public static void main(String[] args) {
        RevStateMachine machine = new RevStateMachine();
        machine.init(new RevContract(), 2);
        for (String arg : args) {
            // Integer.valueOf throws on a non-numeric argument; a refused move is only reported,
            // and the loop goes on with the next argument.
            boolean taken = machine.applyTransition(Integer.valueOf(arg));
            System.out.println("move " + arg + (taken ? ": taken" : ": not taken"));
        }
        for (int y = 0; y < 8; y++) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < 8; x++) {
                int cell = machine.get(x, y);
                // Any cell value other than BLACK or WHITE prints as an empty dot.
                row.append(cell == RevStateMachine.BLACK ? 'B' : cell == RevStateMachine.WHITE ? 'W' : '.');
            }
            System.out.println(row);
        }
        System.out.println("black: " + machine.getNumBlacks() + ", white: " + machine.getNumWhites());
        System.out.println("turn: " + (machine.getTurn() == 0 ? "black" : "white"));
        if (machine.isGameOver()) {
            int winner = machine.getWinner();
            // Winner 0 prints as black and 1 as white; any other value prints as a draw.
            System.out.println("game over, winner: " + (winner == 0 ? "black" : winner == 1 ? "white" : "draw"));
        }
    }
}
