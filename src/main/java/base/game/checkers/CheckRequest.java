/*
 * Table request for checkers: estimated time is twice initialTime, and the table is full at
 * exactly two players.
 */
package base.game.checkers;

import base.game.Request;
import base.game.TablePlayer;

public class CheckRequest extends Request<CheckContract, TablePlayer> {
  public static final int PREF_WHITE = 256;
  public static final int PREF_BLACK = 512;

  public int getEstimatedTime() {
    return initialTime << 1;
  }

  public boolean isMaxPlayersReached() {
    if (players.size() == 2) return true;
    return false;
  }
}
