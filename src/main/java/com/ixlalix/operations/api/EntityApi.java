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
 * The lookups above getAutoStartBundle declare no checked exception. From getAutoStartBundle on,
 * every method declares ClientException except getBundleSettings.
 */
public interface EntityApi extends Clearable {

    List<NamedComponents> getBundleItems(Integer applicationId, String bundleCode);

    NamedComponents getBundleValue(Integer applicationId, String bundleCode, String value);

    TargetTrigger getBundleDetails(Integer applicationId, String bundleCode, String value);

    com.ixlalix.operations.component2.BundleDescriptor getBundle(Integer applicationId, String bundleCode);

    com.ixlalix.operations.component2.BundleDescriptor getTmpBundle(Integer applicationId, String bundleCode);

    ValueMap getBundleProperties(Integer applicationId, String bundleCode);

    boolean hasBundle(Integer applicationId, String bundleName);

    /**
     * The only bundle lookup that takes no application id.
     */
    com.ixlalix.operations.component2.BundleDescriptor getAutoStartBundle()
            throws ClientException;

    List<TargetTrigger> getBundleDetailList(Integer applicationId, String bundleCode)
            throws ClientException;

    List<com.ixlalix.operations.component2.BundleDescriptor> getChildBundles(Integer applicationId, String bundleName)
            throws ClientException;

    List<com.ixlalix.operations.component2.BundleDescriptor> getMainMenuBundles()
            throws ClientException;

    /**
     * Both listener maps share the same shape: lists of listener info keyed by integer.
     */
    Map<Integer, List<ChangeListenerInfo>> getUpdateListeners()
            throws ClientException;

    Map<Integer, List<ChangeListenerInfo>> getDeleteListeners()
            throws ClientException;

	/**
	 * Pairs with saveBundleSyncTimestamp, which sets a Long time per application id.
	 */
	Map<Integer, Long> getBundleSyncTimestamps()
			throws ClientException;

    ComponentGroup getBundleSettings(Integer applicationId, String bundleCode);

    void saveBundleSyncTimestamp(Integer applicationId, Long syncTimestamp)
        throws ClientException;

    /**
     * Receives the complete bundle state in one call: variables, triggers, events, flow and
     * listeners. tmpTable chooses the temporary or the main table.
     */
    void saveBundleMetadata(boolean tmpTable, Integer applicationId, String bundleName, com.ixlalix.operations.component2.BundleType bundleType, String parentBundlename, Boolean showInMainMenu, Short priority, Boolean autoStart, String title, String version, String versionInfo, Map<String, ValueEntry> variables, Map<String, NamedComponents> triggers, Map<String, TargetTrigger> events, com.ixlalix.operations.component2.ComponentGroup flow, java.util.List<ChangeListenerInfo> listeners)
        throws ClientException;

    void commitBundleUpdate(Integer applicationId, String bundleName) throws ClientException;

    /**
     * tmpTable chooses whether the temporary or the main copy is deleted.
     */
    void deleteBundle(boolean tmpTable, Integer applicationId, String bundleName)
        throws ClientException;

}
