/*
 * Keeps single named values of several types in one SQLite table, each stored as a serialized blob
 * under a string key. Every typed put method funnels into setGlobalProperty, which serializes the
 * value and writes it with replace. Every typed get method reads through getGlobalProperty, casts
 * the deserialized object to the expected type and falls back to the given default through
 * DefaultValues. The constructor runs the table statement from GlobalPropertyTable, so reads and
 * writes can follow right away.
 */
package com.ixlalix.operations.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.api.PreferenceStore;
import com.ixlalix.operations.storage.schema.GlobalPropertyTable;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.DefaultValues;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.Serializer;

public class GlobalPropertiesDao implements PreferenceStore {

    private SQLiteDatabase database;

    public GlobalPropertiesDao(final SQLiteDatabase database) {
        this.database = database;
        createTable();
    }

    private void createTable() {
        database.execSQL(GlobalPropertyTable.createTableSql);
    }

    /**
     * Returns null both when no row matches the key and when the stored blob is null, and only the
     * first matching row is read. Any failure, including one raised while deserializing, is
     * rethrown as ClientException.
     */
    private Object getGlobalProperty(final String key) throws ClientException {
        Cursor cursor = null;
        try {
            String[] columns = new String[] {
                    GlobalPropertyTable.valueColumn
            };
            String selection = GlobalPropertyTable.keyColumn + " = ?";
            String[] selectionArgs = new String[] { key };
            cursor = database.query(
                    GlobalPropertyTable.tableName,
                    columns,
                    selection,
                    selectionArgs,
                    null, null, null);
            if (cursor.moveToFirst()) {
                // Cursor.getBlob() liefert null, wenn der Wert in der DB null ist
                final byte[] bytes = cursor.getBlob(0);
                return (bytes != null ? Serializer.deserialize(bytes) : null);
            }
            return null;
        }
        catch (final Exception exception) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "getGlobalProperty(key=" + key + ") failed. " + LogUtil.exceptionMessage(exception),
                    LogTags.of("Dataaccess", "GlobalPropertiesDB"),
                    exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The whole object goes through Serializer, so a value only round-trips if Serializer can
     * handle its type. Failures while serializing are wrapped the same way as SQL failures.
     */
    private void setGlobalProperty(final String key, final Object value) throws ClientException {
        final ContentValues contentValues = new ContentValues();
        try {
            contentValues.put(GlobalPropertyTable.keyColumn, key);
            byte[] bytes = Serializer.serialize(value);
            contentValues.put(GlobalPropertyTable.valueColumn, bytes);
            database.replace(GlobalPropertyTable.tableName, null, contentValues);
        } catch (Exception exception) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "insertGlobalProperty(key=" + key + ", value=...) failed. " + LogUtil.exceptionMessage(exception),
                    LogTags.of("Dataaccess", "GlobalPropertiesDB"),
                    exception);
        } finally {
            contentValues.clear();
        }
    }

    @Override
    public void clear() throws ClientException {
        try {
            database.execSQL(GlobalPropertyTable.deleteAllSql);
        } catch (Exception exception) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "resetAll() failed. " + LogUtil.exceptionMessage(exception),
                    LogTags.of("Dataaccess", "GlobalPropertiesDB"),
                    exception);
        }
    }

    /* PreferenceStore API */

    @Override
    public void putBoolean(final String key, Boolean value) throws ClientException {
        // All typed puts share setGlobalProperty and one key column, so types are not kept apart.
        // A key written as a String and read with getInt fails the cast in getInt.
        setGlobalProperty(key, value);
    }

    @Override
    public Boolean getBoolean(final String key, Boolean defaultValue) throws ClientException {
        // If a value of another type is stored under this key, the cast throws ClassCastException.
        // That cast sits outside getGlobalProperty's try, so the exception is not wrapped as
        // ClientException, and the same holds for every typed getter below.
        Boolean storedValue = (Boolean)getGlobalProperty(key);
        return DefaultValues.coalesceBoolean(storedValue, defaultValue);
    }

    @Override
    public void putString(final String key, String value) throws ClientException {
        setGlobalProperty(key, value);
    }

    @Override
    public String getString(final String key, String defaultValue) throws ClientException {
        String storedValue = (String)getGlobalProperty(key);
        return DefaultValues.coalesceString(storedValue, defaultValue);
    }

    @Override
    public void putStringArray(final String key, final String[] value) throws ClientException {
        setGlobalProperty(key, value);
    }

    @Override
    public String[] getStringArray(final String key, final String[] defaultValue) throws ClientException {
        // The cast to Object[] accepts the String[] that putStringArray stored, and
        // DefaultValues.toStringArray turns it into the result or falls back to defaultValue.
        Object[] storedValue = (Object[])getGlobalProperty(key);
        return DefaultValues.toStringArray(storedValue, defaultValue);
    }

    @Override
    public void putInt(final String key, Integer value) throws ClientException {
        setGlobalProperty(key, value);
    }

    @Override
    public Integer getInt(final String key, Integer defaultValue) throws ClientException {
        Integer storedValue = (Integer)getGlobalProperty(key);
        return DefaultValues.coalesceInteger(storedValue, defaultValue);
    }

    @Override
    public void putLong(final String key, Long value) throws ClientException {
        setGlobalProperty(key, value);
    }

    @Override
    public Long getLong(final String key, Long defaultValue) throws ClientException {
        Long storedValue = (Long)getGlobalProperty(key);
        return DefaultValues.coalesceLong(storedValue, defaultValue);
    }
}
