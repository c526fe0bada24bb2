/*
 * Drives the BundleManager API, versions 1 and 2, after a login and sync, and checks each step
 * three ways: the API's answers, the runApplication and emit calls recorded for JavaScript, and
 * the text the root view shows, which names the running bundle and its file. The tests cover
 * starting main-menu bundles, triggers and listeners, flow steps, preloading, autostart including
 * a new launch after the process ends, and synced updates that wait for a commit or are announced
 * once. Several tests edit a synced bundle.json or script with editCloudFile before the next sync,
 * so the app sees a changed bundle.
 */
package com.ixlalix.operations.api.bundle;

import com.google.gson.Gson;
import com.ixlalix.operations.component.AbstractComponentManager;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.react.bundle.ReactBundleInstance;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The jobs of the BundleManager API (versions 1 and 2), from the app's start, on synced bundles. */
public class BundleManagerApiTest extends BundleTestBase {

    @Test
    public void mainMenuBundleStartsAndRestartsFromItsDownloadedFile() throws Exception {
        loginAndSync();
        // Both bundles are listed, order first, before anything has started.
        assertEquals(Arrays.asList("order", "main"), bundleNames(call("BundleManager", 1, "listMainMenuBundles")));
        // Starting main passes its bundle.json configuration in the initial props, here
        // greeting=Hello, and runs a copy of the synced index.js kept under bundles/1/main.
        call("BundleManager", 2, "startMainMenuBundle", "applicationId", 1, "bundlename", "main");
        assertTrue(lastRun(), lastRun().startsWith("main {") && lastRun().contains("configuration={greeting=Hello}"));
        String path = call("BundleManager", 2, "getCurrentBundleFilePath");
        assertTrue(path, path.endsWith("/bundles/1/main/index.js"));
        // The shown text is the bundle name, a newline, then the running file's path in
        // parentheses.
        assertEquals("main\n(" + path + ")", shown());
        assertEquals(Files.readString(new File(cloudData, "apps/1/bundles/main/files/index.js").toPath()), Files.readString(new File(path).toPath()));
        // a bundle on the call stack is left out of the main menu
        assertEquals(Arrays.asList("order"), bundleNames(call("BundleManager", 2, "listMainMenuBundles")));
        // Without arguments getBundleVersion answers the current bundle's version, 1.0, while
        // getBundleVersionInfo names app and bundle and answers order's info text.
        assertEquals("1.0", call("BundleManager", 2, "getBundleVersion"));
        assertEquals("One order", call("BundleManager", 1, "getBundleVersionInfo", "applicationname", "demo", "bundlename", "order"));

        // A restart unmounts main once and runs it a second time from the same file.
        call("BundleManager", 2, "restartCurrentBundle");
        assertEquals(1, js("unmountApplicationComponentAtRootTag").size());
        assertEquals(2, js("runApplication").stream().filter(r -> "main".equals(r.get(0))).count());
        assertEquals("main\n(" + path + ")", shown());
    }

    @Test
    public void triggerAndCallBundleStartListenersAndStepBack() {
        loginSyncAndStartMain();
        // listListeners answers an object keyed by listener name whose showOrder entry must name
        // bundle order, and listTriggers must list openOrder with showOrder as its callTarget.
        assertTrue(call("BundleManager", 2, "listListeners", "listenername", "showOrder").matches("\\{\"showOrder\":\\{.*\"bundlename\":\"order\"}}"));
        assertTrue(call("BundleManager", 1, "listTriggers").matches(".*\"name\":\"openOrder\".*\"callTarget\":\"showOrder\".*"));

        // The trigger runs order with ORDER as contextData and showOrder as its listener;
        // callPrevious then resumes main, recorded as an emit of resumeBundle with a null second
        // argument.
        call("BundleManager", 2, "callTrigger", "targetTriggername", "openOrder", "contextData", ORDER);
        assertTrue(lastRun(), lastRun().startsWith("order {") && lastRun().contains("contextData={orderId=o1}") && lastRun().contains("listener=showOrder"));
        assertTrue(shown().startsWith("order\n"));
        call("BundleManager", 2, "callPrevious");
        assertEquals(Arrays.asList("resumeBundle", null), js("emit").get(js("emit").size() - 1));
        assertTrue(shown().startsWith("main\n"));

        // Version 1's callBundle names the listener directly and opens order over the app's main
        // bundle, since nothing else is on the stack.
        call("BundleManager", 1, "callBundle", "bundlename", "order", "targetListenername", "showOrder", "contextData", ORDER);
        assertTrue(shown().startsWith("order\n"));
        call("BundleManager", 1, "finish"); // no enclosing flow: back to the app's main bundle
        assertTrue(shown().startsWith("OperationsMainBundle\n"));
    }

