/*
 * Opens an SQLite database file named per name and uid at schema version 1; a downgrade is routed
 * through onUpgrade, which reruns onCreate, so every version change takes the same path.
 */
package com.ixlalix.operations.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;

public class BusinessObjectDatabase extends VersionedOpenHelper {

    public BusinessObjectDatabase(Context context, String uid, String name) {
        // The name is joined with no separator, so name "app" and uid "7" give the file
        // "app7#BusinessObject.db".
        super(context, name + uid + "#BusinessObject.db", null, 1);
        LogUtil.debug(LogTags.of("Init", "BusinessObjectDB"), name + uid + "#BusinessObject.db", LogDestination.CONSOLE_ONLY, BusinessObjectDatabase.class);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
