package com.ixlalix.operations.sync3;

/**
 * Kind of a blob request; the value is what JS passes as blobRequestType and the BlobRequest table
 * stores. SyncEntry carries it as its context.
 */
public enum BlobRequestType {
    UPLOAD(0),
    DOWNLOAD(1),
    DELETE(2),
    DOWNLOAD_PATH(3);

    public final int value;

    private BlobRequestType(int value) {
        this.value = value;
    }

    /**
     * Codes outside 0 to 3 return null.
     */
    public static BlobRequestType fromCode(int code) {
        for (BlobRequestType type : values()) {
            if (type.value == code) return type;
        }
        return null;
    }
}
