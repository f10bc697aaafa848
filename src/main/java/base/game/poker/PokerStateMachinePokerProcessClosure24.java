package base.game.poker;

import com.nkdata.fsm.Process;

final class PokerStateMachinePokerProcessClosure24
        extends Process.Receive
{
    private final PokerStateMachine.PokerProcess process;

    PokerStateMachinePokerProcessClosure24(final PokerStateMachine.PokerProcess process)
    {
        super(process);
        this.process = process;
    }

    @Override
    public final void receive(final Object message)
    {
        final PokerAction action = ((PokerAction) message);
        PokerStateMachine.access$000(process.machine, action, 25);
        final PokerSMSupport.PlayerRecord record = process.machine.players[action.player];
        record.cards.set(0, action.cards[0]);
        record.cards.set(1, action.cards[1]);
        record.state = PokerSMSupport.PlayerRecord.State.bet;
        process.machine.addEvent(
                PokerGUISupport.Event.openCards(action.player, action.cards,
                        process.machine.findCombination(action.player)));
    }
}
