/*
 * Checks, on the activity AppTestBase sets up, that the start creates AppManager's services and
 * asks React Native to run OperationsMainBundle, that calls to an unknown manager or method answer
 * an error JSON, and a few AppManager API methods. The other tests drive the activity through its
 * lifecycle, the back key, the menu key and permission results. Most checks read JSRecord's list
 * of recorded bridge calls, matching entries by method name and first argument.
 */
package com.ixlalix.operations;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JSRecord;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlalix.operations.core.AppManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start (with lifecycle, back, keys and permissions), the JS bridge and the AppManager API. */
public class StartTest extends AppTestBase {

    @Test
    public void startBuildsServicesAndShowsTheMainBundle() {
        // AppManager is reached through getInstance; its client API, session state and
        // connectivity checker must already exist right after setup, before any login.
        AppManager app = AppManager.getInstance();
        assertNotNull(app.getClientApi());
        assertNotNull(app.getSessionState());
        assertNotNull(app.getConnectivityChecker());
        // The content frame's first child must be a ReactRootView, and JSRecord must hold a
        // runApplication call whose first argument is OperationsMainBundle.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof ReactRootView);
        assertTrue(JSRecord.entries().stream().anyMatch(e -> "runApplication".equals(e.method)
                && "OperationsMainBundle".equals(e.args.get(0))));
    }

    @Test
    public void unknownManagerOrMethodAnswersTheErrorJson() {
        // An unknown manager and an unknown method on a known manager both answer
        // UnsupportedMethodError; the second error is parsed to check that it echoes the API, the
        // version (1), the method name and the parameters, so "key","v" comes back as MethodParams
        // {"key":"v"}.
        assertTrue(callError("NoSuchManager", 1, "getClientVersion").contains("UnsupportedMethodError"));
        JsonObject error = JsonParser.parseString(callError("AppManager", 1, "noSuchMethod", "key", "v")).getAsJsonObject();
        assertEquals("UnsupportedMethodError", error.get("ErrorCode").getAsString());
        assertEquals("ClientJSApi error: Unsupported method ", error.get("ErrorMessage").getAsString());
        assertEquals(1, error.get("Client API Version").getAsInt());
        assertEquals("AppManager", error.get("API").getAsString());
        assertEquals("noSuchMethod", error.get("MethodName").getAsString());
        assertEquals("v", error.getAsJsonObject("MethodParams").get("key").getAsString());
    }

    @Test
    public void appManagerApi() {
        // getClientVersion must be three dot-separated numbers such as 1.2.3, and setCloud to the
        // name Elsewhere must fail with the cloud-settings error code.
        assertEquals("Test Cloud", call("AppManager", 2, "getCloudName"));
        assertTrue(call("AppManager", 2, "getClientVersion").matches("\\d+\\.\\d+\\.\\d+"));
        assertTrue(callError("AppManager", 2, "setCloud", "cloudName", "Elsewhere").contains("AppManagerCloudSettingsInitForCloudNameError"));
    }

    /**
     * The method name is compared first, so e.args.get(0) is only read for matching entries, and
     * each of those must have at least one argument; e.g. count("runApplication",
     * "OperationsMainBundle") is 1 after the start.
     */
    private long count(String method, Object firstArg) {
        return JSRecord.entries().stream().filter(e -> method.equals(e.method) && firstArg.equals(e.args.get(0))).count();
    }

    @Test
    public void resetClientLogsOutAndRestartsTheMainBundle() {
        // resetClient logs out and runs the main bundle again, so its runApplication count goes
        // from 1 to 2.
        login();
        assertEquals("true", call("LoginManager", 2, "isLoggedIn"));
        call("AppManager", 2, "resetClient");
        assertEquals("false", call("LoginManager", 2, "isLoggedIn"));
        assertEquals(2, count("runApplication", "OperationsMainBundle"));
    }

    @Test
    public void setApplicationReferencesAllowsTheNamedKnownApps() {
        loginAndSync();
        // applicationNames travels as a JSON array in a string; with demo and the unmatched name
        // unknown, the allowed ids come out as exactly 0 and 1.
        call("AppManager", 2, "setApplicationReferences", "applicationNames", "[\"demo\",\"unknown\"]");
        assertEquals(Set.of(0, 1), AppManager.getInstance().getAllowedAppIds());
    }

    @Test
    public void lifecycleReachesTheReactContext() {
        List<String> seen = new ArrayList<>();
        // The controller is already resumed by setup, so pause, resume, pause, stop, destroy
        // records pause, resume, pause, destroy: stop reaches no listener, and destroy also
        // unmounts the root component in JavaScript.
        AppManager.getInstance().getReactContext().addLifecycleEventListener(new LifecycleEventListener() {
            public void onHostResume() { seen.add("resume"); }
            public void onHostPause() { seen.add("pause"); }
            public void onHostDestroy() { seen.add("destroy"); }
        });
        controller.pause().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("pause", "resume", "pause", "destroy"), seen);
        assertTrue(JSRecord.entries().stream().anyMatch(e -> "unmountApplicationComponentAtRootTag".equals(e.method)));
    }

    @Test
    public void backPressGoesToJavaScriptWhichMayHandItBack() {
        // The back press is emitted to JavaScript as hardwareBackPress and does not finish the
        // activity; only invokeDefaultBackPressHandler, the way JavaScript hands it back, makes it
        // finish.
        activity.onBackPressed();
        assertEquals(1, count("emit", "hardwareBackPress"));
        assertFalse(activity.isFinishing());
        AppManager.getInstance().getReactContext().getNativeModule(DeviceEventManagerModule.class).invokeDefaultBackPressHandler();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuKeyIsTakenForTheDevOptions() {
        // onKeyUp answers true for the menu key, consuming it, and false for other keys such as A.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void permissionResultReachesTheListenerUntilHandled() {
        List<Integer> results = new ArrayList<>();
        String[] camera = {android.Manifest.permission.CAMERA};
        // ArrayList.add always returns true, so the listener answers code == 8: results for 7 and
        // 8 reach it whatever code was requested, and once 8 is handled it gets no more, so 9 is
        // not recorded.
        activity.requestPermissions(camera, 7, (code, permissions, grants) -> results.add(code) && code == 8);
        activity.onRequestPermissionsResult(7, camera, new int[]{0});
        activity.onRequestPermissionsResult(8, camera, new int[]{0});
        activity.onRequestPermissionsResult(9, camera, new int[]{0});
        assertEquals(Arrays.asList(7, 8), results);
    }
}
