/*
 * Carries one game move or table step between players and the round machine: an action code from
 * the constants below, the acting player, card indexes, and optional card-value assignments or
 * round points. The builders in the round classes stamp each action with the current state hash.
 * The round machine then uses that field, equals and hashCode to validate actions and fold them
 * into its state. Copies are deep copies made by serialization.
 */
package base.game.cinquillo;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;
import com.nkdata.util.Serializer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CinqAction implements Serializable, Cloneable {
	
	/**
	 * Codes 0 to 3 are in-turn moves; the higher codes are readiness, removal and round steps, and
	 * isHostAction picks out four of them.
	 */
	public final static int SWAP_CARDS = 0;	
	public final static int DROP_CARD = 1;
	public final static int PASS_TURN = 2;
	public final static int TAKE_CARD = 3;
	
	public final static int PLAYER_OK = 8;
	public final static int REMOVE_PLAYER = 20;
	
	public final static int ASSIGN_CARDS = 22;
	public final static int DEAL_CARDS = 23;
	public final static int START_ROUND = 24;
	public final static int CLOSE_ROUND = 25;
	
	public final static int NOTIFY_STATE = 26;
	
	/**
	 * The round machine's state hash when the action was built; an action carrying a different
	 * value is rejected unless it is a swap.
	 */
	public int stateHash;
	
	/**
	 * player is annotated BYTE while the other indexes use UBYTE, in line with its default of -1.
	 */
	@StreamBindingAnnotation(streamType=TypeBinding.UBYTE)	
	public int action;

	@StreamBindingAnnotation(streamType=TypeBinding.BYTE)	
	public int player = -1;
	@StreamBindingAnnotation(streamType=TypeBinding.UBYTE)	
	public int idx;
	@StreamBindingAnnotation(streamType=TypeBinding.UBYTE)	
	public int toIdx;
	
	@StreamBindingAnnotation(streamType=TypeBinding.UBYTE)	
	public int notifyState;
		
	public boolean aborted;
	
	/**
	 * Per-player round points for CLOSE_ROUND; equals and hashCode ignore them.
	 */
	public int[] points;
	
	public Map<CardPointer,Integer> cardsValues;
	
	public CinqAction() {}

	public CinqAction(int s) {
		this.stateHash=s;
	}
	
	public boolean isHostAction() {		
		if ((action != REMOVE_PLAYER)&&(action != ASSIGN_CARDS)&&(action != DEAL_CARDS)&&(action != CLOSE_ROUND))
			return false;
		return true;
	}

	/**
	 * Creates the map on first use; a second value for the same slot replaces the first.
	 */
	public void assignCard(String stock, int ix, Integer value) {
		if (cardsValues==null) cardsValues = new HashMap<CardPointer,Integer>();
		cardsValues.put(new CardPointer(stock,ix),value);
	}
	
	protected static boolean eqStr(String s1,String s2) {
		if (s1==null) {
			if (s2==null) return true;
			else return false;
		} else return s1.equals(s2);
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof CinqAction)) {
			return false;
		}
		CinqAction other = (CinqAction)o;
		if ((this.stateHash==other.stateHash)&&(this.action==other.action)&&(this.idx==other.idx)
				&&(this.player==other.player)&&(this.notifyState==other.notifyState)
				&&(this.toIdx==other.toIdx)&&(this.aborted==other.aborted)      
				&&(eqMap(this.cardsValues, other.cardsValues))) {
			return true;
		} else return false;
	}
	
	/**
	 * Null equals only null; a key missing from m2, or mapped to null there, counts as a mismatch,
	 * and values compare with equals.
	 */
	protected static<K,V> boolean eqMap(Map<K,V> m1,Map<K,V> m2) {
		if ((m1==null)||(m2==null)) {
			if (m1==m2) {
				return true;
			} else return false;
		}
		if (m1.size()!=m2.size()) return false;
		for (Map.Entry<K,V> entry:m1.entrySet()) {
			Object val2 = m2.get(entry.getKey());
			if (val2==null) return false;
			if (!val2.equals(entry.getValue())) return false;
		}
		return true;
	}
	protected static boolean eqList(List<Integer> l1, List<Integer> l2) {
		if ((l1!=null)&&(l2!=null)) {
			if (l1.size()!=l2.size()) return false;
			for (int i=0; i<l1.size(); i++) {
				if (!l1.get(i).equals(l2.get(i))) return false;
			}
		} else
			if (l1!=l2) return false;
		return true;
	}
	
	/**
	 * Order-sensitive XOR-shift fold, for example [1, 2] gives h = 0^0^1 = 1 and then 1^8^2 = 11;
	 * an empty list gives 0.
	 */
	protected static int hashList(List<? extends Object> l) {
		int h = 0;		
		for (Object s:l) {
			h = h^(h<<3)^s.hashCode();
		}
		return h;
	}
	
	/**
	 * Uses only fields that equals also compares, so equal actions hash alike; for example
	 * stateHash 0, DROP_CARD, player 0 and idx 2 give 128 ^ 0 ^ (2<<23) = 16777344.
	 */
	public int hashCode() {
		int h;
		h = this.stateHash<<3;
		h = h^(new Integer(this.action).hashCode()<<7)^(new Integer(this.player).hashCode()<<13)^(new Integer(this.idx).hashCode()<<23);
		return h;
	}
	
	public CinqAction clone() {
		return Serializer.deepCopy(this);
	}
}
