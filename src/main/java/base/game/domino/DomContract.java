/*
 * Domino table settings: limitValue ends a challenge after that many games when OP_LIMIT_GAMES is
 * set, or otherwise once any seat's total score reaches it; flags is a bit set read by hasOption.
 */
package base.game.domino;

import base.game.Contract;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

public class DomContract extends Contract {
	public static final int OP_LIMIT_GAMES = 1;
	/**
	 * Dublu 6 + ultima trasa = -40<br>
	 * Dublu 0 + ultima trasa = -20<br>
	 * Ultima trasa = 0
	 */
	public static final int OP_EXTRA_BONUS = 2;
	@StreamBindingAnnotation(streamType=TypeBinding.USHORT)
	public int limitValue;
	
	@StreamBindingAnnotation(streamType=TypeBinding.UBYTE)
	public int flags = 0x00;
	
	public int getFlags() { return flags; }
	public void setFlags(int flags) { this.flags = flags; }
	/**
	 * True when any bit of mask is set in flags.
	 */
	public boolean hasOption(int mask) { if ((flags & mask) != 0) return true; return false; }
	public void setLimitValue(int limitValue) { this.limitValue = limitValue; }
	public int getLimitValue() { return limitValue; }
	
	@Override
	public boolean isValid() {
		if (limitValue >= 0) return true;
		return false;
	}
}
