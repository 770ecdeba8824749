/*
 * Creates the checkpoints table of the route database. Each row is a named point on an associated
 * route with locked and unlocked icons, a description, a position and a distance along the route.
 * create builds the table and then an index over it. upgrade leaves the schema as it is.
 */
package com.lannonia.streetview.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Checkpoints table in the route database
 */
public class CheckpointsTable {

	public void create(SQLiteDatabase database) {
	    createTable(database);
	    createIndex(database);
	}
	private void createTable(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE "
              + "checkpoints" + " "
              + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
              + "name" + " TEXT, "
              + "icon_locked" + " TEXT, "
              + "icon_unlocked" + " TEXT, "
              + "description" + " TEXT, "
              + "latidude" + " REAL, "
              + "longitude" + " REAL, "
              + "associated_route_id" + " INTEGER, "
              + "distance_along_route" + " REAL"
              + ")");
	}

    private void createIndex(SQLiteDatabase database) {
		// The index starts with associated_route_id and then distance_along_route, which matches
		// reads that filter by route and sort by distance. The other columns follow, so such a
		// read can be served from the index without visiting the table rows.
		database.execSQL("CREATE INDEX "
		          + "checkpoints" + "_index ON " 
		          + "checkpoints" + " ("
		          + "associated_route_id" + ", "
		          + "distance_along_route" + ", "
		          + "name" + ", "
		          + "icon_locked" + ", "
		          + "icon_unlocked" + ", "
		          + "description" + ", "
		          + "latidude" + ", "
		          + "longitude"
		          + ")");
	}
	

	public void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Only logs. No column is added or changed.
		Log.w(RouteSQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion);
	}
}
