package com.ixlalix.operations.api.bundle;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.JSRecord;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;
import com.ixlalix.operations.AppTestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * For the bundle tests: the bundles a sync delivered from the cloud stand-in, main (index.js, listener showMain,
 * trigger openOrder), order (order.js, listener showOrder needing orderId) and the flow orderflow (step start
 * calls showMain, then step order calls showOrder), and what the React Native stand-in shows and recorded.
 */
public abstract class BundleTestBase extends AppTestBase {

    protected static final Map<String, Object> ORDER = Map.of("orderId", "o1");

    /** What the activity shows: the React Native stand-in's root view names the bundle it runs and its file. */
    protected String shown() {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) root.getChildAt(0)).getText().toString();
    }

    /** The arguments of each recorded JS call of this method, oldest first (after what the app posted to the UI thread ran). */
    protected static List<List<Object>> js(String method) {
        shadowOf(Looper.getMainLooper()).idle();
        List<List<Object>> out = new ArrayList<>();
        for (JSRecord.Entry e : JSRecord.entries()) if (method.equals(e.method)) out.add(e.args);
        return out;
    }

    /** The last application React Native was asked to run: its name and initial props, e.g. "order {listener=showOrder, ...}". */
    protected static String lastRun() {
        List<List<Object>> runs = js("runApplication");
        List<Object> run = runs.get(runs.size() - 1);
        return run.get(0) + " " + ((ReadableMap) run.get(1)).toHashMap().get("initialProps");
    }

    @SuppressWarnings("unchecked")
    protected static List<Object> bundleNames(String bundlesJson) {
        List<Object> names = new ArrayList<>();
        for (Map<String, Object> b : (List<Map<String, Object>>) new Gson().fromJson(bundlesJson, List.class)) names.add(b.get("bundlename"));
        return names;
    }
}
