/*
 * Opens the MobileUser.db file at schema version 1 and logs its name to the console at debug
 * level. Its hooks do no schema work: downgrade goes through upgrade to the empty onCreate, so a
 * version change keeps the existing tables.
 */
package com.ixlalix.operations.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;

public class MobileUserDbHelper extends VersionedOpenHelper {

    public MobileUserDbHelper(Context context) {
        super(context, "MobileUser.db", null, 1);
        LogUtil.debug(LogTags.of("Init", "MobileUserDB"),
                "MobileUser.db",
                LogDestination.CONSOLE_ONLY, MobileUserDbHelper.class);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
