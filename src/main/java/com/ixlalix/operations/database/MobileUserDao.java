/*
 * Stores one login record per username in an SQLite table named MobileUser, holding a password
 * hash, a token, two flags and the last login time. The constructor creates the table if it is
 * missing. insertOrUpdateMobileUser writes whole rows with replace, and both readers map result
 * columns by position into DefaultSettings objects. Exceptions caught in each method are rethrown
 * as ClientException with code PersistenceSqliteError.
 */
package com.ixlalix.operations.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.api.UserStore;
import com.ixlalix.operations.sqlite.SqliteMigrations;
import com.ixlalix.operations.component2.DefaultSettings;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MobileUserDao implements UserStore {

    private final String logTag = MobileUserDao.class.getSimpleName();

    private final SQLiteDatabase database;

    public MobileUserDao(SQLiteDatabase database) {
        this.database = database;
        // CREATE TABLE IF NOT EXISTS keeps an existing MobileUser table exactly as it is. Unlike
        // the ErrorMessage table, no column check or drop happens here.
        createTable();
    }

    private void createTable() {
        // username is the primary key, so replace swaps out the row of an existing user instead of
        // adding a second one. The column order fixes the indices 0 to 5 used by both readers.
        String sql = "CREATE TABLE IF NOT EXISTS MobileUser ("
                + "username TEXT NOT NULL, "
                + "passwordHash TEXT NOT NULL, "
                + "token TEXT, "
                + "remember INTEGER NOT NULL, "
                + "autoLogin INTEGER NOT NULL, "
                + "lastLogin INTEGER NOT NULL, "
                + "PRIMARY KEY (username));";
        database.execSQL(sql);
    }

    @Override
    public DefaultSettings getMobileUser(String username) throws ClientException {
        // A null username returns null without touching the database, which is the same result as
        // a username that has no row.
        if(username == null){
            return null;
        }
        Cursor cursor = null;
        try {
            String selection = "username = ?";
            cursor = database.query("MobileUser", null, selection, new String[] { username }, null, null, null);
            if(cursor.moveToFirst()){
                // The remember and autoLogin flags are stored as integers and are turned back into
                // booleans through SqliteMigrations.intToBoolean.
                DefaultSettings mobileUser = new DefaultSettings(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        SqliteMigrations.intToBoolean(cursor.getInt(3)),
                        SqliteMigrations.intToBoolean(cursor.getInt(4)),
                        cursor.getLong(5));
                return mobileUser;
            }
            return null;
        } catch (final Exception ex) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "readMobileUser(username=" + username + ") failed. "
                            + LogUtil.exceptionMessage(ex),
                    LogTags.of("Dataaccess", "MobileUserDB"), ex);
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    @Override
    public List<DefaultSettings> getAllMobileUsers() throws ClientException {
        List<DefaultSettings> allMobileUsers = new ArrayList<>();
        Cursor cursor = null;
        try {
            // No ORDER BY is given, so the list comes back in whatever order SQLite returns. An
            // empty table yields an empty list, not null.
            cursor = database.query("MobileUser", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                DefaultSettings mobileUser = new DefaultSettings(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        SqliteMigrations.intToBoolean(cursor.getInt(3)),
                        SqliteMigrations.intToBoolean(cursor.getInt(4)),
                        cursor.getLong(5));
                allMobileUsers.add(mobileUser);
            }
        } catch (final Exception ex) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "getAllMobileUsers() failed. " + LogUtil.exceptionMessage(ex),
                    LogTags.of("Dataaccess", "MobileUserDB"), ex);
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return allMobileUsers;
    }

    @Override
    public void insertOrUpdateMobileUser(final String username, final String passwordHash,
                                         final String token, final Boolean rememberMe,
                                         final Boolean autoLogin, final Long lastLogin) throws ClientException {
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put("username", username);
            contentValues.put("passwordHash", passwordHash);
            contentValues.put("token", token);
            // The Boolean flags reach SQLite as 1 or 0, which is the integer form that
            // intToBoolean reads back.
            contentValues.put("remember", rememberMe);
            contentValues.put("autoLogin", autoLogin);
            contentValues.put("lastLogin", lastLogin);
            // The whole row is replaced, so every field is overwritten. Passing null for token
            // clears the stored token instead of keeping it.
            database.replace("MobileUser", null, contentValues);
        }catch (Exception ex){
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "insertOrUpdateMobileUser(username=" + username + ") failed. "
                            + LogUtil.exceptionMessage(ex),
                    LogTags.of("Dataaccess", "MobileUserDB"), ex);
        } finally {
            contentValues.clear();
        }
    }

    @Override
    public void clear() throws ClientException {
        try {
            // Removes every user row but keeps the table, so later calls need no new createTable.
            database.execSQL("DELETE FROM MobileUser;");
        } catch (Exception exception) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "resetAll() failed. " + LogUtil.exceptionMessage(exception),
                    LogTags.of("Dataaccess", "MobileUserDB"),
                    exception);
        }
    }
}
