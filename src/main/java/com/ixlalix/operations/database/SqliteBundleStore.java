/*
 * Stores bundle metadata in SQLite, in a committed table and a temporary staging table chosen by a
 * tmpTable flag, plus one sync timestamp row per application. The data attached to a bundle
 * (configuration, flow, target listeners, target triggers, entry listeners) is written, read and
 * deleted through inherited ApplicationDataStore methods, using the same tmpTable flag as the
 * bundle row. saveBundleMetadata writes the bundle row first and then each attached collection
 * that is non-null. commitBundleUpdate promotes a staged bundle: it reads everything from the
 * temporary side, deletes the committed copy, then saves the staged data as committed. Most
 * failures come back as a ClientException with PersistenceSqliteError, carrying a debug-style
 * message built by buildLogMessage or inline.
 */
package com.ixlalix.operations.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.component2.ComponentGroup;
import com.ixlalix.operations.component2.BundleDescriptor;
import com.ixlalix.operations.component2.BundleType;
import com.ixlalix.operations.component2.ChangeListenerInfo;
import com.ixlalix.operations.component2.Component;
import com.ixlalix.operations.component2.ComponentType;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.component2.NamedComponents;
import com.ixlalix.operations.component2.TargetTrigger;
import com.ixlalix.operations.component2.ValueEntry;
import com.ixlalix.operations.component2.ValueMap;
import com.ixlalix.operations.api.EntityApi;
import com.ixlalix.operations.sqlite.SqliteMigrations;
import com.ixlalix.operations.storage.schema.BundleTable;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * DB-Store responsible for bundles.
 * It is specialized on SQLite as persistence.
 */
public class SqliteBundleStore extends ApplicationDataStore implements EntityApi {

    /**
     * Tag list used by most methods for debug logging and exception context; commitBundleUpdate
     * and clear build their own list that adds "ApplicationDataFileIO".
     */
    private final List<String> logTags2 = LogTags.listOf("Dataaccess", "ApplicationDataDB");


    public SqliteBundleStore(SQLiteDatabase db) {
        // The superclass takes the database and exposes it as db, so it must be set before
        // createTables runs. Every new instance therefore issues the CREATE statements.
        super(db);
        createTables();
    }

    /**
     * Upserts one bundle row through SQLiteDatabase.replace (INSERT OR REPLACE), so a row that
     * clashes on the table's key is replaced rather than duplicated. Booleans go in as Boolean
     * values, and readers decode them with SqliteMigrations.intToBoolean. A null bundleType fails
     * at bundleType.code, and the resulting exception is wrapped as ClientException.
     */
    private void writeBundle(boolean tmpTable, Integer applicationId, String bundleName, BundleType bundleType, String parentBundlename,
                                Boolean showInMainMenu, Short priority, Boolean autoStart, String title, String version, String versionInfo
    ) throws ClientException {
        final String logMessage = buildLogMessage("insertOrUpdateBundle", applicationId, bundleName, tmpTable);
        LogUtil.debug(logTags2, logMessage, LogDestination.CONSOLE_ONLY, SqliteBundleStore.class);

        ContentValues values = new ContentValues();
        try {
            values.put("bundlename", bundleName);
            values.put("applicationId", applicationId);
            values.put("bundleType", Integer.valueOf(bundleType.code));
            values.put("parentBundlename", parentBundlename);
            values.put("showInMainMenu", showInMainMenu);
            values.put("priority", priority);
            values.put("autoStart", autoStart);
            values.put("title", title);
            values.put("version", version);
            values.put("versionInfo", versionInfo);

            String table = BundleTable.tableName(tmpTable);
            db.replace(table, null, values);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. " + LogUtil.exceptionMessage(e), logTags2, e);
        } finally {
            values.clear();
        }
    }

