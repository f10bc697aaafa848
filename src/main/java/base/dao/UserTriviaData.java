/*
 * Holds one user's trivia statistics: totals and answer and score counters across all games, plus
 * a map from topic id to a per-topic Statistics record. getStatistics returns a fresh default for
 * a topic that is not in the map, without storing it. That default starts at Const.DEFAULT_RATING
 * for a non-negative id and at 0 for a negative id. getBestRating and getBestTopic scan the map's
 * values for the highest best rating.
 */
package base.dao;

import base.Const;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Хранение игровой стратистики Trivia
 */
public class UserTriviaData implements Serializable {
    /**
     * Per-topic record with only ratings and a game count; rating and bestRating are bound to the
     * stream as USHORT.
     */
    public static class Statistics implements Serializable {
        @StreamBindingAnnotation(streamType= TypeBinding.USHORT)
        public int rating;
        @StreamBindingAnnotation(streamType= TypeBinding.USHORT)
        public int bestRating;
        public int totalGames;

        /**
         * bestRating starts at 0, so a topic that has never set a best rating never wins the scans
         * below.
         */
        public Statistics() {
            rating = Const.DEFAULT_RATING;
            bestRating = 0;
        }

        /**
         * Copies all three fields; a null argument throws NullPointerException.
         */
        public Statistics(Statistics s) {
            this.rating = s.rating;
            this.bestRating = s.bestRating;
            this.totalGames = s.totalGames;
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
    }

    /**
     * These totals are kept apart from the per-topic map; no code here derives one from the other
     * or keeps them consistent.
     */
    public int totalGames;
    public int totalMoves;
    public int gamesWin;
    public int gamesLost;
    public int gamesDraw;
    public int gamesAborted;
    /**
     * Unlike UserTableData.Statistics, this is a plain int with no unit conversion in its
     * accessors.
     */
    public int timePlaying;

    public int rightAnswers;
    public int wrongAnswers;
    public int maxScore;
    public int totalScore;

    /**
     * A HashMap, so iteration order in the scans below is not defined.
     */
    public Map<Integer, Statistics> stat;
    public int id;

    public UserTriviaData() {
        stat = new HashMap<>();
    }

    public UserTriviaData(int id) {
        this();
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public Statistics getStatistics(int topicId) {
        // The result is null both for a missing topic and for a topic mapped to null; both cases
        // get a default.
        Statistics s = stat.get(topicId);
        if (s == null) {
            s = new Statistics();
            // With a negative id, topic 7 missing gives rating 0; with id 12 it gives
            // Const.DEFAULT_RATING. The best rating is 0 either way.
            if (id < 0) {
                s.setRating(0);
                s.setBestRating(0);
            }
        }
        return s;
    }

    public int getRating(int topicId) {
        return getStatistics(topicId).getRating();
    }

    public void setStatistics(int topicId, Statistics s) {
        // Overwrites any existing entry for the topic. The scans below do not skip null values, so
        // storing null here makes getBestRating and getBestTopic throw NullPointerException.
        stat.put(topicId, s);
    }

    public int getBestRating() {
        // Returns 0 when the map is empty or no topic has a positive best rating.
        int br = 0;
        for (Map.Entry<Integer,Statistics> entry : stat.entrySet()) {
            Statistics s = entry.getValue();
            if (s.getBestRating() > br) {
                br = s.getBestRating();
            }
        }
        return br;
    }

    /**
     * Best ratings {3: 1200, 9: 1500} return 9. If no topic beats 0, the result is 0, which cannot
     * be told apart from a real topic 0. On a tie the first entry in HashMap iteration order wins.
     */
    public int getBestTopic() {
        int br = 0;
        int topicId = 0;
        for (Map.Entry<Integer,Statistics> entry : stat.entrySet()) {
            int key = entry.getKey();
            Statistics s = entry.getValue();
            if (s.getBestRating() > br) {
                br = s.getBestRating();
                topicId = key;
            }
        }
        return topicId;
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

    public int getTimePlaying() {
        return timePlaying;
    }

    public void setTimePlaying(int timePlaying) {
        this.timePlaying = timePlaying;
    }

    public int getRightAnswers() {
        return rightAnswers;
    }

    public void setRightAnswers(int rightAnswers) {
        this.rightAnswers = rightAnswers;
    }

    public int getWrongAnswers() {
        return wrongAnswers;
    }

    public void setWrongAnswers(int wrongAnswers) {
        this.wrongAnswers = wrongAnswers;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }
}
