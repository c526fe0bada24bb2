/*
 * Opens a master data database for one instance at schema version 1 and logs its path to the
 * console at debug level. Its create, upgrade and downgrade hooks do nothing, so a version change
 * leaves existing tables as they are.
 */
package com.ixlalix.operations.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;

public class MasterdataDbHelper extends VersionedOpenHelper {

    public MasterdataDbHelper(Context context, String instanceName, String userSettingsFolderPath) {
        // The path is plain concatenation with no separator added. Folder "/data/settings/" and
        // instance "main" give "/data/settings/main#Masterdata.db", while "/data/settings" without
        // the slash gives "/data/settingsmain#Masterdata.db".
        super(context, userSettingsFolderPath + instanceName + "#Masterdata.db", null, 1);
        LogUtil.debug(LogTags.of("Init", "BusinessObjectDB"),
                userSettingsFolderPath + instanceName + "#Masterdata.db",
                LogDestination.CONSOLE_ONLY, MasterdataDbHelper.class);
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
