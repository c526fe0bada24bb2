package com.ixlalix.operations.component2;

public class TypedPayload extends BaseValue {
    private final Integer index;
    private final String label;

    /**
     * name and data go to BaseValue; index and label are held only here.
     */
    public TypedPayload(Integer index, String label, String name, byte[] data) {
        super(name, data);
        this.index = index;
        this.label = label;
    }
}
