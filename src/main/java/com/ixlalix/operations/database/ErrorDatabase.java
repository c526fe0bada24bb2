package com.ixlalix.operations.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;

/**
 * Opens the internal SQLite error database.
 */
public class ErrorDatabase extends VersionedOpenHelper {

    /**
     * Creates a new {@link ErrorDatabase} with the given filename and directory.
     *
     * @param context      The application context
     * @param databaseName Name for the database file
     * @param rootDir      Directory prefix for the database file
     */
    public ErrorDatabase(Context context, String databaseName, String rootDir) {
        // The parts are joined without a separator, so rootDir must end with one: rootDir "/d/"
        // and name "main" give "/d/main#Error.db". The version is fixed at 1.
        super(context, rootDir + databaseName + "#Error.db", null, 1);
        // Logs the resolved file name to the console only.
        LogUtil.debug(LogTags.create("Init", "ErrorDB"), rootDir + databaseName + "#Error.db", LogDestination.CONSOLE_ONLY, ErrorDatabase.class);
    }

    /**
     * Called when the database is created for the first time. No tables are created here.
     *
     * @param db The database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Called when the database needs to be upgraded; delegates to {@link #onCreate}.
     *
     * @param db         The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onCreate is empty, so an upgrade changes no schema and leaves existing tables and rows
        // as they are.
        onCreate(db);
    }

    /**
     * Called when the database needs to be downgraded; handled the same way as {@link #onUpgrade}.
     *
     * @param db         The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override, SQLiteOpenHelper's default downgrade throws, and a file with a
        // higher stored version could not be opened.
        onUpgrade(db, oldVersion, newVersion);
    }
}
