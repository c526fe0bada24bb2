package com.ixlalix.operations.component2;

public class ResourcePayload extends BaseValue {
    private final Integer index;
    private final String name2;
    private final String value2;

    /**
     * Only name and data reach BaseValue; index, name2 and value2 are kept here.
     */
    public ResourcePayload(Integer index, String name2, String value2, String name, byte[] data) {
        super(name, data);
        this.index = index;
        this.name2 = name2;
        this.value2 = value2;
    }
}
