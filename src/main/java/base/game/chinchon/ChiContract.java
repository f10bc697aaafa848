/*
 * Holds a game's rule settings: a limit value defaulting to 100, a flag bitmask tested by
 * hasOption, and a free-card points cap defaulting to 5. isValid accepts only a non-negative limit
 * and a cap from 3 to 5.
 */
package base.game.chinchon;

import base.game.Contract;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

public class ChiContract extends Contract {

	public final static int OP_SIN_COMODINES = 2;

	@StreamBindingAnnotation(streamType = TypeBinding.USHORT)
	public int limitValue = 100;
	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int flags = 0;

	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int maxFreeCardsPoints = 5;

	public ChiContract() {
	}

	public int getLimitValue() {
		return limitValue;
	}

	public void setLimitValue(int limitValue) {
		this.limitValue = limitValue;
	}

	/**
	 * Tests one bit: with flags = 2, hasOption(OP_SIN_COMODINES) is true and hasOption(1) is
	 * false.
	 */
	public boolean hasOption(int op) {
		if ((flags & op) != 0) {
			return true;
		}
		return false;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getMaxFreeCardsPoints() {
		return maxFreeCardsPoints;
	}

	public void setMaxFreeCardsPoints(int maxFreeCardsPoints) {
		this.maxFreeCardsPoints = maxFreeCardsPoints;
	}

	@Override
	public boolean isValid() {
		if(limitValue < 0 || maxFreeCardsPoints<3 || maxFreeCardsPoints >5){
			return false;
		}else{
			return true;
		}
	}

}
