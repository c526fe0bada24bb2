/*
 * Maps integer application ids to application names in the ApplicationMetadata table of the SQLite
 * database passed to the constructor. The constructor creates the table when it is absent, so
 * every method can run right after construction; the database is only held here, never opened or
 * closed. Rows are read by id, by name or all at once, and written by id with replace. Any SQLite
 * or cursor failure is rethrown as ClientException with code PersistenceSqliteError.
 */
package com.ixlalix.operations.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.api.NameRegistry;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class ApplicationMetadataStore implements NameRegistry {

  private SQLiteDatabase database;

  private final String TAG = ApplicationMetadataStore.class.getSimpleName();

  public ApplicationMetadataStore(SQLiteDatabase db) {
    this.database = db;

    createTable();
  }

  /**
   * IF NOT EXISTS makes repeated construction on the same database harmless. applicationId is the
   * primary key, so each id has at most one name, while one name may appear under several ids.
   */
  private void createTable() {
    String sql = "CREATE TABLE IF NOT EXISTS ApplicationMetadata (" +
      "applicationId INTEGER NOT NULL, " +
      "applicationName TEXT NOT NULL, " +
      "PRIMARY KEY (applicationId)" +
      ");";

    this.database.execSQL(sql);
  }

  @Override
  public String getName(Integer applicationId) throws ClientException {
    Cursor cursor = null;

    try {
      // @formatter:off
      cursor = this.database.query(
        "ApplicationMetadata",
        new String[]{"applicationName"},
        "applicationId = ?",
        new String[]{String.valueOf(applicationId)},
        null,
        null,
        null
      );
      // @formatter:on

      if (cursor.moveToFirst()) {
        // Column 0 is applicationName, the only column requested. The primary key means there is
        // never a second matching row, and an unknown id falls through to null rather than an
        // exception.
        return cursor.getString(0);
      }

      return null;
    } catch (Exception e) {
      throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "getApplicationName(applicationId=" + applicationId + ") failed. " + LogUtil.exceptionMessage(e), LogTags.tag("Dataaccess", "ApplicationDataDB"), e);
    } finally {
      // Closing in finally releases the cursor on both return paths and when the query throws; the
      // null check covers a query that failed before the cursor was assigned.
      if (cursor != null) {
        cursor.close();
      }
    }
    
  }

  @Override
  public Map<Integer, String> getAll() throws ClientException {
    Map<Integer, String> applicationsMap = new HashMap<>();
    Cursor cursor = null;

    try {
      // Null columns select every column in table order, so index 0 is applicationId and index 1
      // is applicationName, as declared in createTable. An empty table yields an empty map.
      cursor = this.database.query("ApplicationMetadata", null, null, null, null, null, null);

      while (cursor.moveToNext()) {
        applicationsMap.put(cursor.getInt(0), cursor.getString(1));//applicationId, applicationName
      }

      return applicationsMap;
    } catch (Exception e) {
      throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                                "getApplicationsMap() failed. " + LogUtil.exceptionMessage(e),
                                LogTags.tag("Dataaccess", "ApplicationDataDB"),
                                e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    
  }

  @Override
  public void clear() throws ClientException {
    try {
      // This removes every row but keeps the table, so later calls need no new createTable.
      this.database.execSQL("DELETE FROM ApplicationMetadata;");
    } catch (Exception e) {
      throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "resetAll() failed. " + LogUtil.exceptionMessage(e), LogTags.tag("Dataaccess", "ApplicationDataDB"), e);
    }
  }

  @Override
  public void setName(Integer applicationId, String applicationName)
    throws ClientException {

    ContentValues contentValues = new ContentValues();

    try {
      // The id is stored as a string, but the column's INTEGER affinity makes SQLite keep "5" as
      // the integer 5. Lookups that bind String.valueOf(id) therefore still match.
      contentValues.put("applicationId", String.valueOf(applicationId));
      contentValues.put("applicationName", applicationName);

      // replace acts as INSERT OR REPLACE: setting a name for an existing id deletes the old row
      // and writes the new one instead of failing on the primary key.
      this.database.replace("ApplicationMetadata", null, contentValues);
    } catch (Exception e) {
      throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "insertApplicationMetadata(applicationId=" + applicationId + ", applicationname=" + applicationName + ") failed. " + LogUtil.exceptionMessage(e), LogTags.tag("Dataaccess", "ApplicationDataDB"), e);
    } finally {
      contentValues.clear();
    }

  }

  @Override
  public Integer findId(String applicationName) throws ClientException {
    Cursor cursor = null;

    try {
      // @formatter:off
      cursor = this.database.query(
        "ApplicationMetadata",
        new String[]{"applicationId"},
        "applicationName = ?",
        new String[]{applicationName},
        null,
        null,
        null
      );
      // @formatter:on

      if (cursor.moveToFirst()) {
        // Names are not unique, so when several ids share a name, this returns whichever matching
        // row SQLite yields first.
        return cursor.getInt(0);
      }

      return null;
    } catch (Exception e) {
      throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                                "getApplicationId(applicationname=" + applicationName + ") failed. " + LogUtil.exceptionMessage(e),
                                LogTags.tag("Dataaccess", "ApplicationDataDB"),
                                e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    
  }


}
