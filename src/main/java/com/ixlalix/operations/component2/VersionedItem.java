package com.ixlalix.operations.component2;

/**
 * Immutable once built; filename, bundleName and applicationId may be null, while executable is a primitive and
 * always set.
 */
public class VersionedItem {
    private final String filename; // file name
    private final String bundleName; // bundle it belongs to
    private final Integer applicationId; // application id
    private final boolean executable; // the bundle's executable file

    /**
     * Create an item
     *
     * @param filename filename of the item
     * @param bundleName bundle of the item
     * @param applicationId applicationId of the item
     * @param executable executable of the item
     */
    public VersionedItem(String filename, String bundleName, Integer applicationId, boolean executable) {
        this.filename = filename;
        this.bundleName = bundleName;
        this.applicationId = applicationId;
        this.executable = executable;
    }

    /**
     * @return applicationId of the item
     */
    public Integer getApplicationId() {
        return applicationId;
    }

    /**
     * @return URI of the item
     */
    public String getBundleName() {
        return bundleName;
    }

    /**
     * @return filename of the item
     */
    public String getFilename() {
        return filename;
    }

}
