/*
 * Holds a thing type's application id, pool name, thing id, name and sync mode. All are set once
 * by the constructor and only read through getters, since no setters exist.
 */
package com.ixlalix.operations.component2;

/*
    Describes a thing type of an application.
 */

public class ThingDescriptor {
    private Integer applicationId;
    private String poolName;
    private Integer thingId;
    private String thingName;
    /**
     * Uses SyncMode from this package, STANDARD or MASTERDATA, and may be null.
     */
    private SyncMode syncType;

    public ThingDescriptor(Integer applicationId, String poolName, Integer thingId, String thingName, SyncMode syncType) {
        this.applicationId = applicationId;
        this.poolName = poolName;
        this.thingId = thingId;
        this.thingName = thingName;
        this.syncType = syncType;
    }

    public Integer getApplicationId() {
        return applicationId;
    }

    public String getPoolName() {
        return poolName;
    }

    public Integer getThingId() {
        return thingId;
    }

    public String getThingName() {
        return thingName;
    }

    public SyncMode getSyncType() {
        return syncType;
    }
}
