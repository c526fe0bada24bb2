/*
 * Stores per-application settings as key/value rows in the table described by AppPropertyTable,
 * with each value serialized by Serializer and kept as a blob. The constructor runs the table's
 * create statement, so the store is usable at once. The Boolean and Long getters all read through
 * getProperty, and the setters all write through putProperty. Those two helpers wrap any SQLite,
 * cursor or serialization failure in ClientException with code PersistenceSqliteError.
 */
package com.ixlalix.operations.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.api.SettingStore;
import com.ixlalix.operations.storage.schema.AppPropertyTable;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.DefaultValues;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.Serializer;

public class ApplicationPropertyStore implements SettingStore {

  private SQLiteDatabase database;

  public ApplicationPropertyStore(SQLiteDatabase db) {
    this.database = db;

    createTable();
  }

  private void createTable() {
    this.database.execSQL(AppPropertyTable.createTableSql);
  }

  /**
   * Returns the deserialized object for the (applicationId, key) pair, or null when no row matches
   * or the stored blob is null. Callers cast the result to the type they expect.
   */
  private Object getProperty(Integer applicationId, String key)
    throws ClientException {

    Cursor cursor = null;

    try {
      // @formatter:off
      cursor = this.database.query(
        AppPropertyTable.tableName,
        new String[]{AppPropertyTable.valueColumn},
        AppPropertyTable.applicationIdColumn + " = ? AND " + AppPropertyTable.keyColumn + " = ?",
        new String[]{String.valueOf(applicationId), key},
        null,
        null,
        null
      );
      // @formatter:on

      if (cursor.moveToFirst()) {
        byte[] bytes = cursor.getBlob(0);

        return (bytes == null) ? null : Serializer.deserialize(bytes);
      }

      return null;
    } catch (Exception e) {
      throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "getApplicationProperty(applicationId=" + applicationId + ", key=" + key + ") failed. " + LogUtil.exceptionMessage(e), LogTags.tag("Dataaccess", "ApplicationDataDB"), e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

  }

  /**
   * Writes the (applicationId, key, value) row with replace, so a row that conflicts with a
   * uniqueness constraint of the table is deleted and rewritten. The value is serialized before
   * the call, so a serialization error aborts the write.
   */
  private void putProperty(Integer applicationId, String key, Object record)
    throws ClientException {

    ContentValues contentValues = new ContentValues();

    try {
      contentValues.put(AppPropertyTable.applicationIdColumn, applicationId);
      contentValues.put(AppPropertyTable.keyColumn, key);
      contentValues.put(AppPropertyTable.valueColumn, Serializer.serialize(record));

      this.database.replace(AppPropertyTable.tableName, null, contentValues);
    } catch (Exception e) {
      throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "insertApplicationProperty(applicationId=" + applicationId + ", key=" + key + ", value=...) failed. " + LogUtil.exceptionMessage(e), LogTags.tag("Dataaccess", "ApplicationDataDB"), e);
    } finally {
      contentValues.clear();
    }

  }

  @Override
  public Boolean getBoolean(Integer applicationId, String key, Boolean defaultValue)
    throws ClientException {

    // The cast runs outside getProperty's try block, so a key last written with setLong makes this
    // throw ClassCastException, not ClientException.
    return DefaultValues.coalesceBoolean(
      (Boolean) getProperty(applicationId, key),
      defaultValue
    );
  }

  @Override
  public void clear()
    throws ClientException {
    try {
      this.database.execSQL(AppPropertyTable.deleteAllSql);
    } catch (Exception e) {
      throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "resetAll() failed. " + LogUtil.exceptionMessage(e), LogTags.tag("Dataaccess", "ApplicationDataDB"), e);
    }
  }

  @Override
  public Long getLong(Integer applicationId, String key, Long defaultValue)
    throws ClientException {

    return DefaultValues.coalesceLong(
      (Long) getProperty(applicationId, key),
      defaultValue
    );
  }

  @Override
  public void setBoolean(Integer applicationId, String key, Boolean value)
    throws ClientException {
    // Booleans and longs share one value column, and only the serialized bytes record the type. A
    // key must be read back with the getter that matches its setter.
    putProperty(applicationId, key, value);
  }

  @Override
  public void setLong(Integer applicationId, String key, Long value)
    throws ClientException {
    putProperty(applicationId, key, value);
  }

}
