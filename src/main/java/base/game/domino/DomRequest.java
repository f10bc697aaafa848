/*
 * Domino game request holding the seat count; the table counts as full only when the player list
 * size equals it exactly.
 */
package base.game.domino;

import base.game.Request;
import base.game.TablePlayer;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

public class DomRequest extends Request<DomContract, TablePlayer> {
	public static final int READY_WAIT_TIME = 60000;
	
	@StreamBindingAnnotation(streamType=TypeBinding.UBYTE)
	public int maxPlayers;
	
	@Override
	public int getEstimatedTime() {
		int estRounds;
		// Rounds scale with the limit, e.g. 100 gives (int)(100/8.0*22.0) = 275; a limit of 0
		// yields 0, which falls back to 20.
		if ((estRounds = (int) (getContract().getLimitValue() / 8.0 * 22.0)) == 0) estRounds = 20;
		return (5000 + initialTime / 20) * estRounds;
	}
	@Override
	public boolean isMaxPlayersReached() { if (getPlayers().size() == maxPlayers) return true; return false; }
	public int getMaxPlayers() { return maxPlayers; }
	public void setMaxPlayers(int maxPlayers) { this.maxPlayers = maxPlayers; }
}
