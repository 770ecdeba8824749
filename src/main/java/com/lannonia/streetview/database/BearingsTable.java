/*
 * Creates the bearings table, which stores a heading and a pitch for each panorama ID and route,
 * and one composite index on it led by associated_route_id. create runs the table statement before
 * the index statement, because the index needs the table to exist.
 */
package com.lannonia.streetview.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class BearingsTable {
	public void create(SQLiteDatabase database) {
	    createTable(database);
	    createIndex(database);
	}

	private void createTable(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE "
	              + "bearings" + " "
	              + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
	              + "panoId" + " STRING, "
	              + "associated_route_id" + " INTEGER, "
	              + "heading" + " REAL, "
	              + "pitch" + " REAL "
	              + ")");
	}
	
	private void createIndex(SQLiteDatabase database) {
		database.execSQL("CREATE INDEX "
	              + "bearings" + "_index ON " + "bearings" + " ("
				  + "associated_route_id" + ", "
				  + "panoId" + ", "
				  + "heading" + ", "
				  + "pitch" 
	              + ")");
	}

	/**
	 * Only logs the version change. No statement runs, so the table keeps its schema for every
	 * version pair.
	 */
	public void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(BearingsTable.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion);
	}
}
