package base.game.poker;

import com.nkdata.fsm.Process;

final class PokerStateMachinePokerProcessClosure28
        extends Process.Receive
{
    private final PokerStateMachine.PokerProcess process;

    PokerStateMachinePokerProcessClosure28(final PokerStateMachine.PokerProcess process)
    {
        super(process);
        this.process = process;
    }

    @Override
    public final void receive(final Object message)
    {
        final PokerAction action = ((PokerAction) message);
        PokerStateMachine.access$000(process.machine, action, 0);
        final PokerSMSupport.PlayerRecord record = process.machine.players[action.player];
        record.ready = true;
        process.machine.addEvent(PokerGUISupport.Event.playerOk(action.player));
        process.machine.pendingAction = action;
    }
}
