package com.ixlalix.operations.component2;

/**
 * Immutable once built; title, uri and revision may be null, while enabled is a primitive and
 * always set.
 */
public class VersionedItem {
    private final String title; // item title
    private final String uri; // item URI
    private final Integer revision; // item revision
    private final boolean enabled; // item enabled

    /**
     * Create an item
     *
     * @param title title of the item
     * @param uri URI of the item
     * @param revision revision of the item
     * @param enabled enabled of the item
     */
    public VersionedItem(String title, String uri, Integer revision, boolean enabled) {
        this.title = title;
        this.uri = uri;
        this.revision = revision;
        this.enabled = enabled;
    }

    /**
     * @return revision of the item
     */
    public Integer getRevision() {
        return revision;
    }

    /**
     * @return URI of the item
     */
    public String getUri() {
        return uri;
    }

    /**
     * @return title of the item
     */
    public String getTitle() {
        return title;
    }

}
