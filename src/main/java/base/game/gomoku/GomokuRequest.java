/*
 * A Gomoku table request that is full at two players and estimates its time as twice the initial
 * time.
 */
package base.game.gomoku;

import base.game.Request;
import base.game.TablePlayer;

public class GomokuRequest extends Request<GomokuContract, TablePlayer> {

    public static final int PREF_X = 0x100;
    public static final int PREF_O = 0x200;


  @Override
  public int getEstimatedTime() {
    // Shifting left by one doubles the value, so an initialTime of 300 gives 600.
    return initialTime << 1;
  }

  @Override
  public boolean isMaxPlayersReached() {
    return players.size() == 2;
  }

}
