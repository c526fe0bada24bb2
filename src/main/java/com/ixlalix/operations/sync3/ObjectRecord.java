package com.ixlalix.operations.sync3;

/**
 * A queue-upload filter: applicationId, queueName, thingId, partitionKey, entryKey, type and limit. All are fixed at
 * construction, and any of them may be null.
 */
public class ObjectRecord {
    private final Integer applicationId;
    private final Integer thingId;
    private final String partitionKey;
    private final String entryKey;
    private final String type;
    private final Integer limit;
    private final String queueName;

    /**
     * The parameter order differs from the field order: queueName comes second, before thingId.
     */
    public ObjectRecord(Integer applicationId, String queueName, Integer thingId, String partitionKey, String entryKey, String type, Integer limit) {
        this.applicationId = applicationId;
        this.queueName = queueName;
        this.thingId = thingId;
        this.partitionKey = partitionKey;
        this.entryKey = entryKey;
        this.type = type;
        this.limit = limit;
    }

    public Integer getApplicationId() {
        return applicationId;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public Integer getLimit() {
        return limit;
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
}
