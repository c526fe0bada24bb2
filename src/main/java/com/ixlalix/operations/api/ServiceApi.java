package com.ixlalix.operations.api;

import com.ixlalix.operations.component2.DataArea;
import com.ixlalix.operations.component2.DataStoragePaths;
import com.ixlalix.operations.utils.ClientException;

/**
 * Central entry point that hands out each store and API, plus lifecycle and connection control.
 */
public interface ServiceApi extends Clearable {

    boolean isReady();
    boolean isConnected();

    void start()
            throws ClientException;
    void stop()
            throws ClientException;

    /**
     * Several getter names differ from their return types. getSync returns SessionStore,
     * getSession EventStore, getDirectories PreferenceStore, getFiles UserStore and getUser
     * BundleStore.
     */
    NameRegistry getNames();

    LayerApi getLayers();

    SessionStore getSync();

    ProjectApi getProjects();

    ReportApi getReports();

    ApplicationDataStore getCache();

    SettingStore getSettings();

    EventStore getSession();

    PreferenceStore getDirectories();

    UserStore getFiles();

    EntityApi getEntities();

    DataApi getData();

    BundleStore getUser();

    // control interface
    
    void onDestroy();

    void connect()
            throws ClientException;
    void disconnect()
    			throws ClientException;
    void synchronize()
        	throws ClientException;
    boolean isRegistered(String identifier);

    void reload()
            throws ClientException;

    void flush()
            throws ClientException;

    void reset()
            throws ClientException;

    void register(String identifier);

    void refresh()
            throws ClientException;

    void select(String identifier)
        throws ClientException;

    void initialize()
            throws ClientException;

    void open(Integer userId, String tenantId)
        throws ClientException;

    void close()
        	throws ClientException;

    /**
     * Overrides the clear method inherited from Clearable.
     */
    @Override
    void clear()
            throws ClientException;

    void shutdown()
            throws ClientException;

    DataStoragePaths J1(DataArea index) throws ClientException;

}
