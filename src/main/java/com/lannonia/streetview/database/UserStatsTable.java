/*
 * Builds and upgrades the SQLite schema of the user_stat_data table. Column names come from the
 * same string resources that UserStatDataAccess uses, so both classes agree on them. onCreate
 * makes the table and its route/end-time index. onUpgrade applies version-gated steps in order: it
 * either rebuilds the table or adds a missing column, then recreates the indexes, then adds the
 * sharedOnFacebook column.
 */
package com.lannonia.streetview.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lannonia.streetview.R;

public class UserStatsTable {

    private Context context;

    public UserStatsTable(Context context) {
        this.context = context;
    }

    public void onCreate(SQLiteDatabase database) {
        createTable(database);
        createIndex(database);
    }

    /**
     * Composite index on route id followed by end_time descending, matching the per-route
     * newest-first lookup in getLatestStat.
     */
    private void createIndex(SQLiteDatabase database) {
        database.execSQL("CREATE INDEX user_stat_index ON user_stat_data (" + context.getString(R.string.route_id) + ", "
                + context.getString(R.string.end_time) + " DESC);");
    }

    /**
     * Index on end_time alone, which covers the unfiltered newest-first listing and the lookups by
     * exact end_time.
     */
    private void createEndTimeIndex(SQLiteDatabase database) {
        database.execSQL("CREATE INDEX user_stat_index_end_time ON user_stat_data (" + context.getString(R.string.end_time)
                + " DESC);");
    }

    /**
     * Defines the full current schema. sharedOnFacebook and the sync flag default to 0, and the
     * input type column defaults to the text of the gps_input_type resource, inserted into the SQL
     * as-is.
     */
    private void createTable(SQLiteDatabase database) {
        StringBuilder sql = new StringBuilder();

        sql.append("CREATE TABLE user_stat_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + context.getString(R.string.start_time) + " INTEGER, " + context.getString(R.string.end_time) + " INTEGER, "
                + context.getString(R.string.user_start_time) + " INTEGER, " + context.getString(R.string.user_end_time) + " INTEGER, "
                + context.getString(R.string.user) + " TEXT, " + context.getString(R.string.route_id) + " INTEGER, "
                + context.getString(R.string.start_delta) + " REAL, " + context.getString(R.string.end_delta) + " REAL, "
                + context.getString(R.string.num_checkpoints) + " INTEGER, " + context.getString(R.string.num_panoramio) + " INTEGER, "
                + context.getString(R.string.finished_walk) + " INTEGER, " + context.getString(R.string.setting_input_type) + " TEXT DEFAULT "
                + context.getString(R.string.gps_input_type) + ", sharedOnFacebook INTEGER DEFAULT 0, "
                + context.getString(R.string.synched_with_server) + " INTEGER DEFAULT 0);");

        Log.i(this.getClass().getName(), "Creating user stats table with: " + sql.toString());
        database.execSQL(sql.toString());
    }

    /**
     * The steps add up by old version. From 20, the table is rebuilt (already with the newer
     * columns), the indexes are recreated, and the sharedOnFacebook ALTER throws and is ignored.
     * From 21, the sync column is added instead of a rebuild, followed by the indexes and
     * sharedOnFacebook. From 23, only sharedOnFacebook is added. The first two branches exclude
     * each other because the rebuilt table already has the sync column.
     */
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(RouteSQLiteHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion);
        if (oldVersion < 21) {
            migrateTable(database);
        } else if (oldVersion < 22) {
            addSynchedWithServerColumn(database);
        }

        if (oldVersion < 23) {
            Log.w(this.getClass().getName(), "Recreating indexes");
            // IF EXISTS lets this step pass when the index is absent. Dropping it first lets
            // createIndex reuse the same name without a clash.
            database.execSQL("DROP INDEX IF EXISTS user_stat_index");
            createIndex(database);
            createEndTimeIndex(database);
        }

        if (oldVersion < 24) {
            addSharedOnFacebookColumn(database);
        }
    }

    private void addSharedOnFacebookColumn(SQLiteDatabase database) {
        try {
            database.execSQL("ALTER TABLE user_stat_data ADD COLUMN sharedOnFacebook INTEGER DEFAULT 0");
        } catch (Exception e) {
            // Probably column already exists because this is called during upgrade
        }
    }

    private void addSynchedWithServerColumn(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE user_stat_data ADD COLUMN " + context.getString(R.string.synched_with_server)
                + " INTEGER DEFAULT 0");
    }

    /**
     * Rebuilds the table: it renames the old one aside, creates the current schema, copies the
     * shared columns across and drops the old copy. The old key is read from the column named by
     * user_entry_id and written into _id. Columns the old table lacks, such as the sync flag and
     * sharedOnFacebook, take their default of 0.
     */
    private void migrateTable(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE user_stat_data RENAME TO TEMP_TABLE");

        createTable(database);

        database.execSQL("INSERT INTO user_stat_data(_id, " + context.getString(R.string.start_time) + ", "
                + context.getString(R.string.end_time) + ", " + context.getString(R.string.user_start_time) + ", "
                + context.getString(R.string.user_end_time) + ", " + context.getString(R.string.user) + ", " + context.getString(R.string.route_id)
                + ", " + context.getString(R.string.start_delta) + ", " + context.getString(R.string.end_delta) + ", "
                + context.getString(R.string.num_checkpoints) + ", " + context.getString(R.string.num_panoramio) + ", "
                + context.getString(R.string.finished_walk) + ", " + context.getString(R.string.setting_input_type) + ") SELECT "
                + context.getString(R.string.user_entry_id) + ", " + context.getString(R.string.start_time) + ", " + context.getString(R.string.end_time) + ", "
                + context.getString(R.string.user_start_time) + ", " + context.getString(R.string.user_end_time) + ", "
                + context.getString(R.string.user) + ", " + context.getString(R.string.route_id) + ", " + context.getString(R.string.start_delta)
                + ", " + context.getString(R.string.end_delta) + ", " + context.getString(R.string.num_checkpoints) + ", "
                + context.getString(R.string.num_panoramio) + ", " + context.getString(R.string.finished_walk) + ", "
                + context.getString(R.string.setting_input_type) + " FROM TEMP_TABLE;");

        database.execSQL("DROP TABLE TEMP_TABLE");
    }
}
