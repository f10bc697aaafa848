/*
 * Binds Cinquillo's row, state machine, request, contract and player types together.
 */
package base.game.cinquillo;

import base.game.GamePackage;
import base.game.TablePlayer;
import base.ui.table.GameRow;

public class CinquilloPackage extends GamePackage<GameRow,CinqStateMachine,CinqRequest,CinqContract,TablePlayer> {
}
