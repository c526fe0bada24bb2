package com.ixlalix.operations.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixlalix.operations.utils.FileUtils;

import java.io.File;

/**
 * SqliteOpenHelper that records last updated SQLite version into file
 */
public abstract class VersionedOpenHelper extends SQLiteOpenHelper {

    /**
     * Creates a new VersionedOpenHelper with the given database data
     *
     * @param context      The android context
     * @param databaseName Name of the database
     * @param factory      SQLite cursor factory or null
     * @param version      Database version
     */
    public VersionedOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, databaseName, factory, version);
    }

    /**
     * Write a version file containing information, that has been read by {@link #getReadableDatabase()}.
     *
     * @param databaseName The database name
     * @param data         Data to write into the file
     */
    private void writeVersionFile(String databaseName, String data) {
        // Appending "-ver" to the database path places the file next to the database file, e.g.
        // "/x/app.db" gives "/x/app.db-ver".
        File file = new File(databaseName + "-ver");

        try {
            // A failed write is only printed, so opening the database never fails because of the
            // version file.
            FileUtils.writeStringToFile(data, file);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Only this method records the version; opening through getWritableDatabase writes no
        // file.
        SQLiteDatabase result = super.getReadableDatabase();

        // Write the file
        writeVersionFile(result.getPath(), String.valueOf(result.getVersion()));

        return result;
    }
}
