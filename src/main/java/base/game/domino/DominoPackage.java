/*
 * Binds the domino row, state machine, request, contract and player types into one game package.
 */
package base.game.domino;

import base.game.GamePackage;
import base.game.TablePlayer;
import base.ui.table.GameRow;

public class DominoPackage extends GamePackage<GameRow, DomStateMachine, DomRequest, DomContract, TablePlayer> {
}
