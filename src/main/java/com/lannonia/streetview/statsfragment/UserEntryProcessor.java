/*
 * Turns raw walk stats into the ordered rows of a history list. buildHistoryEntries first drops
 * stats whose route id RouteDataAccess does not know. It then merges each stat into the preceding
 * kept one when it continues the same walk, and drops stats that cover no distance. The rest are
 * grouped by the local calendar day of their end time: each run of same-day stats becomes a
 * DATE_TYPE header with the day's summed distance and duration, followed by one ENTRY_TYPE entry
 * per stat. The input list and the stat objects are changed in place along the way.
 */
package com.lannonia.streetview.statsfragment;

import android.content.Context;

import com.lannonia.streetview.database.RouteDataAccess;
import com.lannonia.streetview.retrofit.dto.UserStat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class UserEntryProcessor {
    private static final String[] monthNames = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    private Context context;

    public UserEntryProcessor(Context context) {
        this.context = context;
    }

    public List<HistoryEntry> buildHistoryEntries(List<UserStat> userStats) {
        // Merging comes before the distance filter, so pieces of a walk are judged by their
        // combined distance rather than one by one.
        userStats = filterPositiveDuration(mergeAdjacentStats(filterKnownRoutes(userStats)));

        float distance = 0;
        long duration = 0;

        // Seeding with the first stat's end time makes the first iteration count as the same day,
        // so no empty header is emitted; an empty list leaves null and the loop never runs.
        Date currentTime = !userStats.isEmpty() ? new Date(userStats.get(0).end_time) : null;
        List<HistoryEntry> currentDateEntries = new ArrayList<HistoryEntry>();
        List<HistoryEntry> historyEntries = new ArrayList<HistoryEntry>();

        for (UserStat stat : userStats) {
            Date statEndTime = new Date(stat.end_time);

            // Days are grouped only while adjacent in the list, so a day that reappears later gets
            // a second header.
            if (!isSameDay(currentTime, statEndTime)) {
                HistoryEntry header = createDateHeader(currentTime, distance, duration);
                historyEntries.add(header);

                addAllEntries(historyEntries, currentDateEntries);
                currentDateEntries.clear();

                currentTime = statEndTime;
                distance = 0;
                duration = 0;
            }

            // These sums use the same differences createEntry stores, so each header equals the
            // total of the entries after it.
            distance += stat.end_delta - stat.start_delta;
            duration += stat.user_end_time - stat.user_start_time;

            HistoryEntry historyEntry = createEntry(stat);
            currentDateEntries.add(historyEntry);
        }

        // the last day also gets its header
        if (currentTime != null) {
            historyEntries.add(createDateHeader(currentTime, distance, duration));
        }
        addAllEntries(historyEntries, currentDateEntries);
        return historyEntries;
    }

    /**
     * Removes in place through the iterator, so the caller's list shrinks too and must support
     * removal.
     */
    private List<UserStat> filterKnownRoutes(List<UserStat> userStats) {
        List<Long> knownRouteIds = new RouteDataAccess(context).getAllRouteIds();

        Iterator<UserStat> iterator = userStats.iterator();
        while(iterator.hasNext()) {
            UserStat stat = iterator.next();
            if(!knownRouteIds.contains(stat.route_id))
                iterator.remove();
        }

        return userStats;
    }

    private void addAllEntries(List<HistoryEntry> historyEntries, List<HistoryEntry> currentDateEntries) {
        for (HistoryEntry currentDateEntry : currentDateEntries) {
            historyEntries.add(currentDateEntry);
        }
    }

    private HistoryEntry createDateHeader(Date time, float distance, long duration) {
        return new HistoryEntry.Builder()
                .setTime(time.getTime())
                .setDistance(distance)
                .setUserTime(duration)
                .setType(HistoryEntry.EntryType.DATE_TYPE)
                .build();
    }

    private HistoryEntry createEntry(UserStat stat) {
        Long user = null;
        // Any exception during the conversion, such as a missing user, leaves user null.
        try { user = Long.valueOf(stat.user); } catch (Exception ex) { /* no user */ }

        // A completed walk counts as 1 only when finished_walk is exactly 1; any other value gives
        // 0.
        HistoryEntry historyEntry = new HistoryEntry.Builder()
                .setTime(0)
                .setType(HistoryEntry.EntryType.ENTRY_TYPE)
                .setRoute(stat.route_id)
                .setDistance(stat.end_delta - stat.start_delta)
                .setStartDistance(stat.start_delta)
                .setTime(stat.end_time)
                .setUserTime(stat.user_end_time - stat.user_start_time)
                .setNumCompletedWalks(stat.finished_walk == 1 ? 1 : 0)
                .setNumCheckpoints(stat.num_checkpoints)
                .setSharedOnFacebook(stat.sharedOnFacebook == 1)
                .setUser(user)
                .build();
        return historyEntry;
    }

    /**
     * Compares year and day of year in the default time zone, so 23:50 and 00:10 on the next local
     * day count as different days although only twenty minutes apart.
     */
    private boolean isSameDay(Date date1, Date date2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        c1.setTimeZone(TimeZone.getDefault());
        c2.setTimeZone(TimeZone.getDefault());

        c1.setTime(date1);
        c2.setTime(date2);

        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Each stat is compared with the last kept one. When it can merge, its start is folded into
     * that kept stat, which stays the comparison target, so a chain A, B, C of continuing pieces
     * collapses into A.
     */
    public List<UserStat> mergeAdjacentStats(List<UserStat> userStats) {
        List<UserStat> result = new ArrayList<UserStat>();
        UserStat lastStat = null;

        for (UserStat stat : userStats) {
            if(lastStat  == null)
                result.add(stat);
            else if(canMerge(stat, lastStat)) {
                mergeStat(stat, lastStat);
                // Keeps lastStat pointing at the merged record rather than at the absorbed stat,
                // which is left out of result.
                stat = lastStat;
            }
            else {
                result.add(stat);
            }

            lastStat = stat;
        }

        return result;
    }

    // lastStat continues the walk of stat on the same route, starting where stat ended and within an hour
    private boolean canMerge(UserStat stat, UserStat lastStat) {
        // Example: lastStat.start_delta 5.0 and stat.end_delta 4.5 differ by 0.5, within the 1.0
        // tolerance; a null user on either side matches any user, and a negative time gap also
        // passes.
        return stat.route_id == lastStat.route_id
            && (stat.user == null || lastStat.user == null || stat.user.equals(lastStat.user))
            && !(Math.abs(lastStat.start_delta - stat.end_delta) > 1.0f)
            && lastStat.start_time - stat.end_time < 3600000L;
    }

    /**
     * Only the start fields move and the counts add up; oldStat keeps its end values,
     * finished_walk, user and sharing flag, so an old span 5.0–9.0 absorbing a new span 2.0–5.0
     * becomes 2.0–9.0.
     */
    private void mergeStat(UserStat newStat, UserStat oldStat) {
        oldStat.start_time = newStat.start_time;
        oldStat.start_delta = newStat.start_delta;
        oldStat.user_start_time = newStat.user_start_time;
        oldStat.num_checkpoints += newStat.num_checkpoints;
        oldStat.num_panoramio += newStat.num_panoramio;
    }

    /**
     * Keeps only stats whose end_delta exceeds start_delta; times are not looked at, and zero or
     * negative distance is dropped.
     */
    public List<UserStat> filterPositiveDuration(List<UserStat> userStats) {
        List<UserStat> result = new ArrayList<UserStat>();

        for (UserStat stat : userStats) {
            if(stat.end_delta - stat.start_delta > 0)
                result.add(stat);
        }

        return result;
    }
}
