/*
 * Computes legal backgammon moves on a 28-byte board. Indexes 0 to 23 are points, 24 and 25 hold
 * white's and black's borne-off checkers, and 26 and 27 hold their bar checkers; each count is
 * positive for white and negative for black. generateMoves runs every move sequence the remaining
 * dice allow through the mutually recursive searchPaths and tryMove, working on cloned arrays at
 * each step. It keeps the sequences with the most pips and returns their distinct first moves.
 * applyMove updates a position in place, and collectTransitionPaths chains generateMoves to list
 * multi-step routes for one checker.
 */
package base.game.backgammon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/** A backgammon Engine */
public class BackEngine {

	/**
	 * Borne-off fields indexed by color, 24 for white and 25 for black; a count of 15 here ends a
	 * round in BackStateMachine.
	 */
	public static final int[] FINISH_FIELDS = {24, 25};
	/**
	 * Bar fields indexed by color; a hit checker is added to its owner's entry with the owner's
	 * sign.
	 */
	public static final int[] BAR_FIELDS = {26, 27};

	/**
	 * Inclusive home point ranges indexed by color: white bears off from 18 to 23, black from 0 to
	 * 5.
	 */
	public static final int[][] HOMES = {{18, 23}, {0, 5}};

	/** @return integer 0 for white (whites are going from zero point to twenty third in clockwise) or 1 for black (blacks are going from twenty third in counterclockwise) */
	public static int getColor(byte checkers) {
		// Any negative count is black; zero also reads as white, so an empty point reports color
		// 0.
		return checkers < 0 ? 1 : 0;
	}

	public static boolean isEmpty(byte checkers) {
		return checkers == 0;
	}

	public static int getCount(byte checkers) {
		return Math.abs(checkers);
	}

	@SuppressWarnings("UnusedParameters")
	public BackEngine(int options) {
	}

	/**
	 * Returns a fresh board. The long variant stacks all 15 of each color on that side's first
	 * point; the standard layout places 2, 5, 3 and 5 per side, mirrored across the board.
	 */
	public byte[] getInitPosition(boolean longGammon) {
		byte[] position = new byte[28];
		if (longGammon) {
			position[0] = 15;
			position[23] = -15;
		} else {
			position[0] = 2;
			position[11] = 5;
			position[16] = 3;
			position[18] = 5;

			position[5] = -5;
			position[7] = -3;
			position[12] = -5;
			position[23] = -2;
		}
		return position;
	}

	/**
	 * Mutates both arrays. It clears only the first die slot equal to move.step, so with doubles
	 * one of the four equal slots is used.
	 */
	public void applyMove(byte[] position, int[] steps, Move move) {
		byte from = position[move.from];
		byte to = position[move.to];
		int shift = getColor(from) == 0 ? 1 : -1;
		position[move.from] -= shift;
		// tryMove allows an opposing destination only when it holds a single checker, and that
		// checker is overwritten with one of the mover's.
		if (!isEmpty(to) && getColor(from) != getColor(to)) {	// kick
			position[move.to] = (byte) shift;
			// The hit checker goes to its own bar with its own sign; for example, white hitting
			// black adds -1 to field 27.
			position[BAR_FIELDS[getColor(to)]] -= shift;
		} else {
			position[move.to] += shift;
		}
		for (int i = 0; i < steps.length; i++) {
			if (steps[i] == move.step) {
				steps[i] = 0;
				break;
			}
		}
	}

	/**
	 * Returns first moves only; the state machine asks again after each applied move, with the
	 * reduced dice.
	 */
	public Collection<Move> generateMoves(byte[] position, int[] steps, int color) {
		List<Path> paths = new ArrayList<Path>();
		Path initPath = new Path();
		try {
			// At the top level, tryMove itself catches the early-exit exception, so this catch
			// only satisfies the checked signature.
			searchPaths(position, steps, color, initPath, paths, -1);
		} catch (InterruptedException ignored) {
		}
		// Only sequences that use the most pips survive. With dice 6 and 2, if any sequence plays
		// both dice (8 pips), sequences playing just the 6 or just the 2 are dropped.
		int maxSteps = 0;
		for (Path path : paths) {
			int pathSteps = 0;
			for (Move move : path.moves) {
				pathSteps += move.step;
			}
			if (maxSteps < pathSteps) {
				maxSteps = pathSteps;
			}
		}
		for (Iterator<Path> it = paths.iterator(); it.hasNext();) {
			Path path = it.next();
			int pathSteps = 0;
			for (Move move : path.moves) {
				pathSteps += move.step;
			}
			if (pathSteps < maxSteps) {
				it.remove();
			}
		}
		// The set merges first moves shared by several sequences; Move equality compares from, to
		// and step.
		Collection<Move> moves = new HashSet<Move>();
		for (Path path : paths) {
			moves.add(path.moves.get(0));
		}
		return moves;
	}

