/*
 * Stores module rows for an application's bundles in two copies of the module table, a staging one
 * (tmpTable true) and a persistent one (tmpTable false). Each module's configuration, target
 * listeners, triggers, flow and entry listeners go to the inherited store under the key
 * Component.buildKey(bundle, module). Callers stage a bundle with saveModule(true, ...).
 * commitBundleUpdate then reads every staged module with its attached data and rewrites them into
 * the persistent tables under one priority. getModule, getModuleMetadata and getModuleSettings
 * read only the persistent copy. Failures caught here are rethrown as a ClientException with code
 * PersistenceSqliteError, whose message comes from describeOperation.
 */
package com.ixlalix.operations.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.storage.schema.ModuleTable;
import com.ixlalix.operations.component2.ChangeListenerInfo;
import com.ixlalix.operations.component2.Component;
import com.ixlalix.operations.component2.ComponentGroup;
import com.ixlalix.operations.component2.ComponentType;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.component2.ModuleCategory;
import com.ixlalix.operations.component2.ModuleDescriptor;
import com.ixlalix.operations.component2.NamedComponents;
import com.ixlalix.operations.component2.TargetTrigger;
import com.ixlalix.operations.component2.ValueEntry;
import com.ixlalix.operations.component2.ValueMap;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

public class ModuleStore extends ApplicationDataStore implements com.ixlalix.operations.api.ApplicationDataStore {

    /**
     * Tag list attached to every debug log and to each ClientException thrown from this class.
     */
    private final List<String> logTag = LogTags.of("Dataaccess", "ApplicationDataDB");

    public ModuleStore(SQLiteDatabase db) {
        super(db);
        // Creates the persistent and staging module tables right after the inherited store is set
        // up with the same handle, so an instance can stage and read as soon as it exists.
        createTables();
    }

