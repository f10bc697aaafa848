/*
 * An empty class that fixes the chinchon game's row, state machine, request, contract and player
 * types.
 */
package base.game.chinchon;

import base.game.GamePackage;
import base.game.TablePlayer;
import base.ui.table.GameRow;

@SuppressWarnings("serial")
public class ChinchonPackage  extends GamePackage<GameRow, ChiStateMachine, ChiRequest, ChiContract, TablePlayer> {

}
