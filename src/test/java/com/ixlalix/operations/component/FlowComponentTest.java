/*
 * Edits orderflow's bundle.json before the sync to show how a flow moves between its steps: a
 * script in scriptNextStep chooses the next step where nextStep names none, a step without a call
 * target hands its context data to the next step, a restart goes back to step start, and going
 * back from step start leaves the flow for the bundle that called it.
 */
package com.ixlalix.operations.component;

import com.ixlalix.operations.api.bundle.BundleTestBase;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** How a flow bundle (FlowComponent, BundleFlowInstance) moves between its steps. */
public class FlowComponentTest extends BundleTestBase {

    @Test
    public void aScriptPicksTheNextStep() throws Exception {
        // nextStep now names a step that does not exist, so order is reached only because run()
        // answers 'order'.
        editCloudFile("apps/1/bundles/orderflow/bundle.json", "\"nextStep\": \"order\"",
                "\"nextStep\": \"nowhere\", \"scriptNextStep\": \"function run() { return 'order'; }\"");
        loginSyncAndStartMain();
        call("BundleManager", 2, "callBundle", "bundlename", "orderflow");
        call("BundleManager", 2, "callNext", "contextData", ORDER);
        assertTrue(lastRun(), lastRun().startsWith("order {") && lastRun().contains("listener=showOrder"));
    }

    @Test
    public void aStepWithoutTargetHandsItsContextDataOn() throws Exception {
        // With callTarget removed from step start, the ORDER data given to callBundle goes
        // straight on, and order is the first step run.
        editCloudFile("apps/1/bundles/orderflow/bundle.json", ", \"callTarget\": \"showMain\"", "");
        loginSyncAndStartMain();
        call("BundleManager", 2, "callBundle", "bundlename", "orderflow", "contextData", ORDER);
        assertTrue(lastRun(), lastRun().startsWith("order {") && lastRun().contains("contextData={orderId=o1}"));
    }

    @Test
    public void restartingARunningFlowStartsItAgain() {
        loginSyncAndStartMain();
        call("BundleManager", 2, "callBundle", "bundlename", "orderflow");
        call("BundleManager", 2, "callNext", "contextData", ORDER);
        // Although the flow stands at step order, the restart runs step start again, main with
        // showMain.
        call("BundleManager", 2, "restartCurrentBundle");
        assertTrue(lastRun(), lastRun().startsWith("main {") && lastRun().contains("listener=showMain"));
    }

    @Test
    public void goingBackFromTheFirstStepLeavesTheFlow() {
        loginSyncAndStartMain();
        call("BundleManager", 2, "callBundle", "bundlename", "orderflow");
        call("BundleManager", 2, "callNext", "contextData", ORDER);
        call("BundleManager", 2, "callPrevious"); // to step start
        call("BundleManager", 2, "callPrevious"); // out of the flow, to the main bundle that called it
        assertTrue(shown().startsWith("main\n"));
        // main, the flow's caller, is back on top, so only order is listed.
        assertEquals(Arrays.asList("order"), bundleNames(call("BundleManager", 2, "listMainMenuBundles")));
        call("BundleManager", 2, "callPrevious");
        assertTrue(shown().startsWith("OperationsMainBundle\n"));
    }
}
