/*
 * Creates the routes table and migrates it across schema versions. Unlike the other tables, its
 * _id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, because route rows are written with
 * their own IDs. Flags such as unlocked, panoramio and streetView are stored as INTEGER and read
 * back as true when greater than zero.
 */
package com.lannonia.streetview.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class RoutesTable {
	public void create(SQLiteDatabase database) {
		createTable(database);
	}

	private void createTable(SQLiteDatabase database) {
		String sqlText = "CREATE TABLE "
				+ "routes" + " "
				+ "(_id INTEGER PRIMARY KEY, "
				+ "titlePicture"
				+ " TEXT, "
				+ "panoramio"
				+ " INTEGER, "
				+ "purchase_id"
				+ " TEXT, "
				+ "unlocked"
				+ " INTEGER, "
				+ "name"
				+ " TEXT, "
				+ "icon_locked"
				+ " TEXT, "
				+ "icon_unlocked"
				+ " TEXT, "
				+ "description"
				+ " TEXT, "
				+ "date"
				+ " TEXT, "
				+ "total_distance"
				+ " REAL, "
				+ "location"
				+ " TEXT, "
				+ "picture_source"
				+ " TEXT, "
				+ "picture_author"
				+ " TEXT, "
				+ "picture_title"
				+ " TEXT, "
				+ "license_name"
				+ " TEXT, "
				+ "license_link"
				+ " TEXT, " + "category"
				+ " TEXT, " + "streetView"
				+ " INTEGER" + ");";
		Log.i(getClass().getName(), "creating table with " + sqlText);
		database.execSQL(sqlText);
	}

	public void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(RouteSQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion);
		// versions before 36 lack the streetView column
		if (oldVersion < 36) {
			// A database created at version 36 or later already has streetView from createTable,
			// so the column is added only for older ones. Existing rows get 0, which reads back as
			// false.
			database.execSQL("ALTER TABLE " + "routes" + " ADD COLUMN " 
					+ "streetView" + " INTEGER DEFAULT 0");
		}
	}
}
