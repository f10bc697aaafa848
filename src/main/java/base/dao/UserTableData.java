/*
 * Holds one user's game statistics, one Statistics slot per Const.GameId constant, addressed by
 * the enum's ordinal. Slots start null. getStatistics returns a fresh default Statistics for an
 * empty slot without storing it, so changes to that object are lost unless it is passed to
 * setStatistics. getBestRating and getBestGame scan only the non-null slots for the highest best
 * rating.
 */
package base.dao;

import base.Const;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

import java.io.Serializable;

/**
 * Хранение игровой стратистики
 */
public class UserTableData implements Serializable {
    /**
     * Counters for a single game; rating and bestRating are bound to the stream as USHORT.
     */
    public static class Statistics implements Serializable {
        @StreamBindingAnnotation(streamType= TypeBinding.USHORT)
        public int rating;
        @StreamBindingAnnotation(streamType= TypeBinding.USHORT)
        public int bestRating;
        public int totalGames;
        public int totalMoves;
        public int gamesWin;
        public int gamesLost;
        public int gamesDraw;
        public int gamesAborted;
        /**
         * Whole seconds; the accessors below convert to and from milliseconds.
         */
        public int timePlaying;

        /**
         * bestRating starts at 0, so any positive best rating beats an untouched record in the
         * scans of the outer class.
         */
        public Statistics() {
            rating = Const.DEFAULT_RATING;
            bestRating = 0;
        }

        /**
         * Copies all nine fields one by one; a null argument throws NullPointerException.
         */
        public Statistics(Statistics s) {
            this.rating = s.rating;
            this.bestRating = s.bestRating;
            this.totalGames = s.totalGames;
            this.totalMoves = s.totalMoves;
            this.gamesWin = s.gamesWin;
            this.gamesLost = s.gamesLost;
            this.gamesDraw = s.gamesDraw;
            this.gamesAborted = s.gamesAborted;
            this.timePlaying = s.timePlaying;
        }

        public int getRating() {
            return rating;
        }

        public void setRating(int rating) {
            this.rating = rating;
        }

        public int getBestRating() {
            return bestRating;
        }

        public void setBestRating(int bestRating) {
            this.bestRating = bestRating;
        }

        public int getTotalGames() {
            return totalGames;
        }

        public void setTotalGames(int totalGames) {
            this.totalGames = totalGames;
        }

        public int getTotalMoves() {
            return totalMoves;
        }

        public void setTotalMoves(int totalMoves) {
            this.totalMoves = totalMoves;
        }

        public int getGamesWin() {
            return gamesWin;
        }

        public void setGamesWin(int gamesWin) {
            this.gamesWin = gamesWin;
        }

        public int getGamesLost() {
            return gamesLost;
        }

        public void setGamesLost(int gamesLost) {
            this.gamesLost = gamesLost;
        }

        public int getGamesDraw() {
            return gamesDraw;
        }

        public void setGamesDraw(int gamesDraw) {
            this.gamesDraw = gamesDraw;
        }

        public int getGamesAborted() {
            return gamesAborted;
        }

        public void setGamesAborted(int gamesAborted) {
            this.gamesAborted = gamesAborted;
        }

        // Stored in seconds, exposed in milliseconds
        public long getTimePlaying() {
            return timePlaying * 1000L;
        }

        /**
         * Integer division truncates: 1999 ms is stored as 1 s and read back as 1000 ms. The cast
         * to int keeps only the low 32 bits, so more than Integer.MAX_VALUE seconds wraps around.
         */
        public void setTimePlaying(long timePlaying) {
            this.timePlaying = (int) (timePlaying / 1000L);
        }
    }

    public Statistics[] stat;
    public int id;

    public UserTableData() {
        // The array length always equals the number of GameId constants, so any ordinal is a valid
        // index.
        stat = new Statistics[Const.GameId.values().length];
    }

    public UserTableData(int id) {
        // Calling this() first makes sure the stat array exists before the id is set.
        this();
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public Statistics getStatistics(Const.GameId gameId) {
        Statistics s = stat[gameId.ordinal()];
        if (s == null) {
            // This default is not written into stat; two calls for the same empty slot return two
            // separate objects.
            s = new Statistics();
        }
        return s;
    }

    public int getRating(Const.GameId gameId) {
        return getStatistics(gameId).getRating();
    }

    public void setStatistics(Const.GameId gameId, Statistics s) {
        // Replaces the slot outright; storing null empties it again, and getStatistics then
        // returns defaults.
        stat[gameId.ordinal()] = s;
    }

    public int getBestRating() {
        // Starting at 0 makes the result 0 when every slot is null or has no positive best rating.
        int br = 0;
        for (Statistics s : stat) {
            if (s != null && s.getBestRating() > br) {
                br = s.getBestRating();
            }
        }
        return br;
    }

    public Const.GameId getBestGame() {
        int br = 0;
        Const.GameId game = null;
        // Strict > keeps the earliest ordinal on a tie: best ratings [0, 1500, 1500] pick index 1.
        // The result is null if no slot beats 0.
        for (int i = 0; i < stat.length; ++i) {
            Statistics s = stat[i];
            if (s != null && s.getBestRating() > br) {
                br = s.getBestRating();
                game = Const.GameId.values()[i];
            }
        }
        return game;
    }
}
