package com.ixlalix.operations.component2;

/**
 * Immutable holder; every field is boxed and may be null, so unbox with care.
 */
public class ItemRef {
    private final Integer width;
    private final Integer height;
    private final String name;
    private final Integer depth;

    public ItemRef(Integer width, Integer height, String name, Integer depth) {
        this.width = width;
        this.height = height;
        this.name = name;
        this.depth = depth;
    }

    public Integer getDepth() {
        return depth;
    }

    public Integer getWidth() {
        return width;
    }

    public String getName() {
        return name;
    }

    public Integer getHeight() {
        return height;
    }
}
