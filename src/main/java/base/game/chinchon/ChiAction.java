/*
 * Carries one game move or host event as a serializable value: an action code from the constants,
 * the acting player, card indices, shown index sets, a target stock, round points and per-slot
 * card values. Equality compares the numeric fields, the two index lists in order and the
 * card-value map. Hashing mixes a subset of those same fields, so equal actions always hash alike.
 * Copies come from Serializer.deepCopy.
 */
package base.game.chinchon;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;
import com.nkdata.util.Serializer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChiAction implements Serializable, Cloneable {
	public static final int SWAP_CARDS = 1;
	public static final int TAKE_FROM_DECK = 2;
	public static final int TAKE_FROM_HEAP = 3;
	public static final int DROP_CARD = 4;
	public static final int DROP_AND_CLOSE = 5;
	public static final int ACCOMMODATE = 6;
	public static final int SHOW_SETS = 7;
	public static final int PLAYER_OK = 8;
	public static final int REMOVE_PLAYER = 20;
	public static final int ASSIGN_CARDS = 22;
	public static final int DEAL_CARDS = 23;
	public static final int CLOSE_ROUND = 24;

	// State hash value
	public int stateHash;

	// One of actions define above
	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int action;

	// Player index
	@StreamBindingAnnotation(streamType = TypeBinding.BYTE)
	public int player=-1;

	// Index of card
	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int idx; // Index of card in hand

	// Card index sets shown by the player
	public List<Integer> idxSet1;
	public List<Integer> idxSet2;

	// Stock to move card to
	public String toStock;
	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int toIdx; // New index of card in stock

	// Points
	public int[] points;

	public boolean aborted;

	/**
	 * Maps a slot to the card value revealed there, or to -1 when it becomes hidden again;
	 * assignCard creates it on first use, so it stays null on actions that assign nothing.
	 */
	public Map<CardPointer, Integer> cardsValues;

	public ChiAction() {
		super();
	}
	
	public ChiAction(int stateHash) {
		super();
		this.stateHash = stateHash;
	}

	/**
	 * True only for REMOVE_PLAYER, ASSIGN_CARDS, DEAL_CARDS and CLOSE_ROUND; every other code is a
	 * player move.
	 */
	public boolean isHostAction() {
		return (action == ChiAction.REMOVE_PLAYER
				|| action == ChiAction.ASSIGN_CARDS
				|| action == ChiAction.DEAL_CARDS
				|| action == ChiAction.CLOSE_ROUND);
	}

	/**
	 * Assigning the same stock and index twice keeps only the latest value, because equal
	 * CardPointers are one key.
	 */
	public void assignCard(String stock, int index, Integer value) {
		if (cardsValues == null){
			cardsValues = new HashMap<CardPointer, Integer>();
		}
		cardsValues.put(new CardPointer(stock, index), value);
	}

	/**
	 * Two nulls count as equal; a null against a non-null is unequal.
	 */
	protected static boolean eqStr(String a, String b) {
		if (a == null) {
			if (b == null)
				return true;
			else
				return false;
		}
		return a.equals(b);
	}

	public boolean equals(Object second) {
		if(!(second instanceof ChiAction)){
			return false;
		}
		ChiAction st=(ChiAction)second;
		if(!(stateHash==st.stateHash && action == st.action && idx == st.idx && player == st.player && toIdx == st.toIdx && aborted == st.aborted
				&& eqList(idxSet1, st.idxSet1)&& eqList(idxSet2, st.idxSet2)
				&& eqMap(cardsValues,st.cardsValues))){
			return false;
		}
		return true;
	}

	/**
	 * Sizes are checked first so that extra keys in b are caught. A key missing from b and a key
	 * mapped to null both fail the lookup, so a null value in a never matches.
	 */
	protected static <K, V> boolean eqMap(Map<K, V> a, Map<K, V> b) {
		if (a == null || b == null) {
			if (a == b) {
				return true;
			} else {
				return false;
			}
		}
		if (a.size() != b.size()) {
			return false;
		}
		for (Map.Entry<K, V> e : a.entrySet()) {
			Object bval;
			if ((bval = b.get(e.getKey())) == null)
				return false;
			if (!bval.equals(e.getValue()))
				return false;
		}
		return true;
	}

	/**
	 * Order matters: [1,2] and [2,1] are unequal, while two null lists are equal.
	 */
	protected static boolean eqList(List<Integer> a, List<Integer> b) {
		if (a == null || b == null) {
			if (a != b) {
				return false;
			}
		} else {
			if (a.size() != b.size()) {
				return false;
			}
			for (int i = 0; i < a.size(); i++) {
				if (!a.get(i).equals(b.get(i))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Order-sensitive fold: for [1,2], r becomes 1, then 1 ^ ((1 << 3) ^ 2) = 11.
	 */
	protected static int hashList(List<? extends Object> l) {
		int r = 0;
		for (Object o : l) {
			r ^= (r << 3) ^ o.hashCode();
		}
		return r;
	}

	public int hashCode() {
		int r;
		// Fields are shifted by 3, 7, 13 and 23 bits before XOR; toIdx, aborted and cardsValues
		// are compared by equals but left out here, which still keeps equal actions hashing alike.
		r = (stateHash << 3) ^ (new Integer(action).hashCode() << 7) ^ (new Integer(player).hashCode() << 13)
				^ (new Integer(idx).hashCode() << 23);
		if (idxSet1 != null) {
			r ^= hashList(idxSet1);
		}
		if (idxSet2 != null) {
			r ^= hashList(idxSet2);
		}
		return r;
	}
	
	public ChiAction clone(){
		return Serializer.deepCopy(this);
	}
}
