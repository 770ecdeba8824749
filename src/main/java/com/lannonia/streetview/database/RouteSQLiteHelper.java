/*
 * Opens the routeinfo database at schema version 36 and creates or upgrades its routes,
 * coordinates and checkpoints tables, each through its own helper object. Each table's upgrade
 * decides from oldVersion what to change. Raising the version number here is what triggers
 * migrations such as adding the streetView column to the routes table.
 */
package com.lannonia.streetview.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class RouteSQLiteHelper extends SQLiteOpenHelper {

  private RoutesTable routesTable;
  private CoordinatesTable coordinatesTable;
  private CheckpointsTable checkpointsTable;
  
  public RouteSQLiteHelper(Context context) {
    // Version 36 must stay in step with the oldVersion < 36 check in the routes table upgrade.
    // Otherwise the streetView column would be added twice or never.
    super(context, "routeinfo", null, 36);
    routesTable = new RoutesTable();
    coordinatesTable = new CoordinatesTable();
    checkpointsTable = new CheckpointsTable();
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    routesTable.create(database);
    coordinatesTable.create(database);
    checkpointsTable.create(database);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.i(getClass().getName(), "Upgrading from version: " + oldVersion + " to " + newVersion);
    // upgrades now done in each table
    routesTable.upgrade(db, oldVersion, newVersion);
    coordinatesTable.upgrade(db, oldVersion, newVersion);
    checkpointsTable.upgrade(db, oldVersion, newVersion);
  }

}
