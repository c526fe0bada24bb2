/*
 * Keeps versioned copies of an app's data areas as folders laid out as root/backupName/timestamp,
 * where the root is a "backups" folder in the app's files dir, primary external files dir or
 * removable card dir. Backing up copies each area's database files with the "username#" prefix
 * dropped, plus its cache and log folders, then writes a JSON metadata file naming the areas;
 * restoring copies them back and re-adds the prefix. A normal restore first snapshots the current
 * areas under the "#tmpbackup" root in the sandbox, rolls back from that snapshot if anything
 * fails, and deletes it afterwards. Listing reads each version's metadata and orders versions
 * newest first.
 */
package com.ixlalix.operations.backup;

import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.core.DataSink;
import com.ixlalix.operations.component2.DataStoragePaths;
import com.ixlalix.operations.component2.DataArea;
import com.ixlalix.operations.component2.StorageLocation;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.FileUtils;
import com.ixlalix.operations.utils.JsonConverter;
import com.ixlalix.operations.utils.LogTags;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The public DataSink methods hand off to private helpers; restore, backup, delete and
 * deleteAllVersions first pass the location through resolveLocation so null picks a default, while
 * the two list methods treat null as every location.
 */
public class BackupManager implements DataSink {

    /**
     * Supplies everything outside this class: the username used as file prefix, the max-versions
     * setting, per-area storage paths, database closing, Android directories, the package name and
     * user selection.
     */
    private AppManager backupContext;

    private final static String BACKUP_ROOT_DIR = "backups";
    /**
     * Root folder name for restore snapshots; importBackups also derives the "#import" folder name
     * from it.
     */
    private final static String TMP_BACKUP_ROOT_DIR = "#tmpbackup";

    /**
     * Written into each version folder; a version folder without it cannot be restored from or
     * listed.
     */
    private final static String BACKUP_METADATA_JSON = "backupMetadata.json";

    /**
     * Constructs a new instance for the given app manager.
     */
    public BackupManager(AppManager backupContext) {
        this.backupContext = backupContext;
    }

    /**
     * Fails with BMReadBackupMetadataError both when the file is absent and when the JSON converts
     * to null.
     */
    private Map<String, Object> readBackupMetadata(File backupDir) throws ClientException, IOException {

        File metadata = this.getMetadataFile(backupDir, false);
        if (!metadata.exists()) {
            throw new ClientException(ClientExceptionCode.BMReadBackupMetadataError, "Error reading metadata file: " + backupDir.getAbsolutePath(), LogTags.forTag("BackupManager"), null);
        }

        // The JSON root must be an object; its values come back in whatever types JsonConverter
        // produces, and the later Long and List casts depend on those types.
        Map<String, Object> backupMetadata = (Map<String, Object>) JsonConverter.fromJson(FileUtils.readFileToString(metadata.getAbsolutePath()));
        if (backupMetadata == null) {
            throw new ClientException(ClientExceptionCode.BMReadBackupMetadataError, "Could not read backup metadata from backupDir: " + backupDir.getAbsolutePath(), LogTags.forTag("BackupManager"), null);
        }

        return backupMetadata;
    }

    /**
     * A null argument or missing file counts as version 0; the content is trimmed and parsed as an
     * integer, so non-numeric content raises NumberFormatException.
     */
    private Integer readBackupVersion(File databaseVersionFile) {
        Integer backupVersion = 0;
        if (databaseVersionFile != null && databaseVersionFile.exists()) {
            backupVersion = Integer.valueOf(FileUtils.readFileToString(databaseVersionFile.getAbsolutePath()).trim());
        }
        return backupVersion;
    }

