/*
 * Binds the Reversi state machine, request, contract and player types into one game package.
 */
package base.game.reversi;

import base.game.GamePackage;
import base.game.TablePlayer;
import base.ui.table.GameRow;

public class ReversiPackage
        extends GamePackage<GameRow, RevStateMachine, RevRequest, RevContract, TablePlayer>
{
}
