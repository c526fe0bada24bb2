package com.ixlalix.operations.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.component2.VersionedItem;
import com.ixlalix.operations.api.LayerApi;
import com.ixlalix.operations.sqlite.SqliteMigrations;
import com.ixlalix.operations.storage.file.BundleStorageFileIO;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.FileUtils;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Stores bundle files on disk through the base class and keeps one BundleFileMetadata row per
 * file, keyed by filename, bundlename and applicationId.
 */
public class BundleFileStore extends BundleStorageFileIO implements LayerApi {

    private SQLiteDatabase database;

    public BundleFileStore(AppManager appManager, SQLiteDatabase database) {
        super(appManager);
        this.database = database;
        // CREATE TABLE IF NOT EXISTS makes this harmless on every construction over an existing
        // database.
        createSchema();
    }

    @Override
    public void commitBundleUpdate(Integer applicationId, String uid) throws ClientException {
        String methodDescription = "commitBundleUpdate" + "(applicationId=" + applicationId + ", bundlename=" + uid + ")";
        LogUtil.debug(LogTags.of("Dataaccess", "ApplicationDataDB"), methodDescription, LogDestination.CONSOLE_ONLY, BundleFileStore.class);

        try {
            // If applying throws, the temp dir is not deleted, so its pending files stay in place.
            File tempDir = getTempBundleDir(applicationId, uid);
            // The temp dir is passed both as the node to walk and as the root that relative names
            // are cut against.
            applyPendingFiles(applicationId, uid, tempDir, tempDir);
            FileUtils.deleteRecursively(tempDir);

        } catch (Exception ex) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodDescription + " failed. " + LogUtil.exceptionMessage(ex), LogTags.of("Dataaccess", "ApplicationDataFileIO"), ex);
        }
    }

    // Recursively walks tempDir.
    // * If the file ends with ".#rm": deletes the matching file in the Bundle folder and calls deleteBundleFileMetadata
    // * If the file ends with ".#add": copies the file into the Bundle folder and calls insertOrUpdateMetadata supplying "false" for executable
    // * If the file ends with ".#add#E": copies the file into the Bundle folder and calls insertOrUpdateMetadata supplying "true" for executable
    // * Ignores any other file in tempDir.
    // rootDir : The Bundle temp directory, which the files come from. File names are made relative to rootDir before the suffix is removed.
    // tempDir : The file or directory handled by this run of the recursive method.
    private void applyPendingFiles(Integer applicationId, String uid, File tempDir, File rootDir) throws ClientException, IOException {
        // listFiles returns null for a plain file, so a file skips the loop. Children are handled
        // before their parent.
        File[] files = tempDir.listFiles();

        if (files != null && files.length > 0) {
            for (File f : files) {
                applyPendingFiles(applicationId, uid, f, rootDir);
            }
        }

        // Only files carry operations. Directories themselves are never copied or deleted.
        if (tempDir.isFile()) {
            // Take the file path name and remove rootDir. Content parts to be removed are ".#rm", ".#add" or ".#add#E"
            String filenameWithoutRoot = tempDir.getAbsolutePath().replace(rootDir.getAbsolutePath() + File.separator, "");
            String workingFileNameMinusSuffix;
            File src;

            if (filenameWithoutRoot.endsWith(".#rm")) {
                workingFileNameMinusSuffix = stripOperationMarkers(filenameWithoutRoot);
                // Delete the physical file from the bundle folder
                File dst = getChildFile(applicationId, uid, workingFileNameMinusSuffix);
                // The delete result is ignored. The metadata row is removed even if no file was
                // there.
                if (dst.exists()) {
                    dst.delete();
                }
                // Delete the metadata record from the bundle table.
                deleteBundleFileMetadata(applicationId, uid, workingFileNameMinusSuffix);

            } else if (filenameWithoutRoot.endsWith(".#add")) {
                workingFileNameMinusSuffix = stripOperationMarkers(filenameWithoutRoot);
                // Copy the physical source file from the temp folder to the bundle folder
                src = tempDir;
                File dst = getChildFile(applicationId, uid, workingFileNameMinusSuffix);
                FileUtils.copyFile(src, dst, true);
                // Create the metadata record in the bundle table.
                insertOrUpdateMetadata(applicationId, uid, workingFileNameMinusSuffix, false);

            } else if (filenameWithoutRoot.endsWith(".#add#E")) {
                workingFileNameMinusSuffix = stripOperationMarkers(filenameWithoutRoot);
                // Copy the physical source file from the temp folder to the bundle folder, set the executable flag in the metadata record
                src = tempDir;
                File dst = getChildFile(applicationId, uid, workingFileNameMinusSuffix);
                FileUtils.copyFile(src, dst, true);
                // Create the metadata record in the bundle table.
                insertOrUpdateMetadata(applicationId, uid, workingFileNameMinusSuffix, true);
            }
        }
    }

    // Strip suffixes that indicate operations
    private String stripOperationMarkers(String filenameWithoutRoot) {
        // The order matters. ".#add#E" must go before ".#add", or "a.js.#add#E" would become
        // "a.js#E". Markers are removed anywhere in the name, not only at the end. Null is
        // returned as null.
        String workingFileNameMinusSuffix;
        workingFileNameMinusSuffix = filenameWithoutRoot == null ? filenameWithoutRoot
                : filenameWithoutRoot.replace(".#add#E", "")
                    .replace(".#add", "")
                    .replace(".#rm", "");
        return workingFileNameMinusSuffix;
    }

    private void createSchema() {
        // The column order here fixes the cursor indexes 0 to 3 used when reading rows.
        String createSqlStatement = "CREATE TABLE IF NOT EXISTS BundleFileMetadata" +
                " (filename TEXT NOT NULL, " +
                "bundlename TEXT NOT NULL, " +
                "applicationId INTEGER NOT NULL, " +
                "executable INTEGER NOT NULL, " +
                "PRIMARY KEY (filename, bundlename, applicationId));";

        database.execSQL(createSqlStatement);
    }

    public void insertOrUpdateMetadata(Integer applicationId, String bundleName, String fileName, Boolean executable) throws ClientException {
        ContentValues values = new ContentValues();
        try {
            values.put("filename", fileName);
            values.put("bundlename", bundleName);
            values.put("applicationId", applicationId);
            values.put("executable", SqliteMigrations.booleanToInt(executable));
            // replace is INSERT OR REPLACE, so adding an existing file overwrites its executable
            // flag instead of failing on the primary key.
            database.replace("BundleFileMetadata", null, values);
        } catch (Exception ex) {
            String methodDescription = describeCall("insertOrUpdateBundleFileMetadata", applicationId, bundleName, fileName, executable);
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodDescription + " failed. " + LogUtil.exceptionMessage(ex), LogTags.of("Dataaccess", "ApplicationDataDB"), ex);
        } finally {
            values.clear();
        }
    }


    @Override
    public List<VersionedItem> listBundleFileMetadata(Integer applicationId, String bundleName, String[] filter) throws ClientException {
        Cursor cursor = null;
        try {
            // All columns are selected, so the getString and getInt indexes below depend on the
            // CREATE TABLE column order.
            cursor = database.query("BundleFileMetadata", null, "applicationId = ? AND bundlename = ?", new String[]{String.valueOf(applicationId), bundleName}, null, null, null);
            List<VersionedItem> fileMetadata = new ArrayList<>();
            while (cursor.moveToNext()) {
                VersionedItem fileMeta = new VersionedItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2), SqliteMigrations.intToBoolean(cursor.getInt(3)));
                // Keep only files whose name ends with one of the given suffixes
                if (matchesAnySuffix(fileMeta, filter)) {
                    fileMetadata.add(fileMeta);
                }
            }
            return fileMetadata;
        } catch (Exception ex) {
            String methodDescription = describeCall("readServiceBundleFileMetadata", applicationId, bundleName, null, null);
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodDescription + " failed. " + LogUtil.exceptionMessage(ex), LogTags.of("Dataaccess", "ApplicationDataDB"), ex);
        } finally {
            if (cursor != null) cursor.close();
        }
    }
    private boolean matchesAnySuffix(VersionedItem fileMeta, String[] filter) {
        // A null filter matches nothing, so listBundleFileMetadata then returns an empty list. An empty-string
        // suffix matches every file.
        if (fileMeta == null || filter == null) {
            return false;
        }
        for (String f : filter) {
            if (fileMeta.getFilename().endsWith(f)) {
                return true;
            }
        }
        return false;
    }
    // Runs the base reset and then deletes all bundle file metadata
    @Override
    public void clear() throws ClientException {
        try {
            // The base reset runs first. If it throws, the metadata rows are kept.
            super.clear();
            // This part is database specific
            database.execSQL("DELETE FROM BundleFileMetadata;");

        } catch (Exception ex) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "resetAll() failed. " + LogUtil.exceptionMessage(ex), LogTags.of("Dataaccess", "ApplicationDataFileIO"), ex);
        }
    }

    @Override
    public void deleteBundleFileMetadataAll(Integer applicationId, String bundleName) throws ClientException {
        try {
            // Removes only metadata rows. No bundle files are touched.
            database.delete("BundleFileMetadata", "applicationId = ? AND bundlename = ?",
                    new String[]{String.valueOf(applicationId), bundleName});
        } catch (Exception ex) {
            String methodDescription = describeCall("deleteBundleFileMetadataAll", applicationId, bundleName, null, null);
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodDescription + " failed. " + LogUtil.exceptionMessage(ex), LogTags.of("Dataaccess", "ApplicationDataDB"), ex);
        }

    }

    // Returns the first item marked as the Executable
    @Override
    @SneakyThrows
    public VersionedItem getExecutableBundleFile(Integer applicationId, String bundleName) {
        Cursor cursor = null;
        try {
            // The flag is matched as the string form of booleanToInt(true), the same encoding used
            // on insert.
            cursor = database.query("BundleFileMetadata", null, "applicationId = ? AND bundlename = ? AND executable = ?",
                    new String[]{String.valueOf(applicationId), bundleName, String.valueOf(SqliteMigrations.booleanToInt(true))},
                    null, null, null);
            // There is no ORDER BY, so which executable row comes first is not fixed. Null is
            // returned when none is marked.
            if (cursor.moveToFirst()) {
                return new VersionedItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2), SqliteMigrations.intToBoolean(cursor.getInt(3)));
            }
            return null;
        } catch (Exception ex) {
            String methodDescription = describeCall("readBundleFileMetadataExecutable", applicationId, bundleName, null, null);
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodDescription + " failed. " + LogUtil.exceptionMessage(ex), LogTags.of("Dataaccess", "ApplicationDataDB"), ex);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Deleting a file with no row is a no-op.
     */
    public void deleteBundleFileMetadata(Integer applicationId, String bundleName, String filename) throws ClientException {
        try {
            database.delete("BundleFileMetadata", "applicationId = ? AND bundlename = ? AND filename = ?",
                    new String[]{String.valueOf(applicationId), bundleName, filename});
        } catch (Exception ex) {
            String methodDescription = describeCall("deleteBundleFileMetadata", applicationId, bundleName, filename, null);
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodDescription + " failed. " + LogUtil.exceptionMessage(ex), LogTags.of("Dataaccess", "ApplicationDataDB"), ex);
        }
    }
}