    /**
     * Restores the areas that are both in the stored backup and in dataAreasToRestore. With
     * isFullRestore false it reads the regular backup root and protects live data with a sandbox
     * snapshot; with true it reads the temporary root and takes no snapshot, which is how the
     * rollback path calls it. The initial user's databases are closed before copying and that user
     * is selected again at the end.
     */
    private void restoreBackup(final StorageLocation backupLocation, String backupName, Long backupTimestamp, final List<DataArea> dataAreasToRestore, boolean isFullRestore) throws ClientException {
        final String initialApplication = this.backupContext.getCloudSettings().getUsername();
        boolean snapshotCreated = false;

        try {

            //check if backup exists - if no timestamp given read all available backup versions for name and take the newest one
            if (isFullRestore && backupTimestamp == null) {
                // A full restore reads a snapshot that is only addressable by the exact timestamp
                // it was created with, so there is no newest-version lookup for it.
                throw new ClientException(ClientExceptionCode.BMTmpBackupTimestampError, "TmpBackup restore requires a backupTimestamp", LogTags.forTag("BackupManager"), null);
            }
            if (backupTimestamp == null) {
                List<StorageLocation> locationToReadBackups = new ArrayList<>();
                locationToReadBackups.add(backupLocation);

                List<Map<String, Object>> backupList = collectBackupVersions(locationToReadBackups, backupName);
                if (backupList == null || backupList.size() == 0) {
                    throw new ClientException(ClientExceptionCode.BMRestoreBackupError, "Cannot restore backup (backupLocation=" + backupLocation.name() + ", backupName=" + backupName + ") since no version exists.", LogTags.forTag("BackupManager"), null);
                }
                // collectBackupVersions sorts newest first, so index 0 is the latest; with
                // versions 100, 300 and 200 this picks 300.
                backupTimestamp = (Long) backupList.get(0).get("backupTimestamp");
            }
            if (backupTimestamp == null) {
                throw new ClientException(ClientExceptionCode.BMTmpBackupTimestampError, "Cannot restore backup (backupName=" + backupName + ", backupLocation=" + backupLocation.name() + ") since no timestamp could be resolved.", LogTags.forTag("BackupManager"), null);
            }

            //get backupFolder
            File backupDir = this.getBackupDir(backupLocation, backupName, backupTimestamp, isFullRestore);
            //read metadata to get data areas to restore
            List<DataArea> dataAreasInBackup = this.toDataStorageTypes((List<String>) readBackupMetadata(backupDir).get("dataStorageTypes"));

            // collect areaPaths
            Map<DataArea, DataStoragePaths> areaPathMap = new HashMap<>();
            // Paths for all areas in the backup are resolved before the snapshot and before any
            // file is touched, so a failing lookup aborts with live data unchanged.
            for (DataArea areaToRestore : dataAreasInBackup) {
                areaPathMap.put(areaToRestore, backupContext.getDataAccess().getDataStoragePaths(areaToRestore));
            }

            // The snapshot goes to the sandbox temporary root under the same name and timestamp
            // and covers every area in the backup, not just the requested ones, so a rollback can
            // rebuild anything the loop below might touch.
            if (!isFullRestore) {
                //first backup actual areas
                this.createBackup(StorageLocation.SANDBOX, backupName, backupTimestamp, null, dataAreasInBackup, true);
                // Set only after the snapshot succeeded; the catch block uses it to decide whether
                // there is anything to roll back from.
                snapshotCreated = true;
            }
            //restore per data area, with the databases closed; selectUser below opens them again
            this.backupContext.getDataAccess().closeDatabasesAt(initialApplication);
            // Requested areas the backup does not contain are ignored, and areas in the backup
            // that were not requested are left as they are.
            for (DataArea areaToRestore : dataAreasInBackup) {
                if (dataAreasToRestore.contains(areaToRestore)) {
                    DataStoragePaths areaPaths = areaPathMap.get(areaToRestore);
                    restoreDatabases(areaToRestore, areaPaths.getDataPath(), backupDir);
                    this.restoreFolder(areaToRestore, areaPaths.getCachePath(), backupDir);
                    this.restoreFolder(areaToRestore, areaPaths.getLogPath(), backupDir);
                }
            }

        } catch (Exception e) {
            // Captured before the rollback so the thrown exception reports the original failure.
            String msg = "restoreBackup failed (backupName=" + backupName + ", backupLocation=" + backupLocation + ") error=" + e.getMessage();
            //try resolve by restoring sandbox version
            if (snapshotCreated && backupTimestamp != null) {
                // The user is selected before the rollback, which closes that user's databases
                // again at its start; the nested call restores every area present in the snapshot
                // because DataArea.listAll() is intersected with the snapshot's metadata.
                this.backupContext.selectUser(initialApplication);
                // Passing true makes the nested call read the temporary root, skip a second
                // snapshot and skip the cleanup in its own finally block; if it fails, its
                // exception propagates instead of the one thrown below.
                this.restoreBackup(StorageLocation.SANDBOX, backupName, backupTimestamp, DataArea.listAll(), true);
            }
            throw new ClientException(ClientExceptionCode.BMRestoreBackupError, msg, LogTags.forTag("BackupManager"), e);

        } finally {
            // Runs after the catch block, so the snapshot still exists while the rollback reads it
            // and is removed on success and failure alike; full restores never created one and
            // delete nothing here.
            if (!isFullRestore) {
                this.deleteBackup(StorageLocation.SANDBOX, backupName, backupTimestamp, true);
            }
        }
        // Reached only on success; on failure the user is selected only when a rollback runs.
        this.backupContext.selectUser(initialApplication);

    }

