package com.ixlalix.operations.component2;

/**
 * Notice of a bundle update from a sync: the bundle's new title and version, and whether JS is told about it.
 * The session state keeps one per application and bundle.
 */
public class Blob {
    public final Integer applicationId;
    public final String bundleName;
    public final String title;
    public final String version;
    public final String versionInfo;
    private final boolean notifyOnUpdate;

    public Blob(Integer applicationId, String bundleName, String title, String version, String versionInfo, boolean notifyOnUpdate) {
        this.applicationId = applicationId;
        this.bundleName = bundleName;
        this.title = title;
        this.version = version;
        this.versionInfo = versionInfo;
        this.notifyOnUpdate = notifyOnUpdate;
    }

    public boolean hasUpdate() {
        return notifyOnUpdate;
    }

    public int getAppId() {
        return applicationId;
    }

    public String getName() {
        return bundleName;
    }
}
