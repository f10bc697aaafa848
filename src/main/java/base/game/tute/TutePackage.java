package base.game.tute;

import base.game.GamePackage;
import base.game.TablePlayer;
import base.ui.table.GameRow;

/**
 * Game package binding the Tute state machine, request, contract and player types.
 *
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class TutePackage extends GamePackage<GameRow, TuteStateMachine, TuteRequest, TuteContract, TablePlayer> {

}