    /**
     * SneakyThrows lets the ClientException from the catch block leave without a throws clause,
     * which is why hasBundle, getBundle and getTmpBundle declare none.
     */
    @SneakyThrows
    private BundleDescriptor readBundle(boolean tmpTable, Integer applicationId, String bundleName) {
        final String logMessage = buildLogMessage("readBundle", applicationId, bundleName, tmpTable);
        LogUtil.debug(logTags2, logMessage, LogDestination.CONSOLE_ONLY, SqliteBundleStore.class);

        Cursor cursor = null;
        try {
            String table = BundleTable.tableName(tmpTable);
            String whereClause = "applicationId = ? AND bundlename = ?";
            // String.valueOf turns a null applicationId into the text "null", which matches no
            // integer id. A null bundleName is rejected by Android's argument binding, and that
            // error ends up as a ClientException.
            String[] whereArgs = new String[]{String.valueOf(applicationId), bundleName};
            // A null column list returns every column in table order, so the fixed indices 0 to 9
            // below depend on the column order defined by BundleTable.
            cursor = db.query(table, null, whereClause, whereArgs, null, null, null);
            // Only the first matching row is turned into a descriptor; when nothing matches, the
            // method returns null rather than throwing.
            if (cursor.moveToFirst()) {
                BundleDescriptor result = new BundleDescriptor(
                        cursor.getString(0),   // bundlename
                        cursor.getInt(1),      // applicationId
                        BundleType.fromCode(cursor.getInt(2)),    // bundleType
                        cursor.getString(3),   // parentBundlename
                        SqliteMigrations.intToBoolean(cursor.getInt(4)),// showInMainMenu
                        cursor.getInt(5),      // priority
                        SqliteMigrations.intToBoolean(cursor.getInt(6)),// autoStart
                        cursor.getString(7),   // title
                        cursor.getString(8),   // version
                        cursor.getString(9)    // versionInfo
                );
                return result;
            } else {
                return null;
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. " + LogUtil.exceptionMessage(e), logTags2, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    // ------------------------------------- schema creation -------------------------------------


    private void createTables() {
        // Creates the committed and the temporary bundle tables from BundleTable's SQL, then the
        // timestamp table. The timestamp table uses IF NOT EXISTS, so repeated construction leaves
        // existing rows in place.
        boolean isTmpTable;
        isTmpTable = false;
        db.execSQL(BundleTable.createTableSql(isTmpTable));
        isTmpTable = true;
        db.execSQL(BundleTable.createTableSql(isTmpTable));
        // applicationId is the primary key here, which is what makes saveBundleSyncTimestamp's
        // replace keep a single row per application.
        db.execSQL("CREATE TABLE IF NOT EXISTS BundleSyncTimestamp (" +
                "applicationId INTEGER NOT NULL, " +
                "syncTimestamp INTEGER NOT NULL, " +
                "PRIMARY KEY (applicationId)" +
                ");"
        );
    }


    // --------------------------------- bundle: loading/queries ---------------------------------


    @Override
    public boolean hasBundle(Integer applicationId, String bundleName) {
        // Looks only in the temporary table, so it reports staged bundles; a bundle that exists
        // only in the committed table returns false.
        BundleDescriptor testBundle = this.readBundle(true, applicationId, bundleName);
        return testBundle != null;
    }

    @Override
    public ComponentGroup getBundleSettings(Integer applicationId, String bundleCode) {
        // Reads the committed flow (tmpTable false) stored for this bundle code.
        return super.getFlow(false, applicationId, bundleCode);
    }

    @Override
    public BundleDescriptor getBundle(Integer applicationId, String bundleCode) {
        // Reads from the committed table; getTmpBundle is the same lookup against the staging
        // table.
        return readBundle(false, applicationId, bundleCode);
    }

    @Override
    public ValueMap getBundleProperties(Integer applicationId, String bundleCode) {
        // Returns the committed configuration (tmpTable false) for the bundle code.
        return super.getConfiguration(false, applicationId, bundleCode);
    }

    /** Builds a log message of the form name(applicationId=..., bundlename=..., tmpTable=...). */
    protected String buildLogMessage(String functionName, Integer applicationId, String bundleName, Boolean tmpTable) {
        // Example: ("deleteBundle", 7, "main", false) gives "deleteBundle(applicationId=7,
        // bundlename=main, tmpTable=false)". A null applicationId leaves "applicationId=" empty. A
        // null bundleName or tmpTable drops that part entirely, and a null functionName leaves the
        // text starting with "(".
        StringBuilder result = new StringBuilder();
        if (functionName != null) result.append(functionName);
        result.append("(");
        result.append("applicationId=");
        if (applicationId != null) result.append(applicationId); else result.append("");
        if (bundleName != null) {
            result.append(", bundlename="); result.append(bundleName);
        }
        if (tmpTable != null) {
            result.append(", tmpTable="); result.append(tmpTable);
        }
        result.append(")");
        return result.toString();
    }

    @Override
    public BundleDescriptor getTmpBundle(Integer applicationId, String bundleCode) {
        return readBundle(true, applicationId, bundleCode);
    }

    @Override
    public TargetTrigger getBundleDetails(Integer applicationId, String bundleCode, String value) {
        // Delegates the lookup of one trigger by bundle code and value to the superclass
        // unchanged.
        return super.getTargetTrigger(applicationId, bundleCode, value);
    }

    @Override
    @SneakyThrows
    public BundleDescriptor getAutoStartBundle() throws ClientException {
        Cursor cursor = null;
        try {
            // Queries the table named "Bundle" directly with no applicationId filter, so the
            // candidates come from every application.
            String table = "Bundle";
            String whereClause = "autoStart = ?";
            String[] whereArgs = new String[]{String.valueOf(SqliteMigrations.booleanToInt(true))};
            // Highest priority first, so among bundles with autoStart set, the one with the
            // largest priority is returned. Example: priorities 5 and 9 give the bundle with 9.
            // Ties come back in whatever order SQLite yields them.
            String orderBy = "priority DESC";
            cursor = db.query(table, null, whereClause, whereArgs, null, null, orderBy);
            if (cursor.moveToFirst()) {
                BundleDescriptor result = new BundleDescriptor(
                        cursor.getString(0),   // bundlename
                        cursor.getInt(1),      // applicationId
                        BundleType.fromCode(cursor.getInt(2)),    // bundleType
                        cursor.getString(3),   // parentBundlename
                        SqliteMigrations.intToBoolean(cursor.getInt(4)),// showInMainMenu
                        cursor.getInt(5),      // priority
                        SqliteMigrations.intToBoolean(cursor.getInt(6)),// autoStart
                        cursor.getString(7),   // title
                        cursor.getString(8),   // version
                        cursor.getString(9)    // versionInfo
                );
                return result;
            } else {
                // No auto-start bundle is reported as null, not as an exception.
                return null;
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "getAutoStartBundle() failed. " + LogUtil.exceptionMessage(e), logTags2, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void saveBundleSyncTimestamp(Integer applicationId, Long syncTimestamp) throws ClientException {
        // The message is assembled inline because buildLogMessage has no place for a timestamp.
        final String logMessage = "insertOrUpdateBundleSyncTimestamp(applicationId=" + applicationId + ", syncTimestamp=" + syncTimestamp + ")";
        LogUtil.debug(logTags2, logMessage, LogDestination.CONSOLE_ONLY, SqliteBundleStore.class);

        ContentValues values = new ContentValues();
        try {
            values.put("applicationId", applicationId);
            values.put("syncTimestamp", syncTimestamp);
            // Replace keyed on applicationId: saving (3, 1000) and then (3, 2000) leaves the
            // single row (3, 2000).
            db.replace("BundleSyncTimestamp", null, values);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. " + LogUtil.exceptionMessage(e), logTags2, e);
        } finally {
            values.clear();
        }
    }

    @Override
    public void commitBundleUpdate(Integer applicationId, String bundleName) throws ClientException {
        final String logMessage = "commitBundleUpdate(applicationId="+applicationId+", bundlename="+bundleName+")";
        // Adds "ApplicationDataFileIO" to the usual tags for this method's log line and for its
        // exception.
        List<String> logTags = LogTags.listOf("Dataaccess", "ApplicationDataDB", "ApplicationDataFileIO");
        LogUtil.debug(logTags, logMessage, LogDestination.CONSOLE_ONLY, SqliteBundleStore.class);

        try {
            // load tmp, delete real, insert real
            BundleDescriptor tmpBundle = readBundle(true, applicationId, bundleName);
            // When no staged bundle exists, the method does nothing and the committed data stays
            // as it was.
            if (tmpBundle != null) {
                // All staged pieces are read before deleteBundle runs, because that call removes
                // the committed row and its attached data. A null configuration yields null
                // variables, and saveBundleMetadata then skips writing them.
                ValueMap tmpConfiguration = super.getConfiguration(true, applicationId, tmpBundle.getBundleName());
                Map<String, ValueEntry> tmpVariables = (tmpConfiguration != null ? tmpConfiguration.getValues() : null);
                Map<String, NamedComponents> tmpTriggers = super.getTargetListenersByComponentKey(true, applicationId, tmpBundle.getBundleName());
                Map<String, TargetTrigger> tmpEvents = super.getTargetTriggersByComponentKey(true, applicationId, tmpBundle.getBundleName());
                ComponentGroup tmpFlow = super.getFlow(true, applicationId, tmpBundle.getBundleName());
                List<ChangeListenerInfo> tmpListeners = super.getEntryListenersByComponentKey(true, applicationId, tmpBundle.getBundleName());
                // Only the committed side is deleted; the staged rows are not removed by this
                // method.
                deleteBundle(false, applicationId, bundleName);
                saveBundleMetadata(false, applicationId, bundleName,
                        tmpBundle.getBundleType(), tmpBundle.getParentName(), tmpBundle.getShowInMainMenu(), tmpBundle.getPriority().shortValue(), tmpBundle.getAutoStart(),
                        tmpBundle.getTitle(), tmpBundle.getVersion(), tmpBundle.getVersionInfo(),
                        tmpVariables, tmpTriggers, tmpEvents, tmpFlow, tmpListeners);
            }
        } catch (Exception e) {
            // A ClientException thrown by deleteBundle or saveBundleMetadata is wrapped again
            // here, so the original appears as the cause.
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed." + LogUtil.exceptionMessage(e), logTags, e);
        }
    }

    @Override
    public void clear() throws ClientException {
        try {
            // delete content as whole
            super.clear();

            boolean isTmpTable;
            isTmpTable = false;
            db.execSQL(BundleTable.deleteAllSql(isTmpTable));
            isTmpTable = true;
            db.execSQL(BundleTable.deleteAllSql(isTmpTable));
            db.execSQL("DELETE FROM BundleSyncTimestamp;");
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "resetAll() failed." + LogUtil.exceptionMessage(e), LogTags.listOf("Dataaccess", "ApplicationDataDB", "ApplicationDataFileIO"), e);
        }
    }

    @Override
    public void deleteBundle(boolean tmpTable, Integer applicationId, String bundleName) throws ClientException {
        final String logMessage = buildLogMessage("deleteBundle", applicationId, bundleName, tmpTable);
        LogUtil.debug(logTags2, logMessage, LogDestination.CONSOLE_ONLY, SqliteBundleStore.class);

        try {
            // Removes the bundle row first and then each kind of attached data for the same
            // bundle, all on the side chosen by tmpTable. Any failure along the way stops the
            // sequence and is wrapped as ClientException.
            db.delete(BundleTable.tableName(tmpTable), "applicationId = ? AND bundlename = ?", new String[]{String.valueOf(applicationId), bundleName});

            super.deleteBusinessObjectEntryChangeListeners(tmpTable, applicationId, bundleName);
            super.deleteConfigurations(tmpTable, applicationId, bundleName);
            super.deleteFlows(tmpTable, applicationId, bundleName);
            super.deleteTargetListeners(tmpTable, applicationId, bundleName);
            super.deleteTargetTriggers(tmpTable, applicationId, bundleName);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. " + LogUtil.exceptionMessage(e), logTags2, e);
        }
    }

    @Override
    public List<BundleDescriptor> getMainMenuBundles() throws ClientException {
        final String logMessage = "getMainMenuBundles()";
        LogUtil.debug(logTags2, logMessage, LogDestination.CONSOLE_ONLY, SqliteBundleStore.class);

        Cursor cursor = null;
        try {
            // Like getAutoStartBundle, this reads the committed "Bundle" table across all
            // applications.
            String table = "Bundle";
            String whereClause = "showInMainMenu = ?";
            String[] whereArgs = new String[]{String.valueOf(SqliteMigrations.booleanToInt(true))};
            // Menu order is descending priority. When no bundle is flagged for the menu, the
            // result is an empty list, not null.
            String orderBy = "priority DESC";
            cursor = db.query(table, null, whereClause, whereArgs, null, null, orderBy);
            List<BundleDescriptor> result = new ArrayList<BundleDescriptor>();
            // The cursor starts before the first row, so moveToNext visits every row, including
            // the first.
            while (cursor.moveToNext()) {
                BundleDescriptor entity = new BundleDescriptor(
                        cursor.getString(0), // bundlename
                        cursor.getInt(1),      // applicationId
                        BundleType.fromCode(cursor.getInt(2)),    // bundleType
                        cursor.getString(3), // parentBundlename
                        SqliteMigrations.intToBoolean(cursor.getInt(4)),// showInMainMenu
                        cursor.getInt(5),    // priority
                        SqliteMigrations.intToBoolean(cursor.getInt(6)),// autoStart
                        cursor.getString(7), // title
                        cursor.getString(8), // version
                        cursor.getString(9)  // versionInfo
                );
                result.add(entity);
            }
            return result;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. " + LogUtil.exceptionMessage(e), logTags2, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<BundleDescriptor> getChildBundles(Integer applicationId, String bundleName) throws ClientException {
        final String logMessage = "getChildBundles(applicationId=" + applicationId + ", parentBundlename=" + bundleName + ")";
        LogUtil.debug(logTags2, logMessage, LogDestination.CONSOLE_ONLY, SqliteBundleStore.class);

        Cursor cursor = null;
        try {
            String table = "Bundle";
            // Matches rows whose parentBundlename equals the given name within one application and
            // reads only committed rows; an unmatched name gives an empty list.
            String whereClause = "applicationId = ? AND parentBundlename = ?";
            String[] whereArgs = new String[]{String.valueOf(applicationId), bundleName};
            cursor = db.query(table, null, whereClause, whereArgs, null, null, null);

            List<BundleDescriptor> result = new ArrayList<BundleDescriptor>();
            while (cursor.moveToNext()) {
                BundleDescriptor entity = new BundleDescriptor(
                        cursor.getString(0), // bundlename
                        cursor.getInt(1),      // applicationId
                        BundleType.fromCode(cursor.getInt(2)),    // bundleType
                        cursor.getString(3), // parentBundlename
                        SqliteMigrations.intToBoolean(cursor.getInt(4)),// showInMainMenu
                        cursor.getInt(5),    // priority
                        SqliteMigrations.intToBoolean(cursor.getInt(6)),// autoStart
                        cursor.getString(7), // title
                        cursor.getString(8), // version
                        cursor.getString(9)  // versionInfo
                );
                result.add(entity);
            }
            return result;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. " + LogUtil.exceptionMessage(e), logTags2, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<TargetTrigger> getBundleDetailList(Integer applicationId, String bundleCode) throws ClientException {
        // Returns the superclass's trigger list for the bundle code without filtering.
        return super.getTargetTriggers(applicationId, bundleCode);
    }

    @Override
    public void saveBundleMetadata(boolean tmpTable, Integer applicationId, String bundleName,
                                BundleType bundleType, String parentBundlename,
                                Boolean showInMainMenu, Short priority, Boolean autoStart, String title, String version, String versionInfo,
                                Map<String, ValueEntry> variables,
                                Map<String, NamedComponents> triggers,
                                Map<String, TargetTrigger> events,
                                ComponentGroup flow,
                                List<ChangeListenerInfo> listeners) throws ClientException {
        final String logMessage = buildLogMessage("insertOrUpdateBundleMetadata", applicationId, bundleName, tmpTable);
        LogUtil.debug(logTags2, logMessage, LogDestination.CONSOLE_ONLY, SqliteBundleStore.class);

        try {
            // The bundle row is written before any attached data. Each attached collection is
            // written only when it is non-null, so passing null leaves that kind of stored data
            // untouched.
            writeBundle(tmpTable, applicationId, bundleName, bundleType, parentBundlename, showInMainMenu, priority, autoStart, title, version, versionInfo);
            // Configuration, target listeners, target triggers and flow are keyed by
            // Component.buildKey(bundleName, null); entry listeners receive the plain bundleName
            // instead.
            if (variables != null) super.insertOrUpdateConfiguration(tmpTable, applicationId, Component.buildKey(bundleName, null), bundleName, variables);
            // The bundle's priority is also handed to the target listeners as they are stored.
            if (triggers != null) super.insertOrUpdateTargetListeners(tmpTable, applicationId, Component.buildKey(bundleName, null), bundleName, priority, triggers);
            if (events != null) super.insertOrUpdateTargetTriggers(tmpTable, applicationId, Component.buildKey(bundleName, null), bundleName, events);
            if (flow != null) super.insertOrUpdateFlow(tmpTable, applicationId, Component.buildKey(bundleName, null), bundleName, flow);
            if (listeners != null) super.insertOrUpdateEntryListeners(tmpTable, applicationId, bundleName, listeners);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. " + LogUtil.exceptionMessage(e), logTags2, e);
        }
    }

    @Override
    public Map<Integer, Long> getBundleSyncTimestamps() throws ClientException {
        final String logMessage = "getBundleSyncTimestamps()";
        LogUtil.debug(logTags2, logMessage, LogDestination.CONSOLE_ONLY, SqliteBundleStore.class);

        Cursor cursor = null;
        try {
            String table = "BundleSyncTimestamp";
            String orderBy = null;
            // Reads all rows without order; columns 0 and 1 are applicationId and syncTimestamp,
            // in the order createTables declares them.
            cursor = db.query(table, null, null, null, null, null, orderBy);
            // One entry per application, keyed by applicationId; an empty table gives an empty
            // map.
            Map<Integer, Long> result = new HashMap<>();
            while (cursor.moveToNext()) {
                result.put(cursor.getInt(0), cursor.getLong(1));
            }
            return result;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, logMessage + " failed. " + LogUtil.exceptionMessage(e), logTags2, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public NamedComponents getBundleValue(Integer applicationId, String bundleCode, String value) {
        // Delegates the lookup of one target listener by bundle code and value to the superclass.
        return super.getTargetListener(applicationId, bundleCode, value);
    }

    @Override
    public List<NamedComponents> getBundleItems(Integer applicationId, String bundleCode) {
        // Passes null as the second argument and ComponentType.BUNDLE as the type, together with
        // the bundle code.
        return super.getTargetListeners(applicationId, null, bundleCode, ComponentType.BUNDLE);
    }

}