    /**
     * dataFolder is cut at its last separator and files go into that parent, e.g.
     * ".../db/ApplicationData" yields ".../db"; a path without a separator makes substring throw.
     * Each area file in backupDir is copied over the live file carrying the username prefix.
     */
    private void restoreDatabases(DataArea area, String dataFolder, File backupDir) throws ClientException, IOException {

        //List all the files in the backup folder
        File targetFolder = new File(dataFolder.substring(0, dataFolder.lastIndexOf(File.separator)));
        // Null when backupDir is not a readable directory, in which case the loop below throws
        // NullPointerException, which the caller wraps.
        File[] databaseFiles = this.listAreaFiles(area, backupDir);

        String logging = null;

        for (File db : databaseFiles) {

            // Backup files carry no prefix, so "ApplicationData.db" is restored as
            // "<username>#ApplicationData.db" in the parent folder.
            File restoreFile = getRestoreFile(db, targetFolder, area);
            logging = "" + restoreFile.getAbsolutePath();

            //check version, if version does not match, throw backup exception, as backup for db cannot be restored
            if (db.getName().endsWith("-ver")) {
                // Files ending in "-ver" hold a version number; a backup holding 3 against a live
                // file holding 2, or against no live file (counted as 0), stops the restore. Files
                // listed earlier may already be copied by then, which is what the caller's
                // snapshot covers.
                Integer backupVersion = readBackupVersion(db);
                Integer restoreVersion = readBackupVersion(restoreFile);
                if (!backupVersion.equals(restoreVersion)) {
                    throw new ClientException(ClientExceptionCode.BMRestoreDatabaseError, "Cannot restore database " + db.getName() + " due to version mismatch.", LogTags.forTag("BackupManager"), null);
                }
            }

            FileUtils.copyFile(db, restoreFile, true);

        }

    }

    /**
     * Replaces one folder wholesale with the folder of the same last name inside backupDir; a null
     * path is skipped.
     */
    private void restoreFolder(DataArea dataFolderType, String dataFolder, File backupDir) throws IOException {
        if (dataFolder != null) {
            File targetFolderFile = new File(dataFolder);

            //Remove the folder if it exists.
            if (targetFolderFile.exists()) {
                // Deleting first ensures files created after the backup do not survive the
                // restore.
                FileUtils.deleteRecursively(targetFolderFile);
            }
            //Recreate the folder
            if (!targetFolderFile.exists()) {
                targetFolderFile.mkdirs();
            }

            // The source is matched by last path name only, so the cache and log folders need
            // different names or they would share one folder in the backup.
            File sourceFolderFile = new File(backupDir, targetFolderFile.getName());

            //Copy the files to the data folder
            FileUtils.copyDirectory(sourceFolderFile, targetFolderFile, true);

        }
    }

    /**
     * Creates the metadata file if needed and overwrites it with the name, timestamp, description,
     * package name and list of areas.
     */
    private void writeBackupMetadata(File backupDir, String backupName, Long backupTimestamp, Map<String, String> backupDescription, List<DataArea> dataAreas, String clientPackageName) throws IOException {
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("backupName", backupName);
        metadata.put("backupTimestamp", backupTimestamp);
        metadata.put("backupMetadata", backupDescription);
        metadata.put("clientPackagename", clientPackageName);
        // Read back by readBackupMetadata as strings and mapped through DataArea.valueOf, so the
        // serialized form has to be the enum constant names.
        metadata.put("dataStorageTypes", dataAreas);

        File metadataFile = getMetadataFile(backupDir, true);
        FileUtils.writeStringToFile(JsonConverter.toJson(metadata), metadataFile);
    }

