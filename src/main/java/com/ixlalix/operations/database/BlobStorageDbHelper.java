package com.ixlalix.operations.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;

/** <p>Open helper for the blob storage database file. The file name is built from the two given
 * name parts followed by "#BlobStorage.db".</p>
 */
public class BlobStorageDbHelper extends VersionedOpenHelper {
    /** <p>Creates a new instance BlobStorageDbHelper.</p>
     * 
     * @param context the Android context.
     * @param instanceFolder the second part of the database file name.
     * @param componentFolder the first part of the database file name.
     */
    public BlobStorageDbHelper(Context context, String instanceFolder, String componentFolder) {
        // Example: componentFolder "c1/" and instanceFolder "i2" give "c1/i2#BlobStorage.db". The
        // schema version is fixed at 1.
        super(context, componentFolder + instanceFolder + "#BlobStorage.db", null, 1);        
        
        LogUtil.debug(LogTags.of("Init", "BlobStorageDB"), componentFolder + instanceFolder + "#BlobStorage.db", LogDestination.CONSOLE_ONLY, BlobStorageDbHelper.class);
    }

    /**
     * Tables are created by the BlobStorageDatabase constructor, not here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // --- NOP ---        
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {    
        // Both directions end in the no-op onCreate, so a version change leaves existing tables
        // and rows untouched.
        this.onUpgrade(db, oldVersion, newVersion);
    }
}
