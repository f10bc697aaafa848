/*
 * A game player whose rating figures come from attached trivia statistics, reporting 0 while no
 * statistics are set.
 */
package base.game.trivia;

import base.dao.UserTriviaData;
import base.game.Player;

public class TrPlayer extends Player {

    public UserTriviaData.Statistics stat;

    public UserTriviaData.Statistics getStat() {
        return stat;
    }

    public void setStat(UserTriviaData.Statistics stat) {
        this.stat = stat;
    }

    /**
     * Returns 0 rather than failing when stat has not been set.
     */
    @Override
    public int getBestRating() {
        if (stat != null)
            return stat.getBestRating();
        return 0;
    }

    @Override
    public int getRating() {
        if (stat != null)
            return stat.getRating();
        return 0;
    }

}
