/*
 * Holds one process-wide instance that wires the app's services together and tracks which apps the
 * current session may reach. init, run on an activity, builds the services in dependency order:
 * data access first, then host settings from its preference store, then the cloud login and sync
 * URLs, the API and managers, and the session state last. Login, logout and selectUser switch the
 * user databases and restart the session. The known-app sets and per-app reference lists decide
 * what filterAllowed and isReferenced return. Cloud hosts are kept as a list whose index
 * nextCloudUrl rotates.
 */
package com.ixlalix.operations.core;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.ixlalix.operations.api.DataAccessImpl;
import com.ixlalix.operations.api.ServiceApi;
import com.ixlalix.operations.component2.ContextScope;
import com.ixlalix.operations.component2.DefaultSettings;
import com.ixlalix.operations.component2.FileOperation;
import com.ixlalix.operations.component2.LogLevel;
import com.ixlalix.operations.component2.PushMessage;
import com.ixlalix.operations.backup.BackupManager;
import com.ixlalix.operations.bundle.instance.BundleInstance;
import com.ixlalix.operations.bundle.instance.BundleManager;
import com.ixlalix.operations.cache.PageCache;
import com.ixlalix.operations.api2.ClientApi;
import com.ixlalix.operations.component.ComponentInstance;
import com.ixlalix.operations.login2.LoginManager;
import com.ixlalix.operations.module2.ModuleInstance;
import com.ixlalix.operations.module2.ModuleManager;
import com.ixlalix.operations.network.ConnectivityChecker;
import com.ixlalix.operations.service2.ServiceManager;
import com.ixlalix.operations.sync.SyncSettings;
import com.ixlalix.operations.sync.SyncStatus;
import com.ixlalix.operations.sync2.SyncManager;
import com.ixlalix.operations.eudr.R;
import com.ixlalix.operations.react.bundle.ReactBundleInstance;
import com.ixlalix.operations.services.firebase.FCMMessagingService;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.ParseUtils;
import com.ixlalix.operations.utils.PushMessageParser;
import com.ixlalix.operations.utils.StringUtil;
import com.ixlalix.operations.utils.UrlUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Central Registry and Startup of all Services of the Apps (Components, ...)
 */
public class AppManager {

    /**
     * Created lazily by getInstance and never replaced; release nulls some fields but keeps the
     * instance.
     */
    static private AppManager instance;

    /**
     * App ids registered through addKnownApp; clearAppSets empties it on login.
     */
    private Set<Integer> knownAppIds;
    /**
     * Reference lists keyed by app id, filled by putReferences and read by isReferenced; also
     * emptied by clearAppSets.
     */
    private Map<Integer, List<Integer>> knownAppReferences;
    /**
     * Reference ids per app, built from names by setApplicationReferences and read by
     * getAllowedAppIds; only clearAppReferences empties it, so login keeps it.
     */
    private Map<Integer, List<Integer>> appReferences;

    // routing
    private Map<String, String[]> cloudMap;
    /**
     * Cryptographic generator behind nextRandom, which can return any int, negatives included.
     */
    private Random random = new SecureRandom();

    private final String tag = AppManager.class.getSimpleName();

    /**
     * Position in cloudUrls used to build the login and sync URLs; loadCloudSettings resets it to
     * 0 and nextCloudUrl advances it.
     */
    private int urlIndex;
    private Activity activity;
    private Context context;

    private BackupManager backupManager;
    private ServiceApi dataAccess;
    private SyncSettings hostSettings;
    private FeatureGate connectivityChecker;
    private SessionState sessionState;
    private LoginManager loginManager;
    private ClientApi clientApi;
    private URL loginUrl;
    private URL syncUrl;
    private SyncManager syncManager;
    private PageCache pageCache;
    private DefaultSettings currentUser;
    private ServiceManager serviceManager;
    private ModuleHost moduleHost;
    /**
     * Parsed from the launching intent in init; takePendingPushMessage hands it out at most once.
     */
    private PushMessage pendingPushMessage;
    private String cloudName;
    /**
     * Once cloudName and cloudUrls are both set, applyCloud stops storing new values and only
     * rebuilds the URLs from this list.
     */
    private String[] cloudUrls;
    private SyncStatus syncStatus;

    /**
     * Only sets up the app-id collections; every service field stays null until init or
     * initBackground runs.
     */
    private AppManager() {
        knownAppIds = new HashSet<>();
        knownAppReferences = new HashMap<>();
        appReferences = new HashMap<>();
    }

