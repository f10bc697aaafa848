/*
 * A Reversi seat request that counts as full at exactly two players and estimates game length as
 * twice the initial time.
 */
package base.game.reversi;

import base.game.Request;
import base.game.TablePlayer;

public class RevRequest
        extends Request<RevContract, TablePlayer>
{
    public static final int PREF_BLACK = 0x100;
    public static final int PREF_WHITE = 0x200;

    @Override
    public int getEstimatedTime()
    {
        return initialTime << 1;
    }

    @Override
    public boolean isMaxPlayersReached()
    {
        return players.size() == 2;
    }
}
