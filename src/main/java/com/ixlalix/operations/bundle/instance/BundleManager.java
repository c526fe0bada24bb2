/*
 * Manages the React Native runtimes that show bundles: one main instance built from the packaged
 * asset, plus per-application bundle and flow instances built on demand from files in the bundle
 * file store. The constructor builds the main instance, then starts either an auto-start bundle or
 * the main bundle. startBundle looks up a descriptor, checks its type and file, and hands it to
 * the inherited assignCurrentComponentInstanceAndStart. Activity lifecycle calls go to every
 * cached instance, and to the main instance only while it is current. Update blobs wait in
 * bundleUpdatesByApp until the current bundle takes them, or until a start or stop drops them.
 */
package com.ixlalix.operations.bundle.instance;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.ixlalix.operations.ReactPackageList;
import com.ixlalix.operations.StoreFactory;
import com.ixlalix.operations.api.DirectoryApi;
import com.ixlalix.operations.core.ActivityHooks;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.core.BackPressHandler;
import com.ixlalix.operations.core.EventRecorder;
import com.ixlalix.operations.core.SessionState;
import com.ixlalix.operations.component.AbstractComponentManager;
import com.ixlalix.operations.component.ComponentInstance;
import com.ixlalix.operations.component2.Blob;
import com.ixlalix.operations.component2.BundleDescriptor;
import com.ixlalix.operations.component2.BundleType;
import com.ixlalix.operations.component2.Component;
import com.ixlalix.operations.component2.ComponentGroup;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.component2.NamedComponents;
import com.ixlalix.operations.component2.TargetTrigger;
import com.ixlalix.operations.component2.ValueEntry;
import com.ixlalix.operations.component2.ValueMap;
import com.ixlalix.operations.component2.VersionedItem;
import com.ixlalix.operations.react.bundle.ReactBundleInstance;
import com.ixlalix.operations.reactnative.nativemodule.clientapi.ClientApiPackage;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.ParseUtils;
import com.ixlalix.operations.utils.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

/**
 * Registers as the React instance event listener only on the main instance's manager, where it
 * just logs context creation. Session queries about bundles, listeners and triggers are answered
 * from the bundle store in config, and currentComponentInstance decides where events, key presses
 * and refreshes go.
 */
public class BundleManager extends AbstractComponentManager implements ReactInstanceManager.ReactInstanceEventListener, SessionState {

    /**
     * Simple class name, used as the log tag and as the tag on every ClientException thrown here.
     */
    private final String tag = BundleManager.class.getSimpleName();
    /**
     * React packages shared by the main instance and every bundle instance built in
     * createComponentInstance; the constructor appends the main package and the client API package
     * to what ReactPackageList returns.
     */
    private final List<ReactPackage> packages;
    /**
     * Replaced by restart with a freshly built instance; createMainInstance always returns a new
     * object, so this is set from the constructor onward.
     */
    private ReactBundleInstance mainInstance;
    /**
     * Pending update blobs keyed by application id, then by bundle name; a later blob for the same
     * pair replaces the earlier one.
     */
    private final Map<Integer, Map<String, Blob>> bundleUpdatesByApp;


    public BundleManager(AppManager host, Activity activity, Bundle extras) throws ClientException {
        super(host, activity);
        // The soloader must be initialised before any ReactInstanceManager is built, which happens
        // in the very next calls to createMainInstance.
        SoLoader.init(this.activity, false);
        this.host = host;
        packages = ReactPackageList.getReactPackages();
        packages.add(new MainReactPackage());
        packages.add(new ClientApiPackage());
        // The main instance must exist before any start, because startMainBundle uses it and
        // startAutoStartBundle reaches the inherited start path.
        this.mainInstance = createMainInstance();
        bundleUpdatesByApp = new HashMap<>();
        // startAutoStartBundle() is not a pure check: when logged in after a successful initial sync, it starts
        // the auto-start bundle and returns true. The main bundle is therefore started only when
        // no auto-start bundle was started. bundleUpdatesByApp must already exist here, because
        // startBundle reads it through removeCachedComponent.
        if (ParseUtils.parseBooleanOrDefault("false", false) || !startAutoStartBundle()) {
            // Also reached when startAutoStartBundle swallowed a ClientException, since it then
            // returns false; a failure here propagates out of the constructor.
            startMainBundle();
        }
    }

