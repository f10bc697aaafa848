/*
 * Runs a domino challenge for up to four seats as a series of games, scored until a game-count or
 * point limit is reached. The state lives in pieces, which holds one label per tile number: 0 for
 * the stock, i*30+slot for a tile in seat i's hand, and an absolute value above 120 for a tile on
 * the table. On the table, 200 marks the first tile, smaller values extend left, larger values
 * extend right, and the sign gives orientation. applyTransition is the single entry for deals,
 * ready signals, plays, draws and passes. After each play, finishGameIfOver may append a score row
 * and reset turn to -1 until the next deal.
 */
package base.game.domino;

import base.Util;
import base.game.StateMachine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class DomStateMachine extends StateMachine<DomContract> {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	/**
	 * Keys are low*10+high pips; for example 2-5 is key 25 and tile number 16, and numbering runs
	 * from 0 for 0-0 to 27 for 6-6.
	 */
	private static final Map<Integer, Integer> pieceToNumMap = new HashMap<Integer, Integer>();
	private static final Map<Integer, Integer> numToPieceMap = new HashMap<Integer, Integer>();
	static {
		// number the 28 pieces in order: 0-0, 0-1, ..., 6-6
		int c = 0;
		for (int i=0; i<7; i++)
			for (int j=i; j<7; j++) {
				pieceToNumMap.put(i*10+j, c);
				numToPieceMap.put(c, i*10+j);
				c++;
			}
	}

	/**
	 * One row of four per finished game; seats already out score 0 in that row.
	 */
	public List<int[]> scores = new ArrayList<int[]>();
	public int playerStartsIdx = 0;
	public int[] pieces = new int[28];
	public int turn;
	public int oldTurn;
	public int movesNum;
	/**
	 * Per seat: 0 while playing, 100 when removed, 101 when the player left, 255 for seats beyond
	 * playerNum, and the final rank from 1 once the challenge ends.
	 */
	public int[] winners = new int[] {255, 255, 255, 255};
	/**
	 * Seats that confirmed readiness for the next deal; cleared at each game end.
	 */
	public boolean[] readyTable = new boolean[4];

	@Override
	public void init(DomContract contract, int playerNum) {
		super.init(contract, playerNum);
		// -1 means no game is running; deals and ready signals are accepted only then.
		turn = -1;
		oldTurn = -1;
		// The first deal picks its starter from the highest double; later deals rotate onward from
		// this value.
		playerStartsIdx = 3;
		for (int i=0; i<playerNum; i++)
			winners[i] = 0;
	}
	@Override
	public void restoreTransientState() {
	}
	@Override
	public boolean applyTransition(Object transitionObject) {
		int[] move;
		// A full deal, as built by distributePiecesRandom, starts a game.
		if (transitionObject instanceof int[][]) {
			if (turn != -1)
				return false;
			initGame((int[][]) transitionObject);
		}
		else if (transitionObject instanceof Integer) {
			if (turn != -1)
				return false;
			readyTable[(Integer) transitionObject] = true;
		}
		else {
			oldTurn = turn;
			List<int[]> possibleMoves = getPossibleMoves(turn);
			// null is a pass, allowed only when the player can neither place nor draw.
			if ((move = (int[]) transitionObject) == null) {
				if (!possibleMoves.isEmpty()) return false;
				nextTurn();
			}
			else {
				if (!containsMove(possibleMoves, move))
					return false;

				// A move is {tile number, new label}, exactly as produced by getPossibleMoves.
				pieces[move[0]] = move[1];
				// Placing on the table passes the turn; a draw gets a hand label of at most 120,
				// so the same player moves again.
				if (Math.abs(move[1]) > 120)
					nextTurn();
			}
			// Checked after passes too, since a pass can leave nobody able to move.
			finishGameIfOver(move);
			movesNum++;
		}
		return true;
	}
	public boolean isReadyForNewGame() {
		boolean allReady = true;
		for (int i=0; i<4; i++)
			if (winners[i] == 0 && !readyTable[i]) {
				allReady = false;
				break;
			}
		if (!isChallengeOver() && allReady) return true;
		return false;
	}
	private boolean finishGameIfOver(int[] playerInvokedMove) {
		if (isGameOver()) {
			int[] gameScores = new int[4];
			for (int i=0; i<4; i++)
				if (winners[i] == 0) {
					int x = 0;
					boolean lastIsDouble0 = false;
					boolean lastIsDouble6 = false;
					// The pip total of the tiles still in hand is the game score; for example 3-5
					// and 1-1 score 10.
					for (int j=0; j<28; j++)
						if (getPlayerHavingPiece(j) == i) {
							x++;
							int[] xy = numToPiece(j);
							gameScores[i] += xy[0] + xy[1];
							if (xy[0] == 0 && xy[1] == 0) {
								lastIsDouble0 = true;
							}
							if (xy[0] == 6 && xy[1] == 6) {
								lastIsDouble6 = true;
							}
						}

					// With the bonus, a single 6-6 left ends at 40 (12 plus 28) and a single 0-0
					// at 20, while emptying the hand with 6-6 or 0-0 gives -40 or -20.
					if (contract.hasOption(DomContract.OP_EXTRA_BONUS)) {
						// last piece bonus
						if (x == 1) {
							if (lastIsDouble0) {
								gameScores[i] = gameScores[i] + 20;
							}
							else if (lastIsDouble6) {
								gameScores[i] = gameScores[i] + 40 - 12;
							}
						}
						else if (x == 0 && playerInvokedMove != null) { // the player has played out in this move
							int[] d = numToPiece(playerInvokedMove[0]);
							if (d[0] == 6 && d[1] == 6) { 
								gameScores[i] = gameScores[i] - 40;
							}
							else if (d[0] == 0 && d[1] == 0) { 
								gameScores[i] = gameScores[i] - 20;
							}
						}
					}
				}
				else
					gameScores[i] = 0; // got out of game

			scores.add(gameScores);
			// No game is running now, and every active seat must signal ready again before the
			// next deal.
			turn = -1;
			for (int i=0; i<4; i++)
				readyTable[i] = false;

			if (isChallengeOver()) {
				int[] challengeScores = getScoreSum();
				// Ranks by distinct totals in ascending order, so the lowest total ranks 1 and
				// ties share a rank; totals 30, 55, 30 give ranks 1, 2, 1.
				List<Integer> order = new ArrayList<Integer>();
				for (int i=0; i<4; i++) {
					if (winners[i] == 0 && !order.contains(challengeScores[i]))
						order.add(challengeScores[i]);
				}
				Collections.sort(order);
				for (int i=0; i<4; i++)
					if (winners[i] == 0) {
						winners[i] = order.indexOf(challengeScores[i]) + 1;
					}
			}
			return true;
		}
		return false;
	}
	public boolean removePlayer(int idx, boolean left) {
		if (winners[idx] != 0)
			return false;
		// Any nonzero value removes the seat from turns, dealing and scoring.
		winners[idx] = left ? 101 : 100;
		if (turn == -1) {
			// no game running: count the player as ready
			readyTable[idx] = true;
		}
		else {
			// The player's tiles go back to the stock, where others may draw them.
			for (int i=0; i<28; i++)
				if (getPlayerHavingPiece(i) == idx)
					pieces[i] = 0;
			// If the removal ends the game, turn is already -1 and must not advance.
			if (finishGameIfOver(null)) return true;
			if (turn == idx) {
				oldTurn = turn;
				nextTurn();
			}
		}
		return true;
	}
	public boolean isGameOver() {
		int playersNum = 0;
		for (int i=0; i<4; i++)
			if (winners[i] == 0)
				playersNum++;
		// 1 player left, or 0 is just a test for no players
		if (playersNum <= 1) return true;
		// Counts tiles held per seat; stock and table tiles have owner -1 and are skipped.
		int[] os = new int[4];
		for (int i=0; i<28; i++) {
			int ownerIdx;
			if ((ownerIdx = getPlayerHavingPiece(i)) >= 0)
				os[ownerIdx]++;
		}
		boolean canPlay = false;
		for (int i=0; i<4; i++) {
			if (winners[i] == 0) {
				// if one has nothing left
				if (os[i] == 0)
					return true;
				// Draws count as moves here, so a game blocks only when no active seat can place
				// or draw.
				if (!canPlay)
					if (getPossibleMoves(i).size() > 0)
						canPlay = true;
			}
		}
		// no one can play a move
		if (!canPlay)
			return true;
		return false;
	}
	public void initGame(int[][] hs) {
		for (int i=0; i<28; i++)
			pieces[i] = 0;
		// Seats that are out get no tiles; each dealt tile is labelled by owner and hand slot,
		// e.g. seat 2 slot 3 gives 64.
		for (int i=0; i<4; i++)
			if (winners[i] == 0)
				for (int j=0; j<7; j++) {
					int piece = hs[i][j];
					pieces[piece] = i * 30 + j + 1;
				}
		if (scores.size() == 0) {
			// find starting player: the one holding the highest double
			boolean found = false;
			// Searches from 6-6 downward; if no active seat holds a double, seat 0 starts.
			for (int i=6; i>=0; i--) {
				int ownerIdx = getPlayerHavingPiece(pieceToNum(i, i));
				if (ownerIdx >= 0 && winners[ownerIdx] == 0) {
					found = true;
					playerStartsIdx = ownerIdx;
					break;
				}
			}
			if (!found) playerStartsIdx = 0;
		}
		else
			do {
				playerStartsIdx = (playerStartsIdx + 1) % 4;
			} while (winners[playerStartsIdx] != 0);
		turn = playerStartsIdx;
		oldTurn = playerStartsIdx;
	}
	public int[][] distributePiecesRandom() {
		int hs[][];
		boolean validStart = true;
		// Repeats the whole deal until no active hand holds four or more doubles.
		do {
			validStart = true;
			boolean[] ps = new boolean[28];
			hs = new int[4][7];
			for (int i=0; i<7; i++)
				for (int j=0; j<playerNum; j++) {
					if (winners[j] != 0)
						continue;
					// Picks a random tile number and steps forward cyclically past tiles already
					// dealt.
					int d = (int) (28 * Util.random.nextDouble());
					while (ps[d])
						d = (d + 1) % 28;
					hs[j][i] = d;
					ps[d] = true;
				}
			hands:
			for (int i=0; i<playerNum; i++)
				if (winners[i] == 0) {
					int count = 0;
					for (int j=0; j<7; j++)
						if (isDouble(hs[i][j])) {
							count++;
							if (count >= 4) {
								validStart = false;
								break hands;
							}
						}
				}
		} while (!validStart);
		return hs;
	}
	public boolean isChallengeOver() {
		if (!isGameOver()) return false;
		int count = 0;
		for (int i=0; i<4; i++)
			if (winners[i] == 0)
				count++;
		if (count <= 1)
			return true;
		// Without OP_LIMIT_GAMES the limit is a point total that any seat may reach; with it, the
		// limit is the number of games played.
		if (!contract.hasOption(DomContract.OP_LIMIT_GAMES)) {
			int[] sums = getScoreSum();
			for (int i = 0; i < 4; i++)
				if (sums[i] >= contract.getLimitValue())
					return true;
		}
		else if (scores.size() >= contract.getLimitValue())
			return true;
		return false;
	}
	public void nextTurn() {
		// skip players who are out
		int start = turn;
		do {
			// Stops back at the start when no other seat is active, leaving turn unchanged.
			turn = (turn + 1) % playerNum;
		} while (winners[turn] != 0 && start != turn);
	}
	public int[] getScoreSum() {
		int[] gs = new int[4];
		if (scores.isEmpty()) return gs;
		for (int[] ss : scores)
			for (int i=0; i<4; i++)
				gs[i] += ss[i];
		return gs;
	}
	public List<int[]> getPossibleMoves(int iTurn) {
		List<int[]> ms = new ArrayList<int[]>();
		// null means an empty table, where any tile in hand may open at label 200.
		int[] limits = getTableValues();
		int maxLabel;
		if (limits == null) {
			for (int i=0; i<28; i++) 
				if (getPlayerHavingPiece(i) == iTurn)
					ms.add(new int[] { i, 200 });
		}
		else {
			// Left moves take the next label below the leftmost tile and right moves the next
			// above the rightmost, e.g. end labels -199 and 202 give 198 and 203; a negative label
			// marks a flipped tile.
			int leftDiff = Math.abs(pieces[getLeftPiece()]) - 1;
			int rightDiff = Math.abs(pieces[getRightPiece()]) + 1;
			maxLabel = 0;
			for (int i=0; i<28; i++) 
				if (getPlayerHavingPiece(i) == iTurn) {
					if (pieces[i] > maxLabel) maxLabel = pieces[i];
					// Each side adds at most one move per tile, so a tile matching both ends
					// yields two moves.
					int[] rowValues = numToPiece(i);
					// left compare with left
					if (rowValues[1] == limits[0]) {
						ms.add(new int[] { i, leftDiff });
					}
					else if (rowValues[0] == limits[0]) {
						ms.add(new int[] { i, -leftDiff });
					}
					// right compare with right
					if (rowValues[0] == limits[1]) {
						ms.add(new int[] { i, rightDiff });
					}
					else if (rowValues[1] == limits[1]) {
						ms.add(new int[] { i, -rightDiff });
					}
				}
			// if no possible move
			if (ms.isEmpty()) {
				// Drawing is allowed only while some tile off the table, whether in a hand or the
				// stock, still matches an end; any stock tile may then be drawn.
				boolean isAnyDeposit = false;
				for (int i=0; i<28; i++)
					if (Math.abs(pieces[i]) <= 120) {
						int[] rowValues = numToPiece(i);
						if (rowValues[1] == limits[0] || rowValues[0] == limits[0]
								|| rowValues[0] == limits[1] || rowValues[1] == limits[1]) {
							isAnyDeposit = true;
							break;
						}
					}
				// A drawn tile gets the label after the player's highest, so getPlayerPieces keeps
				// it last in hand order.
				if (isAnyDeposit)
					for (int i=0; i<28; i++)
						if (pieces[i] == 0)
							ms.add(new int[] { i, maxLabel + 1 });
			}
		}
		return ms;
	}
	public boolean containsMove(List<int[]> ms, int[] move) {
		for (int[] move2: ms) {
			if (move2[0] == move[0] && move2[1] == move[1])
				return true;
		}
		return false;
	}
	public static boolean isDouble(int i) {
		int[] rowValues = numToPiece(i);
		if (rowValues[0] == rowValues[1]) return true;
		return false;
	}
	public int getPlayerHavingPiece(int piece) {
		// Labels 1 to 120 map to seats in blocks of 30; stock (0) and table labels give -1.
		int idx = pieces[piece];
		if (idx > 0 && idx <= 30) return 0;
		if (idx > 30 && idx <= 60) return 1;
		if (idx > 60 && idx <= 90) return 2;
		if (idx > 90 && idx <= 120) return 3;
		return -1;
	}
	public int getLeftPiece() {
		int piece = -1;
		// The leftmost label never exceeds the first tile's 200, so a start of 201 always finds
		// it; an empty table returns -1.
		int label = 201;
		for (int i=0; i<28; i++) {
			int absLabel = Math.abs(pieces[i]);
			if (absLabel > 120 && absLabel < label) {
				piece = i;
				label = absLabel;
			}
		}
		return piece;
	}
	public int getRightPiece() {
		int piece = -1;
		// Also -1 on an empty table; getTableValues checks only the left side, since both sides
		// are empty together.
		int label = 0;
		for (int i=0; i<28; i++) {
			int absLabel = Math.abs(pieces[i]);
			if (absLabel > 120 && absLabel > label) {
				piece = i;
				label = absLabel;
			}
		}
		return piece;
	}
	public boolean isPossibleMove(int piece, int pos) {
		for (int[] m : getPossibleMoves(turn))
			if (m[0] == piece && m[1] == pos)
				return true;
		return false;
	}
	public int findPieceAt(int i) {
		int p = -1;
		for (int j=0; j<28; j++)
			if (Math.abs(pieces[j]) == i + 200) {
				p = j;
				break;
			}
		return p;
	}
	public List<Integer> getPlayerPieces(int i) {
		SortedMap<Integer, Integer> vs = new TreeMap<Integer, Integer>();
		for (int j=0; j<28; j++) {
			int pos = pieces[j];
			if (pos >= i * 30 + 1 && pos < (i + 1) * 30)
				vs.put(pos, j);
		}
		// Values come out ordered by label, so the list follows the order of dealing and drawing.
		List<Integer> ps = new ArrayList<Integer>(vs.values());
		return ps;
	}
	public int[] getTableValues() {
		int leftTileNumIdx = getLeftPiece();
		if (leftTileNumIdx == -1) return null;
		int rightTileNumIdx = getRightPiece();
		int[] xy = numToPiece(leftTileNumIdx);
		// The exposed end is the pip left unmatched on placement: the high pip on the left and the
		// low pip on the right for unflipped tiles, e.g. a first tile 6-4 gives ends 6 and 4.
		int leftTileValue = pieces[leftTileNumIdx] < 0 ? xy[1] : xy[0];
		xy = numToPiece(rightTileNumIdx);
		int rightTileValue = pieces[rightTileNumIdx] < 0 ? xy[0] : xy[1];
		return new int[] { leftTileValue, rightTileValue };
	}
	public int getPosition(int piece) {
		return Math.abs(pieces[piece]) - 200;
	}
	public static int pieceToNum(int x, int y) {
		if (x > y) {
			int t = x;
			x = y;
			y = t;
		}
		// Pip order does not matter: 5,2 and 2,5 both give 16.
		return pieceToNumMap.get(x * 10 + y);
	}
	public static int[] numToPiece(int i) {
		int q = numToPieceMap.get(i);
		// Returns {high, low}, e.g. 16 gives {5, 2}.
		return new int[] { q % 10, q / 10 };
	}
}
