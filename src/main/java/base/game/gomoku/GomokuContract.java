/*
 * Gomoku contract whose isValid accepts every setting by always returning true.
 */
package base.game.gomoku;

import base.game.Contract;

public class GomokuContract extends Contract {

    @Override
    public boolean isValid() {
        return true;
    }
}
