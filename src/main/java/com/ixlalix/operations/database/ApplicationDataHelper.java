/*
 * Opens the SQLite database for one user's application data, at schema version 1, under a file
 * name built from userName, databaseName and the fixed suffix "#ApplicationData.db". It creates no
 * tables itself; the store classes in this package run their own CREATE TABLE statements when
 * constructed.
 */
package com.ixlalix.operations.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;

/**
 * holds application-specific data for multiple applications.
 */
public class ApplicationDataHelper extends VersionedOpenHelper {

  public ApplicationDataHelper(Context context, String databaseName, String userName) {
    // The parts are joined with no separator: userName "u" and databaseName "d" give the file
    // "ud#ApplicationData.db".
    super(context, userName + databaseName + "#ApplicationData.db", null, 1);

    LogUtil.debug(LogTags.tag("Init", "ApplicationDataDB"), userName + databaseName + "#ApplicationData.db", LogDestination.CONSOLE_ONLY, ApplicationDataHelper.class);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // tables are created when the store is created
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // This only reruns the empty onCreate, so a version change leaves existing tables and rows
    // untouched; downgrades take the same path.
    onCreate(db);
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    onUpgrade(db, oldVersion, newVersion);
  }

}