    @Test
    public void flowBundleStepsThroughItsTargets() {
        loginSyncAndStartMain();
        // Called without a listener, the flow opens at its step start, which runs main with
        // showMain; callNext with ORDER moves to step order and passes the data on.
        call("BundleManager", 2, "callBundle", "bundlename", "orderflow");
        assertTrue(lastRun(), lastRun().startsWith("main {") && lastRun().contains("listener=showMain"));
        call("BundleManager", 2, "callNext", "contextData", ORDER);
        assertTrue(lastRun(), lastRun().startsWith("order {") && lastRun().contains("contextData={orderId=o1}"));
        call("BundleManager", 2, "callPrevious"); // back to step start
        assertTrue(shown().startsWith("main\n"));
        call("BundleManager", 2, "callNext", "contextData", ORDER);
        assertTrue(shown().startsWith("order\n"));
        call("BundleManager", 2, "finish"); // the last step: the flow ends, its caller resumes
        assertTrue(shown().startsWith("main\n"));
        // While the flow's caller main is still on the stack only order is listed; finishAll
        // empties the stack, so both are listed again.
        assertEquals(Arrays.asList("order"), bundleNames(call("BundleManager", 2, "listMainMenuBundles")));
        call("BundleManager", 2, "finishAll");
        assertTrue(shown().startsWith("OperationsMainBundle\n"));
        assertEquals(Arrays.asList("order", "main"), bundleNames(call("BundleManager", 2, "listMainMenuBundles")));
    }

    @Test
    public void preloadedBundleIsReusedByItsStart() throws Exception {
        loginAndSync();
        call("BundleManager", 1, "preloadBundle", "applicationname", "demo", "bundlename", "order");
        // The private componentInstances map is read by reflection and cast as app id to bundle
        // name to instance, so the preloaded order is found under app 1.
        Field f = AbstractComponentManager.class.getDeclaredField("componentInstances");
        f.setAccessible(true);
        Object preloaded = ((Map<?, Map<?, ?>>) f.get(AppManager.getInstance().getSessionState())).get(1).get("order");
        assertTrue(preloaded instanceof ReactBundleInstance);
        assertTrue(shown().startsWith("OperationsMainBundle\n")); // preloaded, not shown
        call("BundleManager", 1, "startMainMenuBundle", "applicationId", 1, "bundlename", "order");
        // Starting order hands back the very instance preloading made, and preloading an unknown
        // bundle name fails with the non-existent-bundle code.
        assertSame(preloaded, AppManager.getInstance().getSessionState().getCurrentBundleInstance());
        assertTrue(callError("BundleManager", 1, "preloadBundle", "bundlename", "nope").contains("BundleManagerNonExistentBundleError"));
    }

