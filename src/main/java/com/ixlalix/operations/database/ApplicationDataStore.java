/*
 * Stores and reads application data components (flows, configurations, target listeners, target
 * triggers and entry change listeners) in SQLite, with a regular and a temporary variant of each
 * table chosen by the tmpTable flag. The constructor creates every table and rebuilds the entry
 * listener table when it lacks the emitEvents column. Read methods filter rows by applicationId
 * plus componentKey or name, decode blob columns into component objects, and close the cursor in a
 * finally block. Writes use replace, and deletes remove rows by applicationId and bundlename. Any
 * failure in the database steps surfaces as a ClientException with PersistenceSqliteError,
 * labelled by the text describeOperation builds.
 */
package com.ixlalix.operations.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.api.Clearable;
import com.ixlalix.operations.component2.ChangeListenerInfo;
import com.ixlalix.operations.component2.Component;
import com.ixlalix.operations.component2.ComponentGroup;
import com.ixlalix.operations.component2.ComponentType;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.component2.NamedComponents;
import com.ixlalix.operations.component2.TargetTrigger;
import com.ixlalix.operations.component2.ValueEntry;
import com.ixlalix.operations.component2.ValueMap;
import com.ixlalix.operations.sqlite.SqliteMigrations;
import com.ixlalix.operations.storage.schema.BusinessObjectEntryChangeListenerTable;
import com.ixlalix.operations.storage.schema.ConfigurationTable;
import com.ixlalix.operations.storage.schema.FlowTable;
import com.ixlalix.operations.storage.schema.TargetListenerTable;
import com.ixlalix.operations.storage.schema.TargetTriggerTable;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.Serializer;
import com.ixlalix.operations.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * Wraps direct access to an SQLite database for application data components.
 */
public abstract class ApplicationDataStore implements Clearable {

    /** Tags to be used by logging/exception handling */
    private final List<String> logTags = LogTags.of("Dataaccess", "ApplicationDataDB");

    /** The database the operations are performed on. */
    protected SQLiteDatabase db = null;

    /**
     * Creates an instance that performs all operation on the specified database.
     * @param db a database for reading and writing data
     */
    public ApplicationDataStore(SQLiteDatabase db) {
        // The field must be set before createTables and the column check, because both read
        // this.db rather than the parameter.
        this.db = db;
        // Tables are created before the column check, so tableHasColumns inspects a table that is
        // already in place.
        createTables();

        // This check runs on every construction. Once the table has emitEvents, the rebuild is
        // skipped.
        if (!SqliteMigrations.tableHasColumns(this.db, "BusinessObjectEntryChangeListener", new String[] { "emitEvents" })) {
            createEntryChangeListenerTable();
        }
    }

    /**
     * Only the non-temporary table (createTableSql(false)) is rebuilt. The seven column names
     * passed here leave out emitEvents.
     */
    private void createEntryChangeListenerTable() {
        /* we need to recreate the table */
        SqliteMigrations.rebuildTable(
                db,
                "BusinessObjectEntryChangeListener",
                BusinessObjectEntryChangeListenerTable.createTableSql(false),
                new String[] { "applicationId", "componentKey", "bundlename", "poolId", "updateListener", "deleteListener", "script" }
        );
    }

    /**
     * Each of the five tables is created twice: false builds the regular variant and true builds
     * the temporary one that tmpTable selects elsewhere.
     */
    private void createTables() {
        db.execSQL(FlowTable.createTableSql(false));
        db.execSQL(FlowTable.createTableSql(true));

        db.execSQL(ConfigurationTable.createTableSql(false));
        db.execSQL(ConfigurationTable.createTableSql(true));

        db.execSQL(TargetListenerTable.createTableSql(false));
        db.execSQL(TargetListenerTable.createTableSql(true));
        db.execSQL(TargetTriggerTable.createTableSql(false));
        db.execSQL(TargetTriggerTable.createTableSql(true));

        db.execSQL(BusinessObjectEntryChangeListenerTable.createTableSql(false));
        db.execSQL(BusinessObjectEntryChangeListenerTable.createTableSql(true));
    }


