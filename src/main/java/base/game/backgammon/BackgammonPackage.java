/*
 * Ties backgammon's state machine, request, contract and player types together as one game
 * package.
 */
package base.game.backgammon;

import base.game.GamePackage;
import base.game.TablePlayer;
import base.ui.table.GameRow;

public class BackgammonPackage extends GamePackage<GameRow, BackStateMachine, BackRequest, BackContract, TablePlayer> {
}
