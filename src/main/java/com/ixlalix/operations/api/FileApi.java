/*
 * Declares byte-level reads and writes of files addressed by project id, directory and file name,
 * each with an options string, plus create, delete, commit-from-temp and blob deletion by
 * container and path. Every method except getRootPath and deleteBlobs declares ClientException.
 */
package com.ixlalix.operations.api;

import com.ixlalix.operations.utils.ClientException;

public interface FileApi extends Clearable {

	String getRootPath();

	byte[] readBytes(Integer projectId, String directory, String fileName, String options)
        throws ClientException;

	/**
	 * As with DirectoryApi.writeChunk, the byte array comes with a separate int length.
	 */
	void writeBytes(Integer projectId, String directory, String fileName, String options, byte[] data, int length)
        throws ClientException;

    /**
     * Unlike deleteFile, deleteBlobs declares no checked exception.
     */
    void deleteBlobs(Integer applicationId, String containername, String path);

    void createFile(Integer projectId, String directory, String target, String source)
        throws ClientException;

    void deleteFile(Integer projectId, String directory, String fileName, String fileNames)
        throws ClientException;

    void commitTempFile(Integer projectId, String directory, String target, String source)
            throws ClientException;

}
