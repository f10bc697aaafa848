/*
 * Runs one backgammon match between two players as a phased state machine. applyTransition accepts
 * dice rolls as int arrays, checker moves as engine Moves or Paths, bet strings, and ready player
 * numbers as Integers. Each is checked against the current phase and turn, and anything that does
 * not fit returns false. Legal moves come from BackEngine on the shared position and remaining
 * dice. A round ends when a side bears off 15 checkers or a double is declined; its stake is
 * appended to scores, and the match is won once a side's summed scores reach the contract's limit.
 */
package base.game.backgammon;

import base.game.StateMachine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BackStateMachine extends StateMachine<BackContract> {

	/**
	 * One entry per finished round: {stake, 0} if white won, {0, stake} if black won.
	 */
	public List<int[]> scores = new ArrayList<int[]>();
	public int[][] dices = new int[2][2];
	/**
	 * Dice left for this turn; each slot is zeroed when used.
	 */
	public int[] steps;
	public int turn;
	/**
	 * 0 - throw dice for definition initial turn
	 * 1 - begin turn (re throw dices)
	 * 2 - move checker
	 * 3 - answer for double bet
	 * 4 - throw dices for new game
	 */
	public int phase, bet;
	/**
	 * After a player doubles, only the opponent may offer the next double.
	 */
	public boolean[] allowToBet = new boolean[2];
	public boolean[] readyFlags = new boolean[2];
	public int movesNum;
	public byte[] position;
	/**
	 * Transient, so restoreTransientState rebuilds it.
	 */
	private transient BackEngine engine;

	@Override
	public void init(BackContract contract, int playersNumber) {
		assert playersNumber == 2;
		super.init(contract, playersNumber);
		this.engine = new BackEngine(contract.getOptions());
		resetRound();
	}

	@Override
	public boolean applyTransition(Object move) {
		// Each player throws one die, and the higher first value starts the game.
		if (phase == 0) {
			if (!(move instanceof int[])) {
				return false;
			}
			dices[turn] = ((int[]) move).clone();
			if (turn == 1) {
				if (dices[0][0] > dices[1][0]) {
					turn = 0;
					phase = 1;
				} else if (dices[0][0] < dices[1][0]) {
					turn = 1;
					phase = 1;
				} else {
					// On a tie, white's throw is cleared and white throws again.
					dices[0][0] = 0;
					dices[0][1] = 0;
					turn = 0;
				}
			} else {
				// White's throw clears black's previous one, so a repeated contest starts fresh.
				dices[1][0] = 0;
				dices[1][1] = 0;
				turn = 1;
			}
		} else if (phase == 1) {
			if (move instanceof int[]) {
				dices[turn] = ((int[]) move).clone();
				// Doubles give four steps of the same value; for example, 3 and 3 give {3, 3, 3,
				// 3}.
				if (dices[turn][0] == dices[turn][1]) {
					int step = dices[turn][0];
					steps = new int[]{step, step, step, step};
				} else {
					steps = new int[]{dices[turn][0], dices[turn][1]};
				}
				Collection<BackEngine.Move> moves = getValidMoves();
				// With no legal move the roll is forfeited and the turn passes.
				if (!moves.isEmpty()) {
					phase = 2;
				} else {
					phase = 1;
					turn = 1 - turn;
				}
			} else if (move instanceof String) {
				if ("BET".equals(move)) {
					if (!allowToBet[turn]) {
						return false;
					}
					// The stake stops doubling at 64.
					if (bet == 64) {
						return false;
					}
					// The opponent must now answer the double in phase 3.
					phase = 3;
					allowToBet[turn] = false;
					allowToBet[1 - turn] = true;
					turn = 1 - turn;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else if (phase == 2) {
			if (move instanceof BackEngine.Move) {
				BackEngine.Move bm = (BackEngine.Move) move;
				// The move is rebuilt from its fields before it is validated and applied.
				bm = new BackEngine.Move(bm.from, bm.to, bm.step);
				Collection<BackEngine.Move> moves0 = getValidMoves();
				if (!moves0.contains(bm)) {
					return false;
				}
				engine.applyMove(position, steps, bm);
			} else if (move instanceof BackEngine.Path) {
				BackEngine.Path bp = (BackEngine.Path) move;
				boolean succeed = true;
				// A path is applied move by move, each checked against the moves valid at that
				// moment. Any invalid move restores the backups, so the whole path is rejected.
				byte[] posBackup = position.clone();
				int[] stepsBackup = steps.clone();
				for (BackEngine.Move bm : bp.moves) {
					bm = new BackEngine.Move(bm.from, bm.to, bm.step);
					Collection<BackEngine.Move> moves0 = getValidMoves();
					if (!moves0.contains(bm)) {
						succeed = false;
						break;
					}
					engine.applyMove(position, steps, bm);
				}
				if (!succeed) {
					position = posBackup;
					steps = stepsBackup;
					return false;
				}
			} else {
				return false;
			}
			// The turn stays in phase 2 while moves remain; once none do, either a side has borne
			// off 15 checkers or the turn passes.
			Collection<BackEngine.Move> moves = getValidMoves();
			if (moves.isEmpty()) {
				int winner = -1;
				//winner = 0 ... white won;
				//winner = 1 ... black won;
				//winner = -1 ... no one won;
				if (BackEngine.getCount(position[BackEngine.FINISH_FIELDS[0]]) == 15) {
					winner = 0;
				} else if (BackEngine.getCount(position[BackEngine.FINISH_FIELDS[1]]) == 15) {
					winner = 1;
				}
				if (winner >= 0) {
					finishRound(winner);
				} else {
					phase = 1;
					turn = 1 - turn;
				}
			}
		} else if (phase == 3) {
			if (!(move instanceof String)) {
				return false;
			}
			String s = (String) move;
			// Any answer other than OK declines the double, and the player who doubled wins the
			// round at the current stake.
			if (!"OK".equals(s)) {
				finishRound(1 - turn);
			} else {
				phase = 1;
				turn = 1 - turn;
				// Accepting doubles the stake and returns the turn to the doubler to roll.
				bet = bet << 1;
			}
		} else if (phase == 4) {
			if (!(move instanceof Integer)) {
				return false;
			}
			int playerNum = (Integer) move;
			if (playerNum < 0 || playerNum > 1) {
				return false;
			}
			readyFlags[playerNum] = true;
			// A new round starts only once both players have confirmed.
			if (readyFlags[0] && readyFlags[1]) {
				resetRound();
			}
		}

		return true;
	}

	/**
	 * Phase 2 is entered only when moves exist and left once none remain, so the random pick has
	 * at least one move.
	 */
	public Object generateAutoMove(int playerNum) {
		if (phase == 0) {
			// Opening throws use one die, so the second value is 0.
			int step = (int) (Math.random() * 6 + 1);
			return new int[]{step, 0};
		} else if (phase == 1) {
			int step1 = (int) (Math.random() * 6 + 1);
			int step2 = (int) (Math.random() * 6 + 1);
			return new int[]{step1, step2};
		} else if (phase == 2) {
			final List<BackEngine.Move> moves = new ArrayList<BackEngine.Move>(getValidMoves());
			int index = (int) (Math.random() * moves.size());
			return moves.get(index);
		} else if (phase == 3) {
			return "OK";
		} else if (phase == 4) {
			return new Integer(playerNum);
		} else {
			return null;
		}
	}

	public int getTurn() {
		return turn;
	}

	public byte[] getPosition() {
		return position;
	}

	public int[][] getDices() {
		return dices;
	}

	public int[] getDiceSteps() {
		return steps;
	}

	public Collection<BackEngine.Move> getValidMoves() {
		return engine.generateMoves(position, steps, turn);
	}

	/**
	 * Lists single-checker routes only for the side to move; any other point gets an empty list.
	 */
	public Collection<BackEngine.Path> generateTransitionPathsFor(int from) {
		final int color = BackEngine.getColor(position[from]);
		if (color == turn) {
			return engine.generateTransitionPathsFor(from, position, steps);
		} else {
			return new ArrayList<BackEngine.Path>();
		}
	}

	public boolean isAllowToDoubleBetNow(int playerNum) {
		// Mirrors the checks applyTransition makes for BET.
		if (playerNum == turn && phase == 1 && allowToBet[playerNum] && bet < 64) {
			return true;
		} else {
			return false;
		}
	}

	public int getGameWinner() {
		int whiteWonRounds = 0;
		int blackWonRounds = 0;
		for (int[] ints : scores) {
			whiteWonRounds += ints[0];
			blackWonRounds += ints[1];
		}
		// White is checked first, so if both sides reach the limit, white is reported.
		if (whiteWonRounds >= contract.getScoreLimit()) {
			return 0;
		} else if (blackWonRounds >= contract.getScoreLimit()) {
			return 1;
		} else {
			return -1;
		}
	}

	public int[] getScore() {
		int whiteScore = 0;
		int blackScore = 0;
		for (int[] ints : scores) {
			whiteScore += ints[0];
			blackScore += ints[1];
		}
		return new int[]{whiteScore, blackScore};
	}

	private void resetRound() {
		position = engine.getInitPosition(contract.hasOption(BackContract.OP_LONGGAMMON));
		dices = new int[][]{{0, 0}, {0, 0}};
		steps = new int[]{0, 0};
		// White throws first in the opening contest, and the stake restarts at 1.
		turn = 0;
		phase = 0;
		bet = 1;
		allowToBet[0] = true;
		allowToBet[1] = true;
	}

	private void finishRound(int winnerNum) {
		readyFlags[0] = false;
		readyFlags[1] = false;
		phase = 4;
		scores.add(winnerNum == 0 ? new int[]{bet, 0} : new int[]{0, bet});
		// A turn of -1 means no one is to move while the round waits for ready confirmations.
		turn = -1;
	}

	/**
	 * Requires at least one finished round.
	 */
	public int[] getLastRoundResult() {
		return scores.get(scores.size() - 1);
	}

	@Override
	public void restoreTransientState() {
		engine = new BackEngine(contract.getOptions());
	}
}
