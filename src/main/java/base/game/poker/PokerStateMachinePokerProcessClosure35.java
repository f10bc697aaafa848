package base.game.poker;

import com.nkdata.fsm.Process;

final class PokerStateMachinePokerProcessClosure35
        extends Process.Receive
{
    private final PokerStateMachine.PokerProcess process;

    PokerStateMachinePokerProcessClosure35(final PokerStateMachine.PokerProcess process)
    {
        super(process);
        this.process = process;
    }

    @Override
    public final void receive(final Object message)
    {
        final PokerAction action = ((PokerAction) message);
        PokerStateMachine.access$000(process.machine, action, 22);
        process.machine.minimalBet = action.amount;
    }
}
