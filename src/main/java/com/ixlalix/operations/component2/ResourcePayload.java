package com.ixlalix.operations.component2;

public class ResourcePayload extends BaseValue {
    private final Integer applicationId;
    private final String bundleName;
    private final String moduleName;

    /**
     * Only name and data reach BaseValue; applicationId, bundleName and moduleName are kept here.
     */
    public ResourcePayload(Integer applicationId, String bundleName, String moduleName, String name, byte[] data) {
        super(name, data);
        this.applicationId = applicationId;
        this.bundleName = bundleName;
        this.moduleName = moduleName;
    }
}
