/*
 * Sync tuning values bound from JSON by Gson under the serialized names. Every field is boxed and
 * stays null when its key is absent, so callers must supply their own defaults.
 */
package com.ixlalix.operations.sync3;

import com.google.gson.annotations.SerializedName;
import com.ixlalix.operations.component2.ContextScope;

public class SyncSettings {
    @SerializedName("syncReadTimeout")
    private Integer readTimeout;
    @SerializedName("syncConnectTimeout")
    private Integer connectTimeout;
    @SerializedName("syncTimeout")
    private Integer timeout;
    @SerializedName("syncOnFastNetworkOnly")
    private Boolean syncOnFastNetworkOnly;
    @SerializedName("maxNumLogMessageUploads")
    private Integer maxLogMessageUploads;
    @SerializedName("maxNumQueueEntryUploads")
    private Integer maxQueueEntryUploads;
    @SerializedName("clientContext")
    private Integer clientContext;

    /**
     * Unlike the other getters, this one converts the raw code through ContextScope.fromCode,
     * passing CURRENTAPPLICATION as the default.
     */
    public ContextScope getClientContext() {
        return ContextScope.fromCode(this.clientContext, ContextScope.CURRENTAPPLICATION);
    }

    public Integer getMaxLogMessageUploads() {
        return maxLogMessageUploads;
    }

    public Integer getMaxQueueEntryUploads() {
        return maxQueueEntryUploads;
    }

    public Integer getConnectTimeout() {
        return connectTimeout;
    }

    public Boolean getSyncOnFastNetworkOnly() {
        return syncOnFastNetworkOnly;
    }

    public Integer getReadTimeout() {
        return readTimeout;
    }

    public Integer getTimeout() {
        return timeout;
    }
}
