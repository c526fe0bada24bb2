/*
 * Stores key/value context entries in four SQLite tables, each narrower in scope than the last:
 * global, per application, per application and bundle, and per application, bundle and module. The
 * put methods serialize the value with Serializer into a BLOB and upsert it by the table's primary
 * key. The get methods return the stored row as-is, with the value still serialized, wrapped in a
 * payload type that matches the table, or null when no row exists. deleteEntries turns a scope and
 * data type pair into either whole-table DELETEs or filtered deletes built by three private
 * helpers. The constructor creates the tables, so every other method can run right after
 * construction.
 */
package com.ixlalix.operations.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.api.DataApi;
import com.ixlalix.operations.component2.ContextScope;
import com.ixlalix.operations.component2.ContextDataScope;
import com.ixlalix.operations.component2.IdentifiedValue;
import com.ixlalix.operations.component2.PayloadEntry;
import com.ixlalix.operations.component2.ResourcePayload;
import com.ixlalix.operations.component2.TypedPayload;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.Serializer;
import com.ixlalix.operations.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the {@link DataApi} to store entries in SQLITE database
 */
public class SqliteContextStore implements DataApi {

    /**
     * Handed in by the caller and never reassigned; nothing in this class closes it.
     */
    private SQLiteDatabase database;

    /**
     * Creates a new {@link SqliteContextStore} instance with the given @{@link SQLiteDatabase}.
     *
     * @param database The {@link SQLiteDatabase} to use.
     */
    public SqliteContextStore(SQLiteDatabase database) {
        // Tables are created before the instance is returned, so no separate setup call has to
        // precede the first put or get.
        this.database = database;

        // Ensure database tables exist
        createTables();
    }

    /**
     * Create the internal tables of the database.
     */
    private void createTables() {
        // IF NOT EXISTS makes this safe to run on every construction against an existing file. The
        // single-column key means one row per entryKey, which lets replace() overwrite it.
        database.execSQL("CREATE TABLE IF NOT EXISTS GlobalContextEntry (" +
                "entryKey TEXT NOT NULL, " +
                "value BLOB NOT NULL, " +
                "PRIMARY KEY (entryKey)" +
                ");");

        // The composite key keeps the same entryKey under two application ids as two separate
        // rows. getApplicationEntry reads columns by position, so the column order here must stay
        // applicationId, entryKey, value.
        database.execSQL("CREATE TABLE IF NOT EXISTS ApplicationContextEntry (" +
                "applicationId INTEGER NOT NULL, " +
                "entryKey TEXT NOT NULL, " +
                "value BLOB NOT NULL, " +
                "PRIMARY KEY (applicationId, entryKey)" +
                ");");

        // Column order matters: getBundleEntry reads index 0 as applicationId, 1 as bundlename, 2
        // as entryKey and 3 as value.
        database.execSQL("CREATE TABLE IF NOT EXISTS BundleContextEntry (" +
                "applicationId INTEGER NOT NULL, " +
                "bundlename TEXT NOT NULL, " +
                "entryKey TEXT NOT NULL, " +
                "value BLOB NOT NULL, " +
                "PRIMARY KEY (applicationId, bundlename, entryKey)" +
                ");");

        // getModuleEntry reads indices 0 to 4 in exactly this column order, so adding or
        // reordering columns here shifts what it returns.
        database.execSQL("CREATE TABLE IF NOT EXISTS ModuleContextEntry (" +
                "applicationId INTEGER NOT NULL, " +
                "bundlename TEXT NOT NULL, " +
                "modulename TEXT NOT NULL, " +
                "entryKey TEXT NOT NULL, " +
                "value BLOB NOT NULL, " +
                "PRIMARY KEY (applicationId, bundlename, modulename, entryKey)" +
                ");");
    }

