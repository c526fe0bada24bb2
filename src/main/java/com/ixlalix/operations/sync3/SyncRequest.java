/*
 * Describes one sync run: a mode, optional settings and up to three optional inputs (change set,
 * blob entries, payload). The download decisions rank these inputs above the mode. A change set
 * decides through its enabled flag, entries or a payload suppress downloads, and the mode decides
 * only when none of them is present. The server URL is not stored but read from the application
 * manager on each call.
 */
package com.ixlalix.operations.sync3;

import com.ixlalix.operations.core.AppManager;

import java.net.URL;
import java.util.List;

public class SyncRequest {
    private SyncMode mode;
    private List<SyncEntry> entries;
    private ChangeSet changes;
    private SyncPayload payload;
    private SyncSettings settings;
    public SyncRequest(SyncMode mode, SyncSettings settings, ChangeSet changes, List<SyncEntry> entries, SyncPayload payload) {
        this.mode = mode;
        this.settings = settings;
        this.changes = changes;
        this.entries = entries;
        this.payload = payload;
    }

    /**
     * A missing change set counts as disabled.
     */
    private boolean isChangeSetEnabled() {
        return changes != null ? changes.isEnabled() : false;
    }

    public List<SyncEntry> getEntries() {
        return entries;
    }

    public ChangeSet getChanges() {
        return changes;
    }

    public SyncPayload getPayload() {
        return payload;
    }

    public SyncSettings getSettings() {
        return settings;
    }

    public SyncMode getMode() {
        return mode;
    }

    public URL getServerUrl() {
        return AppManager.getInstance().getSyncUrl();
    }

    /**
     * This checks presence only, so an empty list still counts as having entries.
     */
    public boolean hasEntries() {
        return entries != null;
    }

    public boolean hasChanges() {
        return changes != null;
    }

    public boolean hasPayload() {
        return payload != null;
    }

    /**
     * Example: mode FULL_SYNC with a non-null entries list returns false, because entries are
     * checked before the mode; the same mode with nothing else set returns true.
     */
    public boolean shouldDownloadBundles() {
        if (hasChanges()) {
           return isChangeSetEnabled();
        } else if (hasEntries()) {
            return false;
        } else if (hasPayload()) {
            return false;
        } else if (this.mode != null) {
            switch(this.mode) {
                case FULL_SYNC:
                case DOWNLOAD_ONLY:
                case DOWNLOAD_BUNDLES_ONLY:
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Uses the same precedence as shouldDownloadBundles, with DOWNLOAD_BUSINESSOBJECTS_ONLY taking
     * the place of DOWNLOAD_BUNDLES_ONLY.
     */
    public boolean shouldDownloadBusinessObjects() {
        if (hasChanges()) {
            return isChangeSetEnabled();
        } else if (hasEntries()) {
            return false;
        } else if (hasPayload()) {
            return false;
        } else if (this.mode != null) {
            switch(this.mode) {
                case FULL_SYNC:
                case DOWNLOAD_ONLY:
                case DOWNLOAD_BUSINESSOBJECTS_ONLY:
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }
}
