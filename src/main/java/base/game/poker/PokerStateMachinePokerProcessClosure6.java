package base.game.poker;

import com.nkdata.fsm.Process;

final class PokerStateMachinePokerProcessClosure6
        extends Process.Receive
{
    private final PokerStateMachine.PokerProcess process;

    PokerStateMachinePokerProcessClosure6(final PokerStateMachine.PokerProcess process)
    {
        super(process);
        this.process = process;
    }

    @Override
    public final void receive(final Object message)
    {
        final PokerAction action = ((PokerAction) message);
        PokerStateMachine.access$000(process.machine, action, 23);
        for (int i = 0; i < process.machine.players.length; i++)
        {
            if (action.player != i || action.player != process.machine.mode ||
                    action.cards == null) continue;
            process.machine.players[i].cards.set(0, action.cards[0]);
            process.machine.players[i].cards.set(1, action.cards[1]);
        }
        process.machine.addEvent(PokerGUISupport.Event.dealCards(action.player, action.cards));
    }
}
