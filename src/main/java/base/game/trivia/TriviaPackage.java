/*
 * Binds the trivia row, state machine, request, contract and player types into one GamePackage.
 */
package base.game.trivia;

import base.game.GamePackage;
import base.ui.table.GameRow;

public class TriviaPackage extends GamePackage<GameRow, TrStateMachine, TrRequest, TrContract, TrPlayer>
{

}
