/*
 * Opens and owns the app's SQLite databases and hands out the stores built on them. The
 * constructor opens only the global mobile user and global properties databases;
 * initializeUserDatabases then opens one user's error, application data, business object, master
 * data and blob databases and rebuilds the stores on them. Each getter checks its store field and
 * throws PersistenceInitializationError while it is still null, so user stores need
 * initializeUserDatabases first. Business object and master data transactions are begun, committed
 * and cancelled as a pair, while application data has its own transaction. closeDatabasesAt
 * releases databases by path, and clear walks every known user to wipe each user's databases in
 * turn.
 */
package com.ixlalix.operations.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.component2.BundleDescriptor;
import com.ixlalix.operations.component2.BundleType;
import com.ixlalix.operations.component2.DataArea;
import com.ixlalix.operations.component2.DataStoragePaths;
import com.ixlalix.operations.component2.DefaultSettings;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.database.ApplicationDataHelper;
import com.ixlalix.operations.database.ApplicationMetadataStore;
import com.ixlalix.operations.database.ApplicationPropertyStore;
import com.ixlalix.operations.database.BlobStorageDatabase;
import com.ixlalix.operations.database.BlobStorageDbHelper;
import com.ixlalix.operations.database.BundleFileStore;
import com.ixlalix.operations.database.BusinessObjectDatabase;
import com.ixlalix.operations.database.SqliteBundleStore;
import com.ixlalix.operations.database.ErrorDatabase;
import com.ixlalix.operations.database.ErrorMessageDao;
import com.ixlalix.operations.database.GlobalPropertiesDao;
import com.ixlalix.operations.database.GlobalPropertiesDbHelper;
import com.ixlalix.operations.database.MasterdataDbHelper;
import com.ixlalix.operations.database.MobileUserDao;
import com.ixlalix.operations.database.MobileUserDbHelper;
import com.ixlalix.operations.database.ModuleStore;
import com.ixlalix.operations.database.PushMessageStore;
import com.ixlalix.operations.database.QueueUploadEntryDao;
import com.ixlalix.operations.database.SqliteBusinessObjectStore;
import com.ixlalix.operations.database.SqliteContextStore;
import com.ixlalix.operations.database.VersionedOpenHelper;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.ParseUtils;
import com.ixlalix.operations.utils.StringUtil;
import com.ixlalix.operations.utils.UninitializedMessages;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;

public class DataAccessImpl implements ServiceApi {

    private AppManager appManager;
    /**
     * Opened in the constructor and closed only in onDestroy; closeDatabasesAt never touches it.
     */
    private SQLiteDatabase mobileUserDb;
    private UserStore userStore;
    private SQLiteDatabase globalPropertiesDb;
    private PreferenceStore preferenceStore;
    /**
     * Null until initializeUserDatabases and again after closeDatabasesAt; the transaction methods
     * call it directly, so they need an initialized user.
     */
    private SQLiteDatabase businessObjectDatabase;
    private SQLiteDatabase masterDataDb;
    private SQLiteDatabase blobDb;
    private SQLiteDatabase applicationDataDb;
    private SQLiteDatabase errorDb;

    /**
     * Only the global databases open here; per-user databases wait for a username in
     * initializeUserDatabases.
     */
    public DataAccessImpl(AppManager appManager, Context context) {
        LogUtil.debug(LogTags.of("Init", "Dataaccess"), "Initializing Dataaaccess ...", LogDestination.CONSOLE_ONLY, DataAccessImpl.class);

        this.appManager = appManager;
        initOpenHelpers(context);
    }

    private void initOpenHelpers(Context context) {
        mobileUserDb = openDatabase(new MobileUserDbHelper(context));
        userStore = new MobileUserDao(mobileUserDb);

        globalPropertiesDb = openDatabase(new GlobalPropertiesDbHelper(context));
        preferenceStore = new GlobalPropertiesDao(globalPropertiesDb);
    }

    /**
     * Turns on write-ahead logging for every database it opens, so readers can go on while another
     * connection holds a write transaction.
     */
    private SQLiteDatabase openDatabase(VersionedOpenHelper helper) {
        SQLiteDatabase db = helper.getReadableDatabase();
        db.enableWriteAheadLogging();

        return db;
    }

