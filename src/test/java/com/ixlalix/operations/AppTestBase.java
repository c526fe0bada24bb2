package com.ixlalix.operations;

import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.JSCallback;
import com.facebook.react.bridge.JSRecord;
import com.google.gson.Gson;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.reactnative.nativemodule.clientapi.ClientApiModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import cloud.CloudServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the cloud stand-in on loopback with a copy of stubs/cloud/data, points the app's stored cloud settings at it,
 * starts the app through MainActivity, and makes JSON calls through ClientApiModule as JavaScript does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** App 1's pool "customers" (c1 Alice and c2 Bob after a sync) as a business-object query names it. */
    protected static final String POOL = "\"applicationname\":\"demo\",\"poolname\":\"customers\"";

    protected CloudServer cloud;
    protected File cloudData;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        forgetApp();
        cloudData = tmp.newFolder("cloud");
        Path from = new File("stubs/cloud/data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = cloudData.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        cloud = new CloudServer(0, cloudData).start();
        AppManager app = AppManager.getInstance();
        app.initBackground(RuntimeEnvironment.getApplication());
        app.getCloudSettings().setCloudName("Test Cloud");
        app.getCloudSettings().setCloudHosts(new String[]{cloud.getUrl()});
        app.release();
        launch(null);
    }

    /** Drops the AppManager, as a new process has none, and what JS got so far. */
    private static void forgetApp() throws Exception {
        Field instance = AppManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        JSRecord.clear();
    }

    /** Starts MainActivity with this launch intent (null: as the launcher does). */
    protected void launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Closes the app and starts it again through a new MainActivity, as the user would. */
    protected void restartApp() {
        controller.pause().stop().destroy();
        launch(null);
    }

    /** Ends the app's process: the activity is gone and the next AppManager is a new one; start it with launch. */
    protected void endProcess() throws Exception {
        controller.pause().stop().destroy();
        forgetApp();
    }

    /** Logs in as the cloud stand-in's user demo; more login params: name, value... */
    protected void login(Object... more) {
        List<Object> params = new ArrayList<>(Arrays.asList("username", "demo", "password", "demo123"));
        params.addAll(Arrays.asList(more));
        call("LoginManager", 2, "login", params.toArray());
    }

    /** Logs in and syncs: app 1 (demo) with its bundles main, order, orderflow, orderservice and pool customers. */
    protected void loginAndSync(Object... more) {
        login(more);
        call("SyncManager", 2, "startSync");
    }

    /** Logs in, syncs and starts app 1's main bundle. */
    protected void loginSyncAndStartMain(Object... more) {
        loginAndSync(more);
        call("BundleManager", 2, "startMainMenuBundle", "applicationId", 1, "bundlename", "main");
    }

    /** Replaces text in a cloud data file, dated later than what the app synced. */
    protected void editCloudFile(String path, String from, String to) throws Exception {
        File f = new File(cloudData, path);
        String text = Files.readString(f.toPath());
        assertTrue(path + " holds " + from, text.contains(from));
        Files.writeString(f.toPath(), text.replace(from, to));
        f.setLastModified(System.currentTimeMillis() + 5000);
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Calls a manager method and returns its answer as JavaScript gets it; fails on an error answer. */
    protected String call(String manager, int version, String method, Object... params) {
        Object[] answer = invoke(manager, version, method, params);
        if (answer[0] == null) fail(manager + "." + method + " answered an error: " + answer[1]);
        return (String) answer[0];
    }

    /** Calls a DataManager (version 2) method and returns its answer. */
    protected String dm(String method, Object... params) {
        return call("DataManager", 2, method, params);
    }

    /** Calls a manager method that must fail, and returns the error JSON. */
    protected String callError(String manager, int version, String method, Object... params) {
        Object[] answer = invoke(manager, version, method, params);
        if (answer[1] == null) fail(manager + "." + method + " answered " + answer[0] + " where an error was due");
        return (String) answer[1];
    }

    /** params: name, value, name, value... */
    private Object[] invoke(String manager, int version, String method, Object... params) {
        return await(begin(manager, version, method, params), manager + "." + method);
    }

    /** Waits for one of a call's callbacks, working the main looper meanwhile: {answer, null} or {null, error}. */
    static Object[] await(JSCallback[] callbacks, String what) {
        JSCallback ok = callbacks[0], error = callbacks[1];
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Object[] args = ok.await(5);
                if (args != null) return new Object[]{args.length > 0 ? String.valueOf(args[0]) : "", null};
                args = error.await(5);
                if (args != null) return new Object[]{null, String.valueOf(args[0])};
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(what + " gave no answer");
    }

    /** Starts a call without waiting for it, as JavaScript does; returns its success and error callbacks. */
    protected JSCallback[] begin(String manager, int version, String method, Object... params) {
        Map<String, Object> methodParams = new LinkedHashMap<>();
        for (int i = 0; i < params.length; i += 2) methodParams.put((String) params[i], params[i + 1]);
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("manager", manager);
        request.put("version", version);
        request.put("methodname", method);
        request.put("methodparams", methodParams);
        return send(new Gson().toJson(request));
    }

    /** Hands a JSON call to ClientApiModule.callMethodAsynchronous as JavaScript does; returns its two callbacks. */
    static JSCallback[] send(String json) {
        shadowOf(Looper.getMainLooper()).idle(); // work the app posted to the UI thread, e.g. a restarted main bundle
        ClientApiModule module = AppManager.getInstance().getReactContext().getNativeModule(ClientApiModule.class);
        assertNotNull("ClientApiModule registered", module);
        JSCallback ok = new JSCallback("success");
        JSCallback error = new JSCallback("error");
        module.callMethodAsynchronous(json, ok, error);
        return new JSCallback[]{ok, error};
    }
}
