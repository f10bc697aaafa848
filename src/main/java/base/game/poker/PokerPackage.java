/*
 * Binds the generic game package to poker's row, state machine, request, contract and player
 * types.
 */
package base.game.poker;

import base.game.GamePackage;
import base.game.TablePlayer;
import base.ui.table.GameRow;

public class PokerPackage extends GamePackage<GameRow, PokerStateMachine, PokerRequest, PokerContract, TablePlayer> {

}