    /**
     * Finds the directory that holds the user databases. An empty dir selects the app's default
     * databases folder, cut from the path of "BusinessObject" at its last separator
     * (".../databases/BusinessObject" gives ".../databases"); any other value is created if
     * missing. Backups are imported only when that folder holds no file whose name contains
     * "BusinessObject".
     */
    private void prepareDatabaseFolder(String userDatabaseDir, String username) {
        File dbPath;

        if (StringUtil.isEmpty(userDatabaseDir)) {
            String absolutePath = appManager.getContext().getDatabasePath("BusinessObject").getAbsolutePath();
            dbPath = new File(absolutePath.substring(0, absolutePath.lastIndexOf(File.separator)));
        } else {
            dbPath = new File(userDatabaseDir);
            if (!dbPath.exists()) {
                dbPath.mkdirs();
            }
        }

        File[] boFiles = dbPath.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.contains("BusinessObject");
            }
        });
        if (boFiles.length > 0) {
            return;
        }

        // The parsed flag chooses between the external files dir and the internal files dir as the
        // per-user root that backups are imported from.
        boolean useExternalMemory = ParseUtils.parseBooleanOrDefault("false", true);
        File externalUserDbRoot = useExternalMemory
                ? new File(appManager.getContext().getExternalFilesDir(null), username)
                : new File(appManager.getContext().getFilesDir(), username);


        try {
            // Any exception from the import is swallowed, so initialization goes on and the
            // helpers open whatever the folder holds.
            appManager.getBackupManager().importBackups(dbPath, externalUserDbRoot, username);
        } catch (Exception e) {
            // failures are ignored
        }

    }

    private boolean isDatabaseAt(SQLiteDatabase database, String userDatabaseDir) {
        // A plain substring test on the path: a null database gives false, and any path containing
        // the given text counts as a match.
        return database != null && database.getPath().contains(userDatabaseDir);
    }

    /**
     * sneakyThrow lets the checked ClientException escape getters that declare no exception, so
     * callers of getX() can get a ClientException they never caught; the name passed in is only
     * used for the message.
     */
    private void checkInitialized(Clearable store, String name) {
        if (store == null) {
            throw sneakyThrow(new ClientException(ClientExceptionCode.PersistenceInitializationError,
                    UninitializedMessages.notInitializedMessage(name), LogTags.of("Init", "Dataaccess"), null));
        }
    }

    @Override
    public LayerApi getBundleFileStore() {
        checkInitialized(bundleFileStore, LayerApi.class.getSimpleName());
        return bundleFileStore;
    }

    @Override
    public void beginBusinessObjectDataTransaction() throws ClientException {
        LogUtil.debug(LogTags.of("Dataaccess"), "beginBusinessObjectDataTransaction()", LogDestination.CONSOLE_ONLY, DataAccessImpl.class);
        try {
            if (isBusinessObjectTransactionActive()) {
                throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "DB(BusinessObject.db) is already in a transaction.", LogTags.of("Dataaccess"), null);
            }

            businessObjectDatabase.beginTransaction();
            masterDataDb.beginTransaction();
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "beginBusinessObjectDataTransaction() failed. " + LogUtil.exceptionMessage(e), LogTags.of("Dataaccess"), e);
        }
    }

    @Override
    public NameRegistry getNames() {
        checkInitialized(applicationMetadataStore, NameRegistry.class.getSimpleName());
        return applicationMetadataStore;
    }

    @Override
    public DataStoragePaths getDataStoragePaths(DataArea dataStorageType) throws ClientException {
        DataStoragePaths result = null;
        if (dataStorageType != null) {
            try {
                switch (dataStorageType) {
                    case BUSINESSOBJECTS:
                        result = new DataStoragePaths(businessObjectDatabase.getPath(), null, null);
                        break;
                    case MASTERDATA:
                        result = new DataStoragePaths(masterDataDb.getPath(), null, null);
                        break;
                    case APPLICATIONDATA:
                        result = new DataStoragePaths(applicationDataDb.getPath(), bundleFileStore.getRootPath(), bundleFileStore.getTempRootPath());
                        break;
                    case BLOBSTORAGE:
                        result = new DataStoragePaths(blobDb.getPath(), blobStore.getRootPath(), null);
                        break;
                    case ERRORS:
                        result = new DataStoragePaths(errorDb.getPath(), null, null);
                        break;
                }
            } catch (Exception e) {
                throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "getDataStoragePaths(dataStorageType= " + dataStorageType.name() + ") failed. " + LogUtil.exceptionMessage(e), LogTags.of("Dataaccess"), e);
            }
        }

        return result;
    }

    @Override
    public void cancelApplicationDataTransaction() throws ClientException {
        LogUtil.debug(LogTags.of("Dataaccess"), "cancelApplicationDataTransaction()", LogDestination.CONSOLE_ONLY, DataAccessImpl.class);
        try {
            // Ending without setTransactionSuccessful rolls the transaction back, and the
            // inTransaction check makes the call do nothing when none is open.
            if (applicationDataDb.inTransaction()) {
                applicationDataDb.endTransaction();
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "cancelApplicationDataTransaction() failed. " + LogUtil.exceptionMessage(e), LogTags.of("Dataaccess"), e);
        }
    }

    @Override
    public ApplicationDataStore getModuleStore() {
        checkInitialized(applicationDataStore, LayerApi.class.getSimpleName());
        return applicationDataStore;
    }

    @Override
    public EntityApi getBundleStore() {
        checkInitialized(bundleStore, EntityApi.class.getSimpleName());
        return bundleStore;
    }

    @Override
    public BundleStore getQueueUploadStore() {
        checkInitialized(queueUploadStore, BundleStore.class.getSimpleName());
        return queueUploadStore;
    }

    @Override
    public PreferenceStore getPreferenceStore() {
        checkInitialized(preferenceStore, PreferenceStore.class.getSimpleName());
        return preferenceStore;
    }

    @Override
    public EventStore getErrorMessageStore() {
        checkInitialized(errorMessageStore, EventStore.class.getSimpleName());
        return errorMessageStore;
    }

    @Override
    public void verifyUserDatabasesOpen() throws ClientException {
        // The cloud username is used as the path fragment, and the check covers only four user
        // databases; the blob database is not tested.
        if (!isDatabaseLocated(appManager.getCloudSettings().getUsername())) {
            throw new ClientException(ClientExceptionCode.PersistenceInitializationError, "No user databases are open.", LogTags.of("Dataaccess"), null);
        }
    }

    @Override
    public boolean isBusinessObjectTransactionActive() {
        // True when either database of the pair is in a transaction, so a half-open pair still
        // blocks a new begin.
        return businessObjectDatabase.inTransaction() || masterDataDb.inTransaction();
    }

    @Override
    public void clearApplicationData() throws ClientException {
        getBundleStore().clear();
        getBundleFileStore().clear();
        getModuleStore().clear();
        appManager.getSessionState().reset();
    }

    @Override
    public boolean isDatabaseLocated(String userDatabaseDir) {
        boolean result = false;

        if (userDatabaseDir != null) {
            result = businessObjectDatabase != null && businessObjectDatabase.getPath().contains(userDatabaseDir);
            result &= masterDataDb != null && masterDataDb.getPath().contains(userDatabaseDir);
            result &= applicationDataDb != null && applicationDataDb.getPath().contains(userDatabaseDir);
            result &= errorDb != null && errorDb.getPath().contains(userDatabaseDir);
        }

        return result;
    }

    @Override
    public void clearContextData() throws ClientException {
        getContextStore().clear();
    }

    @Override
    public void closeDatabasesAt(String userDatabaseDir) {
        if (isDatabaseAt(businessObjectDatabase, userDatabaseDir)) {
            businessObjectHelper.close();
            businessObjectHelper = null;
            businessObjectDatabase = null;
        }

        if (isDatabaseAt(masterDataDb, userDatabaseDir)) {
            masterDataHelper.close();
            masterDataHelper = null;
            masterDataDb = null;
        }

        if (isDatabaseAt(blobDb, userDatabaseDir)) {
            blobDbHelper.close();
            blobDbHelper = null;
            blobDb = null;
        }

        if (isDatabaseAt(applicationDataDb, userDatabaseDir)) {
            applicationDataHelper.close();
            applicationDataHelper = null;
            applicationDataDb = null;
        }

        if (isDatabaseAt(errorDb, userDatabaseDir)) {
            errorDatabase.close();
            errorDatabase = null;
            errorDb = null;
        }
    }

    @Override
    public void clearUserData() throws ClientException {
        getNames().clear();
        getBundleStore().clear();
        appManager.getSessionState().reset();
        appManager.clearAppSets();
        getBundleFileStore().clear();
        getModuleStore().clear();
        getQueueUploadStore().clear();
        getPushMessageStore().clear();
        getSettings().clear();
    }

    @Override
    public UserStore getMobileUserStore() {
        checkInitialized(userStore, UserStore.class.getSimpleName());
        return userStore;
    }

    @Override
    public void commitBundleUpdate(Integer applicationId, String bundleName) throws ClientException {
        String methodName = "commitBundleUpdate(applicationId=" + applicationId + ", bundlename=" + bundleName + ")";
        LogUtil.debug(LogTags.of("Dataaccess", "ApplicationDataDB", "ApplicationDataFileIO"), methodName, LogDestination.CONSOLE_ONLY, DataAccessImpl.class);

        getBundleStore().commitBundleUpdate(applicationId, bundleName);
        BundleDescriptor bundleDescriptor = getBundleStore().getBundle(applicationId, bundleName);
        // Gives the committed modules the priority the entity store holds after its commit.
        getModuleStore().commitBundleUpdate(applicationId, bundleName, bundleDescriptor.getPriority().shortValue());
        getBundleFileStore().commitBundleUpdate(applicationId, bundleName);

        getBundleStore().deleteBundle(true, applicationId, bundleName);
        getModuleStore().deleteModules(true, applicationId, bundleName);

        try {
            // Files flow between abstract bundles and their children: a child whose parent is
            // ABSTRACTBUNDLE receives the parent's files, and an abstract bundle without a parent
            // copies its files into each of its child bundles.
            if (!StringUtil.isEmpty(bundleDescriptor.getParentName())) {
                BundleDescriptor parent = bundleStore.getBundle(applicationId, bundleDescriptor.getParentName());
                if (parent != null && parent.getBundleType() == BundleType.ABSTRACTBUNDLE) {
                    bundleFileStore.copyBundleFiles(applicationId, parent.getName(), bundleName);
                }
            } else {
                if (bundleDescriptor.getBundleType() == BundleType.ABSTRACTBUNDLE) {
                    List<BundleDescriptor> bundles = bundleStore.getChildBundles(applicationId, bundleName);
                    if (bundles != null && bundles.size() > 0) {
                        for (BundleDescriptor bundleDesc : bundles) {
                            bundleFileStore.copyBundleFiles(applicationId, bundleName, bundleDesc.getName());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodName + " failed." + LogUtil.exceptionMessage(e), LogTags.of("Dataaccess", "ApplicationDataFileIO"), e);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, methodName + " failed." + LogUtil.exceptionMessage(e), LogTags.of("Dataaccess", "ApplicationDataDB"), e);
        }
    }

    /**
     * Per-user stores, replaced with new objects on every initializeUserDatabases call.
     */
    private NameRegistry applicationMetadataStore;
    private EntityApi bundleStore;
    private LayerApi bundleFileStore;
    private ApplicationDataStore applicationDataStore;
    private DataApi contextStore;
    private BundleStore queueUploadStore;
    private SessionStore sessionStore;
    private SettingStore applicationPropertyStore;
    /**
     * Open helpers are kept across initializeUserDatabases calls until closeDatabasesAt sets them
     * to null.
     */
    private ApplicationDataHelper applicationDataHelper;
    private EventStore errorMessageStore;

    private ErrorDatabase errorDatabase;
    private BusinessObjectDatabase businessObjectHelper;

    private MasterdataDbHelper masterDataHelper;
    private BlobStorageDbHelper blobDbHelper;

    private ReportApi businessObjectStore;
    private ProjectApi blobStore;

    @Override
    public ProjectApi getBlobStore() {
        checkInitialized(blobStore, ProjectApi.class.getSimpleName());
        return blobStore;
    }

    @Override
    public void clear() throws ClientException {
        closeDatabasesAt(appManager.getCloudSettings().getUsername());
        for (DefaultSettings user : getMobileUserStore().getAllMobileUsers()) {
            initializeUserDatabases(user.getUsername());
            initializeUserState();
            closeDatabasesAt(user.getUsername());
        }

        getMobileUserStore().clear();
        getPreferenceStore().clear();
    }

    @Override
    public void initializeUserDatabases(String userDatabaseDir) throws ClientException {
        LogUtil.debug(LogTags.of("Init", "Dataaccess"), "Initializing user-related dataaccess (username=" + userDatabaseDir + ")", LogDestination.CONSOLE_ONLY, DataAccessImpl.class);

        if (StringUtil.isEmpty(userDatabaseDir)) {
            throw new RuntimeException("Cannot initialize user-related db with invalid user: " + userDatabaseDir);
        }

        // Stays empty unless the external-memory flag is set; an empty prefix makes
        // prepareDatabaseFolder use the default databases folder.
        String sdCardDirPrefix = "";
        boolean useExternalMemory = ParseUtils.parseBooleanOrDefault("false", true);
        if (useExternalMemory) {
            File sdCardDir = AppManager.getInstance().getExternalSubdir(userDatabaseDir);
            sdCardDirPrefix = sdCardDir.getAbsolutePath() + File.separator + "databases" + File.separator;
        }

        // The helpers are bound to one user's files, so another user's databases are closed first.
        if (errorDb != null && !isDatabaseAt(errorDb, File.separator + userDatabaseDir + "#")) {
            // For user "bob", an error database whose path lacks "/bob#" makes every database
            // whose path contains that error database's parent folder close.
            closeDatabasesAt(new File(errorDb.getPath()).getParent());
        }

        prepareDatabaseFolder(sdCardDirPrefix, userDatabaseDir);

        // open helpers are created once per user and reused until closeDatabasesAt
        if (errorDatabase == null) {
            errorDatabase = new ErrorDatabase(appManager.getContext(), userDatabaseDir, sdCardDirPrefix);
        }
        // Databases are reopened and stores rebuilt on every call, even when the helper is reused.
        errorDb = openDatabase(errorDatabase);
        errorMessageStore = new ErrorMessageDao(errorDb);

        if (applicationDataHelper == null) {
            applicationDataHelper = new ApplicationDataHelper(appManager.getContext(), userDatabaseDir, sdCardDirPrefix);
        }
        applicationDataDb = openDatabase(applicationDataHelper);
        // Seven stores share this one connection, so one application data transaction covers
        // writes from all of them.
        applicationMetadataStore = new ApplicationMetadataStore(applicationDataDb);
        bundleStore = new SqliteBundleStore(applicationDataDb);
        bundleFileStore = new BundleFileStore(appManager, applicationDataDb);
        applicationDataStore = new ModuleStore(applicationDataDb);
        contextStore = new SqliteContextStore(applicationDataDb);
        queueUploadStore = new QueueUploadEntryDao(applicationDataDb);
        sessionStore = new PushMessageStore(applicationDataDb);
        applicationPropertyStore = new ApplicationPropertyStore(applicationDataDb);

        if (businessObjectHelper == null) {
            businessObjectHelper = new BusinessObjectDatabase(appManager.getContext(), userDatabaseDir, sdCardDirPrefix);
        }
        businessObjectDatabase = openDatabase(businessObjectHelper);

        if (masterDataHelper == null) {
            masterDataHelper = new MasterdataDbHelper(appManager.getContext(), userDatabaseDir, sdCardDirPrefix);
        }
        masterDataDb = openDatabase(masterDataHelper);

        // This store spans both the business object and master data databases, which is why their
        // transactions are begun and ended together.
        businessObjectStore = new SqliteBusinessObjectStore(businessObjectDatabase, masterDataDb, appManager);

        if (blobDbHelper == null) {
            blobDbHelper = new BlobStorageDbHelper(appManager.getContext(), userDatabaseDir, sdCardDirPrefix);
        }
        blobDb = openDatabase(blobDbHelper);
        blobStore = new BlobStorageDatabase(appManager, blobDb);
    }

    @Override
    public SettingStore getSettings() {
        checkInitialized(applicationPropertyStore, SettingStore.class.getSimpleName());
        return applicationPropertyStore;
    }

    @Override
    public void initializeUserState() throws ClientException {
        clearAll();
        clearErrorMessages();
    }

    @Override
    public void commitApplicationDataTransaction() throws ClientException {
        LogUtil.debug(LogTags.of("Dataaccess"), "commitApplicationDataTransaction()", LogDestination.CONSOLE_ONLY, DataAccessImpl.class);
        // Set only when a transaction was active, so endTransaction in finally runs exactly when
        // one was open, even if marking success throws.
        boolean flagToEndTransaction = false;
        try {
            flagToEndTransaction = isApplicationDataTransactionActive();
            if (flagToEndTransaction)
                applicationDataDb.setTransactionSuccessful();
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "commitApplicationDataTransaction() failed. " + LogUtil.exceptionMessage(e), LogTags.of("Dataaccess"), e);
        } finally {
            if (flagToEndTransaction) {
                applicationDataDb.endTransaction();
            }
        }
    }

    @Override
    public DataApi getContextStore() {
        checkInitialized(contextStore, DataApi.class.getSimpleName());
        return contextStore;
    }

    @Override
    public boolean isApplicationDataTransactionActive() {
        return applicationDataDb.inTransaction();
    }

    @Override
    public void commitBusinessObjectTransaction() throws ClientException {
        LogUtil.debug(LogTags.of("Dataaccess"), "commitBusinessObjectDataTransaction()", LogDestination.CONSOLE_ONLY, DataAccessImpl.class);
        boolean flagToEndTransaction = false;
        try {
            flagToEndTransaction = isBusinessObjectTransactionActive();
            if (flagToEndTransaction) {
                businessObjectDatabase.setTransactionSuccessful();
                masterDataDb.setTransactionSuccessful();
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "commitBusinessObjectDataTransaction() failed. " + LogUtil.exceptionMessage(e), LogTags.of("Dataaccess"), e);
        } finally {
            if (flagToEndTransaction) {
                businessObjectDatabase.endTransaction();
                masterDataDb.endTransaction();
            }
        }
    }

    @Override
    public void beginApplicationDataTransaction() throws ClientException {
        LogUtil.debug(LogTags.of("Dataaccess"), "startApplicationDataTransaction()", LogDestination.CONSOLE_ONLY, DataAccessImpl.class);
        try {
            if (isApplicationDataTransactionActive()) {
                throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "DB(Common.db) is already in a transaction.", LogTags.of("Dataaccess"), null);
            }
            applicationDataDb.beginTransaction();
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "beginApplicationDataTransaction() failed. " + LogUtil.exceptionMessage(e), LogTags.of("Dataaccess"), e);
        }
    }

    @Override
    public void cancelBusinessObjectTransaction() throws ClientException {
        LogUtil.debug(LogTags.of("Dataaccess"), "cancelBusinessObjectDataTransaction()", LogDestination.CONSOLE_ONLY, DataAccessImpl.class);
        try {
            if (isBusinessObjectTransactionActive()) {
                businessObjectDatabase.endTransaction();
                masterDataDb.endTransaction();
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "cancelBusinessObjectDataTransaction() failed. " + LogUtil.exceptionMessage(e), LogTags.of("Dataaccess"), e);
        }
    }

    @Override
    public void stop() throws ClientException {
        getBusinessObjectStore().clear();
    }

    @Override
    public void clearAll() throws ClientException {
        stop();
        clearUserData();
        clearContextData();
        getBlobStore().clear();
    }

    @Override
    public void onDestroy() {
        if (mobileUserDb != null) mobileUserDb.close();
        if (businessObjectDatabase != null) businessObjectDatabase.close();
        if (masterDataDb != null) masterDataDb.close();
        if (blobDb != null) blobDb.close();
        if (applicationDataDb != null) applicationDataDb.close();
        if (globalPropertiesDb != null) globalPropertiesDb.close();
        if (errorDb != null) errorDb.close();
    }

    @Override
    public SessionStore getPushMessageStore() {
        checkInitialized(sessionStore, SessionStore.class.getSimpleName());
        return sessionStore;
    }

    /**
     * Clears the store returned by getErrorMessageStore, which is built on the error database.
     */
    public void clearErrorMessages() throws ClientException {
        getErrorMessageStore().clear();
    }

    @Override
    public ReportApi getBusinessObjectStore() {
        checkInitialized(businessObjectStore, ReportApi.class.getSimpleName());
        return businessObjectStore;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of type erasure the cast is unchecked, so the original exception is thrown
        // unchanged; the RuntimeException return type lets call sites write "throw
        // sneakyThrow(...)" and satisfy the compiler's flow checks.
        throw (T) thrown;
    }

}
