package base.game.poker;

import com.nkdata.fsm.Process;

final class PokerStateMachinePokerProcessClosure19
        extends Process.Output
{
    private final PokerStateMachine.PokerProcess process;

    PokerStateMachinePokerProcessClosure19(final PokerStateMachine.PokerProcess process)
    {
        super(process);
        this.process = process;
    }

    @Override
    public final Object send()
    {
        if (process.machine.table.size() == 3)
        {
            process.machine.addEvent(PokerGUISupport.Event.dealTable(new int[3]));
            return PokerStateMachine.access$900(process.machine, process.machine.table);
        } else
        {
            process.machine.addEvent(PokerGUISupport.Event.dealTable(new int[1]));
            return PokerStateMachine.access$900(process.machine, process.machine.table.subList(
                    process.machine.table.size() - 1, process.machine.table.size()));
        }
    }
}