    /**
     * Builds a manager that loads the packaged asset index.android.bundle with the shared packages
     * and starts in the RESUMED state, wrapped as the instance named OperationsMainBundle at
     * version 0.0.1.
     */
    private ReactBundleInstance createMainInstance() {
        final ReactInstanceManager reactInstanceManager = ReactInstanceManager.builder()
                .setApplication(activity.getApplication())
                .setCurrentActivity(activity)
                .setBundleAssetName("index.android.bundle")
                .setJSMainModulePath("index")
                .addPackages(packages)
                .setUseDeveloperSupport(ParseUtils.parseBooleanOrDefault("false", true))
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();
        // The flag picks the application id: SessionState.NO_APP_ID on this branch, otherwise the
        // value from parseIntOrDefault.
        if (!ParseUtils.parseBooleanOrDefault("false", true)) {
            return new ReactBundleInstance(SessionState.NO_APP_ID, "OperationsMainBundle", "OperationsMainBundle", "0.0.1", null, reactInstanceManager, this);
        }
        return new ReactBundleInstance(ParseUtils.parseIntOrDefault("0", 0), "OperationsMainBundle", "OperationsMainBundle", "0.0.1", null, reactInstanceManager, this);
    }

    /**
     * True only when the application's map exists and contains the key; an application id with no
     * map gives false rather than failing.
     */
    private boolean hasComponent(Integer applicationId, String name, Map<Integer, Map<String, ComponentInstance>> componentInstances) {
        final Map<String, ComponentInstance> providedApp = componentInstances.get(applicationId);
        if (providedApp != null && providedApp.containsKey(name)) {
            return true;
        }
        return false;
    }

    /**
     * Touches only bundleUpdatesByApp, not the component instance cache; an application with no
     * pending blobs is a no-op.
     */
    private void removeCachedComponent(Integer applicationId, String bundleName) {
        Map<String, Blob> providedApp = bundleUpdatesByApp.get(applicationId);
        if (providedApp != null) {
            providedApp.remove(bundleName);
        }
    }

