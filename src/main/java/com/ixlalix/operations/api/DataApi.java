/*
 * Declares get, put and delete operations for keyed entries, where each level adds one address
 * part in front of the entry key: application id, then bundle name, then module name.
 * deleteEntries instead removes entries selected by a ContextScope and a ContextDataScope, and
 * every method declares ClientException.
 */
package com.ixlalix.operations.api;

import com.ixlalix.operations.component2.ContextScope;
import com.ixlalix.operations.component2.ContextDataScope;
import com.ixlalix.operations.utils.ClientException;

/**
 * Values are stored at several levels: global, then application, bundle and module.
 */
public interface DataApi extends Clearable {

    /**
     * Each level's getter returns its own type: IdentifiedValue here, TypedPayload for bundles,
     * ResourcePayload for modules and PayloadEntry for globals, so callers handle a different
     * result per level.
     */
    com.ixlalix.operations.component2.IdentifiedValue getApplicationEntry(Integer applicationId, String entryKey)
        throws ClientException;

    void deleteApplicationEntry(Integer applicationId, String entryKey)
            throws ClientException;

    /**
     * Module methods take application id, bundle name, module name and key in the same order as
     * putModuleEntry and deleteModuleEntry.
     */
    com.ixlalix.operations.component2.ResourcePayload getModuleEntry(Integer applicationId, String bundlename, String modulename, String entryKey)
        throws ClientException;

    com.ixlalix.operations.component2.TypedPayload getBundleEntry(Integer applicationId, String bundlename, String entryKey)
        throws ClientException;

    /**
     * Addressed by entry key alone, with no application id, as is deleteGlobalEntry.
     */
    com.ixlalix.operations.component2.PayloadEntry getGlobalEntry(String entryKey)
            throws ClientException;

    /**
     * Takes no entry key; the two scope arguments choose what is deleted.
     */
    void deleteEntries(Integer applicationId, String bundleName, String moduleName, ContextScope scope, ContextDataScope type)
        throws ClientException;

    /**
     * Values are passed as plain Object, so the signature does not fix a stored type for any
     * level.
     */
    void putApplicationEntry(Integer applicationId, String entryKey, Object value)
        throws ClientException;

    void deleteModuleEntry(Integer applicationId, String bundlename, String modulename, String entryKey)
        throws ClientException;

    void putBundleEntry(Integer applicationId, String bundlename, String entryKey, Object value)
        throws ClientException;

    void deleteGlobalEntry(String entryKey)
            throws ClientException;

    void putModuleEntry(Integer applicationId, String bundlename, String modulename, String entryKey, Object value)
        throws ClientException;

    /**
     * Keyed only by entry key, with no application or bundle.
     */
    void putGlobalEntry(String entryKey, Object value)
        throws ClientException;

    void deleteBundleEntry(Integer applicationId, String bundlename, String entryKey)
        throws ClientException;

}
