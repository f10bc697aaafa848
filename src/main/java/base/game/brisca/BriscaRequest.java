/*
 * Describes a table request with a player cap and a time estimate derived from the contract.
 */
package base.game.brisca;

import base.game.Request;
import base.game.TablePlayer;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

public class BriscaRequest extends Request<BriscaContract, TablePlayer> {
	public static final int READY_WAIT_TIME = 60000;
	
	/**
	 * Multiplies contract points by 20 and by the cap, using 20 if that product is 0: 11 points
	 * and 4 players give 880, and with initialTime 10000 the estimate is 7000 * 880.
	 */
	@Override
	public int getEstimatedTime() {
		int result;
		if ((result = getContract().getPoints() * 20 * getMaxPlayers()) == 0)
			result = 20;
		return (5000 + (initialTime / 5)) * result;
	}

	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int 				maxPlayers;

	public BriscaRequest() {
	}
	
	/**
	 * Uses ==, so it is true only at exactly maxPlayers.
	 */
	@Override
	public boolean isMaxPlayersReached() {
		return getPlayers().size() == maxPlayers;
	}

	
	public int getMaxPlayers() {
		return maxPlayers;
	}

	public void setMaxPlayers(int maxPlayers) {
		this.maxPlayers = maxPlayers;
	}
	
}
