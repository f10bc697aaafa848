/*
 * Pins rank and confidence-rank lookups at their bounds, the clubis price of skipping quest
 * levels, the clamping of penalty points and how per-game statistics give the best rating and
 * game.
 */
package base.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import base.Const;

import org.junit.Test;

public class UserDataTest {

    @Test
    public void ranksAtTheirBounds() {
        // The novice/student border lies between 1599 and 1600, and a rating past 10000 has no
        // rank at all (null).
        assertEquals(Const.PlayerRank.guest, Const.PlayerRank.playerRank(0));
        assertEquals(Const.PlayerRank.novice, Const.PlayerRank.playerRank(1599));
        assertEquals(Const.PlayerRank.student, Const.PlayerRank.playerRank(1600));
        assertEquals(Const.PlayerRank.wizard, Const.PlayerRank.playerRank(10000));
        assertNull(Const.PlayerRank.playerRank(10001));
        // Confidence ranks by penalty points: 30 is black, 29 red, 0 green and any negative value
        // blue.
        assertEquals(Const.ConfidenceRank.black, Const.ConfidenceRank.confidenceRank(30));
        assertEquals(Const.ConfidenceRank.red, Const.ConfidenceRank.confidenceRank(29));
        assertEquals(Const.ConfidenceRank.green, Const.ConfidenceRank.confidenceRank(0));
        assertEquals(Const.ConfidenceRank.blue, Const.ConfidenceRank.confidenceRank(-1));
    }

    @Test
    public void questClubisTripleForEachSkippedLevel() {
        UserQuestData quest = new UserQuestData();
        // The price triples with each skipped level, 10 for none, 30 for one and 90 for two;
        // skipped levels are kept in the order they were added.
        assertEquals(10, Const.questClubisForSkippingLevel(quest.levelSkipped));
        quest.addSkippedLevel(4);
        assertEquals(30, Const.questClubisForSkippingLevel(quest.levelSkipped));
        quest.addSkippedLevel(7);
        assertArrayEquals(new int[]{4, 7}, quest.levelSkipped);
        assertEquals(90, Const.questClubisForSkippingLevel(quest.levelSkipped));
    }

    @Test
    public void penaltyPointsAreClamped() {
        UserData user = new UserData();
        // setPenaltyPoints clamps to the range -100 to 100.
        user.setPenaltyPoints(150);
        assertEquals(100, user.penaltyPoints);
        user.setPenaltyPoints(-150);
        assertEquals(-100, user.penaltyPoints);
        user.setPenaltyPoints(12);
        // Twelve penalty points fall in the yellow confidence rank.
        assertEquals(Const.ConfidenceRank.yellow, user.getConfidenceRank());
    }

    @Test
    public void bestRatingAndGameOfTheTableStatistics() {
        UserTableData data = new UserTableData(1);
        // A game without statistics reports the rating 1600, and there is no best game yet.
        assertEquals(1600, data.getRating(Const.GameId.checkers));
        assertNull(data.getBestGame());
        UserTableData.Statistics reversi = new UserTableData.Statistics();
        reversi.bestRating = 1750;
        UserTableData.Statistics poker = new UserTableData.Statistics();
        poker.bestRating = 1900;
        data.setStatistics(Const.GameId.reversi, reversi);
        data.setStatistics(Const.GameId.poker, poker);
        // The best rating is the highest over all games: poker's 1900 beats reversi's 1750, so
        // poker is also the best game.
        assertEquals(1900, data.getBestRating());
        assertEquals(Const.GameId.poker, data.getBestGame());
    }
}
