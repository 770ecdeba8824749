/*
 * Reads and writes walk statistics rows through a ContentResolver, taking every column name except
 * sharedOnFacebook from string resources of the given Context. A walk begins with insertStat, and
 * the row Uri it returns is passed to the update methods as the walk goes on. Each row update
 * stamps end_time with the current clock and sets the server sync flag to 0. getLatestStat and
 * getAllStats read rows back ordered by end_time and turn each cursor row into a UserStat through
 * readStat.
 */
package com.lannonia.streetview.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lannonia.streetview.R;
import com.lannonia.streetview.contentprovider.DatabaseConstants;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.retrofit.dto.UserStat;

import java.util.ArrayList;
import java.util.List;

public class UserStatDataAccess {
    protected Context context;
    private ContentResolver contentResolver;

    public UserStatDataAccess(Context context, ContentResolver resolver) {
        this.contentResolver = resolver;
        this.context = context;
    }

    /**
     * Creates the row for a newly started walk and returns the Uri the provider gives back. The
     * end-side columns start out equal to the start values, so a walk that is never updated reads
     * back with zero duration and an unchanged delta. Both counters and finished_walk start at 0,
     * and the user column is written only when someone is logged in; otherwise it is left out of
     * the insert.
     */
    public Uri insertStat(long routeId, float startDelta, long userStartTime, String inputType) {
        ContentValues values = new ContentValues();

        values.put(context.getString(R.string.route_id), routeId);
        values.put(context.getString(R.string.start_delta), startDelta);
        values.put(context.getString(R.string.user_start_time), userStartTime);
        long startTime = System.currentTimeMillis();

        // Do insert with both end time and start time, will be updated
        values.put(context.getString(R.string.start_time), startTime);
        values.put(context.getString(R.string.end_time), startTime);

        if (LoginHelper.getInstance().isLoggedIn()) {
            values.put(context.getString(R.string.user), LoginHelper.getInstance().getUser().user);
        }

        values.put(context.getString(R.string.setting_input_type), inputType);

        // Do insert with both possible end values, will be updated later.
        values.put(context.getString(R.string.end_delta), startDelta);
        values.put(context.getString(R.string.user_end_time), userStartTime);

        values.put(context.getString(R.string.num_checkpoints), 0);
        values.put(context.getString(R.string.num_panoramio), 0);

        values.put(context.getString(R.string.finished_walk), 0);

        return contentResolver.insert(DatabaseConstants.DataEntry.userStatDataUri, values);
    }

    /**
     * Records the latest end delta on the row at statUri. It also refreshes end_time, which is the
     * sort key for getLatestStat and getAllStats, and clears the sync flag.
     */
    public void updateEndDelta(Uri statUri, float endDelta) {
        ContentValues values = new ContentValues();
        values.put(context.getString(R.string.end_delta), endDelta);
        values.put(context.getString(R.string.end_time), System.currentTimeMillis());
        values.put(context.getString(R.string.synched_with_server), 0);
        contentResolver.update(statUri, values, null, null);
    }

    /**
     * Stores the user-side end time on the row, with the same end_time refresh and sync-flag reset
     * as updateEndDelta.
     */
    public void updateUserEndTime(Uri statUri, long userEndTime) {
        ContentValues values = new ContentValues();
        values.put(context.getString(R.string.user_end_time), userEndTime);
        values.put(context.getString(R.string.end_time), System.currentTimeMillis());
        values.put(context.getString(R.string.synched_with_server), 0);
        contentResolver.update(statUri, values, null, null);
    }

    /**
     * Adds to the stored counters by reading the current row first and writing back the sums. For
     * example, 3 checkpoints and 1 panoramio already stored, plus numCps 2 and numPan 0, become 5
     * and 1. If the Uri matches no row, nothing is written.
     */
    public void addCheckpoints(Uri statUri, int numCps, int numPan) {
        Cursor cursor = contentResolver.query(statUri, null, null, null, null);
        cursor.moveToFirst();
        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }

        int cps = cursor.getInt(cursor.getColumnIndex(context.getString(R.string.num_checkpoints)));
        int pan = cursor.getInt(cursor.getColumnIndex(context.getString(R.string.num_panoramio)));
        cursor.close();

        ContentValues values = new ContentValues();
        values.put(context.getString(R.string.num_checkpoints), cps + numCps);
        values.put(context.getString(R.string.num_panoramio), pan + numPan);
        values.put(context.getString(R.string.end_time), System.currentTimeMillis());
        values.put(context.getString(R.string.synched_with_server), 0);

