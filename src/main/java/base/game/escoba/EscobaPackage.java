/*
 * Ties the Escoba state machine, request and contract types into one game package.
 */
package base.game.escoba;

import base.game.GamePackage;
import base.game.TablePlayer;
import base.ui.table.GameRow;

public class EscobaPackage extends
		GamePackage<GameRow, EscobaStateMachine, EscobaRequest, EscobaContract, TablePlayer> {
}
