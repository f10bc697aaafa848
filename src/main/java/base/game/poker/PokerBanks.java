package base.game.poker;

import com.nkdata.util.Serializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class PokerBanks implements Serializable, Cloneable
{
    // player 0 - not in game
    // player 1 - in game
    // player 2 - all in
    public byte[] players;
    // total bet for this round (blind included)
    public int[] bets;
    // blind value
    public int blind;
    
    public PokerBanks()
    {
    
    }

    public PokerBanks(int nPlayers)
    {
        this.players = new byte[nPlayers];
        this.bets = new int[nPlayers];
    }
    
    /**
     * amount is added to the seat's total, not assigned. The result is the seat's new total for
     * the round.
     */
    public int bet(int index, int amount, boolean allIn)
    {
        bets[index] += amount;
        
        if (allIn) players[index] = 2;
        
        return(bets[index]);
    }
    
    // how much to call: up to the max bet, but at least up to the blind
    public int getAmountToCall(int index)
    {
        int maxBet = getMaxBet(); // currently
        
        if (maxBet<blind) maxBet = blind;
        
        // Never negative, because no seat's bet exceeds the max bet. E.g. blind 10, max 30, own 10
        // gives 20. If nobody has bet yet, it gives 10.
        return(maxBet - bets[index]);
    }

    // fold
    public void drop(int index)
    {
        players[index] = 0;
    }
    
    public int getMaxBet()
    {
        int result = 0;
        // Folded and all-in seats count too. The result is 0 when nobody bet.
        for(int i : bets)
        if (i>result) result = i;
        
        return(result);
    }
    
    // min bet for players not called
    public int getMinBet()
    {
        // Only seats in game (1) count. If none are left, the result stays Integer.MAX_VALUE.
        int result = Integer.MAX_VALUE;
        for(int p=0; p<players.length; p++)
        {
            if (players[p]==1)
            {
                if (bets[p]<result) result = bets[p];
            }
        }
        
        return(result);
    }
    
    public PokerBanks clone()
    {
        try
        {
            PokerBanks result = Serializer.deepCopy(this);
            
            return(result);
        } catch(Exception e)
        {
            throw(new RuntimeException(e));
        }
    }
    
    // splits the bets into a chain of banks, the last one is returned
    // a new bank is started at each all-in bet level
    public Bank getBanks()
    {
        // E.g. bets 50,100,100 with seat 0 all in: bank 0 holds 150 for seats 0,1,2, and bank 1
        // holds 100 for seats 1,2. Bank 1 is returned.
        Bank lastBank = null;
        int minBet, tempBet;
        Bank newBank;
        // Works on copies, so the real bets and seat states are left unchanged.
        int[] _bets = bets.clone();
        byte[] _players = players.clone();
        
        while(true)
        {
            // minBet is the smallest all-in bet. With no all-in left it stays MAX_VALUE, and this
            // bank then takes every remaining chip.
            minBet = Integer.MAX_VALUE;
            for(int p=0; p<_players.length; p++)
            if (_players[p]==2)
            {
                if (_bets[p]<minBet) minBet = _bets[p];
            }
            
            tempBet = 0;
            for(int i=0; i<_bets.length; i++)
            {
                // Folded seats' chips go into the bank as well, capped at minBet per seat.
                if (_bets[i]<minBet) tempBet+=_bets[i];
                    else tempBet+=minBet;
            }
            // With nothing left, the previous bank is returned, or null if nobody bet at all.
            if (tempBet==0) break;
            newBank = new Bank(lastBank, tempBet);
                
            for(int i=0; i<_players.length; i++)
            if (_players[i]!=0)
            {
                if (minBet<Integer.MAX_VALUE)
                {
                    if (_bets[i]>=minBet) 
                        newBank.members.add(i);
                } else
                    newBank.members.add(i); // all
            }
            
            // if ALL players folded, the bank goes to everybody who still has a bet
            if (newBank.members.isEmpty())
            {
                for(int i=0; i<_players.length; i++)
                if (_bets[i]>0)
                {
                    newBank.members.add(i);
                    _bets[i] = 0;
                }
            }
            
            // close every player who put minBet
            for(int i=0; i<_players.length; i++)
            if (_players[i]==2)
            {
                // All-in seats that are now fully covered leave the later banks. Each pass closes
                // at least one all-in seat, so the loop ends.
                if (_bets[i]==minBet) _players[i] = 0;
            }
                
            // reduce bet
            for(int i=0; i<_bets.length; i++)
            {
                if (_bets[i]<minBet) _bets[i] = 0;
                else _bets[i]-= minBet;
            }
            
            lastBank = newBank;
            if (minBet == Integer.MAX_VALUE) break;
        }
        
        return(lastBank);
    }

    // return - index of bank -> (winner -> won amount)
    // WARNING: winners sorted in given order, starting with leftmost
    public SortedMap<Integer, Map<Integer, Integer>> close(int[] combinations)
    {
        int[] results = new int[players.length];
        // Works on a copy so the caller's array is not zeroed.
        int[] combs = combinations.clone();
        SortedMap<Integer, Map<Integer, Integer>> result = new TreeMap<Integer, Map<Integer, Integer>>();
        
        // Empty sentinel on top of the chain. banks.getIndex() is then the number of real banks,
        // and the top real bank has a successor whose link can be cut.
        Bank banks = new Bank(getBanks(), 0);
        
        List<Bank> rbanks = new ArrayList();
        // Banks are captured before links get cut. Bank has no equals, so indexOf matches by
        // identity and result keys stay the original indexes.
        for(int i=0; i<banks.getIndex(); i++) rbanks.add(banks.getBank(i));
        
        int maxComb;
        Bank bank;
        int iSplit;
        int j;
        int gotComb;
        
        do
        {
            // If every remaining combination is 0, maxComb stays 0 and all members split.
            maxComb = 0;
            for(int i=0; i<combs.length; i++)
            if (combs[i]>maxComb)
            {
                maxComb = combs[i];
            }
            
            bank = banks.getBank(0);
            while(bank.getIndex()<banks.getIndex()) // per each bank    
            {
                iSplit = 0;
                for(int i:bank.members)
                {
                    if (combs[i]==maxComb) iSplit++;
                }
                
                if (iSplit>0) // if not, than next...
                {
                    Map<Integer, Integer> winners = new HashMap();
                    result.put(rbanks.indexOf(bank), winners);
                
                    j = 0;
                    for(int i:bank.members)
                    if (combs[i]==maxComb)
                    {
                        // getTotalAmount also includes lower banks still linked, i.e. unpaid ones.
                        gotComb = distributeSum(bank.getTotalAmount(), j, iSplit);
                        results[i] += gotComb;
                        winners.put(i, gotComb);
                        j++;
                    }
                    bank = banks.getBank(bank.getIndex() + 1);
                    bank.previous = null; // detach the banks already paid out
                } else
                bank = banks.getBank(bank.getIndex() + 1);
            }
            
            // clear combs having maxComb
            for(int i=0; i<combs.length; i++)
            if (combs[i]==maxComb)
            {
                combs[i] = 0;
            }
        } while (banks.previous!=null);
        
        // From here on, bets holds each seat's winnings, not its bets.
        System.arraycopy(results, 0, this.bets, 0, this.bets.length);
        
        return(result);
    }
    
    // index from 0
    // WARNING: (sum+splits)%2==0 - the rest goes to the rightmost winners
    //          (sum+splits)%2!=0 - the rest goes to the leftmost winners
    public static int distributeSum(int sum, int index, int splits)
    {
        // splits must be above 0, and the shares always add up to sum. E.g. sum 10 with 3 splits:
        // 13 is odd, giving 4,3,3. Sum 11 with 3 splits: 14 is even, giving 3,4,4.
        boolean even = ((sum + splits)%2 == 0);
        int split = sum / splits;
        int rest = sum % splits;
        if (!even)
        {
            if (index<rest) split +=1;
        } else
        if (index>=(splits-rest)) split+=1;
            
        return(split);
    }
    
    // all players back in game, bets cleared
    public void reset(int blind)
    {
        this.blind = blind;
        
        // Every seat is back in game, including seats that were out.
        Arrays.fill(players, (byte)1);
        Arrays.fill(bets, 0);
    }
    
    // single bank
    public static class Bank
    {
        private int amount;
        // player indexes
        Set<Integer> members;
        Bank previous;
        
        public Bank(Bank previous, int amount)
        {
            this.previous = previous;
            this.amount = amount;
            members = new HashSet();
        }

        /**
         * Adds this bank and every bank still linked below it.
         */
        public int getTotalAmount()
        {
            if (previous==null) return(amount);
                else return(amount + previous.getTotalAmount());
        }
        
        public int getIndex()
        {
            if (previous==null) return(0);
                else return(previous.getIndex() + 1);
        }

        public int getAmount()
        {
            return(amount);
        }
        
        /**
         * index must be between 0 and getIndex(). A higher index reaches a null previous and
         * throws NullPointerException.
         */
        public Bank getBank(int index)
        {
            if (getIndex()==index) return(this);
                else return(previous.getBank(index));
        }
    }
}
