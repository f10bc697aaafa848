/*
 * Game settings holding each player's starting account, accepted by isValid only when it lies
 * strictly between 20 and 100000.
 */
package base.game.poker;

import base.game.Contract;

public class PokerContract extends Contract
{
    // initial account of each player
    public int initAccount = 1000;

    public boolean isValid() {
        if (initAccount>20&&initAccount<100000) return(true);
        return(false);
    }
}
