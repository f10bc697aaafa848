package base.game.tute;

import base.game.Request;
import base.game.TablePlayer;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

/**
 * Table request
 * <br/>
 *
 */
public class TuteRequest extends Request<TuteContract, TablePlayer> {

	/**
	 * Time of waiting for users connections at the table waiting process
	 */
	public static final int READY_WAIT_TIME = 60000;
	
	/**
	 * Maximum number of players. Defined by user on the creation stage.
	 */
	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int maxPlayers;

	/**
	 * Estimated game time based on the points of the contract and the number of players
	 */
	@Override
	public int getEstimatedTime() {
		// Example: 11 points and 4 players give 880, and the result is (5000 + initialTime/5) *
		// 880. A zero product falls back to 20.
		int result = getContract().getPoints() * 20  * getMaxPlayers();
		if (result == 0) result = 20;
		return (5000 + initialTime / 5) * result ;
	}
	
	/**
	 * Is number of players in the request table reached maximum - verification if the table request may be started
	 * @return
	 */
	@Override
	public boolean isMaxPlayersReached() {
		// Only an exact match counts, so a table with more players than maxPlayers reports false.
		if (getPlayers().size() == maxPlayers) {
			return true;
		}
		return false;
	}
	public int getMaxPlayers() {
		return maxPlayers;
	}
	public void setMaxPlayers(int maxPlayers) {
		this.maxPlayers = maxPlayers;
	}	
}
