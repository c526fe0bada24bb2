package com.ixlalix.operations.component2;

public class FileRecord {
    private final Integer order;
    private final Integer id;
    private final String key;
    private final String label;
    private final Integer size;
    private final String kind;
    private final String path;
    private final byte[] data;

    /**
     * All fields are final, but the data array is stored and returned by reference, so its
     * contents can still change through getData or the caller's own reference.
     */
    public FileRecord(Integer order, Integer id, String key, String label, Integer size, String kind, String path, byte[] data) {
        this.order = order;
        this.id = id;
        this.key = key;
        this.label = label;
        this.size = size;
        this.kind = kind;
        this.path = path;
        this.data = data;
    }

    public Integer getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public Integer getOrder() {
        return order;
    }

    public String getKind() {
        return kind;
    }

    public String getKey() {
        return key;
    }

    public Integer getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }
}
