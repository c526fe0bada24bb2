/*
 * Keeps received push messages in one SQLite table, one row per application and timestamp, with
 * the message itself serialized by PushMessage into a blob. The table is created when the store is
 * constructed, and every method works on the handle passed in then. Messages are written with
 * insertOrUpdatePushMessage, read per application, and removed singly, per application or all at
 * once. popPushMessages joins the read and the per-application delete in one transaction. Each
 * failure is rethrown as a ClientException with code PersistenceSqliteError.
 */
package com.ixlalix.operations.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.api.SessionStore;
import com.ixlalix.operations.component2.PushMessage;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushMessageStore implements SessionStore {

    private final String tag = PushMessageStore.class.getSimpleName();
    /**
     * The same handle carries the transaction in popPushMessages, which is why the helper calls
     * made there run inside it.
     */
    private SQLiteDatabase database;

    public PushMessageStore(SQLiteDatabase writableDatabase) {
        database = writableDatabase;
        createTable();
    }

    private void createTable() {
        // IF NOT EXISTS keeps an existing table, so building a second store on the same database
        // neither wipes nor fails. The primary key allows one message per application per
        // millisecond timestamp, and the column order declared here is what getPushMessages reads
        // by index.
        database.execSQL("CREATE TABLE IF NOT EXISTS "
                + "PushMessage"
                + " (" +
                "applicationId INTEGER NOT NULL, " +
                "timestamp INTEGER NOT NULL, " +
                "data BLOB NOT NULL, " +
                "PRIMARY KEY (applicationId, timestamp)" +
                ");");
    }

    @Override
    public void clear() throws ClientException {
        try {
            // Deletes the messages of every application, unlike deletePushMessages.
            database.execSQL("DELETE FROM " + "PushMessage" + ";");
        } catch (Exception e) {
            String errorMsg = "resetAll() failed." + LogUtil.exceptionMessage(e);
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, errorMsg, LogTags.of("Dataaccess", "PushMessageDATAACCESS"), e);
        }
    }


    @Override
    public void deletePushMessages(Integer applicationId) throws ClientException {
        try {
            SQLiteDatabase db = database;
            // An application with no messages deletes nothing and is not an error.
            db.delete("PushMessage",
                    "applicationId = ?",
                    new String[]{String.valueOf(applicationId)});

        } catch (Exception e) {
            String errorMsg = "deletePushMessages(applicationId=" + applicationId + ") failed." + LogUtil.exceptionMessage(e);
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, errorMsg, LogTags.of("Dataaccess", "PushMessageDATAACCESS"), e);
        }
    }

    @Override
    public void insertOrUpdatePushMessage(Integer applicationId, Long timeStampEpochMillis, String title, String rawJsonMessage, Map<String, String> rawDataMap) throws ClientException {
        ContentValues columnValuePairs = new ContentValues();
        try {
            SQLiteDatabase db = database;

            columnValuePairs.put("applicationId", applicationId);
            columnValuePairs.put("timestamp", timeStampEpochMillis);
            // The whole message is serialized into the blob; applicationId and timestamp are also
            // stored as columns so they can form the key and be filtered on.
            columnValuePairs.put("data", new PushMessage(applicationId, timeStampEpochMillis, title, rawJsonMessage, rawDataMap).toBytes());
            // replace turns a second message with the same application and timestamp into an
            // overwrite of the first instead of a key conflict.
            db.replace(
                    "PushMessage",
                    null,
                    columnValuePairs);
        } catch (Exception e) {
            String errorMsg = "insertOrUpdatePushMessage(applicationId=" + applicationId + ", timestamp=" + timeStampEpochMillis + ") failed." + LogUtil.exceptionMessage(e);
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, errorMsg, LogTags.of("Dataaccess", "PushMessageDATAACCESS"), e);
        } finally {
            columnValuePairs.clear();
        }
    }

    @Override
    public List<PushMessage> getPushMessages(Integer applicationId) throws ClientException {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database;
            // A null projection selects all columns in table order, so indices 0, 1 and 2 are
            // applicationId, timestamp and data; with no ORDER BY the row order is whatever SQLite
            // returns.
            cursor = db.query("PushMessage",
                    null,
                    "applicationId = ?",
                    new String[]{String.valueOf(applicationId)},
                    null,
                    null,
                    null);

            List<PushMessage> retval = new ArrayList<>();
            while (cursor.moveToNext()) {
                retval.add(new PushMessage(cursor.getInt(0), cursor.getLong(1), cursor.getBlob(2)));
            }

            return (retval);
        } catch (Exception e) {
            String errorMsg = "getPushMessages(applicationId=" + applicationId + ") failed." + LogUtil.exceptionMessage(e);
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, errorMsg, LogTags.of("Dataaccess", "PushMessageDATAACCESS"), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void deletePushMessage(Integer applicationId, Long timeStampEpochMillis) throws ClientException {
        try {
            SQLiteDatabase db = database;
            // Both values are bound as text; the INTEGER affinity of the columns converts them, so
            // they still match the stored numbers.
            db.delete("PushMessage",
                    "applicationId = ? AND timestamp = ?",
                    new String[]{String.valueOf(applicationId), String.valueOf(timeStampEpochMillis)});
        } catch (Exception e) {
            String errorMsg = "deletePushMessage(applicationId=" + applicationId + ", timmestamp=" + timeStampEpochMillis + ") failed." + LogUtil.exceptionMessage(e);
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, errorMsg, LogTags.of("Dataaccess", "PushMessageDATAACCESS"), e);
        }
    }

    /**
     * Returns the application's messages and removes them, so an immediate second call returns an
     * empty list.
     */
    @Override
    public List<PushMessage> popPushMessages(Integer applicationId) throws ClientException {
        try {
            // The read and the delete run in one transaction. The delete removes every row
            // for the application, not only the rows returned.
            database.beginTransaction();
            try {
                List<PushMessage> retval = getPushMessages(applicationId);
                deletePushMessages(applicationId);
                // Reached only if both the read and the delete returned; otherwise endTransaction
                // in the finally rolls both back and the helper's ClientException is wrapped again
                // below.
                database.setTransactionSuccessful();
                return (retval);
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            String errorMsg = "popPushMessages(applicationId=" + applicationId + ") failed." + LogUtil.exceptionMessage(e);
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, errorMsg, LogTags.of("Dataaccess", "PushMessageDATAACCESS"), e);
        }
    }

    @Override
    public int countPendingPushMessages(Integer applicationId) throws ClientException {
        try {
            SQLiteDatabase db = database;
            // queryNumEntries returns a long, which the cast narrows to int.
            return (int) DatabaseUtils.queryNumEntries(db, "PushMessage",
                    "applicationId = ?",
                    new String[]{String.valueOf(applicationId)});
        } catch (Exception e) {
            String errorMsg = "countPendingPushMessages(applicationId=" + applicationId + ") failed." + LogUtil.exceptionMessage(e);
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, errorMsg, LogTags.of("Dataaccess", "PushMessageDATAACCESS"), e);
        }
    }
}
