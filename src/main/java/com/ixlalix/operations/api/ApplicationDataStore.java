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
     * commitBundleUpdate sets this to true only after the entity and layer commits have run.
     */
    void setCommitted(boolean committed, Integer applicationId, String bundleName) throws ClientException;

    NamedComponents getNamedComponents(Integer applicationId, String bundleName, String moduleName, String name);

    ComponentGroup getComponentGroup(Integer applicationId, String bundleName, String moduleName);

    List<NamedComponents> getNamedComponentsList(Integer applicationId, String bundleName, String moduleName);

    ModuleDescriptor getModule(Integer applicationId, String bundleName, String moduleName);

    ValueMap getValueMap(Integer applicationId, String bundleName, String moduleName);

    TargetTrigger getTargetTrigger(Integer applicationId, String bundleName, String moduleName, String name);

    void saveModule(boolean committed, Integer applicationId, String bundleName, String moduleName, String name, ModuleCategory category, Short version, Map<String, ValueEntry> values, Map<String, NamedComponents> components, Map<String, TargetTrigger> triggers, ComponentGroup group, List<ChangeListenerInfo> listeners) throws ClientException;

    /**
     * commitBundleUpdate passes the bundle priority read back from the entity store after its commit.
     */
    void updateVersion(Integer applicationId, String bundleName, short priority) throws ClientException;
}
