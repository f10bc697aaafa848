/*
 * Keeps a 15 by 15 Gomoku board as a flat int array indexed x + y * size. Moves alternate between
 * O and X, starting with O, and each accepted move is recorded through addTransition. isGameOver
 * and getWinner scan the whole board for a line of five. On each hit, inARowAt stores the line's
 * first cell in winFrom and the index one step past its last cell in winTo. init must run before
 * any other method, because it sets size and allocates the board.
 */
package base.game.gomoku;

import base.game.StateMachine;

public class GomokuStateMachine extends StateMachine<GomokuContract>{
  public static final int O_PIECE = 2;
  public static final int X_PIECE = 1;
  public static final int NO_PIECE = 0;
  private transient int size;
  private transient int turn;
  private transient int[] board;
  private transient int winFrom;
  private transient int winTo;

  @Override
  public void init(GomokuContract contract, int playerCount) {
    super.init(contract, playerCount);
    size = 15;
    board = new int[size * size];
    winFrom = -1;
    winTo = -1;
  }

  /**
   * An index that falls outside the array is caught and read as NO_PIECE instead of throwing.
   */
  public int get(int x, int y) {
    int res = 0;
    try {
      res = board[x + y * size];
    } catch (Exception ex) {
    }
    return res;
  }

  public void set(int x, int y, int v) {
    board[x + y * size] = v;
  }

  public int getWinFrom() {
    return winFrom;
  }

  public int getWinTo() {
    return winTo;
  }

  public void setWinFrom(int w) {
    winFrom = w;
  }

  public void setWinTo(int w) {
    winTo = w;
  }

  @Override
  public boolean applyTransition(Object transition) {
    boolean ok;
    // The transition must be a boxed cell index y * size + x; for example, spot 17 gives x 2, y 1.
    int spot = (int) transition;
    int x, y;
    x = spot % size;
    y = spot / size;
    if (!isPossibleMove(x, y)) {
      ok = false;
    } else {
      set(x, y, (turn == 0 ? O_PIECE : X_PIECE));
      turn = 1 - turn;
      ok = true;
    }
    // Only accepted moves are recorded, so getMoveNum counts the pieces on the board.
    if (ok) {
      addTransition(transition);
    }
    return ok;
  }
  
  
  public boolean isPossibleMove(int x, int y) {
    boolean emptySpot;
    // Coordinates off the board are rejected before the array is indexed.
    if (x < 0 || x >= size || y < 0 || y >= size) {
      return false;
    }
    try {
      emptySpot = get(x, y) == NO_PIECE;
    } catch (Exception ex) {
      System.out.println("X = " + x + " Y=" + y);
      ex.printStackTrace();
      emptySpot = true;

    }
    return emptySpot;
  }

  /**
   * Returns true while any of the size * size cells is still empty.
   */
  private boolean hasPossibleMove() {
    for (int i = 0; i < size * size; i++) {
      if (isPossibleMove(i % size, i / size)) {
        return true;
      }
    }
    return false;
  }

  public int getTurn() {
    return turn;
  }

  public boolean isGameOver() {
    return !hasPossibleMove() || fiveInARow();
  }

  public int getMoveNum() {
    return transitions.size();
  }

  /**
   * Returns -1 for a full board with no five in a row, and otherwise returns 1 - turn. Because
   * applyTransition flips turn after placing a piece, that is the turn value of the player who
   * moved last.
   */
  public int getWinner() {
    if (!hasPossibleMove() && !fiveInARow()) {
      winFrom = -1;
      return -1;
    }
    return 1 - turn;
  }

