package com.ixlalix.operations.component2;

public class TypedPayload extends BaseValue {
    private final Integer applicationId;
    private final String bundleName;

    /**
     * name and data go to BaseValue; applicationId and bundleName are held only here.
     */
    public TypedPayload(Integer applicationId, String bundleName, String name, byte[] data) {
        super(name, data);
        this.applicationId = applicationId;
        this.bundleName = bundleName;
    }
}
