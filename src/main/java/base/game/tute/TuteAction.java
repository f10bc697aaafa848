/*
 * One serializable Tute game message: an action code, the acting player and card indices. It can
 * also carry index lists, round points, score strings, a turn winner, the triunfo value and card
 * values keyed by CardPointer. Each message is stamped with a stateHash, and equals compares that
 * hash along with the core fields and payload collections, so messages stamped for different
 * states never match. clone delegates to Serializer.deepCopy rather than super.clone().
 */
package base.game.tute;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;
import com.nkdata.util.Serializer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TuteAction implements Serializable , Cloneable
{
	/**
	 * Action codes are not contiguous and share one int space with the notify and turn codes
	 * below, so each code must stay unique for the == checks.
	 */
	static public final int SWAP_CARDS = 0;
	static public final int DROP_CARD         = 1;
	static public final int SHOW_CARDS = 3;
	static public final int END_SHOW_CARDS = 4;
	static public final int CHANGE_CARD       = 6;
	static public final int PLAYER_OK        = 8;

	/**
	 * isHostAction treats these codes as host-issued, except START_ROUND.
	 */
	static public final int REMOVE_PLAYER    = 20;
	static public final int ASSIGN_CARDS      = 22;
	static public final int DEAL_CARDS       = 23;
	static public final int START_ROUND          = 24;
	static public final int CLOSE_ROUND       = 25;	
	
	static public final int NOTIFY_STATE  = 5;
	static public final int TURN_WINNER  = 27;
	static public final int CANTES = 28;
	static public final int END_TURN_WINNER = 9;
	
	/**
	 * Copied from the issuer's stateHash; equals compares it and hashCode mixes it in.
	 */
	public int stateHash;
	
	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int    action;

	/**
	 * -1 means no player; factories that set no player leave it there.
	 */
	@StreamBindingAnnotation(streamType = TypeBinding.BYTE)
	public int    player = -1;

	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int    idx;

	public List<Integer> idxSet1;
	public List<Integer> idxSet2;
		
	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int    toIdx;

	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int    notifyState;

	public boolean aborted;
	
	public int[] points;

	public String[] scoreValues; 

	public int turnWinner;
	
	public int triunfo;
	
	/**
	 * Created lazily by assignCard, so it stays null until the first assignment.
	 */
	public Map<CardPointer,Integer> cardsValues;

	public TuteAction()
	{
	}
	
	public TuteAction(int stateHash)
	{
		this.stateHash = stateHash;
	}	
	
	public boolean isHostAction()
	{
		if (action == REMOVE_PLAYER || action == ASSIGN_CARDS || action == DEAL_CARDS || action == CLOSE_ROUND)
			return true;
		return false;
	}	
	
	/**
	 * Assigning to a stock and index already present replaces the earlier value, since CardPointer
	 * compares by both fields.
	 */
	public void assignCard(String stock, int index, Integer value)
	{
		if (cardsValues == null)
			cardsValues = new HashMap<CardPointer, Integer>();
		cardsValues.put(new CardPointer(stock, index), value);
	}
	
	/**
	 * Two nulls are equal; a null and a non-null are not.
	 */
	static protected boolean eqStr(String v1, String v2)
	{
		if (v1 == null)
		{
			if (v2 == null)
				return true;
			return false;
		}
		return v1.equals(v2);
	}	
	
	/**
	 * points, scoreValues, turnWinner and triunfo are not compared, so actions that differ only
	 * there are equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof TuteAction))
			return false;

		TuteAction ta = (TuteAction) o;
        
		return stateHash == ta.stateHash&& action == ta.action && idx == ta.idx && player == ta.player && notifyState == ta.notifyState && toIdx == ta.toIdx && aborted == ta.aborted && eqList(idxSet1, ta.idxSet1) && eqList(idxSet2, ta.idxSet2) && eqMap(cardsValues, ta.cardsValues);
	}
	
	/**
	 * Both null counts as equal and one null as unequal; an entry whose value is null never
	 * matches, because a null from m2.get returns false.
	 */
	static protected <K, V> boolean eqMap(Map<K, V> m1, Map<K, V> m2)
	{
		if (m1 != null && m2 != null)
		{
			if (m1.size() != m2.size())
				return false;

			V v1, v2;

			for (Map.Entry<K, V> me : m1.entrySet())
			{
				v1 = me.getValue();
				v2 = m2.get(me.getKey());
				if (v2 == null)
					return false;
				if (!v2.equals(v1))
					return false;
			}
			return true;
		}
		return m1 == m2;
	}	
	
	/**
	 * Order-sensitive: [1,2] and [2,1] differ, and two null lists are equal.
	 */
	static protected boolean eqList(List<Integer> list1, List<Integer> list2)
	{
		if (list1 != null && list2 != null)
		{
			if (list1.size() != list2.size())
				return false;

			Integer ov1, ov2;

			for (int i = 0; i < list1.size(); i++)
			{
				ov1 = list1.get(i);
				ov2 = list2.get(i);
				if (!ov1.equals(ov2))
					return false;
			}
		} else if (list1 != list2)
			return false;
		return true;
	}

	/**
	 * Each element is folded in as h ^= (h << 3) ^ hash, so element order changes the result; an
	 * empty list gives 0.
	 */
	static protected int hashList(List<? extends Object> list)
	{
		int h = 0;
		for (Object o : list)
			h ^= (h << 3) ^ o.hashCode();
		return h;
	}	
	
	/**
	 * Hashes only fields that equals also compares, so equal actions always hash equal.
	 */
	@Override
	public int hashCode()
	{
		int h;
		h = stateHash<<3;
		h ^= new Integer(action).hashCode() << 7;
		h ^= new Integer(player).hashCode() << 13;
		h ^= new Integer(idx).hashCode() << 23;

		return h;
	}
	
	@Override
	public TuteAction clone() 
	{
		return Serializer.deepCopy(this);
	}
}
