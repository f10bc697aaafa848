package base.game.poker;

import base.game.HostedStateMachine;

import com.nkdata.fsm.Process;

final class PokerStateMachinePokerProcessClosure25
        extends Process.Output
{
    private final PokerStateMachine.PokerProcess process;

    PokerStateMachinePokerProcessClosure25(final PokerStateMachine.PokerProcess process)
    {
        super(process);
        this.process = process;
    }

    @Override
    public final Object send()
    {
        process.machine.addEvent(PokerGUISupport.Event.nextTurn(process.machine.banks.getBanks()));
        final HostedStateMachine.Actions actions = new HostedStateMachine.Actions();
        int index = process.machine.player;
        // reveal the cards of every betting player, starting from the current one
        while (true)
        {
            final PokerSMSupport.PlayerRecord record = process.machine.players[index];
            if (record.state == PokerSMSupport.PlayerRecord.State.bet)
            {
                actions.addActions(PokerStateMachine.access$1000(process.machine, record.cards, index));
                process.machine.addEvent(PokerGUISupport.Event.openCards(index, new int[2], null));
            }
            index = (index + 1) % process.machine.players.length;
            if (index == process.machine.player) break;
        }
        return actions;
    }
}
