/*
 * Creates friends_table, where each row holds a user, a FacebookId, a display name, an email and a
 * profile picture URL. Unlike the other tables, it gets no index.
 */
package com.lannonia.streetview.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class FriendsTable {
	// Database table

	public void create(SQLiteDatabase database) {
		createTable(database);
	}

	private void createTable(SQLiteDatabase database) {
		String createFriendsTable = "CREATE TABLE " + 
				"friends_table" + " (" +
				"_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"user" + " TEXT, " +
				"FacebookId" + " TEXT, " +
				"displayName" + " TEXT, " +
				"email" + " TEXT, " +
				"profilePicUrl" + " TEXT" +
				");";
		database.execSQL(createFriendsTable);
	}

	public void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Only logs the version change. No statement runs against the table.
		Log.w(RouteSQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will add a column to the old table");
	}
}
