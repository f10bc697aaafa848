/*
 * Describes one game event as a plain data object: the action code selects which public fields
 * carry meaning, and the annotated fields declare how they are bound to a stream. Equality
 * compares the state hash, code, indexes, flags, index lists and card values. The hash uses only
 * the state hash, code, player and index, all of which equality also compares, so equal actions
 * always hash alike. Copies are made through Serializer.deepCopy.
 */
package base.game.brisca;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;
import com.nkdata.util.Serializer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BriscaAction implements Serializable, Cloneable {
	public static final int SWAP_CARDS = 0, DROP_CARD = 1, SHOW_CARDS = 3, END_SHOW_CARDS = 4, 
							CHANGE_CARD  = 6, PLAYER_OK = 8, REMOVE_PLAYER = 20, ASSIGN_CARDS = 22,
							DEAL_CARDS = 23, START_ROUND = 24, CLOSE_ROUND = 25, NOTIFY_STATE = 5,
							TURN_WINNER = 27, CANTES = 28,
							END_TURN_WINNER = 9;

	public int					stateHash;
	
	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int 					action;
	
	@StreamBindingAnnotation(streamType = TypeBinding.BYTE)
	public int 					player = -1; 
	
	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int 					idx;

	public List<Integer> 		idxSet1; 
	public List<Integer> 		idxSet2;
	
	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int 					toIdx;
	
	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int 					notifyState; 

	public boolean 				aborted;
	
	public int[] 				points;
	public String[] 			scoreValues;

	public int				 	turnWinner;
	public int					triunfo;
	
	public Map<CardPointer, Integer>	cardsValues;

	public BriscaAction() { }
	
	public BriscaAction(int stateHash) {
		this.stateHash = stateHash;
	}
	
	/**
	 * Four codes count as host actions: player removal, card assignment, dealing and round close.
	 */
	public boolean isHostAction() {
		return action == REMOVE_PLAYER ||
			   action == ASSIGN_CARDS ||
			   action == DEAL_CARDS ||
			   action == CLOSE_ROUND;
	}
	
	/**
	 * The map is created on first use; a key equal to an existing one replaces its value, as
	 * HashMap.put does.
	 */
	public void assignCard(String stock, int idx, Integer value) {
		if (cardsValues == null)
			cardsValues = new HashMap<CardPointer, Integer>();
		cardsValues.put(new CardPointer(stock, idx), value);
	}
	
	protected static boolean eqStr(String s1, String s2) {
		if (s1 == null) {
			if (s2 == null)
				return true;
			else
				return false;
		}
		else
			return s1.equals(s2);

	}
	
	/**
	 * Compares neither points, scoreValues, turnWinner nor triunfo, so two actions that differ
	 * only there are equal.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof BriscaAction)) 
			return false;
		BriscaAction ba = (BriscaAction) obj;
		if ((stateHash == ba.stateHash) && 
			(action == ba.action) &&
			(idx == ba.idx) &&
			(player == ba.player) &&
			(notifyState == ba.notifyState) &&
			(toIdx == ba.toIdx) &&
			(aborted == ba.aborted) &&
			eqList(idxSet1, ba.idxSet1) && eqList(idxSet2, ba.idxSet2) &&
			eqMap(cardsValues, ba.cardsValues))
			return true;
		return false;
	}
	
	/**
	 * Two null maps are equal and one null map is not; otherwise every key of m1 must map in m2 to
	 * a non-null value equal to its own.
	 */
	protected static <K, V> boolean eqMap(Map<K, V> m1, Map<K, V> m2) {
		if (m1 == null || m2 == null)
			return m1 == m2;
		if (m1.size() != m2.size())
			return false;
		@SuppressWarnings("rawtypes")
		Iterator it;
		for (it = m1.entrySet().iterator(); it.hasNext(); ) {
			Object v;
			Map.Entry entry = (Map.Entry) it.next();
			if ((v = m2.get(entry.getKey())) == null) 
				return false;
			else if (!v.equals(entry.getValue()))
				return false;
		}
		return true;
	}	
	
	/**
	 * The comparison is order-sensitive: [1, 2] and [2, 1] differ.
	 */
	protected static boolean eqList(List<Integer> l1, List<Integer> l2) {
		int i;
		if (l1 == null || l2 == null)
			return l1 == l2;
		if (l1.size() != l2.size())
			return false;
		for (i = 0; i < l1.size(); i++)
			if (!l1.get(i).equals(l2.get(i)))
				return false;
		return true;
	}
	
	/**
	 * Shifts and folds in each element in turn, so order matters; for [1, 2] the hash goes 0, then
	 * 1, then 1^8=9, then 9^2=11.
	 */
	protected static int hashList(List<? extends Object> l) {
		int hash = 0;
		for (Object v : l) {
			hash ^= hash << 3;
			hash ^= v.hashCode();
		}
		return hash;
	}
	
	/**
	 * For stateHash 1, action 1, player 0 and idx 0 this gives 8 ^ 128 = 136.
	 */
	public int hashCode() {
		int result;
		result = stateHash << 3;
		result ^= (new Integer(action)).hashCode() << 7;
		result ^= (new Integer(player)).hashCode() << 13;
		result ^= (new Integer(idx)).hashCode() << 23;
		return result;
	}
	
	public BriscaAction clone() {
		return Serializer.deepCopy(this);
	}
		
}
