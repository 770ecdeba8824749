/*
 * Checks how UserEntryProcessor turns stored walk pieces into history entries, using routes stored
 * through RouteDataAccess and UserStat objects built by hand. The input is newest first. A piece
 * that continues the previous piece on the same route joins with it; a piece that never moved, or
 * whose route is not stored, produces no entry; a piece resumed after a long gap stays separate.
 * Each day gets a date row that sums its entries.
 */
package com.lannonia.streetview.statsfragment;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lannonia.include.Route;
import com.lannonia.streetview.database.RouteDataAccess;
import com.lannonia.streetview.retrofit.dto.UserStat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserEntryProcessorTest {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    @Test
    public void piecesOfAWalkJoinEmptyPiecesGoAndEntriesGroupByDay() {
        Context context = RuntimeEnvironment.getApplication();
        // Only routes 1 and 3 are stored, which leaves route 9 unknown to the processor.
        new RouteDataAccess(context).insertRoutes(Arrays.asList(route(1), route(3)), -1, true);
        Calendar noon = Calendar.getInstance();
        // Anchoring at noon keeps every piece from t − 5 h to t + 30 min on the same calendar day,
        // so only the last piece falls on the day before.
        noon.set(Calendar.HOUR_OF_DAY, 12);
        long t = noon.getTimeInMillis();

        // Newest first, as UserStatDataAccess.getAllStats reads them.
        List<UserStat> stats = new ArrayList<UserStat>(Arrays.asList(
                stat(1, 300f, 800f, t + 20 * MINUTE, 10 * MINUTE, 1),  // resumed where the walk stopped
                stat(1, 0f, 300f, t, 10 * MINUTE, 1),
                stat(3, 0f, 0f, t - 70 * MINUTE, 5 * MINUTE, 0),       // started, never moved
                stat(3, 400f, 700f, t - 2 * HOUR, 10 * MINUTE, 0),    // resumed after more than an hour
                stat(3, 0f, 400f, t - 4 * HOUR, 10 * MINUTE, 0),
                stat(9, 0f, 500f, t - 5 * HOUR, 10 * MINUTE, 0),      // a route this device does not know
                stat(1, 0f, 1000f, t - 24 * HOUR, 20 * MINUTE, 2)));

        List<HistoryEntry> entries = new UserEntryProcessor(context).buildHistoryEntries(stats);

        // Route 1's two pieces join into one entry covering 0 to 800 with 1 + 1 checkpoints. Route
        // 3's empty piece and route 9 produce no entry. Route 3's pieces stay apart, because the
        // first one ends at t − 3 h 50 min and the next starts at t − 2 h.
        assertEquals(6, entries.size());
        // Today's date row sums 800 + 300 + 400 = 1500 and has no route.
        assertEntry(entries.get(0), HistoryEntry.EntryType.DATE_TYPE, 0, 0f, 1500f, 0);
        assertEntry(entries.get(1), HistoryEntry.EntryType.ENTRY_TYPE, 1, 0f, 800f, 2);
        // The resumed piece keeps its own start of 400 and counts only the 300 m it covered.
        assertEntry(entries.get(2), HistoryEntry.EntryType.ENTRY_TYPE, 3, 400f, 300f, 0);
        assertEntry(entries.get(3), HistoryEntry.EntryType.ENTRY_TYPE, 3, 0f, 400f, 0);
        assertEntry(entries.get(4), HistoryEntry.EntryType.DATE_TYPE, 0, 0f, 1000f, 0);
        assertEntry(entries.get(5), HistoryEntry.EntryType.ENTRY_TYPE, 1, 0f, 1000f, 2);
    }

    private static Route route(long id) {
        return new Route.Builder().id(id).name("Route " + id).build();
    }

    /**
     * A piece of a walk that started at startTime and lasted duration, walked at 1 m/s by the
     * walk's own timer, which stands still between pieces.
     */
    private static UserStat stat(long routeId, float from, float to, long startTime, long duration, int checkpoints) {
        UserStat stat = new UserStat();
        stat.route_id = routeId;
        stat.start_delta = from;
        stat.end_delta = to;
        stat.start_time = startTime;
        stat.end_time = startTime + duration;
        stat.user_start_time = (long) (from * 1000);
        stat.user_end_time = (long) (to * 1000);
        stat.num_checkpoints = checkpoints;
        return stat;
    }

    private static void assertEntry(HistoryEntry entry, HistoryEntry.EntryType type, long routeId, float startDistance,
            float distance, int checkpoints) {
        assertEquals(type, entry.getType());
        assertEquals(routeId, entry.getRoute());
        assertEquals(startDistance, entry.getStartDistance(), 0.01f);
        assertEquals(distance, entry.getDistance(), 0.01f);
        // Because of that 1 m/s timer, the user time of every entry, including joined entries and
        // date rows, must equal distance × 1000; for example, 800 m gives 800000 ms.
        assertEquals((long) (distance * 1000), entry.getUserTime());
        assertEquals(checkpoints, entry.getNumCheckpoints());
    }
}