    /**
     * Writes one module row into the staging or persistent table through SQLiteDatabase.replace,
     * which deletes any row that conflicts on a unique constraint and inserts the new one, so
     * saving a module again overwrites its row instead of failing. The category is stored as its
     * integer code, which readModule turns back with ModuleCategory.fromCode.
     */
    private void insertModule(boolean tmpTable,
                              Integer applicationId, String bundlename, String modulename,
                              ModuleCategory category,
                              String parentModulename, Short priority)
            throws ClientException {
        String operation = "insertOrUpdateModule";
        String logInfo = describeOperation(operation,
                applicationId, bundlename, modulename, tmpTable);
        LogUtil.debug(logTag, logInfo, LogDestination.CONSOLE_ONLY, ModuleStore.class);

        ContentValues values = new ContentValues();
        try {
            values.put("modulename", modulename);
            values.put("bundlename", bundlename);
            values.put("applicationId", applicationId);
            values.put("moduleType", Integer.valueOf(category.code));
            values.put("parentModulename", parentModulename);
            values.put("priority", priority);
            db.replace(
                    ModuleTable.tableName(tmpTable),
                    null,
                    values);
        } catch (Exception e) {
            // replace reports SQL errors through its -1 return value rather than by throwing, so
            // this block catches exceptions such as the NullPointerException a null category
            // raises when its code is read.
            String errorMsg = logInfo + " failed. " + LogUtil.exceptionMessage(e);
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, errorMsg, logTag, e);
        } finally {
            values.clear();
        }
    }

    /**
     * Both tables are needed because every table method picks one by its tmpTable flag.
     */
    private void createTables() {
        db.execSQL(ModuleTable.createTableSql(false));
        db.execSQL(ModuleTable.createTableSql(true));
    }

    @Override
    public ValueMap getModuleMetadata(Integer applicationId, String bundleName, String moduleName) {
        // Reads the persistent configuration stored under the combined bundle and module key;
        // staged values are never returned here.
        return super.getConfiguration(false, applicationId, Component.buildKey(bundleName, moduleName));
    }

    /**
     * Moves a staged bundle into the persistent tables in two phases: first every staged module
     * and its attached data are read into memory, then the bundle's persistent module rows are
     * deleted and each module is saved again with saveModule(false, ...). The priority argument
     * replaces each module's stored priority. No transaction is opened here, and the staging rows
     * are left in place.
     */
    @Override
    public void commitBundleUpdate(Integer applicationId, String bundlename, short priority) throws ClientException {
        String operation = "commitBundleUpdate";
        String logInfo = describeOperation(operation, applicationId, bundlename, null, null);
        LogUtil.debug(logTag, logInfo, LogDestination.CONSOLE_ONLY, ModuleStore.class);
        try {
            // read entries from the temporary table
            List<ModuleDescriptor> moduleDescriptors = new ArrayList<>();
            // The six lists grow in step, one element per staged module in the order
            // getModuleNames returned, so index idx in the write loop refers to the same module in
            // every list.
            List<Map<String, ValueEntry>> valueMaps =
                    new ArrayList<>();
            List<Map<String, NamedComponents>> targetListeners =
                    new ArrayList<>();
            List<Map<String, TargetTrigger>> targetTriggers =
                    new ArrayList<>();
            List<ComponentGroup> flows =
                    new ArrayList<>();
            List<List<ChangeListenerInfo>> entryListeners =
                    new ArrayList<>();
            for (String modulename : getModuleNames(true, applicationId, bundlename)) {
                ModuleDescriptor moduleDescriptor = readModule(true,
                        applicationId, bundlename, modulename);
                moduleDescriptors.add(moduleDescriptor);
                String key = moduleDescriptor.getKey();
                ValueMap valuemap = super.getConfiguration(true, applicationId, key);
                // A module with no staged configuration contributes null, which makes saveModule
                // skip the configuration write for it instead of failing.
                valueMaps.add((valuemap != null) ?
                        (valuemap.getValues()) :
                        null);
                // Whatever these getters return, null included, is passed unchanged to saveModule,
                // which skips any part that is null.
                targetListeners.add(super.getTargetListenersByComponentKey(true,
                        applicationId, key));
                targetTriggers.add(super.getTargetTriggersByComponentKey(true,
                        applicationId, key));
                flows.add(super.getFlow(true, applicationId, key));
                entryListeners.add(super.getEntryListenersByComponentKey(true,
                        applicationId, key));
            }

            // write entries to the persistent data tables
            deleteModules(false, applicationId, bundlename);
            // The delete just before removes only module rows, so a module missing from the staged
            // set disappears from the persistent module table, while data the inherited store
            // holds under its key is not touched by that delete.
            int numModules = moduleDescriptors.size();
            for (int idx = 0; idx < numModules; ++idx) {
                ModuleDescriptor module = moduleDescriptors.get(idx);
                // Name, parent and type come from the staging row but priority comes from the
                // argument; a module staged with priority 3 and committed with priority 5 is
                // stored with 5.
                saveModule(false,
                        applicationId,
                        bundlename,
                        module.getModuleName(),
                        module.getParentName(),
                        module.getModuleType(),
                        priority,
                        valueMaps.get(idx),
                        targetListeners.get(idx),
                        targetTriggers.get(idx),
                        flows.get(idx),
                        entryListeners.get(idx)
                );
            }
        } catch (Exception e) {
            // Exceptions from either phase, ClientExceptions from the helpers included, are
            // wrapped once more; writes done before the failure remain.
            String errorMsg = logInfo + " failed. " + LogUtil.exceptionMessage(e);
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, errorMsg, logTag, e);
        }
    }

    /**
     * Returns the names of all modules of one bundle in the chosen table, in whatever order SQLite
     * yields since the query has no ORDER BY; an unknown bundle gives an empty list, not null.
     * applicationId is bound as text through String.valueOf, so a null id becomes the text "null".
     */
    public List<String> getModuleNames(boolean tmpTable, Integer applicationId, String bundlename) throws ClientException {
        String operation = "getModuleNamesAll";
        String logInfo = describeOperation(operation, applicationId, bundlename, null, null);
        LogUtil.debug(logTag, logInfo, LogDestination.CONSOLE_ONLY, ModuleStore.class);

        List<String> retValue = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query(ModuleTable.tableName(tmpTable),
                    new String[]{"modulename"},
                    "applicationId = ? AND " +
                            "bundlename = ?",
                    new String[]{String.valueOf(applicationId),
                            bundlename},
                    null,
                    null,
                    null);
            while (cursor.moveToNext()) {
                retValue.add(cursor.getString(0));
            }
        } catch (Exception e) {
            String errorMsg = logInfo + " failed. " + LogUtil.exceptionMessage(e);
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, errorMsg, logTag, e);
        } finally {
            // The cursor stays null when query itself threw, hence the check before closing.
            if(cursor!=null){
                cursor.close();
            }
        }
        return retValue;
    }

    /**
     * Reads from the persistent table only, so it returns null for a module that has only been
     * staged.
     */
    @Override
    public ModuleDescriptor getModule(Integer applicationId, String bundlename, String modulename) {
        return readModule(false, applicationId, bundlename, modulename);
    }

    @SneakyThrows
    public ModuleDescriptor readModule(boolean tmpTable,
                                       Integer applicationId,
                                       String bundlename,
                                       String modulename) {
        String operation = "readModule";
        String logInfo = describeOperation(operation,
                applicationId, bundlename, modulename, tmpTable);
        LogUtil.debug(logTag, logInfo, LogDestination.CONSOLE_ONLY, ModuleStore.class);

        Cursor cursor = null;
        try {
            // The projection order fixes the cursor indices read below: 0 name, 1 applicationId, 2
            // moduleType, 3 priority, 4 parentModulename. bundlename is not selected because the
            // argument is reused for the descriptor.
            cursor = db.query(ModuleTable.tableName(tmpTable),
                    new String[]{"modulename",
                            "applicationId",
                            "moduleType",
                            "priority",
                            "parentModulename"},
                    "applicationId = ? AND " +
                            "bundlename = ? AND " +
                            "modulename = ? ",
                    new String[]{String.valueOf(applicationId),
                            bundlename,
                            modulename},
                    null,
                    null,
                    null);
            if (cursor.moveToFirst()) {
                return new ModuleDescriptor(bundlename,
                        cursor.getString(0),
                        cursor.getInt(1),
                        ModuleCategory.fromCode(cursor.getInt(2)),
                        cursor.getInt(3),
                        cursor.getString(4));
            }
        } catch (Exception e) {
            String errorMsg = logInfo + " failed. " + LogUtil.exceptionMessage(e);
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, errorMsg, logTag, e);
        } finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        // Reached only when moveToFirst finds no row; the finally block has already closed the
        // cursor.
        return null;
    }

    @Override
    public ComponentGroup getModuleSettings(Integer applicationId,
                                            String bundlename,
                                            String modulename
    ) {
        // Returns the persistent flow stored under the combined key.
        return super.getFlow(false, applicationId, Component.buildKey(bundlename, modulename));
    }

    @Override
    public void clear() throws ClientException {
        try {
            // The inherited store is cleared first; if it throws, both module tables stay
            // untouched and the error is wrapped with the resetAll() message.
            super.clear();
            db.execSQL(ModuleTable.deleteAllSql(false));
            db.execSQL(ModuleTable.deleteAllSql(true));
        } catch (Exception e) {
            String errorMsg = "resetAll() failed. " + LogUtil.exceptionMessage(e);
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, errorMsg, logTag, e);
        }
    }

    @Override
    public TargetTrigger getModuleSetting(Integer applicationId, String bundlename, String modulename, String name) {
        // No tmpTable flag is passed, so which copy the trigger is read from is decided by the
        // inherited store.
        return (super.getTargetTrigger(applicationId, Component.buildKey(bundlename, modulename), name));
    }

    /**
     * Removes only module rows of one bundle from the chosen table; configuration, listeners,
     * triggers, flow and entry listeners kept by the inherited store are not deleted here.
     */
    @Override
    public void deleteModules(boolean tmpTable, Integer applicationId, String bundlename) throws ClientException {
        String operation = "deleteModules";
        String logInfo = describeOperation(operation, applicationId, bundlename, null, tmpTable);
        LogUtil.debug(logTag, logInfo, LogDestination.CONSOLE_ONLY, ModuleStore.class);
        try {
            db.delete(ModuleTable.tableName(tmpTable),
                    "applicationId = ? AND " +
                            "bundlename = ?",
                    new String[]{String.valueOf(applicationId),
                            bundlename});
        } catch (Exception e) {
            String errorMsg = logInfo + " failed. " + LogUtil.exceptionMessage(e);
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, errorMsg, logTag, e);
        }
    }

    @Override
    public NamedComponents getModuleSettingValue(Integer applicationId, String bundlename, String modulename, String name) {
        return (super.getTargetListener(applicationId, Component.buildKey(bundlename, modulename), name));
    }

    /**
     * Writes the module row first, then each attached part only when its argument is non-null, so
     * a caller can pass null for parts it does not want written. The key from Component.buildKey
     * ties the parts to the module, except entry listeners, which are stored by application and
     * bundle only. No transaction is opened, so a failure midway leaves the earlier writes in
     * place.
     */
    @Override
    public void saveModule(boolean tmpTable,
                           Integer applicationId,
                           String bundlename,
                           String modulename,
                           String parentModulename,
                           ModuleCategory category,
                           Short priority,
                           Map<String, ValueEntry> values,
                           Map<String, NamedComponents> bindings,
                           Map<String, TargetTrigger> triggers,
                           ComponentGroup flow,
                           List<ChangeListenerInfo> subscriptions)
            throws ClientException {
        try {
            String key = Component.buildKey(bundlename, modulename);
            insertModule(tmpTable,
                    applicationId,
                    bundlename,
                    modulename,
                    category,
                    parentModulename,
                    priority);
            if (values != null) {
                super.insertOrUpdateConfiguration(tmpTable,
                        applicationId,
                        key,
                        bundlename,
                        values);
            }
            // Only the target listeners receive the module priority.
            if (bindings != null) {
                super.insertOrUpdateTargetListeners(tmpTable,
                        applicationId,
                        key,
                        bundlename,
                        priority,
                        bindings);
            }
            if (triggers != null) {
                super.insertOrUpdateTargetTriggers(tmpTable,
                        applicationId,
                        key,
                        bundlename,
                        triggers);
            }
            if (flow != null) {
                super.insertOrUpdateFlow(tmpTable,
                        applicationId,
                        key,
                        bundlename,
                        flow);
            }
            if (subscriptions != null) {
                super.insertOrUpdateEntryListeners(tmpTable,
                        applicationId,
                        bundlename,
                        subscriptions);
            }
        } catch (Exception e) {
            // The operation text is built only on failure, and a ClientException from insertModule
            // ends up wrapped inside this new one.
            String operation = "insertOrUpdateModuleMetadata";
            String logInfo = describeOperation(operation,
                    applicationId, bundlename, modulename, tmpTable);
            String errorMsg = logInfo + " failed. " + LogUtil.exceptionMessage(e);
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, errorMsg, logTag, e);
        }
    }

    // only entries whose description starts with the bundle name are returned
    @Override
    public List<NamedComponents> getModuleSettingsByPrefix(Integer applicationId, String bundlename, String prefix) {
        // Starts from the listeners the inherited store finds for the prefix and the MODULE
        // component type, then keeps those whose component key begins with the bundle name. The
        // test is a plain string prefix, so for bundle "ab" a key starting with "abc" also passes.
        // A null result from the store yields an empty list.
        List<NamedComponents> newDANG = super.getTargetListeners(applicationId, bundlename, prefix, ComponentType.MODULE);
        List<NamedComponents> retval = new ArrayList<>();
        if (newDANG != null) {
            for (NamedComponents bind : newDANG) {
                if (bind.getComponentKey().startsWith(bundlename)) {
                    retval.add(bind);
                }
            }
        }
        return (retval);
    }

    /**
     * Builds the text used in debug logs and error messages, leaving out each null part except
     * applicationId, which always appears and stays empty when null. Example: ("deleteModules", 7,
     * "core", null, false) gives "deleteModules(applicationId=7, bundlename=core,
     * tmpTable=false)".
     */
    @Override
    protected String describeOperation(String operationName,
                                       Integer applicationId, String bundlename, String modulename, Boolean tmpTable) {
        StringBuilder sb = new StringBuilder();
        if (operationName != null) {
            sb.append(operationName);
        }
        sb.append("(");
        sb.append("applicationId=");
        if (applicationId != null) {
            sb.append(applicationId);
        } else {
            sb.append("");
        }
        if (bundlename != null) {
            sb.append(", bundlename=");
            sb.append(bundlename);
        }
        if (modulename != null) {
            sb.append(", modulename=");
            sb.append(modulename);
        }
        if (tmpTable != null) {
            sb.append(", tmpTable=");
            sb.append(tmpTable);
        }
        sb.append(")");
        return (sb.toString());
    }
}
