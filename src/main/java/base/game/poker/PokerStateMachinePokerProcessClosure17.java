package base.game.poker;

import com.nkdata.fsm.Process;

final class PokerStateMachinePokerProcessClosure17
        extends Process.Receive
{
    private final PokerStateMachine.PokerProcess process;

    PokerStateMachinePokerProcessClosure17(final PokerStateMachine.PokerProcess process)
    {
        super(process);
        this.process = process;
    }

    @Override
    public final void receive(final Object message)
    {
        final PokerAction action = ((PokerAction) message);
        PokerStateMachine.access$000(process.machine, action, 24);
        for (Integer card : action.cards) process.machine.table.add(card);
        process.machine.addEvent(PokerGUISupport.Event.dealTable(action.cards));
    }
}
