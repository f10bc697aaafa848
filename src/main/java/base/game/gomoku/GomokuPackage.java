/*
 * Gives GamePackage its Gomoku type arguments and adds no members.
 */
package base.game.gomoku;

import base.game.GamePackage;
import base.game.TablePlayer;
import base.ui.table.GameRow;

public class GomokuPackage extends GamePackage<GameRow, GomokuStateMachine, GomokuRequest, GomokuContract, TablePlayer> {

}