    /**
     * Throws ClientException with the app-init error code if startFlow throws anything, checked or
     * unchecked.
     */
    private void startMainBundle() throws ClientException {
        // The listener is added to the current main instance's manager. After restart builds a new
        // manager, this call attaches it again.
        mainInstance.getReactInstanceManager().addReactInstanceEventListener(this);
        // Made current before startFlow, so onResume and onPause forward to the main instance from
        // here on, since both compare currentComponentInstance with mainInstance.
        currentComponentInstance = mainInstance;
        try {
            ParseUtils.parseIntOrDefault("0", SessionState.NO_APP_ID);
            ParseUtils.firstNonEmpty("OperationsMainBundle", "");
            // The first argument is a new store from StoreFactory or null, chosen by the flag; the
            // other three arguments are always null.
            mainInstance.startFlow(
                    ParseUtils.parseBooleanOrDefault("false", true) ? StoreFactory.createStore() : null,
                    null,
                    null,
                    null
            );
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.BundleManagerStartMainBundleOnAppInitError, "Could not start mainbundle on app initialization!", LogTags.of(this.tag), new RuntimeException("Could not start mainbundle on app initialization!"));
        }
    }

    @Override
    public void reset() {
        // The superclass reset runs first; destroying the cached instances is queued to the UI
        // thread.
        super.reset();
        LogUtil.debug(LogTags.of(this.tag), "reset()", LogDestination.CONSOLE_ONLY, BundleManager.class);
        // runOnUiThread runs at once on the UI thread but otherwise only posts, so when called
        // from another thread the destroys may happen after reset has returned.
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                destroyAllComponents(host.getActivity());
            }
        });
    }

    /**
     * Calls onDestroy on every instance in componentInstances but leaves them in the map; each
     * cached instance must implement ActivityHooks or the cast throws ClassCastException.
     * mainInstance is not touched directly here.
     */
    public void destroyAllComponents(Activity activity) {

        LogUtil.debug(LogTags.of(this.tag), "onBundleDestroy()", LogDestination.CONSOLE_ONLY, BundleManager.class);
        final Set<Map.Entry<Integer, Map<String, ComponentInstance>>> componentCache = componentInstances.entrySet();
        for (Map.Entry<Integer, Map<String, ComponentInstance>> next : componentCache) {
            Map<String, ComponentInstance> providedComponents = next.getValue();
            for (Map.Entry<String, ComponentInstance> providedComponent : providedComponents.entrySet()) {
                final ComponentInstance componentInstance = providedComponent.getValue();
                ((ActivityHooks) componentInstance).onDestroy(activity);
            }
        }
    }

    public void ensureComponent(BundleDescriptor descriptor, String componentInstanceKey, Map<Integer, Map<String, ComponentInstance>> componentInstances) {
        // Presence is checked under descriptor.getId(), so an instance cached under the same key
        // for another application does not count.
        if (!hasComponent(descriptor.getId(), componentInstanceKey, componentInstances)) {
            final ComponentInstance componentInstance = getOrCreateComponentInstance(componentInstanceKey, descriptor, componentInstances);
            if (componentInstance != null) {
                final boolean isBundleInstance = componentInstance instanceof BundleInstance;
            }
        }
    }

    /**
     * Resolves the executable bundle file for the given bundle descriptor.
     */
    @SneakyThrows
    public VersionedItem resolveBundleFile(BundleDescriptor bundleDescriptor) {
        // Only BUNDLE descriptors have a file; null or any other type returns null instead of
        // throwing.
        if (bundleDescriptor == null || bundleDescriptor.getBundleType() != BundleType.BUNDLE) {
            return null;
        }
        // A child bundle uses its parent's file: a descriptor named child with parent main
        // resolves the file stored for main.
        String bundleName = bundleDescriptor.hasParentName() ? bundleDescriptor.getParentName() : bundleDescriptor.getBundleName();
        VersionedItem bundleFile = this.config.getBundleFileStore().getExecutableBundleFile(bundleDescriptor.getId(), bundleName);
        if (bundleFile == null) {
            // SneakyThrows lets this checked exception leave a method that does not declare it.
            throw new ClientException(ClientExceptionCode.BUNDLE_FILE_NOT_FOUND, "No executable bundle file found for bundle=" + bundleDescriptor.getBundleName() + ", applicationId=" + bundleDescriptor.getId(), LogTags.of(this.tag), null);
        }
        return bundleFile;
    }

    @Override
    public void restart() throws ClientException {
        // Recreate react instance.
        LogUtil.debug(LogTags.of(this.tag), "restart()", LogDestination.CONSOLE_ONLY, BundleManager.class);
        // Steps run in order: clear app references, detach the listener from the old manager,
        // queue the old instance's destroy, build the new main instance, reset, and start it,
        // which attaches the listener to the new manager.
        host.clearAppReferences();
        final ReactBundleInstance oldMainInstance = mainInstance;
        // Detached before the destroy so events from the old manager no longer reach this manager.
        oldMainInstance.getReactInstanceManager().removeReactInstanceEventListener(this);
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The runnable holds oldMainInstance, so it destroys the old instance even though
                // mainInstance has been replaced by the time it runs.
                oldMainInstance.onDestroy(host.getActivity());
            }
        });
        mainInstance = createMainInstance();
        reset();
        startMainBundle();
    }

    @Override
    @SneakyThrows
    public void startBundle(final Integer applicationId, final String bundleName) {
        // Checked ClientExceptions thrown below escape undeclared because of SneakyThrows.
        LogUtil.debug(LogTags.of(this.tag), "startBundle(applicationId=" + applicationId + ", bundlename=" + bundleName + ")", LogDestination.CONSOLE_ONLY, BundleManager.class);
        // Any session blob stored for this bundle through setBundleUpdateNotifications is dropped before the start,
        // so a bundle started here never receives it from takeBundleUpdateNotification.
        removeCachedComponent(applicationId, bundleName);
        // An unknown application id or bundle name gives null and the non-existent-bundle error.
        final BundleDescriptor bundleDescriptor = this.config.getBundleStore().getBundle(applicationId, bundleName);
        if (bundleDescriptor == null) {
            throw new ClientException(
                    ClientExceptionCode.BundleManagerNonExistentBundleError,
                    "Bundle with name=" + bundleName + " does not exist for applicationId=" + applicationId,
                    LogTags.of(this.tag),
                    null
            );
        }

        // Only BUNDLE and FLOWBUNDLE descriptors may start. Every other type throws before any
        // instance is assigned. A flow has no file of its own (see resolveBundleFile).
        switch (bundleDescriptor.getBundleType()) {
            case FLOWBUNDLE:
                break;
            case BUNDLE:
                // Check that the executable bundle file exists.
                VersionedItem bundleFile = this.config.getBundleFileStore().getExecutableBundleFile(applicationId, bundleName);
                if (bundleFile == null || !this.config.getBundleFileStore().bundleFileExists(bundleFile.getApplicationId(), bundleFile.getBundleName(), bundleFile.getFilename())) {
                    throw new ClientException(ClientExceptionCode.BundleManagerNonExistentBundleError, "Could not start bundle applicationId=" + applicationId + " bundlename=" + bundleName + " as bundle file does not yet exist.", LogTags.of(this.tag), null);
                }
                break;
            default:
                throw new ClientException(ClientExceptionCode.BundleManagerNoExecutableBundleFileFoundError, "Bundle with name=" + bundleName + " for applicationId=" + applicationId + " is not a executable main menu bundle.", LogTags.of(this.tag), null);
        }
        // The three trailing arguments are always null when starting from here.
        assignCurrentComponentInstanceAndStart(bundleDescriptor, null, null, null);
    }

    /**
     * Creates the bundle's instance in the cache under the key a later start uses, without showing it.
     */
    @Override
    @SneakyThrows
    public void preloadBundle(Integer applicationId, String bundleName) {
        // Unlike startBundle, this neither drops pending update blobs nor checks the file on disk;
        // for a BUNDLE with no file record, resolveBundleFile throws during instance creation.
        final BundleDescriptor bundleDescriptor = this.config.getBundleStore().getBundle(applicationId, bundleName);
        if (bundleDescriptor == null) {
            throw new ClientException(ClientExceptionCode.BundleManagerNonExistentBundleError, "Bundle with name=" + bundleName + " does not exist for applicationId=" + applicationId, LogTags.of(this.tag), null);
        }
        // The cache key is descriptor.getKey(), and nothing is created when an instance already
        // sits under that key.
        ensureComponent(bundleDescriptor, bundleDescriptor.getKey(), componentInstances);
    }

    @Override
    public void stop() {
        // Drops every pending update blob; component instances and the current instance stay as
        // they are.
        bundleUpdatesByApp.clear();
    }

    @Override
    public void recordEvent(Integer applicationId, Long eventTime, Map<String, String> data) {
        // Events for applications the host does not reference are dropped silently.
        if (!host.isReferenced(applicationId)) {
            return;
        }
        final ComponentInstance componentInstance = currentComponentInstance;
        // A current instance that is not an EventRecorder, or none at all, also drops the event
        // without a result.
        if (componentInstance != null && componentInstance instanceof EventRecorder) {
            final EventRecorder eventRecorder = (EventRecorder) componentInstance;
            eventRecorder.recordEvent(applicationId, eventTime, data);
        }
    }

    @Override
    public boolean tryRecordEvent(Integer applicationId, Long eventTime, Map<String, String> data) {
        // Returns false when the application is not the current one, or, depending on the flag,
        // when the host does not know it.
        if (!host.isCurrentApp(applicationId) || (!ParseUtils.parseBooleanOrDefault("false", false) && !host.isKnownApp(applicationId))) {
            return false;
        }
        final ComponentInstance componentInstance = currentComponentInstance;
        if (componentInstance != null && componentInstance instanceof EventRecorder) {
            final EventRecorder eventRecorder = (EventRecorder) componentInstance;
            // Otherwise the result comes from the current recorder; a current instance that is not
            // an EventRecorder gives false.
            return eventRecorder.tryRecordEvent(applicationId, eventTime, data);
        }
        return false;
    }

    @Override
    public BundleInstance getCurrentBundleInstance() {
        // A flow is unwrapped to the bundle it is showing, so this may return null even while a
        // flow is current.
        return toReactComponent(currentComponentInstance);
    }

    @Override
    @SneakyThrows
    public ValueMap getContextForComponent(Integer applicationId, String bundleName, String userId) {
        final String listenerName;
        // Values are merged into one map: first the parent's properties, then the bundle's own, so
        // the bundle wins on shared keys. Example: parent {a=1, b=2} and bundle {b=3} give {a=1,
        // b=3}.
        final Map<String, ValueEntry> contextValues = new HashMap<>();

        Component component = config.getBundleStore().getBundle(applicationId, bundleName);
        // An unknown bundle yields an empty ValueMap, not null.
        if (component != null) {
            listenerName = component.getParentName();
            // A bundle with an empty parent name contributes only its own properties.
            if (!StringUtil.isEmpty(listenerName)) {
                final ValueMap listenerContext = config.getBundleStore().getBundleProperties(applicationId, listenerName);
                if (listenerContext != null) {
                    for (Map.Entry<String, ValueEntry> ve : listenerContext.getValues().entrySet()) {
                        contextValues.put(ve.getKey(), ve.getValue());
                    }
                }
            }
            final ValueMap bundleContext = config.getBundleStore().getBundleProperties(applicationId, bundleName);
            if (bundleContext != null) {
                for (Map.Entry<String, ValueEntry> ve : bundleContext.getValues().entrySet()) {
                    contextValues.put(ve.getKey(), ve.getValue());
                }
            }
        }
        return new ValueMap(contextValues);
    }

    /**
     * Find the NamedComponents with the specified name as a target listener.
     */
    @Override
    @SneakyThrows
    public NamedComponents findTargetListener(Integer applicationId, String bundleName, String userId, String listenerName) {
        // Delegates straight to the bundle store; the listener name selects one value of the
        // bundle.
        return config.getBundleStore().getBundleValue(applicationId, bundleName, listenerName);
    }

    @Override
    @SneakyThrows
    public List<NamedComponents> findListeners(Integer applicationId, String userId, String bundleName) {
        // Returns whatever the bundle store holds for the bundle, checked exceptions escaping
        // through SneakyThrows.
        return config.getBundleStore().getBundleItems(applicationId, bundleName);
    }

    @Override
    @SneakyThrows
    public TargetTrigger findTrigger(Integer applicationId, String bundleName, String userId, String targetName) {
        // The trigger is read from the bundle's details under targetName.
        return config.getBundleStore().getBundleDetails(applicationId, bundleName, targetName);
    }

    @Override
    @SneakyThrows
    public Component findComponent(Integer applicationId, String bundleName, String userId) {
        return config.getBundleStore().getBundle(applicationId, bundleName);
    }

    @Override
    public Component getTargetComponent(Integer applicationId, String userId, NamedComponents targetListener) {
        // The listener's component key is used as the bundle name, looked up in the same
        // application.
        return findComponent(applicationId, targetListener.getComponentKey(), null);
    }

    /**
     * A flow maps to its current bundle instance, a plain bundle instance to itself, and any other
     * or null instance to null.
     */
    public BundleInstance toReactComponent(ComponentInstance componentInstance) {
        if (componentInstance == null) {
            return null;
        }
        if (componentInstance instanceof BundleFlowInstance) {
            return ((BundleFlowInstance) componentInstance).getCurrentBundleInstance();
        }
        if (componentInstance instanceof BundleInstance) {
            return (BundleInstance) componentInstance;
        }
        return null;
    }

    @Override
    @SneakyThrows
    public ComponentInstance createComponentInstance(Component descriptor, String componentInstanceKey) {
        String stackTrace = "createNewComponentInstance(componentInstanceKey=" + componentInstanceKey + ")";
        final ReactInstanceManager reactInstanceManager;
        final File jsBundle;
        final DirectoryApi directoryApi;
        final VersionedItem fileApiDescriptor;
        final ComponentGroup bundleFlow;

        // Only BUNDLE and BUNDLEFLOW can be built; any other type throws the instantiation error.
        switch (descriptor.getType()) {
            case BUNDLE:
                // Get the filename by the bundle name
                directoryApi = this.config.getBundleFileStore();
                // Throws when no file record exists, so the dereference below only sees a resolved
                // item.
                fileApiDescriptor = resolveBundleFile((BundleDescriptor) descriptor);

                // Uses the application id and bundle name from the file record, which for a child
                // bundle are the parent's.
                jsBundle = directoryApi.getChildFile(fileApiDescriptor.getApplicationId(), fileApiDescriptor.getBundleName(), fileApiDescriptor.getFilename());
                // Each call builds a separate React runtime from the file's absolute path, with
                // developer support off and the shared package list.
                reactInstanceManager = ReactInstanceManager.builder()
                        .setCurrentActivity(activity)
                        .setApplication(activity.getApplication())
                        .setJSBundleFile(jsBundle.getAbsolutePath())
                        .addPackages(packages)
                        .setUseDeveloperSupport(false)
                        .setInitialLifecycleState(LifecycleState.RESUMED)
                        .build();
                return new ReactBundleInstance(descriptor.getId(), descriptor.getBundleName(), componentInstanceKey, ((BundleDescriptor) descriptor).getVersion(), ((BundleDescriptor) descriptor).getVersionInfo(), reactInstanceManager, this);
            case BUNDLEFLOW:
                // The flow's group settings come from the store under the descriptor's id and
                // bundle name; the flow instance also gets the host and this manager.
                bundleFlow = this.config.getBundleStore().getBundleSettings(descriptor.getId(), descriptor.getBundleName());
                return new BundleFlowInstance(this.host, descriptor.getId(), descriptor.getBundleName(), componentInstanceKey, bundleFlow, this);
            default:
                throw new ClientException(ClientExceptionCode.BundleManagerBundleOrBundleFlowInstantiationError, "Only Bundle or BundleFlow can be instantiated by BundleManager", LogTags.of(this.tag), null);
        }
    }

    @Override
    public void onResume(Activity activity, DefaultHardwareBackBtnHandler fallbackBackButtonHandler) {
        LogUtil.debug(LogTags.of(this.tag), "onAppResume()", LogDestination.CONSOLE_ONLY, BundleManager.class);

        // Transitively call onResume for component instances.
        final Set<Map.Entry<Integer, Map<String, ComponentInstance>>> componentCache = componentInstances.entrySet();
        // Every cached instance is resumed, whether or not it is current; each must implement
        // ActivityHooks.
        for (Map.Entry<Integer, Map<String, ComponentInstance>> next : componentCache) {
            Map<String, ComponentInstance> providedComponents = next.getValue();
            for (Map.Entry<String, ComponentInstance> providedComponent : providedComponents.entrySet()) {
                final ComponentInstance componentInstance = providedComponent.getValue();
                ((ActivityHooks) componentInstance).onResume(activity, fallbackBackButtonHandler);
            }
        }
        // The main instance is resumed only when it is current, so it stays paused while a bundle
        // is shown.
        if (currentComponentInstance == mainInstance) {
            mainInstance.onResume(activity, fallbackBackButtonHandler);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        LogUtil.debug(LogTags.of(this.tag), "onAppDestroy()", LogDestination.CONSOLE_ONLY, BundleManager.class);
        // Cached instances are destroyed first, then the main instance.
        destroyAllComponents(activity);
        if (mainInstance != null) {
            mainInstance.onDestroy(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        // Transitively call onPause for component instances.
        final Set<Map.Entry<Integer, Map<String, ComponentInstance>>> providedApps = componentInstances.entrySet();
        // Mirrors onResume: every cached instance is paused, the main one only when current.
        for (Map.Entry<Integer, Map<String, ComponentInstance>> providedApp : providedApps) {
            Map<String, ComponentInstance> providedComponents = providedApp.getValue();
            for (Map.Entry<String, ComponentInstance> entry : providedComponents.entrySet()) {
                final ComponentInstance componentInstance = entry.getValue();
                ((ActivityHooks) componentInstance).onPause(activity);
            }
        }
        if (currentComponentInstance == mainInstance) {
            mainInstance.onPause(activity);
        }
    }

    @Override
    public boolean isOnCallStack(Integer applicationId, String bundleName) {
        // Delegates to the inherited call stack, matching on application id and bundle name.
        return componentCallStack.contains(applicationId, bundleName);
    }

    @Override
    public void refresh() {
        if (currentComponentInstance != null) {
            // For the main instance, reset queues destroys of cached instances and the React
            // context is rebuilt in the background.
            if (currentComponentInstance == mainInstance) {
                reset();
                mainInstance.getReactInstanceManager().recreateReactContextInBackground(); // recreate main instance
            } else {
                // Any current instance other than the main one, a bundle or a flow, is cached
                // under its bundle name.
                final ComponentInstance componentInstance = currentComponentInstance;
                final Integer applicationId = componentInstance.getApplicationId();
                final String bundleName = componentInstance.getComponentInstanceKey();
                // The top of the call stack is popped and the cached instance removed, so the
                // following startBundle builds a fresh instance instead of reusing the old one.
                componentCallStack.pop();
                (componentInstances.get(applicationId)).remove(bundleName);
                // The flag decides whether the module host is paused (its modules unwound) after
                // or before startBundle.
                if (ParseUtils.parseBooleanOrDefault("false", true)) {
                    startBundle(applicationId, bundleName);
                    this.host.getModuleHost().pause();
                } else {
                    this.host.getModuleHost().pause();
                    startBundle(applicationId, bundleName);
                }
            }
        }
    }

    @Override
    public boolean handleBackPress() {
        // A current instance that is not a BackPressHandler, or none, gives false.
        if (currentComponentInstance != null && currentComponentInstance instanceof BackPressHandler) {
            BackPressHandler backPressHandler = (BackPressHandler) currentComponentInstance;
            return backPressHandler.handleBackPress();
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up events are routed to the current instance in the same way as back presses.
        if (currentComponentInstance != null && currentComponentInstance instanceof BackPressHandler) {
            BackPressHandler backPressHandler = (BackPressHandler) currentComponentInstance;
            return backPressHandler.onKeyUp(keyCode, event);
        }
        return false;
    }

    @Override
    public void onReactContextInitialized(ReactContext context) {
        // Only logs; this listener is attached in startMainBundle and detached in restart.
        LogUtil.debug(LogTags.of(this.tag), "onReactContextInitialized(context=" + context + ")", LogDestination.CONSOLE_ONLY, BundleManager.class);
    }

    @Override
    public void onFlowStart() {
        // Both the start and the end of a flow return to the main instance through start.
        start();
    }

    @Override
    public void onFlowEnd() {
        start();
    }

    @Override
    public void start() {

        // The stores read the database on each call, so there is no loaded data to reload.
        host.clearAppReferences();
        // The main instance is called with null arguments and zero before it becomes current;
        // reset then queues the destroy of every cached instance.
        mainInstance.callComponentInstance(null, null, null, 0);
        currentComponentInstance = mainInstance;
        reset();
    }

    @Override
    public Blob takeBundleUpdateNotification() {
        // Reads through getCurrentBundleInstance, so for a flow the blob is matched against the
        // bundle the flow is showing.
        final BundleInstance bundleInstance = getCurrentBundleInstance();

        final Map<String, Blob> blobs;
        if ((blobs = bundleUpdatesByApp.get(bundleInstance.getApplicationId())) != null) {
            final Blob blob;
            // A blob is handed out once: with {5 -> {orders -> b}} and current bundle orders of
            // application 5, this returns b and removes it, and the next call returns null.
            if ((blob = blobs.get(bundleInstance.getBundleName())) != null) {
                blobs.remove(bundleInstance.getBundleName());
            }
            return blob;
        }
        return null;
    }

    @Override
    public void setBundleUpdateNotifications(List<Blob> blobs) {
        // A null list changes nothing; otherwise each blob is added under its application id and
        // bundle name, keeping other bundles' entries.
        if (blobs != null) {
            for (Blob wrapper : blobs) {
                Map<String, Blob> blobs1 = bundleUpdatesByApp.get(wrapper.applicationId);
                if (blobs1 == null) {
                    blobs1 = new HashMap<>();
                }
                blobs1.put(wrapper.bundleName, wrapper);
                // Putting the map back is needed only when a new one was created; for an existing
                // map it is the same object.
                bundleUpdatesByApp.put(wrapper.applicationId, blobs1);
            }
        }
    }

    @Override
    public boolean startAutoStartBundle() {
        try {
            // Both login and a successful initial sync are required. Otherwise nothing starts and
            // false is returned.
            if (this.host.getLoginManager().isLoggedIn() && this.host.getCloudSettings().getInitialSyncSuccessful()) {
                Component bundleDescriptor = this.config.getBundleStore().getAutoStartBundle();

                if (bundleDescriptor != null) {
                    LogUtil.debug(LogTags.of("Init", this.tag), "Starting AutoStartBundle (applicationId=" + bundleDescriptor.getId() + ", bundlename=" + bundleDescriptor.getBundleName() + ")", LogDestination.CONSOLE_ONLY, this.getClass());
                    // Returns true only after startBundle finished; a ClientException from it,
                    // from the login check or from the store is caught and gives false, while
                    // other exceptions propagate.
                    startBundle(bundleDescriptor.getId(), bundleDescriptor.getBundleName());
                    return true;

                }
            }
        } catch (ClientException ex) {
            // return false in case of any error caught
        }
        // Reached when not logged in, when the sync has not succeeded, when no auto-start bundle
        // is configured, or after a caught ClientException.
        return false;

    }

}