    @SneakyThrows
    public List<ChangeListenerInfo> getEntryListenersByComponentKey(boolean tmpTable, Integer applicationId, String componentKey) throws ClientException {
        String methodName = describeOperation("getBusinessObjectEntryListenersByComponentKey", applicationId, null, componentKey, tmpTable);
        LogUtil.debug(logTags, methodName, LogDestination.CONSOLE_ONLY, this.getClass());
        List<ChangeListenerInfo> result = new ArrayList<>();

        Cursor cursor = null;
        try {
            // String.valueOf turns a null applicationId into the text "null", which no integer
            // applicationId row can equal. Such a call therefore returns an empty list.
            String[] selectionArgs = new String[] { String.valueOf(applicationId), componentKey };
            cursor = db.query(BusinessObjectEntryChangeListenerTable.tableName(tmpTable),
                    new String[] { "poolId", "updateListener", "deleteListener", "script", "emitEvents" },
                    "applicationId = ? AND componentKey = ?", selectionArgs, null, null, null);
            // Columns are read by their index in the projection above: 0 poolId, 1 updateListener,
            // 2 deleteListener, 3 script, 4 emitEvents. Changing the projection order means
            // changing these indices.
            while (cursor.moveToNext()) {
                ChangeListenerInfo listener = new ChangeListenerInfo(
                        applicationId, componentKey, cursor.getInt(0),
                        SqliteMigrations.intToBoolean(cursor.getInt(1)),
                        SqliteMigrations.intToBoolean(cursor.getInt(2)),
                        cursor.isNull(3) ? null : new String((byte[]) Serializer.deserialize(cursor.getBlob(3))),
                        SqliteMigrations.intToBoolean(cursor.getInt(4))
                );
                result.add(listener);
            }
        } catch (Exception e) {
            // Deserialization errors are caught here as well, so a corrupt script blob is reported
            // as a persistence error. The finally block still closes the cursor.
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodName + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Groups every delete-listener row of the regular table by poolId. The flag value goes through
     * booleanToInt and String.valueOf so that it binds as the same text form the writer stored.
     */
    public Map<Integer, List<ChangeListenerInfo>> getDeleteListeners() throws ClientException {
        return queryEntryChangeListeners("deleteListener = ?", new String[] { String.valueOf(SqliteMigrations.booleanToInt(true)) });
    }

    /**
     * Returns the configuration map of the first matching row, or null when no row matches.
     * Callers must handle null.
     */
    @SneakyThrows
    public ValueMap getConfiguration(boolean tmpTable, Integer applicationId, String componentKey) {
        String methodName = describeOperation("getConfiguration", applicationId, null, componentKey, tmpTable);
        LogUtil.debug(logTags, methodName, LogDestination.CONSOLE_ONLY, getClass());

        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[] { String.valueOf(applicationId), componentKey };
            cursor = db.query(ConfigurationTable.tableName(tmpTable), new String[] { "configs" },
                    "applicationId = ? AND componentKey = ?", selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                // The ValueMap is built from the blob before the finally block closes the cursor.
                // A return inside try still runs that finally.
                return new ValueMap(cursor.getBlob(0));
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodName + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only when the cursor had no row.
        return null;
    }

    /**
     * Returns the component group stored by insertOrUpdateFlow for this application and key, or
     * null when none is stored.
     */
    @SneakyThrows
    public ComponentGroup getFlow(boolean tmpTable, Integer applicationId, String componentKey) {
        String methodName = describeOperation("getFlow", applicationId, null, componentKey, tmpTable);
        LogUtil.debug(logTags, methodName, LogDestination.CONSOLE_ONLY, getClass());

        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[] { String.valueOf(applicationId), componentKey };
            cursor = db.query(FlowTable.tableName(tmpTable), new String[] { "data" },
                    "applicationId = ? AND componentKey = ? ", selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                // The blob is decoded while the cursor is still open. The finally block then
                // closes it after this return.
                return new ComponentGroup(cursor.getBlob(0));
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodName + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns the first matching listener, or null when no row matches. describeOperation receives
     * bundlename in its componentKey slot, so logs show that value under "componentKey".
     */
    @SneakyThrows
    public NamedComponents getTargetListener(Integer applicationId, String bundlename, String name) {
        String methodName = describeOperation("getTargetListener", applicationId, null, bundlename, null);
        LogUtil.debug(this.logTags, methodName, LogDestination.CONSOLE_ONLY, getClass());

        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[] { String.valueOf(applicationId), bundlename, name };
            cursor = db.query("TargetListener", null, "applicationId = ? AND componentKey = ? AND name = ?",
                    selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                // The projection is null, so columns are read by position: 0, 1 and 5 (contextInputs)
                // follow the column order of the TargetListener table definition. Reordering that
                // schema breaks this line. The bundlename argument is matched against componentKey,
                // and only the non-temporary table is read.
                return new NamedComponents(cursor.getString(0), cursor.getString(1), cursor.getBlob(5));
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodName + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Collects listeners with a given name for one application, highest priority first, then keeps
     * only the kind asked for by type. Without a poolname the query spans every bundle of the
     * application.
     */
    @SneakyThrows
    public List<NamedComponents> getTargetListeners(Integer applicationId, String poolname, String name, ComponentType type) {
        String methodName = describeOperation("getTargetListeners", applicationId, poolname, null, null);
        LogUtil.debug(logTags, methodName, LogDestination.CONSOLE_ONLY, getClass());

        Cursor cursor = null;
        try {
            // When poolSet is false, the bundlename condition and its argument are both left out.
            // The selection and its argument array must keep the same number of placeholders and
            // values.
            final boolean poolSet = !StringUtil.isEmpty(poolname);
            final String selection;
            final String[] selectionArgs;
            if (poolSet) {
                selection = "applicationId = ? AND bundlename = ? AND name = ?";
                selectionArgs = new String[] { String.valueOf(applicationId), poolname, name };
            } else {
                selection = "applicationId = ? AND name = ?";
                selectionArgs = new String[] { String.valueOf(applicationId), name };
            }
            // Sorting by priority DESC happens in SQL. The filter below keeps that order, so the
            // returned list runs from highest to lowest priority.
            cursor = db.query("TargetListener", new String[] { "name", "componentKey", "contextInputs" },
                    selection, selectionArgs, null, null, "priority DESC");
            List<NamedComponents> listeners = new ArrayList<>();
            while (cursor.moveToNext()) {
                String listenerName = cursor.getString(0);
                String bundle = cursor.getString(1);
                byte[] ccEntry = cursor.getBlob(2);

                // BUNDLE keeps rows whose componentKey has no non-empty part per
                // Component.hasNonEmptyPart, and MODULE keeps rows that do. Any other type adds
                // nothing. A null type makes the switch throw, and that is reported as a
                // ClientException.
                switch (type) {
                    case BUNDLE:
                        if (!Component.hasNonEmptyPart(bundle)) {
                            listeners.add(new NamedComponents(listenerName, bundle, ccEntry));
                        }
                        break;
                    case MODULE:
                        if (Component.hasNonEmptyPart(bundle)) {
                            listeners.add(new NamedComponents(listenerName, bundle, ccEntry));
                        }
                        break;
                }
            }
            // Returning from inside try still runs the finally block that closes the cursor.
            return listeners;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodName + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds a map from listener name to its inputs for one component key. A HashMap does not keep
     * the priority ordering of the query. If two rows share a name, the later row overwrites the
     * earlier: with rows "a" at priority 5 and then "a" at priority 2, the map keeps the priority
     * 2 inputs.
     */
    public Map<String, NamedComponents> getTargetListenersByComponentKey(boolean tmpTable, Integer applicationId, String componentKey) throws ClientException  {
        String methodName = describeOperation("getTargetListenersByComponentKey", applicationId, null, componentKey, tmpTable);
        LogUtil.debug(logTags, methodName, LogDestination.CONSOLE_ONLY, getClass());

        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[] { String.valueOf(applicationId), componentKey };
            cursor = db.query(TargetListenerTable.tableName(tmpTable), new String[] { "name", "contextInputs" },
                    "applicationId = ? AND componentKey = ?", selectionArgs, null, null, "priority DESC");
            Map<String, NamedComponents> listeners = new HashMap<>();
            NamedComponents cc;
            String name;
            byte[] ccEntry;
            while (cursor.moveToNext()) {
                name = cursor.getString(0);
                ccEntry = cursor.getBlob(1);
                // Every entry gets the componentKey argument, since the query already fixed that
                // column.
                cc = new NamedComponents(name, componentKey, ccEntry);
                listeners.put(name, cc);
            }
            return listeners;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodName + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the first trigger matching application, key and name, or null when none matches. The
     * table name is the literal "TargetTrigger" rather than TargetTriggerTable.tableName, so no
     * tmpTable choice applies here.
     */
    @SneakyThrows
    public TargetTrigger getTargetTrigger(Integer applicationId, String componentKey, String name) {
        String methodName = describeOperation("getTargetTrigger", applicationId, null, componentKey, null);
        LogUtil.debug(this.logTags, methodName, LogDestination.CONSOLE_ONLY, getClass());

        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[] { String.valueOf(applicationId), componentKey, name };
            cursor = db.query("TargetTrigger", new String[] { "name", "contextOutputs" },
                    "applicationId = ? AND componentKey = ? AND name = ?", selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                return new TargetTrigger(cursor.getString(0), cursor.getBlob(1));
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodName + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The name parameter is bound against componentKey, so this returns every trigger stored under
     * that key. The list is empty when none exist, and no ORDER BY is given, so its order is
     * whatever SQLite returns.
     */
    public List<TargetTrigger> getTargetTriggers(Integer applicationId, String name) throws ClientException {
        String methodName = describeOperation("getTargetTriggers", applicationId, null, name, null);
        LogUtil.debug(logTags, methodName, LogDestination.CONSOLE_ONLY, getClass());

        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[] { String.valueOf(applicationId), name };
            cursor = db.query("TargetTrigger", new String[] { "name", "contextOutputs" },
                    "applicationId = ? AND componentKey = ?", selectionArgs, null, null, null);
            List<TargetTrigger> ccTriggers = new ArrayList<>();
            while (cursor.moveToNext()) {
                ccTriggers.add(new TargetTrigger(cursor.getString(0), cursor.getBlob(1)));
            }
            return ccTriggers;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodName + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Runs a caller-supplied selection against the regular entry listener table and groups the
     * rows by poolId. For example, rows with poolIds 3, 7 and 3 give {3: [first, third], 7:
     * [second]}. Each list keeps cursor order. The map is empty when nothing matches.
     */
    @SneakyThrows
    private Map<Integer, List<ChangeListenerInfo>> queryEntryChangeListeners(String selection, String[] selectionArgs) throws ClientException {
        // This label appears in logs and exception messages in place of the method's own name, so
        // searches for it find this query.
        String methodName = "getBusinessObjectEntryChangeListenersAll(selection=" + selection + ")";
        LogUtil.debug(logTags, methodName, LogDestination.CONSOLE_ONLY, getClass());
        final Map<Integer, List<ChangeListenerInfo>> result = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = db.query("BusinessObjectEntryChangeListener",
                    new String[] { "poolId", "applicationId", "componentKey", "updateListener", "deleteListener", "script", "emitEvents" },
                    selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                Integer poolId = cursor.getInt(0);
                ChangeListenerInfo info = new ChangeListenerInfo(
                        cursor.getInt(1), cursor.getString(2), poolId,
                        SqliteMigrations.intToBoolean(cursor.getInt(3)),
                        SqliteMigrations.intToBoolean(cursor.getInt(4)),
                        cursor.isNull(5) ? null : new String((byte[]) Serializer.deserialize(cursor.getBlob(5))),
                        SqliteMigrations.intToBoolean(cursor.getInt(6))
                );
                // Fetches the list for this poolId, or creates and registers it on first sight.
                // Later rows with the same poolId then append to the same list.
                final List<ChangeListenerInfo> list;
                if (result.containsKey(poolId)) {
                    list = result.get(poolId);
                } else {
                    list = new ArrayList<>();
                    result.put(poolId, list);
                }
                list.add(info);
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodName + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;

    }

    /**
     * The counterpart of getDeleteListeners, filtering on updateListener instead. A row with both
     * flags set appears in both results.
     */
    public Map<Integer, List<ChangeListenerInfo>> getUpdateListeners() throws ClientException {
        return queryEntryChangeListeners("updateListener = ?", new String[] { String.valueOf(SqliteMigrations.booleanToInt(true)) });
    }

    /**
     * Maps trigger name to trigger for one component key in the chosen table. If a name repeats,
     * the last row read wins.
     */
    public Map<String, TargetTrigger> getTargetTriggersByComponentKey(boolean tmpTable, Integer applicationId, String componentKey) throws ClientException {
        String methodName = describeOperation("getTargetTriggersByComponentKey", applicationId, null, componentKey, tmpTable);
        LogUtil.debug(logTags, methodName, LogDestination.CONSOLE_ONLY, getClass());

        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[] { String.valueOf(applicationId), componentKey };
            cursor = db.query(TargetTriggerTable.tableName(tmpTable), new String[] { "name", "contextOutputs" },
                    "applicationId = ? AND componentKey = ?", selectionArgs, null, null, null);
            Map<String, TargetTrigger> triggers = new HashMap<>();
            String name;
            while (cursor.moveToNext()) {
                name = cursor.getString(0);
                triggers.put(name, new TargetTrigger(name, cursor.getBlob(1)));
            }

            return triggers;
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodName + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Writes one entry listener row. replace inserts the row and, when it conflicts with an
     * existing row under the table's constraints, removes that row first, so repeated calls
     * overwrite rather than fail.
     */
    private void insertOrUpdateEntryChangeListener(boolean tmpTable, Integer applicationId, String componentKey, String poolname,
                                                   Integer poolId, boolean updateListener, boolean deleteListener, String scope, boolean emitEvents) throws ClientException {
        String methodName = describeOperation("insertOrUpdateBusinessObjectEntryChangeListener", applicationId,
                poolname, componentKey, tmpTable);
        LogUtil.debug(logTags, methodName, LogDestination.CONSOLE_ONLY, getClass());

        ContentValues values = new ContentValues();
        try {
            values.put("applicationId", applicationId);
            values.put("componentKey", componentKey);
            values.put("bundlename", poolname);
            values.put("poolId", poolId);
            values.put("updateListener", SqliteMigrations.booleanToInt(updateListener));
            values.put("deleteListener", SqliteMigrations.booleanToInt(deleteListener));
            // An empty or absent script is stored as SQL NULL rather than as serialized empty
            // bytes. The readers map NULL back to null.
            if (StringUtil.isEmpty(scope)) {
                values.putNull("script");
            } else {
                // getBytes uses the platform default charset, and the readers decode with the same
                // default. The bytes are passed through Serializer before storage, matching the
                // deserialize step on read.
                values.put("script", Serializer.serialize(scope.getBytes()));
            }
            values.put("emitEvents", SqliteMigrations.booleanToInt(emitEvents));
            db.replace(BusinessObjectEntryChangeListenerTable.tableName(tmpTable), null, values);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodName + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        } finally {
            // The ContentValues is emptied whether or not replace succeeded.
            values.clear();
        }
    }

    /**
     * A null list writes nothing. Every row gets the same tmpTable, applicationId and poolname,
     * and its componentKey comes from each info's getKey.
     */
    public void insertOrUpdateEntryListeners(boolean tmpTable, Integer applicationId, String poolname, List<ChangeListenerInfo> entryListeners) throws ClientException {
        if (entryListeners != null) {
            for (ChangeListenerInfo info : entryListeners) {
                // Swapping getters silently stores flags in the wrong columns. No transaction is
                // opened here, so if a later row fails, earlier rows stay written unless the
                // caller wraps the call.
                insertOrUpdateEntryChangeListener(tmpTable, applicationId, info.getKey(), poolname,
                        info.getPoolId(), info.isUpdateListener(), info.isDeleteListener(), info.getScript(), info.isEmitEvents());
            }
        }
    }

    /**
     * The whole entries map is serialized into one configs blob via ValueMap. getConfiguration
     * rebuilds it with new ValueMap(blob), so one row holds all entries for a key.
     */
    public void insertOrUpdateConfiguration(boolean tmpTable, Integer applicationId, String componentKey, String poolname, Map<String, ValueEntry> entries) throws ClientException {
        String methodName = describeOperation("insertOrUpdateConfiguration", applicationId, poolname, componentKey, tmpTable);
        LogUtil.debug(logTags, methodName, LogDestination.CONSOLE_ONLY, getClass());

        ContentValues values = new ContentValues();
        try {
            values.put("componentKey", componentKey);
            values.put("applicationId", applicationId);
            values.put("bundlename", poolname);
            values.put("configs", new ValueMap(entries).toBytes());
            db.replace(ConfigurationTable.tableName(tmpTable), null, values);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodName + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        } finally {
            values.clear();
        }
    }

    /**
     * A null group writes nothing and raises no error, so an earlier stored flow for that key
     * stays in place.
     */
    public void insertOrUpdateFlow(boolean tmpTable, Integer applicationId, String componentKey, String poolname, ComponentGroup cc) throws ClientException {
        String methodName = describeOperation("insertOrUpdateFlow", applicationId, poolname, componentKey, tmpTable);
        LogUtil.debug(logTags, methodName, LogDestination.CONSOLE_ONLY, getClass());

        ContentValues values = new ContentValues();
        try {
            if (cc != null) {
                values.put("componentKey", componentKey);
                values.put("applicationId", applicationId);
                values.put("bundlename", poolname);
                values.put("data", cc.toBytes());
                db.replace(FlowTable.tableName(tmpTable), null, values);
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodName + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        } finally {
            values.clear();
        }
    }

    /**
     * Writes one row per map entry, with the entry key as the listener name, and every row shares
     * the given priority. ccValues must not be null: the loop sits outside the try, so a null map
     * fails with a NullPointerException rather than a ClientException.
     */
    public void insertOrUpdateTargetListeners(boolean tmpTable, Integer applicationId, String componentKey, String poolname, Short priority,
                                              Map<String, NamedComponents> ccValues) throws ClientException {
        String methodName = describeOperation("insertOrUpdateTargetListeners", applicationId, poolname, componentKey, tmpTable);
        LogUtil.debug(logTags, methodName, LogDestination.CONSOLE_ONLY, getClass());

        ContentValues values = new ContentValues();
        // One ContentValues is reused for every entry. The finally block clears it before the next
        // entry is filled. If one entry fails, the earlier entries stay written.
        for (Map.Entry<String, NamedComponents> ccEntry : ccValues.entrySet()) {
            try {
                values.put("name", ccEntry.getKey());
                values.put("componentKey", componentKey);
                values.put("bundlename", poolname);
                values.put("applicationId", applicationId);
                // Priority is the sort key that getTargetListeners and
                // getTargetListenersByComponentKey use, highest first.
                values.put("priority", priority);
                values.put("contextInputs", ccEntry.getValue().toBytes());
                db.replace(TargetListenerTable.tableName(tmpTable), null, values);
            } catch (Exception e) {
                throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodName + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
            } finally {
                values.clear();
            }
        }
    }

    /**
     * Writes one trigger row per map entry, named by the map key, in the same way as
     * insertOrUpdateTargetListeners but with no priority column. A null map fails with a
     * NullPointerException outside the try.
     */
    public void insertOrUpdateTargetTriggers(boolean tmpTable, Integer applicationId, String componentKey, String poolname,
                                             Map<String, TargetTrigger> ccValues) throws ClientException {
        String methodName = describeOperation("insertOrUpdateTargetTriggers", applicationId, poolname, componentKey, tmpTable);
        LogUtil.debug(logTags, methodName, LogDestination.CONSOLE_ONLY, getClass());

        ContentValues values = new ContentValues();
        for (Map.Entry<String, TargetTrigger> ccEntry : ccValues.entrySet()) {
            try {
                values.put("name", ccEntry.getKey());
                values.put("componentKey", componentKey);
                values.put("applicationId", applicationId);
                values.put("bundlename", poolname);
                // The trigger's bytes go to contextOutputs, the column that getTargetTrigger and
                // getTargetTriggers decode with new TargetTrigger(name, blob).
                values.put("contextOutputs", ccEntry.getValue().toBytes());
                db.replace(TargetTriggerTable.tableName(tmpTable), null, values);
            } catch (Exception e) {
                throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodName + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
            } finally {
                values.clear();
            }
        }
    }

    /**
     * Empties both variants of all five tables but keeps the tables themselves. The statements run
     * one after another with no transaction, so a failure partway leaves the earlier tables
     * already emptied. The error message names resetAll() instead of clear().
     */
    @Override
    public void clear() throws ClientException {
        try {
            db.execSQL(ConfigurationTable.deleteAllSql(false));
            db.execSQL(ConfigurationTable.deleteAllSql(true));

            db.execSQL(TargetListenerTable.deleteAllSql(false));
            db.execSQL(TargetListenerTable.deleteAllSql(true));

            db.execSQL(TargetTriggerTable.deleteAllSql(false));
            db.execSQL(TargetTriggerTable.deleteAllSql(true));

            db.execSQL(FlowTable.deleteAllSql(false));
            db.execSQL(FlowTable.deleteAllSql(true));

            db.execSQL(BusinessObjectEntryChangeListenerTable.deleteAllSql(false));
            db.execSQL(BusinessObjectEntryChangeListenerTable.deleteAllSql(true));

        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "resetAll() failed. " + LogUtil.exceptionMessage(e), logTags, e);
        }
    }

    /**
     * Removes every entry listener row of one application and bundle from the chosen table,
     * whatever its componentKey. Deleting no rows is not an error.
     */
    public void deleteBusinessObjectEntryChangeListeners(boolean tmpTable, Integer applicationId, String poolname) throws ClientException {
        String methodName = describeOperation("deleteBusinessObjectEntryChangeListeners", applicationId, poolname,
                null, tmpTable);
        LogUtil.debug(logTags, methodName, LogDestination.CONSOLE_ONLY, getClass());

        try {
            String where = "applicationId = ? AND bundlename = ?";
            db.delete(BusinessObjectEntryChangeListenerTable.tableName(tmpTable), where,
                    new String[] { String.valueOf(applicationId), poolname });
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodName + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        }
    }

    /**
     * Deletes configurations by bundlename rather than componentKey, so every component key stored
     * under that bundle is removed at once.
     */
    public void deleteConfigurations(boolean tmpTable, Integer applicationId, String poolname) throws ClientException {
        String methodName = describeOperation("deleteConfigurations", applicationId, poolname, null, tmpTable);
        LogUtil.debug(logTags, methodName, LogDestination.CONSOLE_ONLY, getClass());

        try {
            String where = "applicationId = ? AND bundlename = ?";
            db.delete(ConfigurationTable.tableName(tmpTable), where,
                    new String[] { String.valueOf(applicationId), poolname });
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodName + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        }
    }

    /**
     * Deletes all flows of one application's bundle in the chosen table. The other four tables are
     * left alone.
     */
    public void deleteFlows(boolean tmpTable, Integer applicationId, String poolname) throws ClientException {
        String methodName = describeOperation("deleteFlows", applicationId, poolname, null, tmpTable);
        LogUtil.debug(logTags, methodName, LogDestination.CONSOLE_ONLY, getClass());

        try {
            String where = "applicationId = ? AND bundlename = ?";
            db.delete(FlowTable.tableName(tmpTable), where,
                    new String[] { String.valueOf(applicationId), poolname });
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodName + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        }
    }

    /**
     * Deletes target listeners by bundlename, the column insertOrUpdateTargetListeners fills from
     * its poolname argument.
     */
    public void deleteTargetListeners(boolean tmpTable, Integer applicationId, String poolname) throws ClientException {
        String methodName = describeOperation("deleteTargetListeners", applicationId, poolname, null, tmpTable);
        LogUtil.debug(logTags, methodName, LogDestination.CONSOLE_ONLY, getClass());

        try {
            String where = "applicationId = ? AND bundlename = ?";
            db.delete(TargetListenerTable.tableName(tmpTable), where,
                    new String[] { String.valueOf(applicationId), poolname });
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodName + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        }
    }

    /**
     * Deletes target triggers by bundlename, the column insertOrUpdateTargetTriggers fills from
     * its poolname argument.
     */
    public void deleteTargetTriggers(boolean tmpTable, Integer applicationId, String poolname) throws ClientException {
        String methodName = describeOperation("deleteTargetTriggers", applicationId, poolname, null, tmpTable);
        LogUtil.debug(logTags, methodName, LogDestination.CONSOLE_ONLY, getClass());

        try {
            String where = "applicationId = ? AND bundlename = ?";
            db.delete(TargetTriggerTable.tableName(tmpTable), where,
                    new String[] { String.valueOf(applicationId), poolname });
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodName + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        }
    }

    /**
     * Returns a string representing the specified method and its parameter values.
     * Null parameters are handled.
     * @param methodName the name of the method
     * @param applicationId the identifier of an App (may be null)
     * @param poolname the bundle name (may be null)
     * @param componentKey the component key (may be null)
     * @param tmpTable indicates whether a temporary table is used, null if irrelevant
     * @return a descriptive string
     */
    protected String describeOperation(String methodName, Integer applicationId, String poolname, String componentKey, Boolean tmpTable) {
        // Builds the label used in debug logs and exception messages. For example, ("getFlow", 5,
        // null, "k", true) gives "getFlow(applicationId=5, componentKey=k, tmpTable=true)".
        StringBuilder sb = new StringBuilder();
        if (methodName != null) {
            sb.append(methodName);
        }
        sb.append("(");

        sb.append("applicationId=");
        // A null applicationId leaves "applicationId=" with no value, whereas the other parameters
        // are left out entirely when null.
        if (applicationId != null) {
            sb.append(applicationId);
        } else {
            sb.append("");
        }
        if (poolname != null) {
            sb.append(", bundlename=");
            sb.append(poolname);
        }
        if (componentKey != null) {
            sb.append(", componentKey=");
            sb.append(componentKey);
        }
        if (tmpTable != null) {
            sb.append(", tmpTable=");
            sb.append(tmpTable);
        }

        sb.append(")");
        return sb.toString();
    }

}
