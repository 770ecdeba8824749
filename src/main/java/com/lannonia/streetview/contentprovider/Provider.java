/*
 * Serves the app's data through one content authority by mapping each URI pattern code to a table
 * name, to one of three SQLite helpers, and to the table's base URI. Every public operation
 * resolves the database and table first, then uses isDirectory to choose between whole-table work
 * with the caller's selection and single-row work that adds an _ID match on the last path segment.
 * SQL is assembled by SelectionBuilder. Inserts may ask for replace semantics through a marker
 * key, bulk inserts run in one transaction, and writes that return normally notify observers of
 * the URI they were given.
 */
package com.lannonia.streetview.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.lannonia.streetview.database.MySQLiteHelper;
import com.lannonia.streetview.database.RouteSQLiteHelper;
import com.lannonia.streetview.database.StreetViewSQLiteHelper;

public class Provider extends ContentProvider {

    /**
     * One helper per database: user data and friends, routes with checkpoints and coordinates, and
     * the excluded id and bearing tables; getDatabase picks among them.
     */
    MySQLiteHelper mySQLiteHelper; // Database
    RouteSQLiteHelper routeSQLiteHelper;
    StreetViewSQLiteHelper streetViewSQLiteHelper;

    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // The "*" patterns match one path segment of any text, so an item id is never checked for
        // being numeric here; it reaches SQL only as a bound argument for _ID.
        uriMatcher.addURI("com.lannonia.streetview.provider","user_stat_data",1);
        uriMatcher.addURI("com.lannonia.streetview.provider","user_stat_data/*",2);
        uriMatcher.addURI("com.lannonia.streetview.provider","friends_table", 3);

        uriMatcher.addURI("com.lannonia.streetview.provider","routes", 4);
        uriMatcher.addURI("com.lannonia.streetview.provider","routes/*", 5);
        uriMatcher.addURI("com.lannonia.streetview.provider","checkpoints", 6);
        uriMatcher.addURI("com.lannonia.streetview.provider","checkpoints/*", 7);
        uriMatcher.addURI("com.lannonia.streetview.provider","coordinates", 8);
        uriMatcher.addURI("com.lannonia.streetview.provider","coordinates/*", 9);

