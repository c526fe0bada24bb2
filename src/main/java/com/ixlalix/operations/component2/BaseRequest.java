/*
 * Holds the application name and pool name shared by the query requests, serialized by Gson under
 * the keys applicationname and poolname; both are fixed at construction.
 */
package com.ixlalix.operations.component2;

import com.google.gson.annotations.SerializedName;

public abstract class BaseRequest {
    @SerializedName("applicationname")
    protected final String applicationName;
    @SerializedName("poolname")
    protected final String poolName;

    public BaseRequest(String applicationName, String poolName) {
        this.applicationName = applicationName;
        this.poolName = poolName;
    }

    public String getApplicationName() { return applicationName; }

    public String getPoolName() { return poolName; }
}
