/*
 * Declares module access for an application's bundles: descriptors, metadata, named settings,
 * setting groups and triggers, each looked up by application id, bundle name and module name.
 * DataAccessImpl builds it as ModuleStore on the per-user application data database, returns it
 * from getModuleStore, and wipes it through clear in clearApplicationData and clearUserData.
 */
package com.ixlalix.operations.api;

import com.ixlalix.operations.component2.ChangeListenerInfo;
import com.ixlalix.operations.component2.ComponentGroup;
import com.ixlalix.operations.component2.ModuleCategory;
import com.ixlalix.operations.component2.ModuleDescriptor;
import com.ixlalix.operations.component2.NamedComponents;
import com.ixlalix.operations.component2.TargetTrigger;
import com.ixlalix.operations.component2.ValueEntry;
import com.ixlalix.operations.component2.ValueMap;
import com.ixlalix.operations.utils.ClientException;

import java.util.List;
import java.util.Map;

public interface ApplicationDataStore extends Clearable {
    /**
     * DataAccessImpl.commitBundleUpdate deletes the temporary copy (tmpTable true) only after the entity and layer commits have run.
     */
    void deleteModules(boolean tmpTable, Integer applicationId, String bundlename) throws ClientException;

    NamedComponents getModuleSettingValue(Integer applicationId, String bundlename, String modulename, String name);

    ComponentGroup getModuleSettings(Integer applicationId, String bundlename, String modulename);

    /**
     * Takes no module name, so the lookup spans every module of the bundle whose settings match
     * the prefix.
     */
    List<NamedComponents> getModuleSettingsByPrefix(Integer applicationId, String bundlename, String prefix);

    ModuleDescriptor getModule(Integer applicationId, String bundleName, String moduleName);

    ValueMap getModuleMetadata(Integer applicationId, String bundleName, String moduleName);

    TargetTrigger getModuleSetting(Integer applicationId, String bundlename, String modulename, String name);

    /**
     * One call hands over a module's whole state (values, components, triggers, group and
     * listeners) together with its category and version.
     */
    void saveModule(boolean committed, Integer applicationId, String bundleName, String moduleName, String name, ModuleCategory category, Short version, Map<String, ValueEntry> values, Map<String, NamedComponents> components, Map<String, TargetTrigger> triggers, ComponentGroup group, List<ChangeListenerInfo> listeners) throws ClientException;

    /**
     * DataAccessImpl.commitBundleUpdate passes the bundle priority read back from the entity store after its commit.
     */
    void commitBundleUpdate(Integer applicationId, String bundlename, short priority) throws ClientException;
}
