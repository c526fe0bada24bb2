package com.ixlalix.operations.component2;

/**
 * Holds default settings values; EMPTY is the blank instance.
 */
public class DefaultSettings {

    /**
     * Blank strings, both flags false and timestamp zero.
     */
    public static DefaultSettings EMPTY = new DefaultSettings("", "", "", false, false, 0L);

    private final String id; // the id of the default entry
    private final String title; // the title of the default entry
    private final String summary;
    private final boolean hidden;
    private final boolean locked;
    private final long timestamp;

    /**
     * The Boolean and Long arguments are unboxed into primitives, so passing null for hidden,
     * locked or timestamp throws NullPointerException.
     */
    public DefaultSettings(String id, String title, String summary, Boolean hidden, Boolean locked, Long timestamp) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.hidden = hidden;
        this.locked = locked;
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getId() {
        return id;
    }

    public Boolean getLocked() {
        return locked;
    }

    public Boolean getHidden() {
        return hidden;
    }

}
