/*
 * Holds the Brisca contract settings: an option bit set and a points value defaulting to 11, both
 * bound to the stream as unsigned bytes.
 */
package base.game.brisca;

import base.game.Contract;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

public class BriscaContract extends Contract {
	
	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int flags = 0;
	
	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int points = 11;
	
	@Override
	public boolean isValid() {
		return true;
	}

	/**
	 * True if any bit of flag is set; flags 5 matches 4 but not 2.
	 */
	public boolean hasOption(int flag) {
		return (flags & flag) != 0;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}
		
	public int getPoints() {
		return this.points;
	}
	
	public void setPoints(int points) {
		this.points = points;
	}

}
