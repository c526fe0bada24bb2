/*
 * Persists log entries in an SQLite table named ErrorMessage and returns them in ascending key
 * order. The constructor first drops an existing table that lacks the errorCode and errorTimestamp
 * columns, then creates the table and runs the index statement, so the other methods can rely on
 * the current layout. Inserts let SQLite choose each key. Reads return pages, and a full page is
 * widened to finish a run of rows with equal timestamps. Calling deleteErrorMessages with the last
 * key of a page removes that page and every lower key. Exceptions caught in each method are
 * rethrown as ClientException with code PersistenceSqliteError.
 */
package com.ixlalix.operations.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.api.EventStore;
import com.ixlalix.operations.storage.schema.ErrorMessageTable;
import com.ixlalix.operations.sqlite.SqliteMigrations;
import com.ixlalix.operations.component2.FileOperation;
import com.ixlalix.operations.component2.LogEntry;
import com.ixlalix.operations.component2.LogLevel;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Stores log entries in the ErrorMessage table and reads them back in pages ordered by
 * key.
 */
public class ErrorMessageDao implements EventStore {

    private final String logTag = ErrorMessageDao.class.getSimpleName();

    private SQLiteDatabase database;

    public ErrorMessageDao(final SQLiteDatabase database){
        this.database = database;
        // Vorhandene Tabelle ohne die benötigten Spalten verwerfen
        if(SqliteMigrations.tableExists(database, "ErrorMessage") &&
                !SqliteMigrations.tableHasColumns(this.database, "ErrorMessage",
                        new String[]{"errorCode", "errorTimestamp"})){
            // Dropping discards every entry stored in the old table. The CREATE below then builds
            // it afresh, because CREATE TABLE IF NOT EXISTS on its own would keep the old layout.
            SqliteMigrations.dropTable(this.database, "ErrorMessage");
        }
        createErrorMessageTable();
        // Runs only after the table has been created.
        createTables();
    }

    private void createTables(){
        database.execSQL(ErrorMessageTable.createIndexSql);
    }

    private void createErrorMessageTable(){
        // Because key is declared INTEGER and is the whole primary key, SQLite treats it as the
        // rowid, so insertErrorMessage can pass null and get a fresh key. The column order here is
        // the order in which getErrorMessages reads values by index 0 to 8.
        database.execSQL("CREATE TABLE IF NOT EXISTS ErrorMessage ("
                + "key INTEGER NOT NULL, "
                + "applicationId INTEGER NOT NULL, "
                + "errorTimestamp INTEGER NOT NULL, "
                + "errorCode INTEGER, "
                + "otherKey TEXT, "
                + "stacktrace TEXT, "
                + "additional TEXT, "
                + "severity INTEGER NOT NULL, "
                + "operation INTEGER NOT NULL, "
                + "PRIMARY KEY (key));");
    }

