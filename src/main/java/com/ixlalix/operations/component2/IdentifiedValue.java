package com.ixlalix.operations.component2;

/**
 * Named value carrying an additional id.
 */
public class IdentifiedValue extends BaseValue {
    private final Integer id;

    /**
     * key becomes the base name, and data is deserialized by BaseValue.
     */
    public IdentifiedValue(Integer id, String key, byte[] data) {
        super(key, data);
        this.id = id;
    }

}
