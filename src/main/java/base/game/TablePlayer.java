/*
 * A player whose current and best ratings are read from the attached statistics. While stat is
 * null, both rating getters return 0 instead of failing.
 */
package base.game;

import base.dao.UserTableData;

// игрок, рейтинг которого берется из его статистики
public class TablePlayer extends Player {

   	public UserTableData.Statistics stat;

    public UserTableData.Statistics getStat() {
        return stat;
    }

    public void setStat(UserTableData.Statistics stat) {
        this.stat = stat;
    }


	@Override
	public int getBestRating() {
       if ( stat != null )
           return stat.getBestRating();
       else
        return 0;
	}

	@Override
	public int getRating() {
       if ( stat != null )
	        return stat.getRating();
       else
        return 0;
	}
}