    /**
     * Delete all entries in the application table for the given application
     *
     * @param applicationId The application id
     * @throws ClientException If there is a problem with SQLite
     */
    private void deleteApplicationEntries(Integer applicationId) throws ClientException {
        try {
            // The id is passed as a text bind argument because SQLiteDatabase.delete only accepts
            // String selection arguments.
            database.delete("ApplicationContextEntry", "applicationId = ?", new String[]{String.valueOf(applicationId)});
        } catch (Exception error) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "deleteApplicationContextEntries(applicationId=" + applicationId + ") failed. " + LogUtil.exceptionMessage(error),
                    LogTags.create("Dataaccess", "ApplicationDataDB"), error);
        }
    }

    /**
     * Delete all entries in the bundle table for the given application and bundle, bundle may null
     *
     * @param applicationId The application id
     * @param bundleName    The bundle name, or null
     * @throws ClientException If there is a problem with SQLite
     */
    private void deleteBundleEntries(Integer applicationId, String bundleName) throws ClientException {
        try {
            // The WHERE clause and its argument list are built side by side: each appended "?" is
            // matched by the args entry added right after it, so the two must stay in the same
            // order.
            StringBuilder cond = new StringBuilder();
            List<String> args = new ArrayList<>();

            // Add the fixed conditions
            cond.append("applicationId").append(" = ?");
            args.add(String.valueOf(applicationId));

            // Add the optional conditions, if the values are "there"
            if (!StringUtil.isEmpty(bundleName)) {
                cond.append(" AND ").append("bundlename").append(" = ?");
                args.add(bundleName);
            }

            // toArray(new String[0]) produces the String[] that delete() expects, with one entry
            // per placeholder.
            database.delete("BundleContextEntry", cond.toString(), args.toArray(new String[0]));

        } catch (Exception error) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "deleteBundleContextEntries(applicationId=" + applicationId + ", bundlename=" + bundleName + ") failed. " + LogUtil.exceptionMessage(error),
                    LogTags.create("Dataaccess", "ApplicationDataDB"), error);
        }
    }

    /**
     * Delete all entries in the module table for the given application and bundle and module, bundle and module may null.
     * If module is defined, bundle must be defined, too. If module is not defined, but bundle it assumed that all entries in all modules
     * of the given bundle shall be deletes.
     *
     * @param applicationId The application id
     * @param bundleName    The bundle name, or null
     * @param moduleName    The module name, or null
     * @throws ClientException If there is a problem with SQLite
     */
    private void deleteModuleEntries(Integer applicationId, String bundleName, String moduleName) throws ClientException {
        try {
            StringBuilder cond = new StringBuilder();
            List<String> args = new ArrayList<>();

            // Add the fixed conditions
            cond.append("applicationId").append(" = ?");
            // The application filter is always present, so no call through this helper can reach
            // rows of another application.
            args.add(String.valueOf(applicationId));

            // Add the optional conditions, if the values are "there"
            if (!StringUtil.isEmpty(bundleName)) {
                cond.append(" AND ").append("bundlename").append(" = ?");
                args.add(bundleName);
            }
            // The module filter is added regardless of the bundle filter. With (7, "b", null)
            // every module row in bundle b is deleted, and with (7, "b", "m") only module m's rows
            // are.
            if (!StringUtil.isEmpty(moduleName)) {
                cond.append(" AND ").append("modulename").append(" = ?");
                args.add(moduleName);
            }

            database.delete("ModuleContextEntry", cond.toString(), args.toArray(new String[0]));

        } catch (Exception error) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "deleteModuleContextEntries(applicationId=" + applicationId + ", bundlename=" + bundleName + ", modulename=" + moduleName + ") failed. " + LogUtil.exceptionMessage(error),
                    LogTags.create("Dataaccess", "ApplicationDataDB"), error);
        }
    }

    /**
     * Deletes the entries of the given type within the given scope.
     */
    @Override
    public void deleteEntries(Integer applicationId, String bundleName, String moduleName, ContextScope scope, ContextDataScope type) throws ClientException {

        // The scope sets how wide the match is, and the type picks which tables are cleared. Pairs
        // that have no case, such as CURRENTAPPLICATION with GLOBAL or CURRENTBUNDLE with
        // APPLICATION, delete nothing. A null scope or type throws NullPointerException from the
        // enum switch.
        switch (scope) {

            // At user scope the ids are ignored and whole tables are emptied.
            case CURRENTUSER:
                // Delete all records of the given type, regardless of application, bundle and module
                switch (type) {
                    // clear() empties all four tables, including the global one.
                    case ALL:
                        // This is a 'reset all' operation
                        clear();
                        break;

                    case GLOBAL:
                        // Delete all global records
                        database.execSQL("DELETE FROM GlobalContextEntry;");
                        break;

                    case APPLICATION:
                        // Delete all application records
                        database.execSQL("DELETE FROM ApplicationContextEntry;");
                        break;

                    case BUNDLE:
                        // Delete all bundle records
                        database.execSQL("DELETE FROM BundleContextEntry;");
                        break;

                    case MODULE:
                        // Delete all module records
                        database.execSQL("DELETE FROM ModuleContextEntry;");
                        break;
                }
                break;

            // Every case at this scope is filtered by applicationId only, so rows of other
            // applications and the global table stay.
            case CURRENTAPPLICATION:
                switch (type) {
                    // Passing null for the bundle and module drops those filters, so this removes
                    // every application, bundle and module row of the application.
                    case ALL:
                        deleteApplicationEntries(applicationId);
                        deleteBundleEntries(applicationId, null);
                        deleteModuleEntries(applicationId, null, null);
                        break;

                    case APPLICATION:
                        deleteApplicationEntries(applicationId);
                        break;

                    case BUNDLE:
                        deleteBundleEntries(applicationId, null);
                        break;

                    case MODULE:
                        deleteModuleEntries(applicationId, null, null);
                        break;

                }
                break;

            // If bundleName is null or empty, the helpers drop the bundle filter and these cases
            // widen to the whole application's bundle and module rows.
            case CURRENTBUNDLE:
                switch (type) {
                    // Removes the bundle's own rows and the rows of all its modules;
                    // application-level rows are kept.
                    case ALL:
                        deleteBundleEntries(applicationId, bundleName);
                        deleteModuleEntries(applicationId, bundleName, null);
                        break;

                    case BUNDLE:
                        deleteBundleEntries(applicationId, bundleName);
                        break;

                    case MODULE:
                        deleteModuleEntries(applicationId, bundleName, null);
                        break;

                }
                break;

            case CURRENTMODULE:
                switch (type) {
                    // ALL and MODULE do the same thing because the module table is the only one at
                    // this scope. An empty moduleName widens the delete to all modules of the
                    // bundle.
                    case ALL:
                    case MODULE:
                        deleteModuleEntries(applicationId, bundleName, moduleName);
                        break;
                }
                break;

        }


    }

    @Override
    public void putGlobalEntry(String entryKey, Object value) throws ClientException {
        // A fresh ContentValues is built on each call and cleared in finally whether the write
        // succeeds or throws.
        ContentValues data = new ContentValues();
        try {
            data.put("entryKey", entryKey);
            // Serialization happens inside the try, so a value the Serializer rejects is also
            // reported as a ClientException with PersistenceSqliteError.
            data.put("value", Serializer.serialize(value));

            // replace() inserts a row or replaces the one with the same primary key, so a second
            // put for the same key overwrites the first instead of adding a duplicate.
            database.replace("GlobalContextEntry", null, data);
        } catch (Exception error) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, error.getMessage(),
                    LogTags.create("Dataaccess", "ApplicationDataDB"), error);
        } finally {
            data.clear();
        }
    }

    @Override
    public void deleteGlobalEntry(String entryKey) throws ClientException {
        try {
            // Deleting a key that is not present removes nothing and does not throw.
            database.delete("GlobalContextEntry", "entryKey = ?", new String[]{entryKey});
        } catch (Exception error) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, error.getMessage(),
                    LogTags.create("Dataaccess", "ApplicationDataDB"), error);
        }
    }

    @Override
    public PayloadEntry getGlobalEntry(String entryKey) throws ClientException {
        Cursor cursor = null;
        try {
            // A null column list selects all columns in table order, so index 0 is entryKey and 1
            // is the serialized value.
            cursor = database.query("GlobalContextEntry", null, "entryKey = ?", new String[]{entryKey}, null, null, null);

            // The primary key allows at most one match. When there is none, moveToFirst is false
            // and control falls through to return null.
            if (cursor.moveToFirst()) {
                return new PayloadEntry(
                        cursor.getString(0),
                        cursor.getBlob(1)
                );
            }
        } catch (Exception error) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, error.getMessage(),
                    LogTags.create("Dataaccess", "ApplicationDataDB"), error);
        } finally {
            // cursor stays null if query itself throws, hence the check. On success the cursor is
            // closed after the return value has been built from it.
            if (cursor != null) {
                cursor.close();
            }
        }
        // null means "no such entry"; a database failure is thrown as ClientException instead.
        return null;
    }

    @Override
    public void putApplicationEntry(Integer applicationId, String entryKey, Object value) throws ClientException {
        ContentValues data = new ContentValues();
        try {
            // Stored in an INTEGER column. Other methods match it through its String.valueOf text
            // in selection arguments.
            data.put("applicationId", applicationId);
            data.put("entryKey", entryKey);
            data.put("value", Serializer.serialize(value));

            database.replace("ApplicationContextEntry", null, data);
        } catch (Exception error) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, error.getMessage(),
                    LogTags.create("Dataaccess", "ApplicationDataDB"), error);
        } finally {
            data.clear();
        }
    }

    @Override
    public void deleteApplicationEntry(Integer applicationId, String entryKey) throws ClientException {
        try {
            // Only the single row matching both parts of the composite key is removed.
            database.delete("ApplicationContextEntry", "applicationId = ? AND entryKey = ?", new String[]{String.valueOf(applicationId), entryKey});
        } catch (Exception error) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, error.getMessage(),
                    LogTags.create("Dataaccess", "ApplicationDataDB"), error);
        }
    }

    @Override
    public IdentifiedValue getApplicationEntry(Integer applicationId, String entryKey) throws ClientException {
        Cursor cursor = null;
        try {
            // Application id 7 and key "k" are bound as ["7", "k"], in the same order as the
            // placeholders in the selection.
            cursor = database.query("ApplicationContextEntry", null, "applicationId = ? AND entryKey = ?", new String[]{String.valueOf(applicationId), entryKey}, null, null, null);

            if (cursor.moveToFirst()) {
                // The returned value is the raw serialized bytes; nothing in this method
                // deserializes them.
                return new IdentifiedValue(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getBlob(2)
                );
            }
        } catch (Exception error) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, error.getMessage(),
                    LogTags.create("Dataaccess", "ApplicationDataDB"), error);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public void putBundleEntry(Integer applicationId, String bundlename, String entryKey, Object value) throws ClientException {
        ContentValues data = new ContentValues();
        try {
            data.put("applicationId", applicationId);
            data.put("bundlename", bundlename);
            data.put("entryKey", entryKey);
            data.put("value", Serializer.serialize(value));

            // Same upsert rule as the global table, keyed by application, bundle and entry key
            // together.
            database.replace("BundleContextEntry", null, data);
        } catch (Exception error) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, error.getMessage(),
                    LogTags.create("Dataaccess", "ApplicationDataDB"), error);
        } finally {
            data.clear();
        }
    }

    @Override
    public void deleteBundleEntry(Integer applicationId, String bundlename, String entryKey) throws ClientException {
        try {
            database.delete("BundleContextEntry", "applicationId = ? AND bundlename = ? AND entryKey = ?", new String[]{String.valueOf(applicationId), bundlename, entryKey});
        } catch (Exception error) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, error.getMessage(),
                    LogTags.create("Dataaccess", "ApplicationDataDB"), error);
        }
    }

    @Override
    public TypedPayload getBundleEntry(Integer applicationId, String bundlename, String entryKey) throws ClientException {
        Cursor cursor = null;
        try {
            // Three placeholders are matched by three bind arguments, in the order application id,
            // bundle name, entry key.
            cursor = database.query("BundleContextEntry", null, "applicationId = ? AND bundlename = ? AND entryKey = ?", new String[]{String.valueOf(applicationId), bundlename, entryKey}, null, null, null);

            if (cursor.moveToFirst()) {
                // Positions 0 to 3 follow the table's column order of application id, bundle name,
                // entry key, value.
                return new TypedPayload(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getBlob(3)
                );
            }
        } catch (Exception error) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, error.getMessage(),
                    LogTags.create("Dataaccess", "ApplicationDataDB"), error);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public void putModuleEntry(Integer applicationId, String bundlename, String modulename, String entryKey, Object value) throws ClientException {
        ContentValues data = new ContentValues();
        try {
            data.put("applicationId", applicationId);
            data.put("bundlename", bundlename);
            data.put("modulename", modulename);
            data.put("entryKey", entryKey);
            data.put("value", Serializer.serialize(value));

            // A second put with the same four key parts overwrites the stored value.
            database.replace("ModuleContextEntry", null, data);
        } catch (Exception error) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, error.getMessage(),
                    LogTags.create("Dataaccess", "ApplicationDataDB"), error);
        } finally {
            data.clear();
        }
    }

    @Override
    public void deleteModuleEntry(Integer applicationId, String bundlename, String modulename, String entryKey) throws ClientException {
        try {
            // The entry key must match along with the full module path; rows with that key under
            // other modules are not affected.
            database.delete("ModuleContextEntry", "applicationId = ? AND bundlename = ? AND modulename = ? AND entryKey = ?", new String[]{String.valueOf(applicationId), bundlename, modulename, entryKey});
        } catch (Exception error) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, error.getMessage(),
                    LogTags.create("Dataaccess", "ApplicationDataDB"), error);
        }
    }

    @Override
    public ResourcePayload getModuleEntry(Integer applicationId, String bundlename, String modulename, String entryKey) throws ClientException {
        Cursor cursor = null;
        try {
            cursor = database.query("ModuleContextEntry", null, "applicationId = ? AND bundlename = ? AND modulename = ? AND entryKey = ?", new String[]{String.valueOf(applicationId), bundlename, modulename, entryKey}, null, null, null);

            if (cursor.moveToFirst()) {
                // Positions 0 to 4 follow the module table's column order, with the serialized
                // value last.
                return new ResourcePayload(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getBlob(4)
                );
            }
        } catch (Exception error) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, error.getMessage(),
                    LogTags.create("Dataaccess", "ApplicationDataDB"), error);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public void clear() throws ClientException {
        try {
            // The four deletes run one after another without a transaction, so if a later one
            // fails the tables already emptied stay empty.
            database.execSQL("DELETE FROM GlobalContextEntry;");
            database.execSQL("DELETE FROM ApplicationContextEntry;");
            database.execSQL("DELETE FROM BundleContextEntry;");
            database.execSQL("DELETE FROM ModuleContextEntry;");
        } catch (Exception error) {
            // Any failure among the four deletes is reported under the single message prefix
            // "resetAll() failed.".
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "resetAll() failed. " + LogUtil.exceptionMessage(error),
                    LogTags.create("Dataaccess", "ApplicationDataDB"), error);
        }
    }
}
