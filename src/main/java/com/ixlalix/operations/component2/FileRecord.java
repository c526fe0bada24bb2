/*
 * Holds one queued file entry with final fields: command, application and thing ids, queue name,
 * entry key, partition key, a type string and the raw value bytes, all exposed only through
 * getters.
 */
package com.ixlalix.operations.component2;

public class FileRecord {
    private final Integer cmdId;
    private final Integer applicationId;
    private final String queueName;
    private final String entryKey;
    /**
     * thingId and the other boxed ids may be null; nothing here checks them.
     */
    private final Integer thingId;
    private final String partitionKey;
    /**
     * type is a free-form string, not a FileOperation, and nothing here ties it to any set of
     * values.
     */
    private final String type;
    private final byte[] value;

    /**
     * All fields are final, but the value array is stored and returned by reference, so its
     * contents can still change through getValue or the caller's own reference.
     */
    public FileRecord(Integer cmdId, Integer applicationId, String queueName, String entryKey, Integer thingId, String partitionKey, String type, byte[] value) {
        this.cmdId = cmdId;
        this.applicationId = applicationId;
        this.queueName = queueName;
        this.entryKey = entryKey;
        this.thingId = thingId;
        this.partitionKey = partitionKey;
        this.type = type;
        this.value = value;
    }

    public Integer getApplicationId() {
        return applicationId;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public Integer getCmdId() {
        return cmdId;
    }

    public String getPartitionKey() {
        return partitionKey;
    }

    public String getQueueName() {
        return queueName;
    }

    public Integer getThingId() {
        return thingId;
    }

    public String getType() {
        return type;
    }

    public byte[] getValue() {
        return value;
    }
}
