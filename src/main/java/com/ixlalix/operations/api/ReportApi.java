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
     * submitTasks and executeTasks take the same scope, task list and flags. executeTasks adds
     * isForceExecute.
     */
    void submitTasks(ContextScope scope, List<com.ixlalix.operations.component2.ThingDescriptor> things, boolean isAsync, boolean isExternal)
            throws ClientException;

    void executeTasks(ContextScope scope, boolean isForceExecute, List<com.ixlalix.operations.component2.ThingDescriptor> things, boolean isAsync, boolean isExternal)
            throws ClientException;

    /**
     * pipelineTimestamp is an Integer here but a String in storeValue and storeFields.
     */
    String getTaskLabel(Integer taskTimestamp, Integer pipelineTimestamp)
            throws ClientException;

    void setResource(Integer textId, String resourceName, Integer resourceType)
            throws ClientException;

    void storeText(Integer textId, Integer covertage, Integer textType, String languageCode, byte[] validityCondition, boolean isColumnSuper)
            throws ClientException;

    void storeValue(Integer taskTimestamp, String pipelineTimestamp, Integer pipelineIndex, String key, byte[] value)
            throws ClientException;

    /**
     * Field names and values arrive as two separate arrays, plus an isForce flag.
     */
    void storeFields(Integer taskTimestamp, String pipelineTimestamp, Integer pipelineIndex, String key, String[] field, String[] value, boolean isForce)
            throws ClientException;

    void updateMessage(Integer message, String text, Integer callback, String failure, boolean isEnabled)
            throws ClientException;

    void link(Integer mode, Integer signerId, Integer cipherId)
            throws ClientException;

    void updateCount(Integer contactId, Integer userId, Integer tenantId, Long messageCount)
            throws ClientException;

    /**
     * aliasesByParameter is a SortedMap keyed by Short, so iteration runs in ascending key order.
     */
    void saveMessage(Integer messageId, Integer languageId, String contactCode, Boolean isRequired, Map<Integer, String> target, SortedMap<Short, ResourceGroup> aliasesByParameter, List<com.ixlalix.operations.component2.MessageGroup> strings)
            throws ClientException;

    void assignTasks(Integer taskTimestamp, Integer projectVersion, Set<Integer> taskIds)
            throws ClientException;

    void setVerbose(Integer userId, boolean isVerbose)
            throws ClientException;

    Integer findExchange(Integer messageId, String exchangeName)
            throws ClientException;

    /**
     * The query methods pair an Integer with a Query and differ in result shape. They return one
     * row, rows keyed by string, or a single Object.
     */
    Map<String, Object> queryRow(Integer items, com.ixlalix.operations.component2.SelectQuery poolBlob)
            throws ClientException;

    Map<String, Object> queryFirst(Integer textId, com.ixlalix.operations.component2.SelectQuery messageIndex)
            throws ClientException;

    Map<String, Object> querySingle(Integer bytesStreamId, com.ixlalix.operations.component2.SelectQuery items)
            throws ClientException;

    com.ixlalix.operations.component2.SyncMode getTaskStatus(Integer control)
            throws ClientException;

    Map<String, Map<String, Object>> queryRows(Integer nodeId, com.ixlalix.operations.component2.SelectQuery item)
            throws ClientException;

    Map<String, Map<String, Object>> queryAll(Integer messageId, com.ixlalix.operations.component2.SelectQuery input)
            throws ClientException;

    Object queryValue(Integer messages, com.ixlalix.operations.component2.SelectQuery  itemId)
            throws ClientException;

    int executeUpdate(Integer variablePath, com.ixlalix.operations.component2.CountQuery folderPath)
            throws ClientException;

    /**
     * Aggregates come back as a boxed Double, so the signature admits null.
     */
    Double queryNumber(Integer placeholders, com.ixlalix.operations.component2.FunctionQuery item)
            throws ClientException;

    Integer saveTaskStatus(com.ixlalix.operations.component2.SyncMode limit, Integer maxDepth)
            throws ClientException;

    /**
     * The public modifier has no effect on an interface method.
     */
    public List<com.ixlalix.operations.component2.ThingDescriptor> listTasks(ContextScope target, boolean isAsync, boolean isExternal)
            throws ClientException;

    /**
     * Declares no checked exception and takes the error code as a primitive int.
     */
    void setTaskStatus(com.ixlalix.operations.component2.ThingDescriptor item, com.ixlalix.operations.component2.SyncMode status, int errorCode);

	/**
	 * Counters are nested three integer keys deep, ending in a Long count.
	 */
	Map<Integer,Map<Integer,Map<Integer, Long>>> getTaskCounters()
			throws ClientException;

	/**
	 * Versions come back grouped by task status. The resolve and recursive flags are chosen by the
	 * caller.
	 */
	Map<com.ixlalix.operations.component2.SyncMode, java.util.List<VersionRecord>> getTaskVersions(ContextScope scope, List<com.ixlalix.operations.component2.ThingDescriptor> group, boolean resolve, boolean recursive)
			throws ClientException;

}
