/*
 * Opens the user_stat_data.db database at schema version 24 and passes creation and upgrades on to
 * two table helpers. SQLiteOpenHelper calls onCreate for a new database file and onUpgrade when
 * the stored version is below 24. Each hook calls the user stats helper first and the friends
 * helper second.
 */
package com.lannonia.streetview.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {

  private UserStatsTable userStatsTable;
  private FriendsTable friendsTable;

  public MySQLiteHelper(Context context) {
    super(context, "user_stat_data.db", null, 24);
    // The user stats helper is built with the context, while the friends helper takes no
    // arguments.
    userStatsTable = new UserStatsTable(context);
    friendsTable = new FriendsTable();
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    userStatsTable.onCreate(database);
    friendsTable.create(database);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.i(getClass().getName(), "Upgrading from version: " + oldVersion + " to " + newVersion);
    userStatsTable.onUpgrade(db, oldVersion, newVersion);
    friendsTable.upgrade(db, oldVersion, newVersion);
  }

}
