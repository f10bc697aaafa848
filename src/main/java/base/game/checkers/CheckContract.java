/*
 * Holds checkers rule options in one int bit mask; each OP_ constant is a distinct power of two,
 * so options combine with bitwise OR.
 */
package base.game.checkers;

import base.game.Contract;

public class CheckContract extends Contract {
  public static final int OP_LARGE_BOARD = 1;
  public static final int OP_SPANISH_BOARD = 2;
  public static final int OP_LOOSER = 4;
  public static final int OP_BLACK_FIRST = 8;
  public static final int OP_ENGLISH_KING = 16;
  public static final int OP_CAPTURE_FORWARD_ONLY = 32;
  public static final int OP_MAX_CAPTURE = 64;
  public static final int OP_DONT_CROWN_ON_CAPTURE = 128;

  public int options;

  public int getOptions() {
    return options;
  }
  public void setOptions(int options) {
    this.options = options;
  }

  /**
   * With several flags OR-ed together, returns true if any one of them is set.
   */
  public boolean hasOption(int option) {
    if ((options & option) != 0) return true;
    else return false;
  }

  public boolean isValid() {
    return true;
  }
}
