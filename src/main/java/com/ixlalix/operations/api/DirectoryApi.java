/*
 * Declares file and directory operations addressed by a leading Integer, a directory name and a
 * file name, alongside separate temp and main root paths. Only copyBundleFiles declares
 * IOException; writeChunk, stageFileAdd and stageFileDelete declare ClientException, and the rest
 * declare none.
 */
package com.ixlalix.operations.api;

import com.ixlalix.operations.utils.ClientException;

import java.io.File;
import java.io.IOException;

/**
 * Most methods name the leading integer step; getDirectory and stageFileDelete name it projectId.
 */
public interface DirectoryApi extends Clearable {

    String getTempRootPath();

    String getRootPath();

    File getChildFile(Integer step, String directory, String fileName);

    File getDirectory(Integer projectId, String directory);

    boolean bundleFileExists(Integer step, String directory, String fileName);

    void copyBundleFiles(Integer step, String directory, String archiveName)
        throws IOException;

    /**
     * Takes the data as a byte array with a separate int length, plus an isAutoUnpack flag.
     */
    void writeChunk(Integer step, String directory, String fileName, byte[] data, int length, boolean isAutoUnpack)
            throws ClientException;

    void stageFileAdd(Integer step, String targetDirectoryName, String sourceDirectoryName, boolean force)
            throws ClientException;

    void deleteBundleDirectories(Integer step, String directory);

    void stageFileDelete(Integer projectId, String target, String source)
            throws ClientException;

}
