/*
 * Binds the parchís state machine, request, contract and player types together.
 */
package base.game.parchis;

import base.game.GamePackage;
import base.game.TablePlayer;
import base.ui.table.GameRow;

	public class ParchisPackage extends GamePackage<GameRow, ParStateMachine, ParRequest, ParContract, TablePlayer> {
	}
