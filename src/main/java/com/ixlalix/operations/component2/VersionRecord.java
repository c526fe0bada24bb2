/*
 * Records a pool id, a group id, an acknowledged thing id and a timestamp. All four are final,
 * boxed and possibly null, and are read through getters.
 */
package com.ixlalix.operations.component2;

public class VersionRecord {
    private final Integer poolId;
    private final Integer groupId;
    /**
     * thingIdAck is stored and returned as given; nothing here checks it against the other ids.
     */
    private final Integer thingIdAck;
    private final Long timestamp;

    public VersionRecord(Integer poolId, Integer groupId, Integer thingIdAck, Long timestamp) {
        this.poolId = poolId;
        this.groupId = groupId;
        this.thingIdAck = thingIdAck;
        this.timestamp = timestamp;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public Integer getPoolId() {
        return poolId;
    }

    public Integer getThingIdAck() {
        return thingIdAck;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