    /**
     * Uses the same parent-folder rule as restoreDatabases. Files are selected by area qualifier,
     * files prefixed with another app code are skipped, and files are stored without the app-code prefix.
     */
    private void backupDatabases(DataArea folderType, String dataFolder, File backupDir) throws IOException {
        //List all the files in the data folder
        File sourceFolder = new File(dataFolder.substring(0, dataFolder.lastIndexOf(File.separator)));
        // Area files are found by name in the parent of dataFolder, the same folder
        // restoreDatabases writes to.
        File[] databaseFiles = this.listAreaFiles(folderType, sourceFolder);
        String appPrefix = this.backupContext.getCloudSettings().getUsername() + "#";

        for (File db : databaseFiles) {

            // With the prefix "app#", "other#ApplicationData.db" is skipped while
            // "app#ApplicationData.db" and the unprefixed "ApplicationData-ver" are both copied.
            if (db.getName().contains("#") && !db.getName().startsWith(appPrefix)) {
                continue;
            }
            // The copy is stored without the prefix, and restoreDatabases adds the current
            // username back, so a backup can be restored under a different username.
            FileUtils.copyFile(db, getRestoreTarget(db, backupDir), true);

        }
    }

    /**
     * Copies one folder into backupDir under its last path name; a null path is skipped.
     */
    private void backupFolder(DataArea dataFolderType, String dataFolder, File backupDir) throws IOException {
        if (dataFolder != null) {
            File sourceFolder = new File(dataFolder);
            if (!sourceFolder.exists()) {
                // Creating a missing source folder means copyDirectory is never handed a
                // nonexistent source.
                sourceFolder.mkdirs();
            }

            File targetFolderFile = new File(backupDir, sourceFolder.getName());

            //Copy the files to the backup folder
            FileUtils.copyDirectory(sourceFolder, targetFolderFile, true);
        }
    }

    /**
     * Trims the versions of one backup name in the regular root to the max-versions setting by
     * deleting the oldest timestamps; a null setting means no limit.
     */
    private void enforceMaxBackups(StorageLocation backupLocation, String backupName) throws ClientException {
        File backupNameDir = this.getBackupNameDir(backupLocation, backupName, true);
        File[] versionDirs = backupNameDir.listFiles();

        //check versionDirs max
        Integer maxBackups = this.backupContext.getCloudSettings().getMaxNumVersionsPerBackup();
        if (maxBackups == null) {
            return;
        }
        if (versionDirs == null || versionDirs.length <= maxBackups) {
            //we do not need to do anything
            return;
        }
        //we have more folders than allowed - so lets take oldest elements and delete them
        int numeElementsToDelete = versionDirs.length - maxBackups;

        //order timestamps numerically
        List<Long> backupTimestamps = new ArrayList<>();
        // Every entry under the name folder has to be a numeric timestamp; anything else throws
        // NumberFormatException, which createBackup catches and answers by deleting the new
        // version.
        for (File versionDir : versionDirs) {
            backupTimestamps.add(Long.valueOf(versionDir.getName()));
        }
        // Ascending numeric order, so the first entries are the oldest.
        Collections.sort(backupTimestamps);
        // With five versions and a limit of three, the two smallest timestamps are deleted; a
        // limit of zero removes every version, including the one just written.
        for (int i = 0; i < numeElementsToDelete; i++) {
            this.deleteBackup(backupLocation, backupName, backupTimestamps.get(i), false);
        }
    }

    /**
     * Copies each requested area into the version folder, then writes metadata; a full backup
     * writes to the temporary root and skips the version limit.
     */
    private void createBackup(StorageLocation backupLocation, String backupName, Long backupTimestamp, Map<String, String> backupMetadata, List<DataArea> dataAreasToBackup, boolean isFullBackup) throws ClientException {

        //get backup root dir from backup location
        File backupDir = this.getBackupDir(backupLocation, backupName, backupTimestamp, isFullBackup);
        // The folder may already hold files from an earlier backup with the same name and
        // timestamp; they are not cleared first.
        backupDir.mkdirs();

        try {

            //backup per data area
            for (DataArea areaToBackup : dataAreasToBackup) {
                DataStoragePaths areaPaths = this.backupContext.getDataAccess().getDataStoragePaths(areaToBackup);
                this.backupDatabases(areaToBackup, areaPaths.getDataPath(), backupDir);
                this.backupFolder(areaToBackup, areaPaths.getCachePath(), backupDir);
                this.backupFolder(areaToBackup, areaPaths.getLogPath(), backupDir);
            }

            //write backup metadata
            this.writeBackupMetadata(backupDir, backupName, backupTimestamp, backupMetadata, dataAreasToBackup, this.backupContext.getActivity().getPackageName());

            //enforceMaxBackups if not fullBackup
            if (!isFullBackup) {
                // Runs after the metadata is written, so the new version counts toward the limit.
                this.enforceMaxBackups(backupLocation, backupName);
            }

        } catch (Exception e) {
            // On any failure the whole version folder is removed, including files it held before
            // this call, so a half-written version is not left behind to be listed.
            FileUtils.deleteRecursively(backupDir);
            throw new ClientException(ClientExceptionCode.BMCreateBackupError, e.getMessage(), LogTags.forTag("BackupManager"), e);
        }
    }

