/*
 * Carries one game move or host event between the state machine and the players: a numeric action
 * code, the fields that code uses, and the state hash it was built against. Equality covers the
 * move fields and card assignments but not points or score values. Hashing uses only the state
 * hash, code, player and index, so equal actions hash alike. Copies go through a serializing deep
 * copy, so everything reachable from an action must be serializable.
 */
package base.game.escoba;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;
import com.nkdata.util.Serializer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
public class EscobaAction implements Serializable, Cloneable {
	public static final int SWAP_CARDS = 0;
	public static final int DROP_CARD = 1;
	public static final int SHOW_CARDS = 3;
	public static final int END_SHOW_CARDS = 4;
	public static final int PLAYER_OK = 8;
	public static final int REMOVE_PLAYER = 20;
	public static final int ASSIGN_CARDS = 22;
	public static final int DEAL_CARDS = 23;
	public static final int START_ROUND = 24;
	public static final int CLOSE_ROUND = 25;
	public static final int NOTIFY_STATE = 26; 
	
	/**
	 * State hash at creation; the round logic rejects most actions whose hash no longer matches
	 * its own.
	 */
	public int stateHash;
	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int action;
	@StreamBindingAnnotation(streamType = TypeBinding.BYTE)
	public int player = -1;
	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int idx;
	public List<Integer> idxSet1;
	public List<Integer> idxSet2;
	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int toIdx;
	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int notifyState;
	public boolean aborted;
	
	public int[] points;
	public String[] scoreValues;

	/**
	 * Card values to reveal or hide, keyed by slot, with -1 hiding a card; it stays null until the
	 * first assignCard call.
	 */
	public Map<CardPointer, Integer> cardsValues;	

	public EscobaAction() {
		
	}
	
	public EscobaAction(int aStateHash) {
		stateHash = aStateHash;
	}
	
	/**
	 * Remove-player, assign-cards, deal-cards and close-round are the codes treated as host events
	 * rather than player moves.
	 */
	public boolean isHostAction() {
		if (action == REMOVE_PLAYER || action == ASSIGN_CARDS 
				|| action == DEAL_CARDS
				|| action == CLOSE_ROUND)
			return true;
		else
			return false;
	}
	
	public void assignCard(String stock, int index, Integer value) {
		if (cardsValues == null)
			cardsValues = new HashMap<CardPointer, Integer>();
		cardsValues.put(new CardPointer(stock, index), value);
	}
	
	protected static boolean eqStr(String a, String b) {
		if (a == null) {
			if (b == null)
				return true;
			return false;
		}		
		return a.equals(b);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof EscobaAction))
			return false;
		
		EscobaAction another = (EscobaAction)obj;
		if (!(stateHash == another.stateHash 
			&& action == another.action
			&& idx == another.idx 
			&& player == another.player
			&& notifyState == another.notifyState
			&& toIdx == another.toIdx
			&& aborted == another.aborted
			&& eqList(idxSet1, another.idxSet1) && eqList(idxSet2, another.idxSet2)
			&& eqMap(cardsValues, another.cardsValues) ))			
			return false;
		
		return true;
	}

	/**
	 * Two null maps match each other, and a null map matches nothing else; a key whose value in b
	 * is null counts as missing.
	 */
	protected static <K, V> boolean eqMap(Map<K, V> a, Map<K, V> b) {
		if (a == null || b == null) {
			if (a == b)
				return true;
			else
				return false;
		}
			
		if (a.size() != b.size())
			return false;
		
		for (Map.Entry<K, V> e : a.entrySet()) {
			V item = b.get(e.getKey());
			if (item == null)
				return false;
			
			if (!item.equals(e.getValue()))
				return false;
		}
			
		return true;
	}

	protected static boolean eqList(List<Integer> a, List<Integer> b) {
		if (a == null || b == null) {
			if (a != b)
				return false;
		}
		else {			
			if (a.size() != b.size())
				return false;
			
			for (int i = 0; i < a.size(); i++)
				if (!a.get(i).equals(b.get(i)))
					return false;
		}
		return true;
	}

	protected static int hashList(List<? extends Object> list) {
		int hash = 0;
		for (Object item : list)
			hash ^= (hash << 3) ^ item.hashCode();
		return hash;
	}
	
	@Override
	public int hashCode() {
		// Shifts bind tighter than XOR, so stateHash 0, action 1, player 0 and idx 2 give 0 ^ 128
		// ^ 0 ^ 16777216 = 16777344.
		return stateHash << 3 ^ new Integer(action).hashCode() << 7 
			^ new Integer(player).hashCode() << 13 ^ new Integer(idx).hashCode() << 23;
	}

	@Override
	public EscobaAction clone() {
		return Serializer.deepCopy(this);
	}

}
