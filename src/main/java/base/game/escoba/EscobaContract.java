/*
 * Game settings for a match: a bit set of options and the score needed to finish, 11 by default;
 * only a positive score counts as valid.
 */
package base.game.escoba;

import base.game.Contract;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

@SuppressWarnings("serial")
public class EscobaContract extends Contract {
	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int flags = 0;
	@StreamBindingAnnotation(streamType = TypeBinding.UBYTE)
	public int points = 11;
	
	public boolean hasOption(int option) {
		// True when any bit of the option mask is set in flags.
		return (flags & option) != 0;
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
		if (points > 0)
			return true;
		return false;
	}
}
