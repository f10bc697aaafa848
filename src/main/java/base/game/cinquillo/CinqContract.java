/*
 * Game settings added to the base contract: a point limit, option bit flags, and a second limit
 * with a default of 15.
 */
package base.game.cinquillo;

import base.game.Contract;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

public class CinqContract  extends Contract {

	/**
	 * Bit value that hasOption tests against flags.
	 */
	public static final int OP_CABRON = 1;
	
	@StreamBindingAnnotation(streamType=TypeBinding.USHORT)	
	public int limitValue = 100;
	@StreamBindingAnnotation(streamType=TypeBinding.UBYTE)	
	public int flags = 0;
	
	@StreamBindingAnnotation(streamType=TypeBinding.UBYTE)	
	public int limitInitCard = 15;
	
	public int getLimitValue() {
		return limitValue;
	}
	
	public void setLimitValue(int limitValue) {
		this.limitValue =limitValue; 
	}
	
	public boolean hasOption(int option) {
		if ((flags&option)!=0) return true;
		else return false;
	}
	
	public void setFlags(int f) {
		this.flags = f;
	}
	
	public int getLimitInitCard() {
		return this.limitInitCard;
	}
	
	public void setLimitInitCard(int l) {
		this.limitInitCard = l;
	}
	
	/**
	 * Valid whenever the point limit is not negative; the other settings are not checked.
	 */
	public boolean isValid() {
		if (limitValue >=0) return true;
		else return false;
	}		
}
