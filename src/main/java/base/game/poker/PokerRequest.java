/*
 * Describes a poker table request: its seat limit, when it counts as full, and a time estimate
 * derived from that limit and the inherited initialTime.
 */
package base.game.poker;

import base.game.Request;
import base.game.TablePlayer;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

public class PokerRequest extends Request<PokerContract, TablePlayer> {
    public static final int READY_WAIT_TIME = 15000;
    @StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
    public int maxPlayers;

    @Override
    public int getEstimatedTime() {
        // This is int arithmetic. With 4 seats and initialTime 30000, the result is 100 * (5000 +
        // 10000) = 1,500,000. With 255 seats the product passes Integer.MAX_VALUE once dealTime
        // exceeds about 336,860.
        int playerTimes = 5 * 5 * getMaxPlayers();
        int dealTime = 5000 + initialTime / 3;
        return playerTimes * dealTime;
    }

    @Override
    public boolean isMaxPlayersReached() {
        // Uses exact equality, so a player list longer than maxPlayers reports false.
        if (getPlayers().size() == maxPlayers) {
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
