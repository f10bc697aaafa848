/*
 * Groups the checkers row, state machine, request, contract and player types.
 */
package base.game.checkers;

import base.game.GamePackage;
import base.game.TablePlayer;
import base.ui.table.GameRow;

public class CheckersPackage extends GamePackage<GameRow,
  CheckStateMachine, CheckRequest,
  CheckContract, TablePlayer> {

}
