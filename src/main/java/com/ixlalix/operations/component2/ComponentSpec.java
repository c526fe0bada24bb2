/*
 * Collects the inputs of one incoming request: application and thing ids, an integration name, a
 * request index, parameter and header maps of okio ByteString values, and a raw payload. The class
 * does no validation, and getPayload is the only getter that does not return its field as stored.
 */
package com.ixlalix.operations.component2;

import java.util.Map;

import okio.ByteString;

/**
 * Collect specifications of a component entry
 */
public class ComponentSpec {
    private Integer applicationId;
    private Integer thingId;
    private String integrationInName;
    private Integer requestIndex;
    private Map<String, ByteString> parameters;
    private Map<String, ByteString> headers;

    /**
     * May be null; getPayload keeps callers from seeing that.
     */
    private byte[] payload;

    /**
     * Stores every argument as given; the maps and the payload array are kept by reference, not
     * copied.
     */
    public ComponentSpec (Integer applicationId,
                          Integer thingId,
                          String integrationInName,
                          Integer requestIndex,
                          Map<String, ByteString> parameters,
                          Map<String, ByteString> headers,
                          byte[] payload) {
        this.applicationId = applicationId;
        this.thingId = thingId;
        this.integrationInName = integrationInName;
        this.requestIndex = requestIndex;
        this.parameters = parameters;
        this.headers = headers;
        this.payload = payload;
    }

    public Integer getApplicationId() {
        return applicationId;
    }

    public Integer getRequestIndex() {
        return requestIndex;
    }

    public Map<String, ByteString> getHeaders() {
        return headers;
    }

    public String getIntegrationInName() {
        return integrationInName;
    }

    public Map<String, ByteString> getParameters() {
        return parameters;
    }

    public byte[] getPayload() {
        // A null payload yields a new empty array on each call, so callers never get null. A
        // non-null payload is returned as the same array, not a copy.
        return payload == null ? new byte[0] : payload;
    }

    public Integer getThingId() {
        return thingId;
    }
}
