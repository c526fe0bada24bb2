/*
 * Declares the service surface that hands out thirteen store and API objects and controls their
 * lifecycle. Application data and business objects each have their own begin, commit and cancel
 * transaction methods plus an is-active check. User databases are opened, located and closed by a
 * directory string.
 */
package com.ixlalix.operations.api;

import com.ixlalix.operations.component2.DataArea;
import com.ixlalix.operations.component2.DataStoragePaths;
import com.ixlalix.operations.utils.ClientException;

/**
 * Central entry point that hands out each store and API, plus user-database, transaction and reset control.
 */
public interface ServiceApi extends Clearable {

    boolean isApplicationDataTransactionActive();
    boolean isBusinessObjectTransactionActive();

    /** Throws unless the current user's databases are open. */
    void verifyUserDatabasesOpen()
            throws ClientException;

    void beginBusinessObjectDataTransaction()
            throws ClientException;
    void stop()
            throws ClientException;

    /**
     * Several getter names differ from their return types. getPushMessageStore returns SessionStore,
     * getErrorMessageStore EventStore, getMobileUserStore UserStore and getQueueUploadStore
     * BundleStore.
     */
    NameRegistry getNames();

    /**
     * LayerApi extends DirectoryApi, so this store carries the directory operations as well.
     */
    LayerApi getBundleFileStore();

    SessionStore getPushMessageStore();

    /**
     * ProjectApi extends FileApi, so the blob store also offers the file read, write and delete
     * methods.
     */
    ProjectApi getBlobStore();

    ReportApi getBusinessObjectStore();

    ApplicationDataStore getModuleStore();

    SettingStore getSettings();

    EventStore getErrorMessageStore();

    PreferenceStore getPreferenceStore();

    UserStore getMobileUserStore();

    EntityApi getBundleStore();

    DataApi getContextStore();

    BundleStore getQueueUploadStore();

    // control interface
    
    void onDestroy();

    void cancelApplicationDataTransaction()
            throws ClientException;
    void clearApplicationData()
    			throws ClientException;
    void clearContextData()
        	throws ClientException;
    /**
     * Returns a plain boolean with no checked exception, for the same kind of directory string
     * that initializeUserDatabases and closeDatabasesAt take.
     */
    boolean isDatabaseLocated(String userDatabaseDir);

    void clearUserData()
            throws ClientException;

    void initializeUserState()
            throws ClientException;

    void commitApplicationDataTransaction()
            throws ClientException;

    void closeDatabasesAt(String userDatabaseDir);

    void commitBusinessObjectTransaction()
            throws ClientException;

    void initializeUserDatabases(String userDatabaseDir)
        throws ClientException;

    void beginApplicationDataTransaction()
            throws ClientException;

    /**
     * Has the same signature as EntityApi.commitBundleUpdate.
     */
    void commitBundleUpdate(Integer applicationId, String bundleName)
        throws ClientException;

    void cancelBusinessObjectTransaction()
        	throws ClientException;

    /**
     * Redeclared here from Clearable with a ClientException clause; clearAll, clearUserData,
     * clearApplicationData and clearContextData are separate methods.
     */
    @Override
    void clear()
            throws ClientException;

    void clearAll()
            throws ClientException;

    /**
     * The storage paths returned depend on the DataArea value passed in.
     */
    DataStoragePaths getDataStoragePaths(DataArea dataStorageType) throws ClientException;

}
