package base.game.poker;

import base.game.HostedStateMachine;

import com.nkdata.fsm.Process;

import java.util.Arrays;

final class PokerStateMachinePokerProcessClosure8
        extends Process.Output
{
    private final PokerStateMachine.PokerProcess process;

    PokerStateMachinePokerProcessClosure8(final PokerStateMachine.PokerProcess process)
    {
        super(process);
        this.process = process;
    }

    @Override
    public final Object send()
    {
        final HostedStateMachine.Actions actions = new HostedStateMachine.Actions();
        actions.addActions(PokerStateMachine.access$500(process.machine, Arrays.asList(-1, -1), -1));
        for (int i = 0; i < process.machine.players.length; i++)
            actions.addActions(PokerStateMachine.access$500(process.machine, process.machine.players[i].cards, i));
        process.machine.addEvent(PokerGUISupport.Event.dealCards(-1, null));
        return actions;
    }
}
