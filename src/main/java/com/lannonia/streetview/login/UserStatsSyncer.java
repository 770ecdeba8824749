/*
 * Fills the local stats table from the server's copy of a user's stats through the
 * ContentResolver. sync reads the stored lastDownloadTime, or 0 if none is stored, and requests
 * stats newer than it with a StatsDownloadCallback bound to this instance. parseDownloadTime and
 * storeStats are package-level steps open to that callback. storeStats does a single bulk insert
 * when the table has no rows. Otherwise it inserts row by row and skips any stat whose end_time
 * and route_id already exist, and every row it writes is marked synched_with_server 1.
 */
package com.lannonia.streetview.login;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lannonia.streetview.R;
import com.lannonia.streetview.contentprovider.DatabaseConstants;
import com.lannonia.streetview.retrofit.apis.UserStatsAPI;
import com.lannonia.streetview.retrofit.dto.UserStat;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.util.Util;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;

/**
 * Downloads the user's stats from the server and stores them in the local database.
 */
public class UserStatsSyncer {

    Context context;
    /**
     * Receives the outcome of the sync; UserRegistrar passes itself here.
     */
    UserStatsSyncerCallback callback;
    /**
     * Callback for call to fetch user stats.
     */
    private Callback<List<UserStat>> statsCallback = new StatsDownloadCallback(this);

    public UserStatsSyncer(final Context context, final UserStatsSyncerCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * -Fetch stats from server via the user in vwUser.
     */
    public void sync(VWUser vwUser) {
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        // The value is 0 when it has never been stored, and UserRegistrar.syncStats writes 0 to
        // force a full download.
        long lastDownloadTime = defaultSettings.getLong("lastDownloadTime", 0L);
        //only stats newer than the last download time are fetched.
        fetchStats(vwUser, lastDownloadTime);
    }

    private void fetchStats(final VWUser vwUser, long lastDownloadTime) {

        UserStatsAPI userstats = Util.createApiService(UserStatsAPI.class, false);
        // vwUser must not be null, because its user field is read here; the second query argument
        // is always null.
        userstats.getUserStats(vwUser.user, null, lastDownloadTime, statsCallback);
    }

    long parseDownloadTime(final Response response) {
        //the download time comes in a response header, -1 marks it as missing.
        long lastDownloadTime;
        String lastDownloadTimeString = Util.getHeaderValue(response, "lastDownloadTime");
        if (lastDownloadTimeString != null) {
            // A header value of "1500" gives 1500L; a value that is not numeric makes Long.valueOf
            // throw NumberFormatException.
            lastDownloadTime = Long.valueOf(lastDownloadTimeString);
        } else {
            Log.e(getClass().getName(), "Did not receive download time in response");
            lastDownloadTime = -1;
        }
        return lastDownloadTime;
    }

    /**
     * Stores all the stats in the db, if there are no stats it will bulk insert them, otherwise it
     * will insert them in one at a time which is slower.
     */
    void storeStats(final List<UserStat> userStatResponse) {
        // An empty table cannot hold duplicates, so this branch skips the per-stat duplicate
        // query.
        if (isStatsTableEmpty()) {
            bulkInsertStats(userStatResponse);
        } else {
            insertStats(userStatResponse);
        }
    }

    private void bulkInsertStats(final List<UserStat> userStatResponse) {
        // The array has the same size as the list, so an empty response leads to a bulk insert of
        // zero rows.
        ContentValues[] values = new ContentValues[userStatResponse.size()];
        for (int i = 0; i < userStatResponse.size(); i++) {
            values[i] = toContentValues(userStatResponse.get(i));
        }
        Log.w(getClass().getName(), "Bulk inserting " + values.length + " userStats");
        context.getContentResolver().bulkInsert(DatabaseConstants.DataEntry.userStatDataUri, values);
    }

    private void insertStats(final List<UserStat> userStatResponse) {
        ContentResolver contentResolver = context.getContentResolver();
        for (final UserStat userStat : userStatResponse) {
            // Each stat costs its own query, so 50 stats mean 50 duplicate queries plus up to 50
            // single inserts.
            if (!isDuplicate(userStat)) {
                ContentValues values = toContentValues(userStat);
                Log.w(getClass().getName(), "Inserting a single UserStat with values: " + values.toString());
                contentResolver.insert(DatabaseConstants.DataEntry.userStatDataUri, values);
            } else {
                Log.w(getClass().getName(), "Rejecting userStat as duplicate ");
            }
        }
    }

    private boolean isDuplicate(UserStat userStat) {
        //A stat is a duplicate if there is an entry with the same endTime and routeId.
        Cursor cursor = context.getContentResolver().query(DatabaseConstants.DataEntry.userStatDataUri, null, context.getString(R.string.end_time) + "=" + userStat.end_time + " AND " + context.getString(R.string.route_id) + "=" + userStat.route_id, null, null);
        cursor.moveToFirst();
        // getCount counts every matching row whatever the cursor position is, so the result does
        // not depend on moveToFirst.
        boolean duplicate = cursor.getCount() > 0;
        cursor.close();
        return duplicate;
    }

    private boolean isStatsTableEmpty() {
        boolean empty;
        // All rows are queried only to be counted; a count of 0 means the table is empty.
        Cursor cursor = context.getContentResolver().query(DatabaseConstants.DataEntry.userStatDataUri, null, null, null, null);
        cursor.moveToFirst();
        empty = cursor.getCount() == 0;
        cursor.close();
        return empty;
    }

    private ContentValues toContentValues(final UserStat userStat) {
        ContentValues contentValues = new ContentValues();
        // These column names are literal strings, while synched_with_server comes from a string
        // resource; both must match the table's real columns.
        contentValues.put("start_time", userStat.start_time);
        contentValues.put("end_time", userStat.end_time);
        contentValues.put("user_end_time", userStat.user_end_time);
        contentValues.put("user_start_time", userStat.user_start_time);
        contentValues.put("user", userStat.user);
        contentValues.put("route_id", userStat.route_id);
        contentValues.put("end_delta", userStat.end_delta);
        contentValues.put("start_delta", userStat.start_delta);
        contentValues.put("num_checkpoints", userStat.num_checkpoints);
        contentValues.put("num_panoramio", userStat.num_panoramio);
        contentValues.put("finished_walk", userStat.finished_walk);
        contentValues.put("setting_input_type", userStat.setting_input_type);
        contentValues.put("sharedOnFacebook", userStat.sharedOnFacebook);
        // Rows that come from the server are marked as already synchronized.
        contentValues.put(context.getString(R.string.synched_with_server), 1);
        return contentValues;
    }
}
