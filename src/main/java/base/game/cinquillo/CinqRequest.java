/*
 * Table request for this game, holding a player cap and an estimate of play time.
 */
package base.game.cinquillo;

import base.game.Request;
import base.game.TablePlayer;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

public class CinqRequest extends Request<CinqContract, TablePlayer> {

	public final static int READY_WAIT_TIME = 60000;

	@StreamBindingAnnotation(streamType=TypeBinding.UBYTE)	
	public int maxPlayers;
	
	public int getEstimatedTime() {
		CinqContract c = this.getContract();
		// A limit of 100 gives (int)(100/6.0*20) = 333 rounds; with 4 players that makes 1332,
		// which is then multiplied by 5000 plus a fifth of initialTime.
		int basicRoundNum = (int)(c.getLimitValue()/6.0*20);
		int time = basicRoundNum * this.getMaxPlayers();
		if (time == 0) {
			time = 20;
		}
		return time*(5000+this.initialTime/5);
	}

	public boolean isMaxPlayersReached() {
		// Tests for exact equality, so a player count above maxPlayers returns false.
		if (this.getPlayers().size() == maxPlayers) {
			return true;
		} else {
			return false;
		}
	}	
	
	public int getMaxPlayers() {
		return maxPlayers;
	}	

	public void setMaxPlayers(int maxPlayers) {
		this.maxPlayers = maxPlayers;
	}	
}
