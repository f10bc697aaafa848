/*
 * Binds the Brisca row, state machine, request, contract and player types into GamePackage.
 */
package base.game.brisca;

import base.game.GamePackage;
import base.game.TablePlayer;
import base.ui.table.GameRow;

public class BriscaPackage extends GamePackage<GameRow, BriscaStateMachine, BriscaRequest, BriscaContract, TablePlayer> {

}
