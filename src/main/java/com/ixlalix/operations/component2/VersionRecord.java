package com.ixlalix.operations.component2;

/**
 * Immutable holder of four boxed values; any of them may be null, so unboxing needs a check.
 */
public class VersionRecord {
    private final Integer rank;
    private final Integer count;
    private final Integer level;
    private final Long timestamp;

    public VersionRecord(Integer rank, Integer count, Integer level, Long timestamp) {
        this.rank = rank;
        this.count = count;
        this.level = level;
        this.timestamp = timestamp;
    }

    public Integer getCount() {
        return count;
    }

    public Integer getRank() {
        return rank;
    }

    public Integer getLevel() {
        return level;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