        uriMatcher.addURI("com.lannonia.streetview.provider","excludedids", 10);
        // excludedids, bearings and friends_table have no item pattern, so a URI with an id under
        // them matches nothing and every operation rejects it.
        uriMatcher.addURI("com.lannonia.streetview.provider","bearings", 11);

    }

    @Override
    public boolean onCreate() {
        // Only builds the helpers; each operation gets its database through getWritableDatabase in
        // getDatabase.
        mySQLiteHelper = new MySQLiteHelper(getContext());
        routeSQLiteHelper = new RouteSQLiteHelper(getContext());
        streetViewSQLiteHelper = new StreetViewSQLiteHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Returns true for the table URIs (codes 1, 3, 4, 6, 8, 10, 11) and false for the item URIs;
     * for example routes/42 matches code 5 and gives false, while an unregistered URI throws.
     */
    public boolean isDirectory (Uri uri) { // Check wether the uri is for a table
        boolean retval;
        switch (uriMatcher.match(uri)) {
            case 1: case 3: case 4: case 6: case 8:

            case 10:

            case 11:
                retval = true;
                break;
            case 2: case 5: case 7: case 9:
                retval = false;
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return retval;
    }

    /**
     * Item and table forms of the same data share one table name, so callers narrow to a row only
     * through the _ID clause they add.
     */
    private String getTableName (Uri uri) {
        String tableName;
        switch (uriMatcher.match(uri)) {
            case 1: case 2:
                tableName = "user_stat_data";
                break;
            case 3:
                tableName = "friends_table";
                break;
            case 4: case 5:
                tableName = "routes";
                break;
            case 6: case 7:
                tableName = "checkpoints";
                break;
            case 8: case 9:
                tableName = "coordinates";
                break;


            case 10:
                tableName = "excludedids";
                break;
            case 11:
                tableName = "bearings";
                break;
            default :
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return tableName;
    }

    /**
     * Codes 10 and 11 use the street view database, 4 to 9 the route database, and everything
     * else, including an unmatched URI, falls to the default helper; callers run this before
     * getTableName, so an unknown URI opens that database before being rejected.
     */
    private SQLiteDatabase getDatabase (Uri uri) {
        SQLiteDatabase db;
        switch (uriMatcher.match(uri)) {
            case 10: case 11:
                db = streetViewSQLiteHelper.getWritableDatabase();
                break;
            case 4: case 5: case 6: case 7: case 8: case 9:
                db = routeSQLiteHelper.getWritableDatabase();
                break;
            default:
                db =  mySQLiteHelper.getWritableDatabase();
                break;
        }
        return db;
    }

    /**
     * Gives the table URI even for an item URI, so insert can build an item URI by appending the
     * new row id.
     */
    private Uri getContentUri (Uri uri) { // Content uri without the record id
        Uri contentUri;
        switch (uriMatcher.match(uri)) {
            case 1: case 2:
                contentUri = DatabaseConstants.DataEntry.userStatDataUri;
                break;
            case 3:
                contentUri = DatabaseConstants.DataEntry.friendsTableUri;
                break;
            case 4: case 5:
                contentUri = DatabaseConstants.DataEntry.routesUri;
                break;
            case 6: case 7:
                contentUri = DatabaseConstants.DataEntry.checkpointsUri;
                break;
            case 8: case 9:
                contentUri = DatabaseConstants.DataEntry.coordinatesUri;
                break;

            case 10:
                contentUri = DatabaseConstants.DataEntry.excludedIdsUri;
                break;
            case 11:
                contentUri = DatabaseConstants.DataEntry.bearingsUri;
                break;

            default :
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return contentUri;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = getDatabase(uri);
        String tableName = getTableName(uri);

        Cursor c;
        if (isDirectory(uri)) {
            c = queryTable(projection, selection, selectionArgs, sortOrder, db, tableName);
        } else {
            String itemId = uri.getLastPathSegment();
            c = queryItem(projection, selection, selectionArgs, sortOrder, db, itemId, tableName);
        }
        return c;
    }

    private Cursor queryItem(String[] projection, String selection, String[] selectionArgs, String sortOrder, SQLiteDatabase db, String itemId, String tableName) {
        SelectionBuilder selectionBuilder = new SelectionBuilder();
        // The id and the caller's selection both apply, as in deleteItem.
        selectionBuilder.where(BaseColumns._ID + "=?", itemId).where(selection, selectionArgs).table(tableName);
        return selectionBuilder.query(db, projection, sortOrder);
    }

    private Cursor queryTable(String[] projection, String selection, String[] selectionArgs, String sortOrder, SQLiteDatabase db, String tableName) {
        SelectionBuilder selectionBuilder = new SelectionBuilder();
        selectionBuilder.table(tableName).where(selection, selectionArgs);
        return selectionBuilder.query(db, projection, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = getDatabase(uri);
        assert db != null;
        String tableName = getTableName(uri);

        Uri contentUri = getContentUri(uri);

        Uri retval;
        // Item URIs are refused only after the table and content URI were resolved, so an unknown
        // URI fails earlier with its own message.
        if (isDirectory(uri)) {
            retval = insertRecord(values, db, tableName, contentUri);
            // Observers are told about the table URI that was passed in, not the new item URI.
            notifyChange(uri);
        } else {
            throw new UnsupportedOperationException("Insert not supported on URI: " + uri);
        }
        return retval;
    }

    private Uri insertRecord(ContentValues values, SQLiteDatabase db, String tableName, Uri contentUri) {
        long insertedId = insertValues(values, db, tableName);
        // Create item URI
        return Uri.parse(contentUri + "/" + insertedId);
    }

    /**
     * The marker check runs per ContentValues, so in a bulk insert each row picks replace or plain
     * insert on its own; insertOrThrow raises an SQLException on a failed insert.
     */
    private long insertValues(ContentValues values, SQLiteDatabase db, String tableName) {
        if (shouldReplace(values)) {
            return db.replace(tableName, null, values);
        } else {
            return db.insertOrThrow(tableName, null, values);
        }
    }

    // Reads and removes the marker that asks for insert-or-replace
    private boolean shouldReplace(ContentValues values) {
        boolean shouldReplace = false;
        if (values.containsKey("__sql_insert_or_replace__")) {
            shouldReplace = values.getAsBoolean("__sql_insert_or_replace__");
            // Removing the key keeps it out of the column list, where SQLite would reject it as an
            // unknown column.
            values.remove("__sql_insert_or_replace__");
        }
        return shouldReplace;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getDatabase(uri);
        String tableName = getTableName(uri);

        int retval;
        if (isDirectory(uri)) {
            retval = deleteFromTable(selection, selectionArgs, db, tableName);
        } else {
            String itemId = uri.getLastPathSegment();
            retval = deleteItem(selection, selectionArgs, db, itemId, tableName);
        }
        // Observers are notified even when no row matched, and for an item URI they get that item
        // URI.
        notifyChange(uri);
        return retval;
    }

    private int deleteItem(String selection, String[] selectionArgs, SQLiteDatabase db, String itemId, String tableName) {
        return new SelectionBuilder().table(tableName).where(BaseColumns._ID + "=?", itemId).where(selection, selectionArgs).delete(db);
    }

    private int deleteFromTable(String selection, String[] selectionArgs, SQLiteDatabase db, String tableName) {
        return new SelectionBuilder().table(tableName).where(selection, selectionArgs).delete(db);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getDatabase(uri);
        String tableName = getTableName(uri);

        int retval;
        if (isDirectory(uri)) {
            retval = updateTable(values, selection, selectionArgs, db, tableName);
        } else {
            String itemId = uri.getLastPathSegment();
            retval = updateItem(values, selection, selectionArgs, db, tableName, itemId);
        }
        // Like delete, notifies on the given URI whether or not any row changed.
        notifyChange(uri);
        return retval;
    }

    private int updateItem(ContentValues values, String selection, String[] selectionArgs, SQLiteDatabase db, String tableName, String itemId) {
        return new SelectionBuilder().table(tableName).where(BaseColumns._ID + "=?", itemId).where(selection, selectionArgs).update(db, values);
    }

    private int updateTable(ContentValues values, String selection, String[] selectionArgs, SQLiteDatabase db, String tableName) {
        return new SelectionBuilder().table(tableName).where(selection, selectionArgs).update(db, values);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = getDatabase(uri);
        String tableName = getTableName(uri);

        int retval;
        if (isDirectory(uri)) {
            retval = insertAll(values, db, tableName);
            // Notification follows insertAll even when it returned 0 after a rolled-back failure.
            notifyChange(uri);
        } else {
            throw new UnsupportedOperationException("Bulk Insert not supported on URI: " + uri);
        }
        return retval;
    }

    /**
     * Counts only rows whose id came back positive, and returns 0 if any row throws, since the
     * whole batch is then discarded.
     */
    private int insertAll(ContentValues[] values, SQLiteDatabase db, String tableName) {
        int insertCount = 0;
        try {
            // One transaction keeps a batch all or nothing and avoids committing after each row.
            db.beginTransaction();
            long rowId;
            for (ContentValues value : values) {
                rowId = insertValues(value, db, tableName);
                // For three rows where one db.replace returns -1, the loop counts 2 and, since
                // nothing threw, the two other rows are committed.
                if (rowId > 0L) {
                    ++insertCount;
                }
            }
            // Reached only if no row threw; without it endTransaction rolls the batch back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The transaction is rolled back below, so none of the rows counted so far is kept.
            return 0;
        } finally {
            db.endTransaction();
        }
        return insertCount;
    }

    private void notifyChange (Uri uri) {
        Context context = getContext();
        assert context != null;
        // A null observer means no registered observer is skipped, and false keeps the change from
        // asking for a network sync.
        context.getContentResolver().notifyChange(uri, null, false);
    }
}
