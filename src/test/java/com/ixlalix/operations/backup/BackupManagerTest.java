/*
 * Exercises the BackupManager API on a logged-in user's databases, with values written and read
 * through dm as global context data under keys. Each test sets values, creates backups named b1 or
 * b2, mostly at location 2, then lists, restores or deletes versions and reads the values back.
 * Versions are told apart by their backupTimestamp, and listBackups answers them newest first, so
 * index 0 is always the latest.
 */
package com.ixlalix.operations.backup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlalix.operations.AppTestBase;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.Map;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The BackupManager API on the logged-in user's databases (backups in the sandbox, location 2). */
public class BackupManagerTest extends AppTestBase {

    /**
     * JUnit runs this before every test, so each test's data and backups belong to a logged-in
     * user.
     */
    @Before
    public void loggedIn() {
        login();
    }

    private void setData(String key, String value) {
        dm("setGlobalContextData", "key", key, "contextData", value);
    }

    private String getData(String key) {
        // The answer is JSON text, so a stored string reads back quoted, e.g. "before", and a key
        // that is not set reads back as the text null.
        return dm("getGlobalContextData", "key", key);
    }

    private void backup(String name) {
        call("BackupManager", 2, "createBackup", "backupName", name, "backupLocation", 2);
    }

    private JsonArray versions(String name) {
        return JsonParser.parseString(call("BackupManager", 2, "listBackups", "backupName", name, "backupLocation", 2)).getAsJsonArray();
    }

    private long timestamp(JsonArray versions, int i) {
        // Reads the timestamp of version i as a long; with the newest-first order, index 1 is the
        // older of two versions.
        return versions.get(i).getAsJsonObject().get("backupTimestamp").getAsLong();
    }

    @Test
    public void createListAndRestoreBringsBackTheBackedUpData() {
        setData("k", "before");
        // backupMetadata is given as a map and listed back with the version, dataStorageTypes
        // lists the types 0 to 4, and listBackupNames answers an object keyed by backup name
        // holding one entry per version.
        call("BackupManager", 2, "createBackup", "backupName", "b1", "backupLocation", 2, "backupMetadata", Map.of("note", "n1"));
        setData("k", "after");
        setData("k2", "new");
        JsonObject version = versions("b1").get(0).getAsJsonObject();
        assertEquals("n1", version.getAsJsonObject("backupMetadata").get("note").getAsString());
        assertEquals("[0,1,2,3,4]", version.get("dataStorageTypes").toString());
        JsonObject names = JsonParser.parseString(call("BackupManager", 2, "listBackupNames", "backupLocation", 2)).getAsJsonObject();
        assertEquals(names.keySet().toString(), 1, names.getAsJsonArray("b1").size());

        // The restore puts back the whole backed-up state: k returns to before, and k2, written
        // only after the backup, is gone.
        call("BackupManager", 2, "restoreBackup", "backupName", "b1", "backupLocation", 2);
        assertEquals("\"before\"", getData("k"));
        assertEquals("null", getData("k2"));
    }

    @Test
    public void restoreTakesTheNewestVersionOrTheGivenOne() {
        setData("k", "one");
        backup("b1");
        setData("k", "two");
        backup("b1");
        setData("k", "three");
        JsonArray versions = versions("b1");
        assertTrue("newest first", timestamp(versions, 0) > timestamp(versions, 1));

        // Without a timestamp the newest version (two) is restored; with the older version's
        // timestamp, one comes back.
        call("BackupManager", 2, "restoreBackup", "backupName", "b1", "backupLocation", 2);
        assertEquals("\"two\"", getData("k"));
        call("BackupManager", 2, "restoreBackup", "backupName", "b1", "backupLocation", 2, "backupTimestamp", timestamp(versions, 1));
        assertEquals("\"one\"", getData("k"));
    }

    @Test
    public void deleteBackupRemovesOneVersionAndDeleteBackupsAll() {
        backup("b1");
        backup("b1");
        // Deleting the newest b1 version by timestamp leaves just the older one; deleteBackups
        // then removes every b1 version, and listBackupNames without a location still shows b2
        // from the default location.
        call("BackupManager", 2, "createBackup", "backupName", "b2"); // default location, listed with all locations
        JsonArray versions = versions("b1");
        call("BackupManager", 2, "deleteBackup", "backupName", "b1", "backupLocation", 2, "backupTimestamp", timestamp(versions, 0));
        JsonArray left = versions("b1");
        assertEquals(1, left.size());
        assertEquals(timestamp(versions, 1), timestamp(left, 0));

        call("BackupManager", 2, "deleteBackups", "backupName", "b1", "backupLocation", 2);
        assertEquals("[b2]", JsonParser.parseString(call("BackupManager", 2, "listBackupNames")).getAsJsonObject().keySet().toString());
    }

    @Test
    public void versionsBeyondTheMaximumAreRemovedOldestFirst() {
        // With a maximum of two, the third backup drops the oldest, so the version that was newest
        // after two backups moves to index 1.
        call("BackupManager", 2, "setMaxNumVersionsPerBackup", "maxNumVersionsPerBackup", 2);
        backup("b1");
        backup("b1");
        long second = timestamp(versions("b1"), 0);
        backup("b1");
        JsonArray versions = versions("b1");
        assertEquals(2, versions.size());
        assertEquals(second, timestamp(versions, 1));
    }

    @Test
    public void failedRestoreRollsBackToTheDataBeforeIt() throws Exception {
        setData("k", "before");
        backup("b1");
        setData("k", "after");
        // the Error database is restored after the ApplicationData one; a version mismatch there fails the restore late
        long ts = timestamp(versions("b1"), 0);
        // Writing 99 into the Error database's version file breaks only that part of the backup;
        // the restore answers BMRestoreBackupError, k keeps its value after, and the snapshot
        // folder #tmpbackup/b1/<timestamp> no longer exists.
        Files.writeString(new File(activity.getFilesDir(), "backups/b1/" + ts + "/Error.db-ver").toPath(), "99");

        assertTrue(callError("BackupManager", 2, "restoreBackup", "backupName", "b1", "backupLocation", 2).contains("BMRestoreBackupError"));
        assertEquals("\"after\"", getData("k"));
        assertFalse("snapshot removed", new File(activity.getFilesDir(), "#tmpbackup/b1/" + ts).exists());
    }

    @Test
    public void restoreOfAMissingVersionFailsAndLeavesTheVersionsListed() {
        // A restore fails for a name never backed up and for a timestamp one past the only
        // version, which stays listed; a backup name that climbs out with .. fails while resolving
        // its root directory.
        assertTrue(callError("BackupManager", 2, "restoreBackup", "backupName", "none", "backupLocation", 2).contains("BMRestoreBackupError"));
        backup("b1");
        long ts = timestamp(versions("b1"), 0);
        assertTrue(callError("BackupManager", 2, "restoreBackup", "backupName", "b1", "backupLocation", 2, "backupTimestamp", ts + 1).contains("BMRestoreBackupError"));
        assertEquals(1, versions("b1").size());
        assertTrue(callError("BackupManager", 2, "createBackup", "backupName", "../x", "backupLocation", 2).contains("BMResolveRootDirectoryError"));
    }
}
