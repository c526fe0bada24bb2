package com.ixlalix.operations.api;

import com.ixlalix.operations.component2.ChangeListenerInfo;
import com.ixlalix.operations.component2.ComponentGroup;
import com.ixlalix.operations.component2.ValueEntry;
import com.ixlalix.operations.component2.NamedComponents;
import com.ixlalix.operations.component2.TargetTrigger;
import com.ixlalix.operations.component2.ValueMap;
import com.ixlalix.operations.utils.ClientException;

import java.util.List;
import java.util.Map;

/**
 * The lookups above getDefaultBundle declare no checked exception. From getDefaultBundle on, every
 * method declares ClientException except getGroup.
 */
public interface EntityApi extends Clearable {

    List<NamedComponents> listComponents(Integer projectId, String applicationName);

    NamedComponents getComponent(Integer projectId, String entityName, String componentName);

    TargetTrigger getTarget(Integer projectId, String applicationName, String triggerName);

    com.ixlalix.operations.component2.BundleDescriptor getBundle(Integer projectId, String entityType);

    com.ixlalix.operations.component2.BundleDescriptor getRootBundle(Integer projectId, String rootProjectAppName);

    ValueMap getValues(Integer projectId, String appType);

    boolean hasEntity(Integer projectId, String entityName);

    /**
     * The only bundle lookup that takes no project id.
     */
    com.ixlalix.operations.component2.BundleDescriptor getDefaultBundle()
            throws ClientException;

    List<TargetTrigger> listTargets(Integer projectId, String appName)
            throws ClientException;

    List<com.ixlalix.operations.component2.BundleDescriptor> listBundles(Integer projectId, String appType)
            throws ClientException;

    List<com.ixlalix.operations.component2.BundleDescriptor> listAllBundles()
            throws ClientException;

    /**
     * Both listener maps share the same shape: lists of listener info keyed by integer.
     */
    Map<Integer, List<ChangeListenerInfo>> getChangeListeners()
            throws ClientException;

    Map<Integer, List<ChangeListenerInfo>> getAllChangeListeners()
            throws ClientException;

	/**
	 * Pairs with setTimestamp, which sets a Long time per project id.
	 */
	Map<Integer, Long> getTimestamps()
			throws ClientException;

    ComponentGroup getGroup(Integer projectId, String name);

    void setTimestamp(Integer projectId, Long time)
        throws ClientException;

    /**
     * Receives the complete bundle state in one call: values, components, targets, group and
     * dependencies. Whether the bundle is new is decided by the caller through isNew.
     */
    void saveBundle(boolean isNew, Integer projectId, String name, com.ixlalix.operations.component2.BundleType kind, String title, Boolean autoStart, Short order, Boolean showInMainMenu, String frontEndPath, String frontEnd, String installation, Map<String, ValueEntry> values, Map<String, NamedComponents> components, Map<String, TargetTrigger> targets, com.ixlalix.operations.component2.ComponentGroup group, java.util.List<ChangeListenerInfo> dependencies)
        throws ClientException;

    void deleteEntity(Integer projectId, String entityName) throws ClientException;

    /**
     * The same method both sets and clears publishing, chosen by isPublishing.
     */
    void setPublishing(boolean isPublishing, Integer projectId, String entityName)
        throws ClientException;

}
