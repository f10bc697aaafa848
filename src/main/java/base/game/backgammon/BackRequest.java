/*
 * Describes a two-player backgammon request whose time estimate grows with the logarithm of the
 * score limit.
 */
package base.game.backgammon;

import base.game.Request;
import base.game.TablePlayer;

public class BackRequest extends Request<BackContract, TablePlayer> {

	public static final int READY_WAIT_TIME = 1 * 60 * 1000;

	@Override
	public int getEstimatedTime() {
		double k = 1.0;
		// Example: a limit of 5 halves to 2 and then 1, so k is 3, divided by 1.2 gives 2.5, and
		// time is 750.
		for (int scoreLimit = getContract().getScoreLimit(); scoreLimit > 1; scoreLimit = scoreLimit >> 1) {
			k++;
		}
		if (k > 1) {
			k /= 1.2;
		}
		int time = (int) (300 * k);
		if (time == 0) {
			time = 20;
		}
		return (3 * 1000 + initialTime / 15) * time;
	}

	@Override
	public boolean isMaxPlayersReached() {
		if (players.size() == 2) {
			return true;
		}
		return false;
	}
}
