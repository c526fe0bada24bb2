package com.ixlalix.operations.sync3;

/**
 * Metadata of one object: id, name, version, type, owner, hash and size. All are fixed at
 * construction, and any of them may be null.
 */
public class ObjectRecord {
    private final Integer id;
    private final Integer version;
    private final String type;
    private final String owner;
    private final String hash;
    private final Integer size;
    private final String name;

    /**
     * The parameter order differs from the field order: name comes second, before version.
     */
    public ObjectRecord(Integer id, String name, Integer version, String type, String owner, String hash, Integer size) {
        this.id = id;
        this.name = name;
        this.version = version;
        this.type = type;
        this.owner = owner;
        this.hash = hash;
        this.size = size;
    }

    public Integer getId() {
        return id;
    }

    public String getOwner() {
        return owner;
    }

    public Integer getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Integer getVersion() {
        return version;
    }

    public String getHash() {
        return hash;
    }
}
