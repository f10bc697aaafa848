/*
 * Checks PokerRequest's admission filters (rank, confidence, role and free seats), how it and the
 * poker and reversi contracts read their Request.* and Contract.* properties, and its average
 * rating, bank and seat lookups as players join and leave.
 */
package base.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import base.Const;
import base.dao.UserTableData;
import base.game.poker.PokerContract;
import base.game.poker.PokerRequest;
import base.game.reversi.RevContract;

import java.util.Properties;

import org.junit.Test;

public class RequestTest {

    /**
     * The rating is held in the player's statistics; id, penalty points and role are set directly.
     */
    private static TablePlayer player(int id, int rating, int penaltyPoints, Const.Role role) {
        TablePlayer player = new TablePlayer();
        player.id = id;
        player.stat = new UserTableData.Statistics();
        player.stat.rating = rating;
        player.penaltyPoints = penaltyPoints;
        player.role = role;
        return player;
    }

    /**
     * Rank and confidence filters are bit masks indexed by enum ordinal, so only the student rank
     * and green confidence pass; roleFilter holds the user role's ordinal, and the table has two
     * seats.
     */
    private static PokerRequest request() {
        PokerRequest request = new PokerRequest();
        request.maxPlayers = 2;
        request.rankMask = 1 << Const.PlayerRank.student.ordinal();
        request.confidenceMask = 1 << Const.ConfidenceRank.green.ordinal();
        request.roleFilter = Const.Role.user.ordinal();
        return request;
    }

    @Test
    public void admitsOnlyPlayersWithinTheTableFilters() {
        PokerRequest request = request();
        // A rating of 1700 with 5 penalty points passes, while 1800 leaves the student rank, 10
        // points leave green, and a guest fails the role filter.
        assertTrue(request.isAllowPlayer(player(1, 1700, 5, Const.Role.user)));
        assertFalse("rank", request.isAllowPlayer(player(1, 1800, 5, Const.Role.user)));
        assertFalse("confidence", request.isAllowPlayer(player(1, 1700, 10, Const.Role.user)));
        assertFalse("role", request.isAllowPlayer(player(1, 1700, 5, Const.Role.guest)));
        // Once both seats are taken, even a player who passes every filter is refused.
        request.addPlayer(player(1, 1700, 0, Const.Role.vip));
        request.addPlayer(player(2, 1700, 0, Const.Role.vip));
        assertFalse("full", request.isAllowPlayer(player(3, 1700, 5, Const.Role.user)));
    }

    @Test
    public void readsSettingsFromProperties() {
        Properties properties = new Properties();
        properties.setProperty("Request.maxPlayers", "6");
        properties.setProperty("Request.description", "table");
        // The non-numeric clubis value leaves the earlier 7 in place, while the numeric and text
        // settings are read.
        properties.setProperty("Request.clubis", "many");
        properties.setProperty("Contract.initAccount", "500");
        properties.setProperty("Contract.flags", "3");
        PokerRequest request = request();
        request.clubis = 7;
        request.readProperties(properties);
        assertEquals(6, request.maxPlayers);
        assertEquals("table", request.description);
        assertEquals(7, request.clubis);
        PokerContract contract = new PokerContract();
        // Contract.initAccount sets the poker contract's account, and Contract.flags 3 turns on
        // both the large and anti options of a reversi contract.
        contract.readProperties(properties);
        assertEquals(500, contract.initAccount);
        RevContract revContract = new RevContract();
        revContract.readProperties(properties);
        assertTrue(revContract.isLarge() && revContract.isAnti());
    }

    @Test
    public void tableFigures() {
        PokerRequest request = request();
        request.clubis = 10;
        request.addPlayer(player(1, 1600, 0, Const.Role.user));
        request.addPlayer(player(2, 1800, 0, Const.Role.user));
        request.addPlayer(player(3, 2000, 0, Const.Role.user));
        // The average of 1600, 1800 and 2000 is 1800; the bank is clubis times the players, 10 × 3
        // = 30.
        assertEquals(1800, request.getAveragePlayerRating());
        assertEquals(30, request.getBank());
        // An unknown id gives -1; removing player 2 moves player 3 down to index 1 and lowers the
        // bank to 20.
        assertEquals(-1, request.getPlayerIndex(9));
        request.removePlayer(2);
        assertEquals(1, request.getPlayerIndex(3));
        assertFalse(request.containsPlayer(2));
        assertEquals(20, request.getBank());
    }
}
