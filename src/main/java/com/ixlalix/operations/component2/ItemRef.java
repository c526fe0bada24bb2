/*
 * Holds a reference to a group by its id, name, pool id and application id. All four are boxed or
 * references, may be null, are set once in the constructor and are read through getters.
 */
package com.ixlalix.operations.component2;

public class ItemRef {
    private final Integer groupId;
    private final Integer poolId;
    private final String groupName;
    private final Integer applicationId;

    public ItemRef(Integer groupId, Integer poolId, String groupName, Integer applicationId) {
        this.groupId = groupId;
        this.poolId = poolId;
        this.groupName = groupName;
        this.applicationId = applicationId;
    }

    public Integer getApplicationId() {
        return applicationId;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public Integer getPoolId() {
        return poolId;
    }
}