        contentResolver.update(statUri, values, null, null);
    }

    public void markFinished(Uri statUri) {
        ContentValues values = new ContentValues();
        values.put(context.getString(R.string.finished_walk), 1);
        values.put(context.getString(R.string.end_time), System.currentTimeMillis());
        values.put(context.getString(R.string.synched_with_server), 0);
        contentResolver.update(statUri, values, null, null);
    }

    /**
     * Returns the stat with the latest end_time for the route. The sort clause carries LIMIT 1, so
     * at most one row comes back. When the route has no rows, the caller gets a freshly
     * constructed UserStat rather than null.
     */
    public UserStat getLatestStat(long routeId) {
        UserStat stat = new UserStat();
        Cursor cursor = contentResolver.query(DatabaseConstants.DataEntry.userStatDataUri, null, context.getString(R.string.route_id) + "=" + routeId,
                null, context.getString(R.string.end_time) + " DESC LIMIT 1");
        cursor.moveToFirst();
        if (cursor.getCount() != 0) {
            stat = readStat(cursor);
        }

        cursor.close();
        return stat;
    }

    /**
     * Returns every stored stat with the newest end_time first; an empty table yields an empty
     * list.
     */
    public List<UserStat> getAllStats() {
        Cursor cursor = contentResolver.query(DatabaseConstants.DataEntry.userStatDataUri, null, null, null,
                context.getString(R.string.end_time) + " DESC");
        cursor.moveToFirst();
        List<UserStat> stats = readStats(cursor);
        cursor.close();
        return stats;
    }

    /**
     * Marks every row whose end_time equals the given value, so a walk is identified here by its
     * end timestamp rather than its Uri. The logged count is 0 when no row matched.
     */
    public void markSharedOnFacebook(long endTime) {
        ContentValues values = new ContentValues();
        values.put("sharedOnFacebook", 1);
        values.put(context.getString(R.string.synched_with_server), 0);
        int updated = contentResolver.update(DatabaseConstants.DataEntry.userStatDataUri, values, context.getString(R.string.end_time) + "=" + endTime, null);
        Log.i(getClass().getName(), "Updating " + updated + " entries (sharedOnFacebook) with endtime " + endTime);
    }

    /**
     * The caller must already have moved the cursor to its first row. Rows are then collected
     * until moveToNext returns false.
     */
    private List<UserStat> readStats(Cursor cursor) {
        List<UserStat> stats = new ArrayList<UserStat>();
        if (cursor.getCount() <= 0) {
            return stats;
        }

        do {
            stats.add(readStat(cursor));
        } while (cursor.moveToNext());

        return stats;
    }

    private UserStat readStat(Cursor cursor) {
        UserStat stat = new UserStat();
        stat.start_time = cursor.getLong(cursor.getColumnIndex(context.getString(R.string.start_time)));
        stat.end_time = cursor.getLong(cursor.getColumnIndex(context.getString(R.string.end_time)));

        stat.user_start_time = cursor.getLong(cursor.getColumnIndex(context.getString(R.string.user_start_time)));
        stat.user_end_time = cursor.getLong(cursor.getColumnIndex(context.getString(R.string.user_end_time)));

        // Rows inserted while nobody was logged in have no user value in this column.
        stat.user = cursor.getString(cursor.getColumnIndex(context.getString(R.string.user)));

        stat.route_id = cursor.getLong(cursor.getColumnIndex(context.getString(R.string.route_id)));

        stat.start_delta = cursor.getFloat(cursor.getColumnIndex(context.getString(R.string.start_delta)));
        stat.end_delta = cursor.getFloat(cursor.getColumnIndex(context.getString(R.string.end_delta)));

        stat.num_checkpoints = cursor.getInt(cursor.getColumnIndex(context.getString(R.string.num_checkpoints)));
        stat.num_panoramio = cursor.getInt(cursor.getColumnIndex(context.getString(R.string.num_panoramio)));

        // Any stored value other than 1 reads back as 0; for example, a stored 2 becomes 0.
        stat.finished_walk = cursor.getInt(
            cursor.getColumnIndex(context.getString(R.string.finished_walk))) == 1 ? 1 : 0;

        stat.sharedOnFacebook = cursor.getInt(cursor.getColumnIndex("sharedOnFacebook")) == 1 ? 1 : 0;
        return stat;
    }

}