    /**
     * Maps stored names back to DataArea; null stays null, and an unknown name throws
     * IllegalArgumentException from valueOf.
     */
    private List<DataArea> toDataStorageTypes(List<String> dataStorageTypes) {
        if (dataStorageTypes != null) {
            List<DataArea> dsTypes = new ArrayList<>();
            for (String dataStorageType : dataStorageTypes) {
                dsTypes.add(DataArea.valueOf(dataStorageType));
            }
            return dsTypes;
        }
        return null;
    }

    /**
     * Same mapping as toDataStorageTypes but yields each area's code, for the listing maps.
     */
    private List<Integer> toStorageTypeIds(List<String> dataStorageTypes) {
        if (dataStorageTypes != null) {
            List<Integer> dsTypes = new ArrayList<>();
            for (String dataStorageType : dataStorageTypes) {
                dsTypes.add(DataArea.valueOf(dataStorageType).code);
            }
            return dsTypes;
        }
        return null;
    }

    /**
     * A missing version is a no-op; the backup name is still checked to stay inside the root.
     */
    private void deleteBackup(StorageLocation backupLocation, String backupName, Long backupTimestamp, boolean isFullBackup) throws ClientException {
        //delete folder
        File backupDir = this.getBackupDir(backupLocation, backupName, backupTimestamp, isFullBackup);
        if (backupDir.exists() && backupDir.isDirectory()) {
            FileUtils.deleteRecursively(backupDir);
        }

    }

    /**
     * An explicit location is returned as given, except that REMOVABLESDCARD needs a second
     * external files dir. With null it picks the removable card when two or more external dirs
     * exist, the primary external dir when exactly one exists, else the sandbox.
     */
    private StorageLocation resolveLocation(StorageLocation backupLocation) throws ClientException {
        File[] extDirs = this.backupContext.getAppContext().getExternalFilesDirs(null);

        if (backupLocation != null) {
            switch (backupLocation) {
                case REMOVABLESDCARD:
                    if (extDirs == null || extDirs.length < 2) {
                        throw new ClientException(ClientExceptionCode.BMNoRemovableSDCardAvailableError, "No removable SDCard available.", LogTags.forTag("BackupManager"), null);
                    }
            }
            return backupLocation;
        } else {
            if (extDirs != null && extDirs.length > 1) {
                return StorageLocation.REMOVABLESDCARD;
            } else if (extDirs != null && extDirs.length == 1) {
                return StorageLocation.INTERNALSDCARD;
            } else {
                return StorageLocation.SANDBOX;
            }
        }
    }

    /**
     * Builds root/backupName/timestamp; only the backupName part is checked against the root,
     * since a Long timestamp cannot add path segments.
     */
    private File getBackupDir(StorageLocation backupLocation, String backupName, Long backupTimestamp, boolean fullbackup) throws ClientException {
        File backupRoot = this.getBackupRootDir(backupLocation, fullbackup);
        String backupRootDir = backupRoot.getAbsolutePath();
        // A name such as "../x" resolves outside the root and is rejected before any path is
        // returned.
        this.ensureInsideRootDir(backupRoot, new File(backupRootDir + File.separator + backupName));
        String backupPath = backupRootDir + File.separator + backupName + File.separator + backupTimestamp + File.separator;
        String logging = "backupPath: " + backupPath;
        return new File(backupPath);
    }

    /**
     * Null means every location, in StorageLocation.allValues() order.
     */
    private List<StorageLocation> locationsOrAll(StorageLocation backupLocation) {
        List<StorageLocation> locations = new ArrayList<>();
        if (backupLocation != null) {
            locations.add(backupLocation);
        } else {
            locations.addAll(StorageLocation.allValues());
        }
        return locations;
    }

