package base.game.tute;

import base.game.Contract;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

/**
 * 
 * The most primitive implementation of a contract. Each property for serialization has
 * to be decorated with an annotation
 */
public class TuteContract extends Contract {

	/**
	 * Streamed as an unsigned byte, so keep it within 0..255.
	 */
	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int flags = 0;
	
	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int points = 11;
	
	public boolean hasOption(int option) {
		// True when any bit of option is set, not only when all of them are.
		if ((flags & option) != 0)
			return true;
		else
			return false;
	}
	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	public int getPoints() {
		return points;
	}
	public void setPoints(int points) {
		this.points = points;
	}
	@Override
	public boolean isValid() {
		// Every contract is accepted.
		return true;
	}
}