  /**
   * Every occupied cell is tested with blockedAllowed 2, so a five counts even when both of its
   * ends are blocked. As a side effect, the hit sets winFrom and winTo.
   */
  public boolean fiveInARow() {
    for (int x = 0; x < size; x++) {
      for (int y = 0; y < size; y++) {
        if (get(x, y) != 0) {
          if (inARowAt(x, y, 5, 2) > 0) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Counts the directions (down, right, down-right, up-right) in which num pieces owned by the
   * piece at (x, y) start at that cell, with at most blockedAllowed of their two ends blocked. An
   * empty cell returns 0. Each matching direction overwrites winTo, so the last match decides it.
   */
  public int inARowAt(int x, int y, int num, int blockedAllowed) {
    int ok;
    int lines = 0;
    int who = get(x, y);
    int other = who == X_PIECE ? O_PIECE : X_PIECE;
    int blocked;
    int from = y * size + x;
    if (who == 0) {
      return 0;
    }
    // Checks that num cells fit downward; for example, y 10 leaves 15 - 10 = 5 rows, 10 through
    // 14.
    if (size - y >= num) {
      ok = 1;
      for (int i = y + 1; i < y + num && ok != 0; i++) {
        if (get(x, i) != who) {
          ok = 0;
        }
      }
      if (ok != 0) {
        // count blocked ends (board edge or opponent piece)
        blocked = 0;
        if (y == 0) {
          blocked++;
        } else {
          if (get(x, y - 1) == other) {
            blocked++;
          }
        }
        // y + num equal to size means the line touches the bottom edge, which counts as a blocked
        // end.
        if (y + num == size) {
          blocked++;
        } else {
          if (get(x, y + num) == other) {
            blocked++;
          }
        }
        if (blocked <= blockedAllowed) {
          lines++;
          winTo = from + num * size;
        }
      }
    }
    // This is the same test as the vertical case, applied along the row.
    if (size - x >= num) {
      ok = 1;
      for (int i = x + 1; i < x + num && ok != 0; i++) {
        if (get(i, y) != who) {
          ok = 0;
        }
      }
      if (ok != 0) {
        // count blocked ends (board edge or opponent piece)
        blocked = 0;
        if (x == 0) {
          blocked++;
        } else {
          if (get(x - 1, y) == other) {
            blocked++;
          }
        }
        if (x + num == size) {
          blocked++;
        } else if (get(x + num, y) == other) {
          blocked++;
        }
        if (blocked <= blockedAllowed) {
          lines++;
          winTo = from + num;
        }
      }
    }
    // Down-right diagonal. Its start end counts as blocked if either coordinate is 0, and its far
    // end counts as blocked if either coordinate reaches the last index.
    if (size - x >= num && size - y >= num) {
      ok = 1;
      for (int i = x + 1, j = y + 1; i < x + num && j < y + num && ok != 0; i++, j++) {
        if (get(i, j) != who) {
          ok = 0;
        }
      }
      if (ok != 0) {
        // count blocked ends (board edge or opponent piece)
        blocked = 0;
        if (x == 0 || y == 0) {
          blocked++;
        } else if (get(x - 1, y - 1) == other) {
          blocked++;
        }
        if (x + num == size || y + num == size) {
          blocked++;
        } else if (get(x + num, y + num) == other) {
          blocked++;
        }
        if (blocked <= blockedAllowed) {
          lines++;
          winTo = from + num * size + num;
        }
      }
    }
    // The up-right diagonal needs y >= num - 1; for example, y 4 covers rows 4 down to 0.
    if (size - x >= num && y >= num - 1) {
      ok = 1;
      for (int i = x + 1, j = y - 1; i < x + num && j >= 0 && ok != 0; i++, j--) {
        if (get(i, j) != who) {
          ok = 0;
        }
      }
      if (ok != 0) {
        // count blocked ends (board edge or opponent piece)
        blocked = 0;
        // For y 4 and num 5, y - num is -1, so the far end lies past the top edge and counts as
        // blocked.
        if (x + num == size || y - num < 0) {
          blocked++;
        } else if (get(x + num, y - num) == other) {
          blocked++;
        }
        // The start end is the cell down-left of (x, y) at (x - 1, y + 1).
        if (x == 0 || y == size - 1) {
          blocked++;
        } else if (get(x - 1, y + 1) == other) {
          blocked++;
        }
        if (blocked <= blockedAllowed) {
          lines++;
          winTo = from - num * size + num;
        }

      }
    }
    if (lines > 0) {
      setWinFrom(from);
    }
    return lines;
  }

}