    /**
     * Needs hostSettings, so init calls it after creating them. Stored settings win. Otherwise the
     * built-in map is used, and it is applied directly only when it holds one entry; with several
     * entries cloudMap is kept so getCloudNames can list them and selectCloud can pick one.
     */
    private void loadCloudSettings() {
        urlIndex = 0;
        try {
            this.cloudName = hostSettings.getCloudName();
            this.cloudUrls = hostSettings.getCloudHosts();
            // configure from settings
            if (this.cloudName != null && this.cloudUrls != null) {
                applyCloud(this.cloudName, this.cloudUrls);
            } else {
                cloudMap = UrlUtil.zipUrlMap("PROD Example Cloud", "https://prod.cloud.example");
                if (cloudMap.size() == 1) { // only configure if there is only one option
                    Map.Entry<String, String[]> entry = cloudMap.entrySet().iterator().next();
                    applyCloud(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            // Any failure is printed and rethrown as a RuntimeException without the original as
            // cause; init's catch then stops building further services.
            e.printStackTrace();
            throw new RuntimeException("Severe failure on initializing cloud host");
        }
    }

    /**
     * Reads the channel id and name through the activity, so activity must already be set; below
     * Android O no channel is created, because that API does not exist there.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = activity.getString(R.string.default_notification_channel_id);
            CharSequence name = activity.getString(R.string.default_notification_channel_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            // Register the channel with the system
            NotificationManager notificationManager =
                    activity.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * True when no app is current, when the parsed global flag is true, or when the options ask
     * for the current user's context. Null options count as current-application context, which is
     * never user context; for example, null options with current app 4 and a false flag give
     * false.
     */
    private boolean isUnrestricted(com.ixlalix.operations.sync3.SyncSettings syncOptions) {
        boolean global;
        ContextScope clientCtx;
        if (syncOptions != null) {
            clientCtx = syncOptions.getClientContext();
        } else {
            clientCtx = ContextScope.CURRENTAPPLICATION; // default
        }

        global = ParseUtils.parseBooleanOrDefault("false", true);

        // A null current id from getCurrentAppId does not match the NO_APP_ID sentinel here.
        boolean noProfile = getCurrentAppId() == SessionState.NO_APP_ID;
        boolean allowedForAll = global;
        boolean isUserData = clientCtx != null && clientCtx == ContextScope.CURRENTUSER;

        return noProfile || allowedForAll || isUserData;
    }

    /**
     * Stores the arguments in the fields and settings only while no cloud name and hosts are set,
     * then clears cloudMap because the choice is made. Either way both URLs are rebuilt from the
     * stored hosts at urlIndex; for example, index 1 of [h0, h1] gives h1/data/user/login and
     * h1/data/mobile/sync.
     */
    private void applyCloud(String cloudName, String[] urls) throws ClientException, MalformedURLException {
        if ( this.cloudName == null && this.cloudUrls == null) {
            this.cloudName = cloudName;
            hostSettings.setCloudName(cloudName);
            this.cloudUrls = urls;
            hostSettings.setCloudHosts(urls);
            this.cloudMap = null;
        }
        this.loginUrl = new URL(cloudUrls[this.urlIndex] + "/data/user/login");
        this.syncUrl = new URL(cloudUrls[this.urlIndex] + "/data/mobile/sync");
    }

    /**
     * Creates the instance on the first call; most getters return null until init has run.
     */
    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * Non-null only while a choice is pending, that is, the built-in map had several entries and
     * no cloud has been applied yet.
     */
    public String[] getCloudNames() {
        if (cloudMap != null && cloudMap.size() > 1) {
            return cloudMap.keySet().toArray(new String[0]);
        }
        return null;
    }

    public File getExternalDir() {
        return context.getExternalFilesDir(null);
    }

    /**
     * Creates the directory and any missing parents when absent, and returns the File whether or
     * not that succeeded.
     */
    public File getExternalSubdir(String name) {
        File subdir = new File(getExternalDir(), name);
        if ( ! subdir.exists()) subdir.mkdirs();
        return subdir;
    }

    public int nextRandom() {
        return random.nextInt();
    }

    public File getFilesDir() {
        return context.getFilesDir();
    }

    public File getFilesSubdir(String name) {
        File subdir = new File(getFilesDir(), name);
        if ( ! subdir.exists()) subdir.mkdirs();
        return subdir;
    }

    public ServiceManager getServiceManager() {
        return serviceManager;
    }

    /**
     * Returns the given appIds unchanged if no app is current, the global flag is set
     * or the context of the settings is the current user; otherwise the app ids
     * allowed for the current app.
     *
     * @param syncOptions settings providing the client context, may be null
     * @param appIds app ids to filter
     * @return the allowed app ids
     */
    public Set<Integer> filterAllowed(com.ixlalix.operations.sync3.SyncSettings syncOptions, Set<Integer> appIds) {
        // When restricted, the passed ids are not intersected; they are replaced by the current
        // app and its references.
        boolean isUnrestricted = isUnrestricted(syncOptions);
        return isUnrestricted ? appIds : getAllowedAppIds();
    }

    public SyncManager getSyncManager() {
        return syncManager;
    }

    public URL getSyncUrl() {
        return syncUrl;
    }

    /**
     * Order matters: data access comes before host settings, host settings before the current user
     * and cloud settings, and session state comes last, because its constructor may already call
     * getCurrentAppId. Any exception ends the sequence and is only printed, leaving the later
     * fields null.
     */
    public void init(Activity activity, Intent intent) {
        this.activity = activity;
        this.context = activity;
        this.pendingPushMessage = PushMessageParser.parsePushMessage(intent);
        try {
            // event service
            backupManager = new BackupManager(this);
            // data access
            dataAccess = new DataAccessImpl(this, context);
            FCMMessagingService.fetchToken();

            createNotificationChannel();

            hostSettings = new SyncSettings(dataAccess.getPreferenceStore());
            currentUser = dataAccess.getMobileUserStore().getMobileUser(hostSettings.getUsername());

            loadCloudSettings();

            clientApi = new ClientApi(this);
            // authentication
            loginManager = new LoginManager(this);

            moduleHost = new ModuleManager(this, activity);
            serviceManager = new ServiceManager(this);

            pageCache = new PageCache();

            connectivityChecker = new ConnectivityChecker(this);
            // sync manager
            syncManager = new SyncManager(this, activity);

            // trigger init of session registry
            sessionState = new BundleManager(this, activity, intent.getExtras());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setup without an activity: only context, data access and host settings are built, and every
     * other service stays null.
     */
    public void initBackground(Context context) throws ClientException {
        this.context = context;
        dataAccess = new DataAccessImpl(this, context);
        hostSettings = new SyncSettings(dataAccess.getPreferenceStore());
    }

    /**
     * Compares int values, so two distinct Integer objects holding the same value match; false
     * when either id is null.
     */
    public boolean isCurrentApp(Integer appId) {
        return getCurrentAppId() != null && appId != null && (getCurrentAppId().intValue() == appId.intValue());
    }

    public boolean isKnownApp(Integer appId) {
        return knownAppIds.contains(appId);
    }

    /**
     * True if appId has its own entry in knownAppReferences or is listed under the current app;
     * for example, current app 2 with references {2:[7]} gives true for 7 and for 2, and false for
     * 9.
     */
    public boolean isReferenced(Integer appId) {
        if (knownAppReferences.containsKey(appId)) return true;
        Integer currentApp = getCurrentAppId();
        List<Integer> references = knownAppReferences.get(currentApp);
        return references != null && references.contains(appId);
    }

    /**
     * The previous session is logged out and the app sets are cleared before restart, so the new
     * user starts without the last user's apps.
     */
    public void login() throws ClientException {
        // Ends the old session with logout(false) first, then opens the databases for the username
        // stored in host settings.
        loginManager.logout(false);

        // switch user
        dataAccess.initializeUserDatabases(hostSettings.getUsername());

        // Clears only the known ids and known references; appReferences survive.
        clearAppSets();
        sessionState.restart();
    }

    public void nextCloudUrl() {
        // Advances and wraps, so three hosts at index 2 move to index 0, then rebuilds the URLs.
        // cloudUrls must be set, or this throws outside the try; errors from applyCloud are
        // ignored.
        urlIndex = ++urlIndex % cloudUrls.length;
        try {
            applyCloud(cloudName, cloudUrls);
        } catch (Exception e) {
            // ignore
        }
    }

    public void addKnownApp(Integer appId) {
        knownAppIds.add(appId);
    }

    public void putReferences(Integer appId, List<Integer> referencedIds) {
        knownAppReferences.put(appId, referencedIds);
    }

    /**
     * Unlike login, this calls logout(true) and clears stored user data and the saved username
     * before the session restarts.
     */
    public void logout() throws ClientException {

        loginManager.logout(true);

        currentUser = null;

        dataAccess.clearUserData();
        hostSettings.setUsername(null);

        sessionState.restart();
    }

    public void clearAppSets() {
        knownAppIds.clear();
        knownAppReferences.clear();
    }

    /**
     * An empty name returns the current app id, which may be null. Otherwise an unknown name
     * throws inside the try and the catch wraps it again, so callers get a ClientException whose
     * cause is the first one, both with the same code.
     */
    public Integer resolveAppId(String applicationName) throws ClientException {
        if (!StringUtil.isEmpty(applicationName)) {
            try {
                Integer applicationId = getDataAccess().getNames().findId(applicationName);
                if (applicationId == null) {
                    throw new ClientException(ClientExceptionCode.AppManagerResolveAppNameToKnownAppIdError,
                            "Could not resolve applicationname="+applicationName+" to a known applicationId.", LogTags.tagFor("AppManager"), null);
                }
                return applicationId;
            } catch (Exception e) {
                throw new ClientException(ClientExceptionCode.AppManagerResolveAppNameToKnownAppIdError,
                        e.getMessage(), LogTags.tagFor("AppManager"), e);
            }
        } else {
            return getCurrentAppId();
        }
    }

    /**
     * A null list does nothing. Otherwise the current app's list is cleared in place and refilled
     * with the ids of known names, skipping unknown names and duplicates; for example, [A, B, A,
     * X] with X unknown yields [idA, idB].
     */
    public void setApplicationReferences(List<String> referencedApplications) throws ClientException {

        if (referencedApplications != null) {
            try {
                Integer applicationId = getCurrentAppId();

                List<Integer> referenceIds = appReferences.get(applicationId);
                if (referenceIds == null) {
                    referenceIds = new ArrayList<>();
                    appReferences.put(applicationId, referenceIds);
                }

                referenceIds.clear();

                for (String name : referencedApplications) {
                    Integer id = this.dataAccess.getNames().findId(name);
                    if (id != null && !referenceIds.contains(id)) {
                        referenceIds.add(id);
                    }
                }
            } catch (Exception e) {
                throw new ClientException(ClientExceptionCode.AppManagerSetApplicationReferencesError,
                        e.getMessage(), LogTags.tagFor("AppManager"), e);
            }
        }

    }

    public void clearAppReferences() {
        appReferences.clear();
    }

    /**
     * Throws unless the built-in map with several clouds is pending; a successful pick sets
     * cloudMap to null, so a second call throws.
     */
    public void selectCloud(String cloudName) throws ClientException, MalformedURLException {
        if (cloudMap != null && cloudName != null && cloudMap.containsKey(cloudName)) {
            applyCloud(cloudName, cloudMap.get(cloudName));
        } else {
            throw new ClientException(ClientExceptionCode.AppManagerCloudSettingsInitForCloudNameError,
                    "Could not init cloudSettings for given cloud name="+cloudName, LogTags.tagFor("AppManager"), null);
        }
    }

    /**
     * If sessionState.restart throws, moduleHost.reset is skipped.
     */
    public void stopServices() {
        // Only ClientException is swallowed; other runtime exceptions propagate.
        try {
            sessionState.restart();
            moduleHost.reset();
        } catch (ClientException clientException) {
            // ignore
        }
    }

    /**
     * A non-empty name switches user, settings and sync store. An empty name clears syncStatus,
     * tries to load the empty user and stops services.
     */
    public void selectUser(String username) throws ClientException {
        if (!StringUtil.isEmpty(username)) {
            hostSettings.setUsername(username);

            currentUser = dataAccess.getMobileUserStore().getMobileUser(username);

            // switch
            dataAccess.initializeUserDatabases(username);

            // Built after initializeUserDatabases, so it reads the new user's settings.
            syncStatus = new SyncStatus(dataAccess.getSettings());

        } else {

            try {
                syncStatus = null;

                // Called with the empty name; a ClientException here is ignored so that
                // stopServices still runs. currentUser and the stored username stay as they were.
                dataAccess.initializeUserDatabases(username);
            } catch (ClientException clientException) {
                // ignore
            }

            stopServices();
        }
    }

    /**
     * A failure in dataAccess.onDestroy is printed, and the fields are nulled regardless, so
     * getDataAccess, getCloudSettings and getContext return null until the next init.
     */
    public void release() {
        try {
            dataAccess.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dataAccess = null;
        hostSettings = null;
        context = null;
    }

    public Activity getActivity() {
        return activity;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    /**
     * Returns a copy of the pending message when its app id equals the given one by value, and
     * drops the pending message on any other app id; for example, pending for app 5, a call for 7
     * returns null and a later call for 5 also gets null. A call with the NO_APP_ID constant
     * returns early and keeps the message.
     */
    public PushMessage takePendingPushMessage(Integer applicationId) {
        if (applicationId == SessionState.NO_APP_ID) return null;

        PushMessage tmp;

        if ((pendingPushMessage != null) && (pendingPushMessage.getApplicationId().intValue() == applicationId.intValue())) {
            tmp = new PushMessage(pendingPushMessage);
        } else {
            tmp = null;
        }

        // forget association
        pendingPushMessage = null;

        return tmp;
    }

    public Context getAppContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * The current app id plus its appReferences entry; for example, current app 3 with references
     * [4, 5] gives {3, 4, 5}. With no current app, the set holds null.
     */
    public Set<Integer> getAllowedAppIds() {
        Set<Integer> appIds = new HashSet<>();
        appIds.add(getCurrentAppId());
        List<Integer> referencedIds = appReferences.get(getCurrentAppId());
        if (referencedIds != null) {
            appIds.addAll(referencedIds);
        }
        return appIds;
    }

    /**
     * Null for a null id, or when the name lookup throws ClientException.
     */
    public String getAppName(Integer appId) {
        if (appId != null) {
            try {
                return getDataAccess().getNames().getName(appId);
            } catch (ClientException e) {
                return null;
            }
        }
        return null;
    }

    public DataSink getBackupManager() {
        return backupManager;
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    public ClientApi getClientApi() {
        return clientApi;
    }

    public Context getContext() {
        return context;
    }

    public Integer getCurrentAppId() {
        // Null while no profile is loaded, also while init is still building sessionState (the
        // BundleManager constructor may start an auto-start flow, whose first step asks).
        ComponentInstance current = sessionState != null ? sessionState.getCurrentBundleInstance() : null;
        return current != null ? current.getApplicationId() : null;
    }

    public String getCurrentBundleName() {
        BundleInstance current = sessionState != null ? sessionState.getCurrentBundleInstance() : null;
        return current != null ? current.getBundleName() : null;
    }

    public String getCloudName() {
        return cloudName;
    }

    public DefaultSettings getCurrentUser() {
        return currentUser;
    }

    public String getCurrentModuleName() {
        ModuleInstance service = moduleHost.getCurrentModuleInstance();
        return service != null ? service.getModuleName() : null;
    }

    /**
     * Null unless the current bundle is React-based and its manager already has a context.
     */
    public ReactContext getReactContext() {
        BundleInstance instance = getSessionState().getCurrentBundleInstance();
        ReactInstanceManager reactHolder = null;
        if (instance != null && (instance instanceof ReactBundleInstance)) {
            reactHolder = ((ReactBundleInstance) instance).getReactInstanceManager();
        }

        return reactHolder != null ? reactHolder.getCurrentReactContext() : null;
    }

    public ServiceApi getDataAccess() {
        return dataAccess;
    }

    public SyncSettings getCloudSettings() {
        return hostSettings;
    }

    public LoginManager getLoginManager() {
        return loginManager;
    }

    public URL getLoginUrl() {
        return loginUrl;
    }

    public ModuleHost getModuleHost() {
        return moduleHost;
    }

    public FeatureGate getConnectivityChecker() {
        return connectivityChecker;
    }

    /**
     * Stores the entry under the current app id with the current time; a ClientException from the
     * store is swallowed, so this method never throws it.
     */
    public void logError(Short errorCode, String errorMessage, String shortStackTrace, String fullStackTrace, LogLevel level, FileOperation op) {
        try {
            getDataAccess().getErrorMessageStore().insertErrorMessage(getCurrentAppId(), System.currentTimeMillis(), errorCode, errorMessage, shortStackTrace, fullStackTrace, level, op);
        } catch (ClientException e) {
            String message = "Exception on writing error message: " + e.getMessage();
        }
    }
}
