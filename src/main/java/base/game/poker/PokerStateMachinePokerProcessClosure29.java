package base.game.poker;

import com.nkdata.fsm.Process;

final class PokerStateMachinePokerProcessClosure29
        extends Process.Output
{
    private final PokerStateMachine.PokerProcess process;

    PokerStateMachinePokerProcessClosure29(final PokerStateMachine.PokerProcess process)
    {
        super(process);
        this.process = process;
    }

    @Override
    public final Object send()
    {
        final PokerAction action = process.machine.pendingAction;
        process.machine.pendingAction = null;
        return process.machine.sendAction(action, process.machine.toAllPlayers());
    }
}
