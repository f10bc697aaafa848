/*
 * Carries one move of a poker game: a player's bet, fold or acknowledgement, or a host step such
 * as adding or removing a player, starting a round, dealing or opening cards. Codes from 20 upward
 * mark host moves. stateHash is set from the constructor argument. Equality compares stateHash,
 * action, player, amount, aborted and the card array, and clone builds its copy through
 * Serializer.deepCopy.
 */
package base.game.poker;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;
import com.nkdata.util.Serializer;

import java.io.Serializable;
import java.util.Arrays;

public class PokerAction implements Serializable, Cloneable
{
    public static final int PLAYER_OK = 0; // player action is ok
    public static final int BET = 1;
    public static final int FOLD = 2;
    public static final int REMOVE_PLAYER = 20;
    public static final int ADD_PLAYER = 21;
    public static final int NEW_ROUND = 22;
    public static final int DEAL_PLAYER = 23;
    public static final int DEAL_TABLE = 24;
    public static final int OPEN_CARDS = 25;
    
    public int stateHash;
    
    @StreamBindingAnnotation(streamType = TypeBinding.UBYTE) // below 20 - player actions, from 20 on - host actions
    public int action;
    @StreamBindingAnnotation(streamType = TypeBinding.BYTE) // plyer = -1 for host
    public int player = -1;
    public int[] cards;  
    public int amount = 0;
    
    public boolean aborted = false;
    
    public boolean isHostAction()
    {
        // Relies on the numbering: codes 0 to 2 are player moves and 20 to 25 are host moves. For
        // example, DEAL_TABLE (24) gives true and FOLD (2) gives false.
        if (action>=20) return(true);
        return(false);
    }

    /**
     * Null-tolerant string comparison: two nulls are equal, and null against a non-null string is
     * not.
     */
    protected static boolean eqStr(String s1, String s2)
    {
        if (s1==null) {
            if (s2==null) return(true);
                else return(false);
        } else return(s1.equals(s2));
    }
    
    public PokerAction()
    {
    
    }

    public PokerAction(int gameInstanceId)
    {
        this.stateHash = gameInstanceId;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(!(obj instanceof PokerAction))return(false);

        PokerAction o = (PokerAction)obj;
        if (stateHash!=o.stateHash||
            action!=o.action||
            amount!=o.amount||
            player!=o.player||
            aborted!=o.aborted) return(false);
        
        // Arrays.equals compares element by element and treats two null arrays as equal, so
        // separately built arrays holding the same cards match.
        if (!Arrays.equals(o.cards, this.cards)) return(false);
        
        return(true);
    }

    @Override
    public int hashCode()
    {
        int i = 0;
        // Mixes fields by shifting and XOR. aborted is left out, but objects that equals accepts
        // still hash alike, since equals checks every field used here.
        i = stateHash << 3 ^
                new Integer(action).hashCode() << 7 ^
                new Integer(player).hashCode() << 13 ^
                new Integer(amount).hashCode() << 23 ^
                Arrays.hashCode(cards);
        return(i);
    }

    public PokerAction clone()
    {
        PokerAction result = Serializer.deepCopy(this);
        return(result);
    }
}