    @Override
    @SneakyThrows
    public int countErrorMessages(final Integer applicationId, final LogLevel severity)
    {
        // A null argument means no filter, and with both arguments null the selection stays null
        // and every row is counted. With applicationId 3 and a severity whose code is 2, the
        // clause becomes applicationId=3 AND severity=2. The values are written into the SQL text
        // rather than bound as arguments.
        String selection = null;
        try {
            if (applicationId != null) {
                selection = "";
                selection += "applicationId";
                selection += "=";
                selection += applicationId;
            }
            if (severity != null) {
                if (selection == null) {
                    selection = "";
                } else {
                    selection += " AND ";
                }
                selection += "severity";
                selection += "=";
                selection += severity.code;
            }
            // queryNumEntries returns a long, which is narrowed here to int.
            return (int) DatabaseUtils.queryNumEntries(database, "ErrorMessage", selection, null);
        }
        catch (Exception exception) {
            // @SneakyThrows lets this checked ClientException leave the method without a throws
            // clause.
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "countErrorMessages(selection=" + (selection != null ? selection : "")
                            + ") failed. " + LogUtil.exceptionMessage(exception),
                    LogTags.of("Dataaccess", "ErrorDB"),
                    exception);
        }
    }

    @Override
    @SneakyThrows
    public void deleteErrorMessages(final Integer lastKey) {
        try {
            // The delete is not limited to one application. With keys 1 to 10 and lastKey 7, only
            // keys 8 to 10 remain, whatever their applicationId.
            database.delete("ErrorMessage", "key <= ?", new String[] {String.valueOf(lastKey)});
        } catch (Exception exception) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "deleteErrorMessages(lastKey=" + (lastKey != null ? lastKey : "")
                            + ") failed. " + LogUtil.exceptionMessage(exception),
                    LogTags.of("Dataaccess", "ErrorDB"),
                    exception);
        }
    }

    @Override
    public void insertErrorMessage(final Integer applicationId, Long errorTimestamp,
                                   Short errorCode, final String messageText,
                                   final String stacktrace, final String additionalInformation,
                                   final LogLevel severity, final FileOperation operation) throws ClientException
    {
        final ContentValues insertValues = new ContentValues();
        try {
            // A null key makes SQLite assign a new rowid, so replace adds a new row here instead
            // of overwriting an existing one.
            insertValues.putNull("key");
            insertValues.put("applicationId", applicationId);
            // A missing timestamp defaults to the current time in epoch milliseconds, and a
            // missing error code defaults to -1.
            if (errorTimestamp == null) {
                errorTimestamp = System.currentTimeMillis();
            }
            insertValues.put("errorTimestamp", errorTimestamp);
            if (errorCode == null) {
                errorCode = -1;
            }
            insertValues.put("errorCode", errorCode);
            // The message text is kept in the column named otherKey, and getErrorMessages reads it
            // back as the fifth value.
            insertValues.put("otherKey", messageText);
            insertValues.put("stacktrace", stacktrace);
            insertValues.put("additional", additionalInformation);
            // severity and operation must not be null, because reading code on null throws and the
            // catch below rewraps that as ClientException.
            insertValues.put("severity", severity.code);
            insertValues.put("operation", operation.code);
            database.replace("ErrorMessage", null, insertValues);
        } catch (Exception exception) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "insertErrorMessage() failed. " + LogUtil.exceptionMessage(exception),
                    LogTags.of("Dataaccess", "ErrorDB"),
                    exception);
        } finally {
            insertValues.clear();
        }
    }

    @Override
    @SneakyThrows
    public List<LogEntry> getErrorMessages(final Integer applicationId, final Integer limit)
    {
        Cursor cursor = null;
        String selection = null;
        try {
            if (applicationId != null) {
                selection = "";
                selection += "applicationId";
                selection += "=";
                selection += applicationId.toString();
            }

            // With ascending key order, the last entry of a page carries the highest key on it.
            // The follow-up query below and deleteErrorMessages both use that key as their
            // boundary.
            String orderBy = "key ASC";
            // Null columns select every column in table order. A null limit adds no LIMIT clause,
            // so every matching row is returned.
            cursor = database.query(
                    "ErrorMessage",
                    null,
                    selection,
                    null, null, null,
                    orderBy,
                    (limit != null ? limit.toString() : null));

            List<LogEntry> entries = new ArrayList<>();
            // A limit of zero or less returns an empty list. The query above has already run, but
            // its rows are not read.
            if (limit != null && limit < 1) {
                return entries;
            }

            while (cursor.moveToNext()) {
                // Indices 0 to 8 follow the column order of the CREATE statement, and the stored
                // severity and operation codes are turned back into enums through fromCode.
                entries.add(new LogEntry(
                        cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getLong(2),
                        cursor.getShort(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        LogLevel.fromCode(cursor.getInt(7)),
                        FileOperation.fromCode(cursor.getInt(8))));
            }

            // Weitere Einträge mit dem gleichen Zeitstempel wie der letzte Eintrag der Seite anhängen
            if (limit == null) {
                return entries;
            } else if (entries.size() > 0 && entries.size() == limit) {
                // A full page may cut through a group of rows sharing one timestamp. With limit 2
                // and a page ending on key 7 at timestamp 500, rows at timestamp 500 that directly
                // follow key 7 are appended, so three or more entries can come back.
                cursor.close();

                // A page counts as full only when it holds exactly limit entries, so its last
                // element sits at limit - 1.
                LogEntry lastEntry = entries.get(limit - 1);
                // A row is added only if it has the last entry's timestamp and a higher key, and
                // no row with a key between the two has a different timestamp. This keeps the
                // appended rows one unbroken run of consecutive keys.
                cursor = database.query(
                        "ErrorMessage",
                        null,
                        "errorTimestamp = ? AND key > ? AND NOT EXISTS (SELECT 1 FROM ErrorMessage AS gap"
                                + " WHERE gap.key > ? AND gap.key < ErrorMessage.key AND gap.errorTimestamp <> ?)",
                        new String[] { String.valueOf(lastEntry.getTimestamp()), String.valueOf(lastEntry.getKey()),
                                String.valueOf(lastEntry.getKey()), String.valueOf(lastEntry.getTimestamp()) },
                        null, null,
                        "key ASC");

                // Appended rows are built the same way as the page rows, so the caller gets one
                // list in ascending key order.
                while (cursor.moveToNext()) {
                    entries.add(new LogEntry(
                            cursor.getInt(0),
                            cursor.getInt(1),
                            cursor.getLong(2),
                            cursor.getShort(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            LogLevel.fromCode(cursor.getInt(7)),
                            FileOperation.fromCode(cursor.getInt(8))));
                }
                return entries;
            } else {
                // A shorter page means there are no more matching rows, so no run has to be
                // completed.
                return entries;
            }
        } catch (Exception exception) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "getErrorMessages(applicationId=" + (applicationId)
                            + ", selection=" + (selection != null ? selection : "")
                            + ", limit=" + (limit != null ? limit : "")
                            + ") failed. " + LogUtil.exceptionMessage(exception),
                    LogTags.of("Dataaccess", "ErrorDB"),
                    exception);
        } finally {
            // This closes whichever cursor is current. The page cursor was already closed before
            // the second query replaced it, so neither cursor stays open.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void clear() throws ClientException {
        try {
            database.execSQL(ErrorMessageTable.deleteAllSql);
        } catch (Exception exception) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "resetAll() failed. " + LogUtil.exceptionMessage(exception),
                    LogTags.of("Dataaccess", "ErrorDB"),
                    exception);
        }
    }
}
