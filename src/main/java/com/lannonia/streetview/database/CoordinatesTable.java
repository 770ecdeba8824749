/*
 * Creates the coordinates table. Each row holds one point of a route, with latidude, longitude and
 * a sequence_num that gives the point's position along the route. create must run the table
 * statement before the index statement.
 */
package com.lannonia.streetview.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CoordinatesTable {
	public void create(SQLiteDatabase database) {
	    createTable(database);
	    createIndex(database);
	}

	private void createTable(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE "
	              + "coordinates" + " "
	              + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
	              + "latidude" + " REAL, "
	              + "longitude" + " REAL, "
	              + "associated_route_id" + " INTEGER, "
	              + "sequence_num" + " INTEGER "
	              + ")");
	}
	
	private void createIndex(SQLiteDatabase database) {
		// Indexing associated_route_id and then sequence_num matches reads that select one route's
		// points and return them in sequence order.
		database.execSQL("CREATE INDEX "
	              + "coordinates" + "_index ON " + "coordinates" + " ("
				  + "associated_route_id" + ", "
				  + "sequence_num" + ", "
				  + "latidude" + ", "
				  + "longitude" 
	              + ")");
	}

	public void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Only logs the version change. The table is not altered.
		Log.w(RouteSQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion);
	}
}