	/**
	 * The mover's color is read from the checker count at from.
	 */
	public List<Path> generateTransitionPathsFor(int from, byte[] position, int[] steps) {
		ArrayList<Path> paths = new ArrayList<Path>();
		collectTransitionPaths(paths, new Path(), from, position, steps);
		return paths;
	}

	/**
	 * Depth-first: each legal move of the checker now at from is applied to copies, and the walk
	 * continues from its destination. A route ends when the checker can go no further or has hit a
	 * blot, and each non-empty dead end is added.
	 */
	private void collectTransitionPaths(List<Path> paths, Path currentPath, int from, byte[] position, int[] steps) {
		int color = getColor(position[from]);
		Collection<Move> moves = generateMoves(position, steps, color);
		boolean incremented = false;
		for (Move move : moves) {
			if (move.from == from) {
				byte[] position0 = position.clone();
				int[] steps0 = steps.clone();
				boolean kick = false;
				byte to = position[move.to];
				if (!isEmpty(to) && getColor(to) != color) {
					kick = true;
				}
				applyMove(position0, steps0, move);
				byte to0 = position0[move.to];
				if (!isEmpty(to0) && getColor(to0) == color) {
					Path path = new Path(currentPath);
					path.addMove(move);
					// A hit stops the route, so the hit is its final step.
					if (!kick) {
						collectTransitionPaths(paths, path, move.to, position0, steps0);
					} else {
						paths.add(path);
					}
					incremented = true;
				}

			}
		}
		if (!incremented) {
			if (!currentPath.isEmpty()) {
				paths.add(currentPath);
			}
		}
	}

	/**
	 * A stepsSize of -1 marks the top call, which sums the remaining dice once and passes the
	 * total down. Deeper calls use that total to spot a sequence that plays every pip.
	 */
	private void searchPaths(byte[] position, int[] steps, int color, Path path, List<Path> paths, int stepsSize) throws InterruptedException {
		boolean stepped = false;
		boolean recursionFirstLevel = false;
		if (stepsSize == -1) {
			recursionFirstLevel = true;
			stepsSize = 0;
			for (int step : steps) {
				stepsSize += step;
			}
		}
		// A checker on the bar must enter before any other checker moves, so only the bar field is
		// tried.
		if (!isEmpty(position[BAR_FIELDS[color]])) {
			stepped = tryMove(position, BAR_FIELDS[color], steps, color, false, false, path, paths, recursionFirstLevel, stepsSize);
		} else {
			// allHome is recomputed for each recursive position, so a checker reaching home
			// mid-turn lets later dice bear off.
			boolean allHome = true;
			// Tracks the own checker furthest from bearing off: the lowest index for white, the
			// highest for black.
			int oppositeExtreme = color == 0 ? 23 : 0;
			for (int i = 0; i < 24; i++) {
				final byte checkers = position[i];
				if (!isEmpty(checkers) && getColor(checkers) == color) {
					if (HOMES[color][0] <= i && i <= HOMES[color][1]) {
						// keep flag
					} else {
						allHome = false;
					}
					if (color == 0) {
						if (i < oppositeExtreme) {
							oppositeExtreme = i;
						}
					} else {
						if (i > oppositeExtreme) {
							oppositeExtreme = i;
						}
					}
				}
			}
			for (int i = 0; i < 24; i++) {
				final byte from = position[i];
				if (!isEmpty(from) && getColor(from) == color) {
					// Only that furthest checker may bear off with a die larger than it needs.
					boolean furthestChecker = i == oppositeExtreme;
					boolean stepped0 = tryMove(position, i, steps, color, allHome, !furthestChecker, path, paths, recursionFirstLevel, stepsSize);
					stepped = stepped || stepped0;
				}
			}
		}
		// A dead end records its path. Below the top level, a path using all pips throws
		// InterruptedException, which unwinds to the top-level tryMove and skips the rest of that
		// first move's subtree.
		if (!stepped) {
			if (!path.isEmpty()) {
				paths.add(path);
				if (!recursionFirstLevel) {
					int pathSteps = 0;
					for (Move move : path.moves) {
						pathSteps += move.step;
					}
					if (stepsSize == pathSteps) {
						throw new InterruptedException();
					}
				}
			}
		}
	}

