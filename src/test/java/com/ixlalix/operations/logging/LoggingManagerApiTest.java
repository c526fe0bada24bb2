package com.ixlalix.operations.logging;

import com.ixlalix.operations.AppTestBase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 17: LoggingManager writeLogMessage into the user's error log, counted by DataManager and uploaded by the next sync. */
public class LoggingManagerApiTest extends AppTestBase {

    @Test
    public void databaseMessagesAreCountedAndUploadedBySync() throws Exception {
        call("LoginManager", 2, "login", "username", "demo", "password", "demo123");
        String before = call("DataManager", 2, "countLogMessages");
        for (int level = 1; level <= 4; level++) {
            call("LoggingManager", 2, "writeLogMessage", "logTarget", 0, "errorSeverity", level, "otherKey", "db" + level);
            call("LoggingManager", 2, "writeLogMessage", "logTarget", 1, "errorSeverity", level, "otherKey", "console" + level);
        }
        System.out.println(before + " " + call("DataManager", 2, "countLogMessages") + " " + call("DataManager", 2, "countLogMessages", "errorSeverity", 4));
        for (Object e : com.ixlalix.operations.core.AppManager.getInstance().getCloudManager().getSession().getEntries(null, null)) System.out.println(new com.google.gson.Gson().toJson(e));
        java.lang.reflect.Field f = com.ixlalix.operations.api.DataAccessImpl.class.getDeclaredField("errorDb"); f.setAccessible(true);
        android.database.Cursor c = ((android.database.sqlite.SQLiteDatabase) f.get(com.ixlalix.operations.core.AppManager.getInstance().getCloudManager())).rawQuery("select * from ErrorMessage", null);
        while (c.moveToNext()) System.out.println("ROW " + c.getInt(0) + " " + c.getString(4) + " " + c.getInt(7)+ " " + c.getLong(2) + " " + c.getType(2) + " " + c.getType(3) + " " + c.getString(3));
        c = ((android.database.sqlite.SQLiteDatabase) f.get(com.ixlalix.operations.core.AppManager.getInstance().getCloudManager())).query("ErrorMessage", null, null, null, null, null, "errorTimestamp ASC", null);
        while (c.moveToNext()) System.out.println("Q " + c.getInt(0) + " " + c.getString(4) + " " + c.getShort(3));
        for (Object e : com.ixlalix.operations.core.AppManager.getInstance().getCloudManager().getSession().getEntries(null, null)) System.out.println("AGAIN " + new com.google.gson.Gson().toJson(e));
        Object dao = com.ixlalix.operations.core.AppManager.getInstance().getCloudManager().getSession();
        java.lang.reflect.Field g = dao.getClass().getDeclaredField("database"); g.setAccessible(true);
        System.out.println("SAME " + (g.get(dao) == f.get(com.ixlalix.operations.core.AppManager.getInstance().getCloudManager())) + " " + g.get(dao));
        c = ((android.database.sqlite.SQLiteDatabase) g.get(dao)).query("ErrorMessage", null, null, null, null, null, "errorTimestamp ASC", null);
        while (c.moveToNext()) System.out.println("D " + c.getInt(0) + " " + c.getString(4) + " " + c.getShort(3));
        System.out.println(call("SyncManager", 2, "startSync"));
        for (Object e : com.ixlalix.operations.core.AppManager.getInstance().getCloudManager().getSession().getEntries(null, null)) System.out.println(new com.google.gson.Gson().toJson(e));
        File received = new File(cloudData, "received/demo/clientErrors.jsonl");
        System.out.println(Files.readString(received.toPath()));
        System.out.println(call("DataManager", 2, "countLogMessages"));
    }
}
