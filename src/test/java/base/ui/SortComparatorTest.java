/*
 * Checks SortComparator on GameRow and TournamentRow lists, one field index at a time, by the
 * order it gives three rows whose values make each index produce its own order. Each case sorts a
 * fresh copy of the same a, b, c list, so every assertion starts from that input order.
 */
package base.ui;

import static org.junit.Assert.assertEquals;

import base.Const;
import base.ITournamentManager;
import base.ui.table.GameRow;
import base.ui.table.TournamentRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class SortComparatorTest {

    private static GameRow game(int id, int estimateTime, int avgRating) {
        GameRow row = new GameRow();
        row.id = id;
        row.estimateTime = estimateTime;
        row.avgRating = avgRating;
        return row;
    }

    private static TournamentRow tournament(long uid, long start, Const.GameId type, String name,
                                            int subscribers, ITournamentManager.State state) {
        TournamentRow row = new TournamentRow();
        row.uid = uid;
        row.startDate = new Date(start);
        row.gameType = type;
        row.name = name;
        row.subscriberCount = subscribers;
        row.state = state;
        return row;
    }

    private static <T extends Sortable<T>> List<T> sorted(List<T> rows, int fieldIdx) {
        List<T> copy = new ArrayList<T>(rows);
        Collections.sort(copy, new SortComparator<T>(fieldIdx));
        return copy;
    }

    @Test
    public void sortsGameRows() {
        GameRow a = game(3, 10, 1700), b = game(1, 30, 1700), c = game(2, 20, 1500);
        List<GameRow> rows = Arrays.asList(a, b, c);
        // Index 0 follows ids 1, 2, 3, and index 1 follows estimated times 10, 20, 30. With index
        // 2, c at 1500 comes first, and the 1700 tie puts b before a, not in input order.
        assertEquals(Arrays.asList(b, c, a), sorted(rows, 0));
        assertEquals(Arrays.asList(a, c, b), sorted(rows, 1));
        assertEquals(Arrays.asList(c, b, a), sorted(rows, 2));
    }

    @Test
    public void sortsTournamentRows() {
        TournamentRow a = tournament(1, 3000, Const.GameId.poker, "b", 5, ITournamentManager.State.open);
        TournamentRow b = tournament(2, 1000, Const.GameId.poker, "a", 8, ITournamentManager.State.scheduled);
        TournamentRow c = tournament(3, 2000, Const.GameId.reversi, "z", 5, ITournamentManager.State.open);
        List<TournamentRow> rows = Arrays.asList(a, b, c);
        // Index 0 follows start dates 1000, 2000, 3000. Index 1 puts the reversi row first, then
        // the two poker rows with b before a. Indexes 2 and 3 give c, a, b and b, c, a.
        assertEquals(Arrays.asList(b, c, a), sorted(rows, 0));
        assertEquals(Arrays.asList(c, b, a), sorted(rows, 1));
        assertEquals(Arrays.asList(c, a, b), sorted(rows, 2));
        assertEquals(Arrays.asList(b, c, a), sorted(rows, 3));
    }
}
