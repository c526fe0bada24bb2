package com.ixlalix.operations.api.bundle;

import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.JSRecord;
import com.google.gson.Gson;
import com.ixlalix.operations.AppTestBase;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 10: the BundleManager API on the bundles a sync delivered from the cloud stand-in. */
public class BundleManagerApiTest extends AppTestBase {

    private void loginAndSync() {
        call("LoginManager", 2, "login", "username", "demo", "password", "demo123");
        call("SyncManager", 2, "startSync");
    }

    /** What the activity shows: the React Native stand-in's root view names the bundle and the file it runs. */
    private String shown() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) root.getChildAt(0)).getText().toString();
    }

    /** The recorded JS calls of one method, each as its arguments. */
    private List<List<Object>> js(String method) {
        List<List<Object>> out = new ArrayList<>();
        for (JSRecord.Entry e : JSRecord.entries()) if (method.equals(e.method)) out.add(e.args);
        return out;
    }

    private List<Object> lastJs(String method) {
        List<List<Object>> all = js(method);
        return all.get(all.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> names(String bundlesJson) {
        List<Object> names = new ArrayList<>();
        for (Map<String, Object> b : (List<Map<String, Object>>) new Gson().fromJson(bundlesJson, List.class)) names.add(b.get("bundlename"));
        return names;
    }

    @Test
    public void autostartFlowStartsOnRequestAndAtTheAppsStart() throws Exception {
        File flow = new File(cloudData, "apps/1/bundles/orderflow/bundle.json");
        java.nio.file.Files.writeString(flow.toPath(), java.nio.file.Files.readString(flow.toPath()).replace("\"autoStart\": false", "\"autoStart\": true"));
        call("LoginManager", 2, "login", "username", "demo", "password", "demo123", "isRemember", true, "isAutoLogin", true);
        call("SyncManager", 2, "startSync");
        System.out.println("AUTO " + call("BundleManager", 2, "getAutostartBundle"));
        call("BundleManager", 2, "handleAutostartBundle");
        System.out.println("SHOWN " + shown());
        JSRecord.clear();
        java.lang.reflect.Field instance = com.ixlalix.operations.core.AppManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // a new process: the app starts cold
        restartApp();
        System.out.println("STATE " + com.ixlalix.operations.core.AppManager.getInstance().getSessionState());
        System.out.println("SHOWN " + shown());
        JSRecord.entries().forEach(e -> System.out.println("JS " + e));
    }
}
