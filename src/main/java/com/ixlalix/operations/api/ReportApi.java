package com.ixlalix.operations.api;

import com.ixlalix.operations.component2.ContextScope;
import com.ixlalix.operations.component2.ResourceGroup;
import com.ixlalix.operations.component2.VersionRecord;
import com.ixlalix.operations.utils.ClientException;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

public interface ReportApi extends Clearable {

    /**
     * deleteSyncTimestampsForPools and deletePoolsByContext take the same scope, pool list and flags.
     * deletePoolsByContext adds clearTable.
     */
    void deleteSyncTimestampsForPools(ContextScope context, List<com.ixlalix.operations.component2.ThingDescriptor> pools, boolean fetchStandardPools, boolean fetchMasterdataPools)
            throws ClientException;

    void deletePoolsByContext(ContextScope context, boolean clearTable, List<com.ixlalix.operations.component2.ThingDescriptor> pools, boolean fetchStandardPools, boolean fetchMasterdataPools)
            throws ClientException;

    /**
     * poolId is an Integer here, where putPoolEntry and deletePoolEntries take the pool by its String name.
     */
    String getPoolName(Integer applicationId, Integer poolId)
            throws ClientException;

    void deletePoolEntry(Integer poolId, String key, Integer thingId)
            throws ClientException;

    void insertOrUpdatePoolEntry(Integer applicationId, Integer poolId, Integer thingId, String key, byte[] newData, boolean isImmutable)
            throws ClientException;

    void putPoolEntry(Integer appId, String poolName, Integer offlineGroupId, String key, byte[] newData)
            throws ClientException;

    /**
     * Where arguments and keys arrive as two separate arrays, plus an allowImmutable flag.
     */
    void deletePoolEntries(Integer applicationId, String poolName, Integer thingId, String whereClause, String[] whereArgs, String[] keys, boolean allowImmutable)
            throws ClientException;

    void removePoolEntry(Integer applicationId, String poolName, Integer offlineGroupId, String key, boolean allowImmutable)
            throws ClientException;

    void deletePoolSyncTimestamp(Integer poolId, Integer groupId, Integer thingIdAck)
            throws ClientException;

    void insertOrUpdatePoolSyncTimestamp(Integer poolId, Integer groupId, Integer thingIdAck, Long syncTimestamp)
            throws ClientException;

    /**
     * namedFields is a SortedMap keyed by Short, so iteration runs in ascending key order.
     */
    void insertOrUpdatePoolMetadata(Integer applicationId, Integer poolId, String poolName, Boolean isMasterdata, Map<Integer, String> groups, SortedMap<Short, ResourceGroup> namedFields, List<com.ixlalix.operations.component2.MessageGroup> idxFields)
            throws ClientException;

    void deletePoolGroups(Integer applicationId, Integer poolId, Set<Integer> groupIds)
            throws ClientException;

    void deletePoolAndMetadata(Integer poolId, boolean includePoolTable)
            throws ClientException;

    Integer resolvePoolId(Integer applicationId, String poolname)
            throws ClientException;

    /**
     * The query methods pair an application id with a query and differ in result shape. They return one
     * row, rows keyed by string, or a single Object.
     */
    Map<String, Object> queryPoolEntryColumns(Integer applicationId, com.ixlalix.operations.component2.SelectQuery selectQuery)
            throws ClientException;

    Map<String, Object> queryPoolEntries(Integer applicationId, com.ixlalix.operations.component2.SelectQuery selectQuery)
            throws ClientException;

    Map<String, Object> joinQuery(Integer applicationId, com.ixlalix.operations.component2.SelectQuery boQuery)
            throws ClientException;

    com.ixlalix.operations.component2.SyncMode getPoolType(Integer thingId)
            throws ClientException;

    Map<String, Map<String, Object>> queryPoolEntriesColumns(Integer applicationId, com.ixlalix.operations.component2.SelectQuery selectQuery)
            throws ClientException;

    Map<String, Map<String, Object>> joinQuerySelectedColumns(Integer applicationId, com.ixlalix.operations.component2.SelectQuery boQuery)
            throws ClientException;

    Object queryPoolEntry(Integer applicationId, com.ixlalix.operations.component2.SelectQuery  boQuery)
            throws ClientException;

    int countPoolEntries(Integer applicationId, com.ixlalix.operations.component2.CountQuery countQuery)
            throws ClientException;

    /**
     * Aggregates come back as a boxed Double, so the signature admits null.
     */
    Double functionQuery(Integer applicationId, com.ixlalix.operations.component2.FunctionQuery boQuery)
            throws ClientException;

    Integer getApplicationIdByPoolType(com.ixlalix.operations.component2.SyncMode poolType, Integer poolId)
            throws ClientException;

    /**
     * The public modifier has no effect on an interface method.
     */
    public List<com.ixlalix.operations.component2.ThingDescriptor> listPools(ContextScope context, boolean fetchStandardPools, boolean fetchMasterdataPools)
            throws ClientException;

    /**
     * Declares no checked exception and takes the batch size as a primitive int.
     */
    void moveBusinessObjectPool(com.ixlalix.operations.component2.ThingDescriptor thing, com.ixlalix.operations.component2.SyncMode toPoolType, int batchsize);

	/**
	 * Sync timestamps are nested three integer keys deep, ending in a Long timestamp.
	 */
	Map<Integer,Map<Integer,Map<Integer, Long>>> listSyncTimestampsByPool()
			throws ClientException;

	/**
	 * Sync timestamps come back grouped by pool type. The standard and masterdata pool flags are
	 * chosen by the caller.
	 */
	Map<com.ixlalix.operations.component2.SyncMode, java.util.List<VersionRecord>> listPoolSyncTimestamps(ContextScope context, List<com.ixlalix.operations.component2.ThingDescriptor> pools, boolean fetchStandardPools, boolean fetchMasterdataPools)
			throws ClientException;

}
