/*
 * Creates the excludedids table, which pairs panorama IDs with the route that excludes them, plus
 * an index on route and then panoId. create builds the table before its index. upgrade only logs.
 */
package com.lannonia.streetview.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ExcludedIdsTable {
	public void create(SQLiteDatabase database) {
	    createTable(database);
	    createIndex(database);
	}

	private void createTable(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE "
	              + "excludedids" + " "
	              + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
	              + "panoId" + " STRING, "
	              + "associated_route_id" + " INTEGER "
	              + ")");
	}
	
	private void createIndex(SQLiteDatabase database) {
		// Putting route first and panoId second supports exact lookups of one route and panorama
		// ID pair.
		database.execSQL("CREATE INDEX "
	              + "excludedids" + "_index ON " + "excludedids" + " ("
				  + "associated_route_id" + ", "
				  + "panoId" 
	              + ")");
	}

	public void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(ExcludedIdsTable.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion);
	}
}
