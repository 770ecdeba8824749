/*
 * Opens the streetviewinfo database at schema version 1, which holds the excluded panorama IDs and
 * bearings tables apart from the route database. onCreate builds both tables. onUpgrade forwards
 * to each table's upgrade, which only logs.
 */
package com.lannonia.streetview.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class StreetViewSQLiteHelper extends SQLiteOpenHelper {

  private ExcludedIdsTable excludedIdsTable;
  private BearingsTable bearingsTable;
  
  public StreetViewSQLiteHelper(Context context) {
    super(context, "streetviewinfo", null, 1);
    excludedIdsTable = new ExcludedIdsTable();
    bearingsTable = new BearingsTable();
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
	    excludedIdsTable.create(database);
	    bearingsTable.create(database);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.i(getClass().getName(), "Upgrading from version: " + oldVersion + " to " + newVersion);
    // upgrades now done in each table
    excludedIdsTable.upgrade(db, oldVersion, newVersion);
    bearingsTable.upgrade(db, oldVersion, newVersion);
  }

}
