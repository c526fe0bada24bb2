/*
 * Opens the GlobalProperties.db file at schema version 1 and logs its name to the console at debug
 * level. None of its hooks does any schema work: downgrade calls upgrade, which calls the empty
 * onCreate, so a version change leaves existing tables as they are.
 */
package com.ixlalix.operations.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;

public class GlobalPropertiesDbHelper extends VersionedOpenHelper {

    public GlobalPropertiesDbHelper(Context context) {
        super(context, "GlobalProperties.db", null, 1);
        LogUtil.debug(LogTags.of("Init", "GlobalPropertiesDB"),
                "GlobalProperties.db",
                LogDestination.CONSOLE_ONLY, GlobalPropertiesDbHelper.class);
    }

    @Override
    public void onCreate(SQLiteDatabase db) { }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
