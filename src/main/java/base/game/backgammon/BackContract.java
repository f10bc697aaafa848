/*
 * Holds a backgammon match's settings: the score a player must reach to win and a bit mask of
 * options such as the long variant. A contract counts as valid only when that limit is positive.
 */
package base.game.backgammon;

import base.game.Contract;

public class BackContract extends Contract {

	public static final int OP_LONGGAMMON = 1;

	public int scoreLimit;
	public int options;

	public int getScoreLimit() {
		return scoreLimit;
	}

	public void setScoreLimit(int scoreLimit) {
		this.scoreLimit = scoreLimit;
	}

	public int getOptions() {
		return options;
	}

	public void setOptions(int options) {
		this.options = options;
	}

	public boolean hasOption(int option) {
		return (options & option) != 0;
	}

	@Override
	public boolean isValid() {
		if (scoreLimit > 0) {
			return true;
		}
		return false;
	}
}
