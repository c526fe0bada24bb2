/*
 * Loads blob bytes from a file path or from Base64 text, and formats the fields of a blob key into
 * a readable string.
 */
package com.ixlalix.operations.utils;

public class BlobKeyUtils {

    /**
     * The Base64 text wins over the file when both are given, because it is decoded after the file
     * read. A missing path or a failed file read is swallowed. Empty data from either source
     * yields null rather than an empty array.
     */
    public static byte[] loadBytes(String blobData, String blobFilePath) {
        byte[] data = new byte[0];
        if (!StringUtil.isEmpty(blobFilePath)) {
            try {
                data = FileUtils.readFileBytes(blobFilePath);
            } catch (Exception e) {
            }
        }
        if (!StringUtil.isEmpty(blobData)) {
            data = Base64Utils.base64Decode(blobData).array();
        }
        return (data == null || data.length <= 0) ? null : data;
    }

    public static String blobKeyToString(Integer applicationId, String containername, String path, String filename) {
        String result = "BlobKey[applicationId=" + applicationId + ", containername=" + containername + ", path=" + path + ", filename= " + filename + "]";
        return result;
    }
}
