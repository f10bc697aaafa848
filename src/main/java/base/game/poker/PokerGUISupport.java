/*
 * Extends the poker state machine with what a display needs. Each doAction gathers a fresh list of
 * Event records, and lastEvent remembers the kind of the newest one. A copy of the banks taken at
 * init is the baseline for the per-turn bets reported by getBetsOnTurn and getCurrentBet. The
 * class also builds PokerAction objects stamped with stateHash, finds the next player who is not
 * out, and decides from status whether a seat is shown. It turns a payout map into bank-premium
 * events that flag which of the seven cards formed each winner's combination.
 */
package base.game.poker;

import base.game.HostedStateMachine;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class PokerGUISupport extends PokerSMSupport
{
    // board decisions
    public static final byte DEC_NONE = 0;
    public static final byte DEC_FOLD = 1;
    public static final byte DEC_CHECK = 2;
    public static final byte DEC_CALL = 3;
    public static final byte DEC_BET = 4;
    public static final byte DEC_RAISE = 5;
    public static final byte DEC_ALL_IN = 6;    
    
    /**
     * Copy of the banks made in init; bets above its values count as bets of the current turn.
     */
    public PokerBanks initBanks;

    public byte lastDecision;
    public int lastAmount;
    public int lastPlayer;    
    /**
     * Kind of the most recent event passed to addEvent; isWaitingDecision and isRoundClosed read
     * it.
     */
    public int lastEvent;
    
    /**
     * Marked transient, so Java serialization leaves it out. Only doAction assigns a list, so
     * addEvent fails on a null list until doAction has run.
     */
    private transient List<Event> events;
    
    protected void addEvent(Event event)
    {
        events.add(event);
        lastEvent = event.event;
    }

    public PokerLogic.Combination findCombination(int player)
    {
        // Copies table into a new list so that adding the hand does not change the table list
        // itself.
        List cards = new ArrayList(table);
        cards.addAll(players[player].cards);
        PokerLogic logic = new PokerLogic();
        
        PokerLogic.Combination comb = logic.findCombination(cards);
        return(comb);
    }

    protected void generatePremiumDistributionEvents(SortedMap<Integer, Map<Integer, Integer>> distribution)
    {
        int player;
        int prize;
        PokerLogic.Combination comb;
        int account;
        int totalSumInBank;
        
        // Walks bank indexes from size-1 down to 0, so events for the last bank are added first.
        for(int bankIndex=distribution.size()-1; bankIndex>=0; bankIndex--)
        {
            totalSumInBank = 0;
            // The bank total is the sum of what its winners received; for example, prizes of 34
            // and 33 give 67.
            for(Integer i:distribution.get(bankIndex).values()) totalSumInBank+=i;
            for(Map.Entry<Integer, Integer> entry : distribution.get(bankIndex).entrySet())
            {
                player = entry.getKey();
                prize = entry.getValue();
                account = players[player].account;
                comb = findCombination(player);
                // Bits 0 to 4 stand for the five table cards in table order and bits 5 and 6 for
                // the two hand cards. A bit is set when that card belongs to the winning
                // combination. Fewer than five table cards or two hand cards makes get throw.
                BitSet set = new BitSet(7); //cards that have been used for the combination
                for (int i = 0; i < 5; i++) {
                    set.set(i,(comb.getCards().contains(table.get(i))));
                }
                set.set(5,(comb.getCards().contains(players[player].cards.get(0))));
                set.set(6,(comb.getCards().contains(players[player].cards.get(1))));
                addEvent(Event.bankPremium(bankIndex, totalSumInBank, player, prize, account, set));
            }
        }
    }
    
    public PokerGUISupport()
    {
    
    }
    
    public List<Event> getEvents()
    {
        // Hands out a copy so callers cannot change the internal list; before any doAction it
        // returns an empty list.
        return(events == null ? new ArrayList<Event>() : new ArrayList(events));
    }
    
    public int[] getBetsOnTurn()
    {
        int[] result = new int[players.length];
        for(int i=0; i<result.length; i++)
        {
            // Chips put in since init: the current total minus the baseline. For example, 150 now
            // against 100 at init gives 50.
            result[i] = banks.bets[i] - initBanks.bets[i];
        }
        
        return(result);
    }
        
    public int getCurrentBet()
    {
        int result = 0;
        
        for(int i=0; i<banks.bets.length; i++)
        {
            // Skips players whose bank state is 0, so folded players do not count, while all-in
            // players (state 2) still do.
            if (banks.players[i]!=0)
            {
                int diff = banks.bets[i] - initBanks.bets[i];
                if (diff>result) result = diff;
            }
        }
        
        return(result);
    }
    
    public boolean isWaitingDecision()
    {
        // These four event kinds mark a pending decision; any other last event, such as NONE or
        // ROUND_CLOSED, gives false.
        if (lastEvent==Event.EVENT_DEAL_CARDS||lastEvent==Event.EVENT_BET||
            lastEvent==Event.EVENT_FOLD||
            lastEvent==Event.EVENT_DEAL_TABLE) return(true);

        return(false);
    }

    /**
     * Plain record for one display event. Each factory sets only the fields its kind uses, and the
     * rest keep their defaults of 0 or null.
     */
    public static class Event
    {
        public static final int EVENT_NONE = 0;
        public static final int EVENT_NEW_ROUND = 1;
        public static final int EVENT_DEAL_CARDS = 2;
        public static final int EVENT_FOLD = 3;
        public static final int EVENT_BET = 4;
        public static final int EVENT_REMOVE_PLAYER = 5;
        public static final int EVENT_DEAL_TABLE = 6;
        public static final int EVENT_OPEN_CARDS = 7;
        public static final int EVENT_BANK_PREMIUM = 8;
        public static final int EVENT_BET_PREMIUM = 9;
        public static final int EVENT_ROUND_CLOSED = 10;
        public static final int EVENT_PLAYER_OK = 11;
        public static final int EVENT_NEXT_TURN = 12;
    
        public int event;
        public int player;
        public int amount;
        public byte decision;
        public int[] cards;

        public BitSet cardsSet;
        
        public PokerLogic.Combination combination;

        public int bank;
        public int account;
        public int bankAccount;
        public int[] banks;

        public static Event newRound(int startPlayer, int blind) // blind is the size of bets on begining of every round
        {
            Event e = new Event();
            e.event = Event.EVENT_NEW_ROUND;
            e.player = startPlayer;
            e.amount = blind;
            
            return(e);
        }

        public static Event dealCards(int player, int[] cards)
        {
            Event e = new Event();
            e.event = Event.EVENT_DEAL_CARDS;
            e.player = player;
            // A null array leaves e.cards null. Otherwise the cards are copied, so later changes
            // to the caller's array do not reach the event.
            if (cards!=null)
            {
                e.cards = new int[cards.length];
                System.arraycopy(cards, 0, e.cards, 0, cards.length);
            }
            
            return(e);
        }
        
        public static Event fold(int player)
        {
            Event e = new Event();
            e.event = Event.EVENT_FOLD;
            e.player = player;
            e.decision = PokerGUISupport.DEC_FOLD;
            
            return(e);
        }
        
        public static Event bet(int player, int amount, byte decision)
        {
            Event e = new Event();
            e.event = Event.EVENT_BET;
            e.player = player;
            e.amount = amount;
            e.decision = decision;
            
            return(e);
        }
        
        public static Event removePlayer(int player)
        {
            Event e = new Event();
            e.event = Event.EVENT_REMOVE_PLAYER;
            e.player = player;
            
            return(e);
        }
        
        public static Event dealTable(int[] cards)
        {
            Event e = new Event();
            e.event = Event.EVENT_DEAL_TABLE;
            // Unlike dealCards, a null array here throws NullPointerException when its length is
            // read.
            e.cards = new int[cards.length];
            System.arraycopy(cards, 0, e.cards, 0, cards.length);
            
            return(e);
        }
        
        public static Event openCards(int player, int[] cards, PokerLogic.Combination combination)
        {
            Event e = new Event();
            e.event = Event.EVENT_OPEN_CARDS;
            e.cards = new int[cards.length];
            System.arraycopy(cards, 0, e.cards, 0, cards.length);
            e.player = player;
            e.combination = combination;
            
            return(e);
        }
        
        public static Event bankPremium(int bankIndex, int totalAmount, int player, int premium, int account,  BitSet set)
        {
            Event e = new Event();
            e.event = Event.EVENT_BANK_PREMIUM;
            e.player = player;
            e.bank = bankIndex;
            // bankAccount is the bank's total as computed by the caller, while amount is this
            // winner's share.
            e.bankAccount = totalAmount;
            e.amount = premium;
            e.account = account;
            e.cardsSet = set;
            
            return(e);
        }

        public static Event betPremium(int player, int premium, int account)
        {
            Event e = new Event();
            e.event = Event.EVENT_BET_PREMIUM;
            e.player = player;
            e.amount = premium;
            e.account = account;
            
            return(e);
        }

        public static Event roundClosed()
        {
            Event e = new Event();
            e.event = Event.EVENT_ROUND_CLOSED;
            
            return(e);
        }
        
        public static Event playerOk(int player)
        {
            Event e = new Event();
            e.event = Event.EVENT_PLAYER_OK;
            e.player = player;
            
            return(e);
        }
        
        // next betting turn, carries the amount of every bank
        public static Event nextTurn(PokerBanks.Bank bank)
        {
            Event e = new Event();
            e.event = Event.EVENT_NEXT_TURN;
            
            // One slot per bank in the chain; a bank's index counts the banks before it, so index
            // 2 gives three slots. Slots fill from bank 0 upward with each bank's own amount, not
            // the cumulative total.
            e.banks = new int[bank.getIndex()+1];
            for(int i=0; i<e.banks.length; i++)
            {
                e.banks[i] = bank.getBank(i).getAmount();
            }
            
            return(e);
        }
    
        public Event()
        {
        
        }
    }

    // find next player in game
    public int nextActivePlayer(int player)
    {
        // If every other player is out, the loop stops back at start and returns the starting
        // player, even when that player is out too.
        int start = player;
        do
        {
            player += 1;
            // Wraps around the table; with 6 seats, player 5 moves on to 0.
            player %= players.length;
        } while (players[player].state==PlayerRecord.State.out&&player!=start);

        return(player);
    }

    public PokerAction newBetAction(int bet)
    {
        // Stamped with the current stateHash and the current player field, the same way as
        // newFoldAction.
        PokerAction action = new PokerAction(stateHash);
        action.action = PokerAction.BET;
        action.player = player;
        action.amount = bet;

        return(action);
    }

    public PokerAction newFoldAction()
    {
        PokerAction result = new PokerAction(stateHash);
        result.action = PokerAction.FOLD;
        result.player = player;

        return(result);
    }
    
    /**
     * Unlike the bet and fold builders, the player comes from the argument, not from the player
     * field.
     */
    public PokerAction newPlayerOkAction(int player)
    {
        PokerAction action = new PokerAction(stateHash);
        action.action = PokerAction.PLAYER_OK;
        action.player = player;

        return(action);
    }

    // whether the player is still shown at the table, depending on his status
    public boolean isVisible(int player)
    {
        boolean result = false;
        int status = players[player].status;
        // This local count shadows the field, so the array is reached through this.players below.
        int players = this.players.length;
        
        if (status!=0)
        {
            // A status above 99 hides the player at once; status 0 always shows them.
            if (status>99) // means - remove player
                return(false);
                
            int count = 0;
            for(int i=0; i<this.players.length; i++)
            {
                PlayerRecord rec = this.players[i];
                // Counts players with status 0, plus those whose status is above this one but
                // still below 100.
                if (rec.status==0||(rec.status>status&&rec.status<100))
                    count++;
            }
            
            // players - remains equals count, so the test is on count: visible when count is 0,
            // when it is 1 at a table of more than four, or when it is 2 at a table of nine. For
            // example, nine seats, status 5, one player at 0 and one at 7 give a count of 2, so
            // the seat is visible.
            int remains = players - count;
            if (players - remains==0||
                (players - remains == 1&&players>4)||
                (players - remains == 2&&players==9)) result = true;
        } else result = true;
        
        return(result);
    }

    public void decision(int player, byte decision, int amount) {
        this.lastDecision = decision;
        this.lastAmount = amount;
        this.lastPlayer = player;
    }

    @Override
    public void init(PokerContract contract, int playerNum) {
        super.init(contract, playerNum);
        // Taken right after the parent init, so the baseline holds the banks as set up there. The
        // deep copy keeps it apart from later bets.
        initBanks = banks.clone();
    }

    @Override
    public HostedStateMachine.Actions<PokerAction> doAction(PokerAction a)
    {
        // Keeps the old list for restoring. The new list is in place before super.doAction runs,
        // so anything added during that call lands in it.
        List<Event> oldEvents = this.events;
        this.events = new ArrayList<Event>();
        
        HostedStateMachine.Actions result = super.doAction(a);

        // rejected action keeps the previous events
        if (result==null) this.events = oldEvents;

        return(result);
    }

    @Override
    public boolean isRoundClosed()
    {
        // Adds to the parent's check that some event has been recorded; while lastEvent is still
        // EVENT_NONE the round never counts as closed.
        if (super.isRoundClosed()&&lastEvent!=Event.EVENT_NONE) return(true);
        
        return(false);
    }
}