    @Test
    public void autostartFlowStartsOnRequestAndAtAColdStart() throws Exception {
        // The edit turns on autoStart for orderflow before the sync, and remember plus auto-login
        // let a later launch log in without a call.
        editCloudFile("apps/1/bundles/orderflow/bundle.json", "\"autoStart\": false", "\"autoStart\": true");
        loginAndSync("isRemember", true, "isAutoLogin", true);
        // getAutostartBundle answers a JSON object whose bundlename is orderflow, and
        // handleAutostartBundle opens its first step.
        assertEquals("orderflow", new Gson().fromJson(call("BundleManager", 2, "getAutostartBundle"), Map.class).get("bundlename"));
        call("BundleManager", 2, "handleAutostartBundle");
        assertTrue(lastRun(), lastRun().startsWith("main {") && lastRun().contains("listener=showMain"));

        // After the process ends, the new launch restores a session and exactly one runApplication
        // is recorded, the flow's step start with showMain.
        endProcess();
        launch(null);
        assertTrue(AppManager.getInstance().getSessionState() != null);
        assertEquals(1, js("runApplication").size());
        assertTrue(lastRun(), lastRun().startsWith("main {") && lastRun().contains("listener=showMain"));
    }

    @Test
    public void bundleUpdateWaitsForItsCommit() throws Exception {
        // activateUpdatesByClientApi holds a synced change back: after order.js gains the title
        // Order 2 and the version goes from 2.0 to 2.1, the update queries answer 2.1 and One
        // order, while getBundleVersion still answers 2.0.
        editCloudFile("apps/1/bundles/order/bundle.json", "\"autoStart\": false", "\"autoStart\": false, \"activateUpdatesByClientApi\": true");
        loginAndSync();
        editCloudFile("apps/1/bundles/order/files/order.js", "title: \"Order\"", "title: \"Order 2\"");
        editCloudFile("apps/1/bundles/order/bundle.json", "\"version\": \"2.0\"", "\"version\": \"2.1\"");
        call("SyncManager", 2, "startSync");
        String[] order = {"applicationname", "demo", "bundlename", "order"};
        assertEquals("true", call("BundleManager", 2, "isBundleUpdateAvailable", (Object[]) order));
        assertEquals("2.1", call("BundleManager", 2, "getBundleUpdateVersion", (Object[]) order));
        assertEquals("One order", call("BundleManager", 2, "getBundleUpdateVersionInfo", (Object[]) order));
        assertEquals("2.0", call("BundleManager", 2, "getBundleVersion", (Object[]) order));
        call("BundleManager", 2, "startMainMenuBundle", "applicationId", 1, "bundlename", "order");
        File file = new File(call("BundleManager", 2, "getCurrentBundleFilePath"));
        // The running file still lacks the new title before the commit.
        assertFalse(Files.readString(file.toPath()).contains("Order 2"));

        // The commit rewrites the running file in place; only after a restart does the version
        // read 2.1, no update is pending, and a second commit fails with
        // BundleManagerCommitBundleUpdateError.
        call("BundleManager", 2, "commitBundleUpdate", (Object[]) order);
        assertTrue(Files.readString(file.toPath()).contains("Order 2"));
        assertEquals("2.0", call("BundleManager", 2, "getBundleVersion", (Object[]) order)); // the running instance's
        call("BundleManager", 2, "restartCurrentBundle");
        assertEquals("2.1", call("BundleManager", 2, "getBundleVersion", (Object[]) order));
        assertEquals("false", call("BundleManager", 2, "isBundleUpdateAvailable", (Object[]) order));
        assertTrue(callError("BundleManager", 2, "commitBundleUpdate", (Object[]) order).contains("BundleManagerCommitBundleUpdateError"));
    }

    @Test
    public void bundleUpdateNotificationIsHandedOutOnce() throws Exception {
        loginAndSync();
        // Without that flag, a sync that raises order's version while order runs leaves a
        // notification with its title, new version and info text.
        call("BundleManager", 2, "startMainMenuBundle", "applicationId", 1, "bundlename", "order");
        editCloudFile("apps/1/bundles/order/bundle.json", "\"version\": \"2.0\"", "\"version\": \"2.1\"");
        call("SyncManager", 2, "startSync");
        assertEquals(Map.of("title", "Order", "version", "2.1", "versionInfo", "One order"),
                new Gson().fromJson(call("BundleManager", 2, "getBundleUpdateNotification"), Map.class));
        // The notification is handed out only once: the second call answers the text null.
        assertEquals("null", call("BundleManager", 2, "getBundleUpdateNotification"));
    }
}