	/**
	 * Tries each non-zero die from one field and recurses on copies for every legal result,
	 * returning whether any move was found. home permits bearing off, and aloofChecker forbids
	 * bear-offs that overshoot.
	 */
	private boolean tryMove(byte[] position, int from, int[] steps, int color, boolean home, boolean aloofChecker, Path path, List<Path> paths, boolean recursionFirstLevel, int stepsSize) throws InterruptedException {
		boolean stepped = false;
		for (int i = 0; i < steps.length; i++) {
			final int step = steps[i];
			if (step != 0) {
				Move move = null;
				if (color == 0) {
					// White enters from the bar on point step - 1, so a 1 enters on point 0; black
					// enters on 24 - step.
					if (from == BAR_FIELDS[0]) {
						if (step - 1 < 24) {
							final byte to = position[step - 1];
							// A point is open if it is empty, holds own checkers, or holds a
							// single opposing checker that can be hit.
							if (isEmpty(to) || getColor(to) == color || getCount(to) == 1) {
								move = new Move(from, step - 1, step);
							}
						}
					} else {
						if (from + step < 24) {
							final byte to = position[from + step];
							if (isEmpty(to) || getColor(to) == color || getCount(to) == 1) {
								move = new Move(from, from + step, step);
							}
						}
					}
					// Example with white only on 20 and 22 and a die of 5: from 22, 27 overshoots
					// and 22 is not the rearmost checker, so there is no move; from 20, 25
					// overshoots from the rearmost checker, so it bears off.
					if (from + step >= 24) {
						if (home) {
							// only the furthest checker may bear off with an overshooting step
							if (from + step == 24 || (from + step > 24 && !aloofChecker)) {
								move = new Move(from, FINISH_FIELDS[0], step);
							}
						}
					}
				} else {
					if (from == BAR_FIELDS[1]) {
						if (24 - step >= 0) {
							final byte to = position[24 - step];
							if (isEmpty(to) || getColor(to) == color || getCount(to) == 1) {
								move = new Move(from, 24 - step, step);
							}
						}
					} else {
						if (from - step >= 0) {
							final byte to = position[from - step];
							if (isEmpty(to) || getColor(to) == color || getCount(to) == 1) {
								move = new Move(from, from - step, step);
							}
						}
					}
					if (from - step < 0) {
						if (home) {
							// Black mirrors white: from - step equal to -1 is an exact bear-off,
							// and anything below -1 overshoots.
							if (from - step == -1 || (from - step < -1 && !aloofChecker)) {
								move = new Move(from, FINISH_FIELDS[1], step);
							}
						}
					}
				}
				if (move != null) {
					stepped = true;
					// Copies keep sibling branches independent, so the caller's position and dice
					// are not changed here.
					byte[] position0 = position.clone();
					int[] steps0 = steps.clone();
					Path path0 = new Path(path);
					path0.addMove(move);
					applyMove(position0, steps0, move);
					// Top-level calls swallow the early-exit signal, so every first move is still
					// searched.
					if (recursionFirstLevel) {
						try {
							searchPaths(position0, steps0, color, path0, paths, stepsSize);
						} catch (InterruptedException ignored) {
						}
					} else {
						searchPaths(position0, steps0, color, path0, paths, stepsSize);
					}
				}
			}
		}
		return stepped;
	}

	/**
	 * One checker step: the source field, the destination field and the die value used.
	 */
	public static class Move implements Serializable {
		public int from;
		public int to;
		public int step;

		public Move() {
		}

		public Move(int from, int to, int step) {
			this.from = from;
			this.to = to;
			this.step = step;
		}

		@Override
		public int hashCode() {
			// Equal moves share from and to, so hashing only from | to stays consistent with
			// equals.
			return new Integer(from | to).hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Move)) {
				return false;
			}
			Move other = (Move) obj;
			if (other.from == from && other.to == to && other.step == step) {
				return true;
			}
			return false;
		}

		@Override
		public String toString() {
			return "" + from + "-" + to + "[" + step + "]";
		}
	}

	/**
	 * An ordered list of moves; the copy constructor copies the list but shares the Move objects.
	 */
	public static class Path implements Serializable {
		public List<Move> moves = new ArrayList<Move>(4);

		public Path() {
		}

		public Path(Path other) {
			moves.addAll(other.moves);
		}

		public void addMove(Move move) {
			moves.add(move);
		}

		/**
		 * getFrom and getTo need at least one move; an empty path throws.
		 */
		public int getFrom() {
			return moves.get(0).from;
		}

		public int getTo() {
			return moves.get(moves.size() - 1).to;
		}

		public int getStep() {
			int step = 0;
			for (Move move : moves) {
				step += move.step;
			}
			return step;
		}

		/** @return true if moves.get(0) was removed otherwise false */
		public boolean removeNext(Move move) {
			if (moves.get(0).equals(move)) {
				moves.remove(0);
				return true;
			}
			return false;
		}

		@Override
		public int hashCode() {
			// XOR ignores move order while equals compares moves in order; equal paths still get
			// equal hashes.
			int totalHC = 0;
			for (Move move : moves) {
				totalHC ^= move.hashCode();
			}
			return totalHC;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Path)) {
				return false;
			}
			Path other = (Path) obj;
			if (moves.size() != other.moves.size()) {
				return false;
			}
			for (int i = 0; i < moves.size(); i++) {
				if (!moves.get(i).equals(other.moves.get(i))) {
					return false;
				}
			}
			return true;
		}

		public boolean isEmpty() {
			return moves.isEmpty();
		}
	}
}
