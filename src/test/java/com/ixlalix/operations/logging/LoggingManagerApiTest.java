package com.ixlalix.operations.logging;

import com.ixlalix.operations.AppTestBase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** LoggingManager writeLogMessage into the user's error log, counted by DataManager and uploaded by the next sync. */
public class LoggingManagerApiTest extends AppTestBase {

    @Test
    public void databaseMessagesAreCountedAndUploadedBySync() throws Exception {
        login();
        assertEquals("0", dm("countLogMessages"));
        for (int level = 1; level <= 4; level++) {
            call("LoggingManager", 2, "writeLogMessage", "logTarget", 0, "errorSeverity", level, "otherKey", "db" + level);
            call("LoggingManager", 2, "writeLogMessage", "logTarget", 1, "errorSeverity", level, "otherKey", "console" + level);
        }
        // only the database target (0) stores entries
        assertEquals("4", dm("countLogMessages"));
        assertEquals("1", dm("countLogMessages", "errorSeverity", 3));

        call("SyncManager", 2, "startSync");
        String uploaded = Files.readString(new File(cloudData, "received/demo/clientErrors.jsonl").toPath());
        String[] severities = {"DEBUG", "INFO", "WARNING", "ERROR"};
        for (int level = 1; level <= 4; level++) {
            assertTrue(uploaded, uploaded.contains("\"otherkey\":\"db" + level + "\",\"severity\":\"" + severities[level - 1] + "\""));
        }
        assertEquals(uploaded, 4, uploaded.split("\n").length);
        // uploaded entries are removed; the sync may log new ones of its own, none of them an ERROR here
        assertEquals("0", dm("countLogMessages", "errorSeverity", 4));
    }
}
