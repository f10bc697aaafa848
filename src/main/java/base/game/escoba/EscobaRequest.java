/*
 * Request to host or join an Escoba table; it holds the seat limit and estimates match length from
 * the target score.
 */
package base.game.escoba;

import base.game.Request;
import base.game.TablePlayer;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

@SuppressWarnings("serial")
public class EscobaRequest extends Request<EscobaContract, TablePlayer> {
	public static final int READY_WAIT_TIME = 60 * 1000;
	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int maxPlayers;

	@Override
	public int getEstimatedTime() {
		// Target 11 with 2 seats gives (int)(11/6*20) = 36, times 2 = 72 moves, and zero falls
		// back to 20; each move is budgeted 5 seconds plus a fifth of the inherited initialTime.
		int movesNum = (int) (getContract().getPoints() / 6.0 * 20.0) * getMaxPlayers();
		if (movesNum == 0)
			movesNum = 20;
		return (5000 + initialTime / 5) * movesNum;
	}
	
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
