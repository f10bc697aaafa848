/*
 * A table request whose capacity is maxPlayers, sent as an unsigned byte, with a time estimate
 * that scales with that capacity.
 */
package base.game.parchis;

import base.game.Request;
import base.game.TablePlayer;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

public class ParRequest extends Request<ParContract, TablePlayer> {
  
  @StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
  public int maxPlayers;

  @Override
  public int getEstimatedTime() {
    // With 4 players and an initialTime of 300, the result is 528 * (5000 + 20) = 2,650,560.
    int nPlayers = maxPlayers * 132;
    return nPlayers * (5000 + (initialTime / 15));
  }
  
  
  @Override
  public boolean isMaxPlayersReached() {
    // The request counts as full only when the player count equals maxPlayers exactly.
    return getPlayers().size() == maxPlayers;
  }

  public int getMaxPlayers(){
    return maxPlayers;
  }
  
  public void setMaxPlayers(int maxPlayers){
    this.maxPlayers = maxPlayers;
  }
}
