/*
 * Collects the outcome of a sync run as a SyncCallback: object statuses by id, blobs, and server
 * messages split by severity. It also holds flags for completion and cancellation and an optional
 * error message. SyncTask sets the error message on failure and completion on success, and
 * isSuccessful needs completion and no errors. getSummary joins the error message and the
 * error-severity messages into one string.
 */
package com.ixlalix.operations.sync3;

import com.ixlalix.operations.component2.Blob;
import com.ixlalix.operations.component2.NamedValue;
import com.ixlalix.operations.utils.ParseUtils;
import com.ixlalix.operations.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncResult implements SyncCallback {
    private String errorMessage;
    private List<SyncResponseMessage> infoMessages;
    private List<SyncResponseMessage> errorMessages;
    private Map<Integer, NamedValue> objectStatuses;
    private List<Blob> blobs;
    private boolean completed;
    private boolean cancelled;
    private SyncMode mode;

    /**
     * Copies the message lists into new lists but shares the status map and blob list with the
     * source, so later status or blob callbacks on either object show up in both.
     */
    public SyncResult(SyncResult result) {
        this.mode = result.mode;
        this.errorMessage = result.errorMessage;
        this.infoMessages = new ArrayList<>(result.infoMessages);
        this.errorMessages = new ArrayList<>(result.errorMessages);
        this.completed = result.completed;
        this.cancelled = result.cancelled;
        this.objectStatuses = result.objectStatuses;
        this.blobs = result.blobs;
    }

    public SyncResult(SyncMode mode) {
        this.mode = mode;
        this.cancelled = false;
        this.completed = false;
        this.errorMessage = null;
        this.infoMessages = new ArrayList<>();
        this.errorMessages = new ArrayList<>();
        this.objectStatuses = new HashMap<>();
        this.blobs = new ArrayList<>();
    }

    @Override
    public void onObjectStatus(int id, NamedValue status) {
        if (objectStatuses != null) {
            objectStatuses.put(id, status);
        }
    }

    @Override
    public void onComplete() {
        completed = true;
    }

    @Override
    public void onBlob(Blob data) {
        blobs.add(data);
    }

    @Override
    public void onMessage(SyncResponseMessage spm) {
        List<SyncResponseMessage> coll;
        // A message with a null severity throws NullPointerException at this switch.
        switch(spm.getSeverity()) {
            case INFO:
                coll = infoMessages;
                break;

            case ERROR:
                coll = errorMessages;
                break;
            default:
                return;
        }
        coll.add(spm);
    }

    public List<Blob> getBlobs() {
        return blobs;
    }

    public Map<Integer, NamedValue> getObjectStatuses() {
        return objectStatuses;
    }

    /**
     * Example: error message "timeout" and two error messages A and B give
     * "timeout(SyncResponseMessages=[A, B]", where A and B are their toString output. With no
     * error messages, only the error message or an empty string is returned, and info messages are
     * never included.
     */
    public String getSummary() {
        StringBuilder builder = new StringBuilder();
        if (!StringUtil.isEmpty(errorMessage)) {
            builder.append(errorMessage);
        }
        int size = errorMessages.size();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                builder.append("(SyncResponseMessages=[");
            }
            SyncResponseMessage spm = errorMessages.get(i);
            builder.append(spm.toString());
            if (size > 1 && i < size-1) {
                builder.append(", ");
            }
            if (i == size-1) {
                builder.append("]");
            }
        }
        return builder.toString();
    }

    public boolean hasErrors() {
        boolean errorFlag = ParseUtils.parseBooleanOrDefault("false", false);
        // Any non-null error message counts, even an empty one; error-severity messages count only
        // while the parsed flag is false.
        return errorMessage != null || (!errorFlag && (errorMessages.size() > 0));
    }

    public boolean isSuccessful() {
        return completed && !hasErrors();
    }

    public void setCancelled(boolean b) {
        this.cancelled = b;
    }

    public void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    public void setCompleted(boolean b) {
        this.completed = b;
    }
}