    /**
     * Only writeBackupMetadata asks for creation; readers get the bare File and check existence
     * themselves.
     */
    private File getMetadataFile(File backupDir, boolean createIfNotExisting) throws IOException {
        File metadataFile = new File(backupDir, BACKUP_METADATA_JSON);
        if (createIfNotExisting && !metadataFile.exists()) {
            metadataFile.createNewFile();
        }
        return metadataFile;
    }

    /**
     * Always uses the regular root, so version limits, listings and deleteAllVersions never see
     * temporary snapshots.
     */
    private File getBackupNameDir(StorageLocation backupLocation, String backupName, boolean createIfNotExisting) throws ClientException {
        File backupRoot = this.getBackupRootDir(backupLocation, false);
        String backupRootDir = backupRoot.getAbsolutePath();
        String backupNameDirPath = backupRootDir + File.separator + backupName + File.separator;
        File backupNamePath = new File(backupNameDirPath);
        this.ensureInsideRootDir(backupRoot, backupNamePath);
        if (createIfNotExisting && !backupNamePath.exists()) {
            backupNamePath.mkdirs();
        }
        return backupNamePath;
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. Appending the
     * separator makes a sibling such as "backupsOld" fail against root "backups", and the root
     * itself (name ".") fails too.
     */
    private void ensureInsideRootDir(File rootDir, File dir) throws ClientException {
        try {
            String rootPath = rootDir.getCanonicalPath();
            String dirPath = dir.getCanonicalPath();
            if (!dirPath.startsWith(rootPath + File.separator)) {
                throw new ClientException(ClientExceptionCode.BMResolveRootDirectoryError, "Backup directory is outside of backup root directory: " + dir.getPath(), LogTags.forTag("BackupManager"), null);
            }
        } catch (IOException e) {
            throw new ClientException(ClientExceptionCode.BMResolveRootDirectoryError, "Could not resolve backup directory: " + dir.getPath(), LogTags.forTag("BackupManager"), e);
        }
    }

    /**
     * tmpFolder picks "#tmpbackup" instead of "backups" under the same base dir. The root is
     * created if missing, so even listing creates it; an unavailable removable card yields
     * BMResolveRootDirectoryError.
     */
    private File getBackupRootDir(StorageLocation backupLocation, boolean tmpFolder) throws ClientException {
        File backupRootDir = null;

        String backupPathPostfix = BACKUP_ROOT_DIR;
        if (tmpFolder) {
            backupPathPostfix = TMP_BACKUP_ROOT_DIR;
        }

        switch (backupLocation) {
            case SANDBOX:
                backupRootDir = new File(this.backupContext.getAppContext().getFilesDir(), backupPathPostfix);
                break;
            case INTERNALSDCARD:
                backupRootDir = new File(this.backupContext.getAppContext().getExternalFilesDir(null), backupPathPostfix);
                break;
            case REMOVABLESDCARD:
                // The removable card is the second entry of getExternalFilesDirs; the first is the
                // primary external storage used for INTERNALSDCARD.
                if (this.backupContext.getAppContext().getExternalFilesDirs(null).length > 1) {
                    backupRootDir = new File(this.backupContext.getAppContext().getExternalFilesDirs(null)[1], backupPathPostfix);
                }
                break;
        }

        if (backupRootDir != null && !backupRootDir.exists()) {
            backupRootDir.mkdirs();
        }

        if (backupRootDir == null) {
            throw new ClientException(ClientExceptionCode.BMResolveRootDirectoryError, "Could not resolve backup root directory.", LogTags.forTag("BackupManager"), null);
        }

        return backupRootDir;
    }

    /**
     * Strips everything up to the last "#": "app#ApplicationData.db" becomes "ApplicationData.db",
     * and a name without "#" is kept.
     */
    private File getRestoreTarget(File db, File backupDir) {

        String fileName = db.getName();
        int namePrefixIndex = fileName.lastIndexOf("#");
        if (namePrefixIndex != -1) {
            fileName = fileName.substring(namePrefixIndex + 1);
        }

        return new File(backupDir.getAbsolutePath() + File.separator + fileName);
    }

    /**
     * For the five database areas the live name is the username, "#", then the backup name; other
     * areas keep the name, though listAreaFiles selects no files for them.
     */
    private File getRestoreFile(File db, File restoreFolder, DataArea area) {
        String fileName = db.getName();
        switch (area) {
            case APPLICATIONDATA:
            case BUSINESSOBJECTS:
            case MASTERDATA:
            case BLOBSTORAGE:
            case ERRORS:
                fileName = this.backupContext.getCloudSettings().getUsername() + "#" + fileName;
                break;
        }
        return new File(restoreFolder, fileName);
    }

    /**
     * Matches the area qualifier as a case-sensitive substring anywhere in the name, so "Error"
     * also matches "ErrorLog.db". Areas outside the five listed get no files, and null is returned
     * when folder is not a directory.
     */
    private File[] listAreaFiles(DataArea area, File folder) {
        File[] areaFiles = folder.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {

                String qualifier = null;
                switch (area) {
                    case APPLICATIONDATA:
                        qualifier = "ApplicationData";
                        break;
                    case BUSINESSOBJECTS:
                        qualifier = "BusinessObject";
                        break;
                    case MASTERDATA:
                        qualifier = "Masterdata";
                        break;
                    case BLOBSTORAGE:
                        qualifier = "BlobStorage";
                        break;
                    case ERRORS:
                        qualifier = "Error";
                        break;

                    default:
                        return false;

                }

                return name.contains(qualifier);
            }
        });
        return areaFiles;
    }

    /**
     * Collects the versions for the given backupName in the given locations, newest first.
     */
    private List<Map<String, Object>> collectBackupVersions(List<StorageLocation> backupLocations, String backupName) {
        // Locations are scanned one at a time; a failure on any version ends that location's scan
        // without an error, keeping entries already added and skipping the rest.
        List<Map<String, Object>> backups = new ArrayList<>();
        for (StorageLocation locationToRead : backupLocations) {
            try {
                // false avoids creating the name folder, though getBackupRootDir still creates the
                // root.
                File versionFolder = this.getBackupNameDir(locationToRead, backupName, false);
                if (versionFolder.exists()) {
                    File[] versions = versionFolder.listFiles();
                    for (File version : versions) {
                        // The folder name is parsed as the timestamp to locate the version, but
                        // the listed timestamp and name come from the metadata.
                        Map<String, Object> metadata = this.readBackupMetadata(this.getBackupDir(locationToRead, backupName, Long.valueOf(version.getName()), false));
                        Map<String, Object> backupDetails = new HashMap<>();
                        // Each entry holds the location code, timestamp, name, description and
                        // area codes rather than enum names.
                        backupDetails.put("backupLocation", locationToRead.code);
                        backupDetails.put("backupTimestamp", metadata.get("backupTimestamp"));
                        backupDetails.put("backupName", metadata.get("backupName"));
                        backupDetails.put("backupMetadata", metadata.get("backupMetadata"));
                        backupDetails.put("dataStorageTypes", this.toStorageTypeIds((List<String>) metadata.get("dataStorageTypes")));
                        backups.add(backupDetails);
                    }
                }
            } catch (Exception e) {
                //skip locations that cannot be read
            }
        }

        // order by timestamp, newest first
        Collections.sort(backups, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {

                Long c1 = (Long) o1.get("backupTimestamp");
                Long c2 = (Long) o2.get("backupTimestamp");

                return c2.compareTo(c1);
            }
        });

        return backups;
    }

    /**
     * Groups versions by backup name across the given locations; names with no readable versions
     * are left out.
     */
    private Map<String, List<Map<String, Object>>> collectBackups(List<StorageLocation> backupLocations) {
        Map<String, List<Map<String, Object>>> backupsPerName = new HashMap<>();
        for (StorageLocation locationToRead : backupLocations) {
            try {
                File backupNamesFolder = this.getBackupRootDir(locationToRead, false);
                if (backupNamesFolder.exists()) {
                    File[] backupNames = backupNamesFolder.listFiles();
                    for (File backupName : backupNames) {
                        String key = backupName.getName();
                        List<Map<String, Object>> backupVersions = this.listBackups(locationToRead, key);
                        if (!backupVersions.isEmpty()) {
                            // put replaces, so when a name exists in several locations only the
                            // list from the last location scanned remains.
                            backupsPerName.put(key, backupVersions);
                        }
                    }
                }
            } catch (Exception e) {
                //skip locations that cannot be read
            }
        }
        return backupsPerName;
    }

    @Override
    public void restore(StorageLocation backupLocation, String backupName, Long backupTimestamp, List<DataArea> dataAreas) throws ClientException {
        // Always a normal restore, so a sandbox snapshot protects the live data.
        this.restoreBackup(this.resolveLocation(backupLocation), backupName, backupTimestamp, dataAreas, false);
    }

    @Override
    public void backup(StorageLocation backupLocation, String backupName, Long backupTimestamp, Map<String, String> backupDescription, List<DataArea> dataAreas) throws ClientException {
        // Always a regular backup, so the version limit applies afterwards.
        this.createBackup(this.resolveLocation(backupLocation), backupName, backupTimestamp, backupDescription, dataAreas, false);
    }

    @Override
    public void delete(StorageLocation backupLocation, String backupName, Long backupTimestamp) throws ClientException {
        // Deletes one version in the regular root; snapshots are not reachable from here.
        this.deleteBackup(this.resolveLocation(backupLocation), backupName, backupTimestamp, false);
    }

    /**
     * Looks for a "#import" folder beside the temporary root of each location, in allValues order,
     * imports from the first one found and stops. Database files go into targetDbFolder with the
     * appCode prefix, each subdirectory into targetBoFolder.
     */
    @Override
    public void importBackups(File targetDbFolder, File targetBoFolder, String appCode) throws ClientException, IOException {
        //check for import folder
        for (StorageLocation checkImportLocation : StorageLocation.allValues()) {
            File locationImportFolder;
            try {
                // This call also creates the temporary root if missing; locations whose root
                // cannot be resolved are skipped.
                locationImportFolder = getBackupRootDir(checkImportLocation, true);
            } catch (ClientException e) {
                continue;
            }
            if (locationImportFolder == null) {
                continue;
            }
            // Swaps the folder name in the absolute path, e.g. ".../files/#tmpbackup" becomes
            // ".../files/#import"; replaceAll treats the pattern as a regex, which here holds no
            // special characters.
            File importFolder = new File(locationImportFolder.getAbsolutePath().replaceAll(TMP_BACKUP_ROOT_DIR, "#import"));
            if (!importFolder.exists()) {
                continue;
            }
            //import all databases
            File[] importDbFiles = importFolder.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    // Matches ".db" anywhere in the name, so "a.db-journal" is imported too.
                    return name.contains(".db");
                }
            });
            for (File dbFile : importDbFiles) {
                try {
                    // A file that fails to copy is skipped and the rest continue.
                    FileUtils.copyFile(dbFile, new File(targetDbFolder, appCode + "#" + dbFile.getName()), true);
                } catch (Exception e) {
                    //best effort
                }
            }
            //import all bo folders
            File[] importBoFolders = importFolder.listFiles(new FileFilter() {

                @Override
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            });
            for (File boFolder : importBoFolders) {
                // Unlike the database copies, a folder copy failure propagates and ends the
                // import.
                FileUtils.copyDirectory(boFolder, new File(targetBoFolder, boFolder.getName()), true);
            }
            return;
        }
    }

    /**
     * A null location lists every location; collectBackups decides how the same name in several
     * locations is merged.
     */
    @Override
    public Map<String, List<Map<String, Object>>> listAllBackups(StorageLocation storageLocation) {
        return this.collectBackups(this.locationsOrAll(storageLocation));
    }

    @Override
    public void deleteAllVersions(StorageLocation backupLocation, String backupName) throws ClientException {
        //delete folder
        File backupNameDir = this.getBackupNameDir(this.resolveLocation(backupLocation), backupName, false);
        // A missing or non-directory name path is a no-op.
        if (!backupNameDir.exists() || !backupNameDir.isDirectory()) {
            return;
        }
        FileUtils.deleteRecursively(backupNameDir);
    }

    @Override
    public void setMaxBackups(Integer maxBackups) throws ClientException {
        // Stored in the cloud settings and applied by enforceMaxBackups on the next regular backup
        // of a name; existing surplus versions stay until then, and null disables the limit.
        this.backupContext.getCloudSettings().setMaxNumVersionsPerBackup(maxBackups);
    }

    /**
     * A null location searches every location and merges the results into one newest-first list.
     */
    @Override
    public List<Map<String, Object>> listBackups(StorageLocation storageLocation, String backupName) {
        return this.collectBackupVersions(this.locationsOrAll(storageLocation), backupName);
    }
}
