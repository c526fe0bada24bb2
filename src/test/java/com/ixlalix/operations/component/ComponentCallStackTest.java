/*
 * Checks the call stack's rules through the BundleManager API on the synced bundles main, order
 * and the flow orderflow: calling a bundle already on the stack rewinds to it, finishing a bundle
 * opened from a flow step returns to that flow, and failed calls change neither the stack nor the
 * shown bundle. State is read from the root view's text, the main-menu list, which leaves out
 * bundles on the stack, and the count of runApplication calls.
 */
package com.ixlalix.operations.component;

import com.ixlalix.operations.api.bundle.BundleTestBase;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The call stack's rules as the BundleManager API uses them (AbstractComponentManager over ComponentCallStack). */
public class ComponentCallStackTest extends BundleTestBase {

    @Test
    public void callingABundleOnTheStackRewindsToIt() {
        loginSyncAndStartMain();
        call("BundleManager", 2, "callTrigger", "targetTriggername", "openOrder", "contextData", ORDER);
        // Calling main again while order lies above it rewinds the stack: main resumes with no new
        // runApplication, and order, now off the stack, is listed again.
        int runs = js("runApplication").size();
        call("BundleManager", 2, "callBundle", "bundlename", "main", "targetListenername", "showMain");
        assertEquals(runs, js("runApplication").size()); // main resumed, not started twice
        assertTrue(shown().startsWith("main\n"));
        assertEquals(Arrays.asList("order"), bundleNames(call("BundleManager", 2, "listMainMenuBundles")));
        call("BundleManager", 2, "callPrevious"); // main was the first: back to the app's main bundle
        assertTrue(shown().startsWith("OperationsMainBundle\n"));
    }

    @Test
    public void finishingABundleCalledFromAFlowStepReturnsToTheFlow() {
        loginSyncAndStartMain();
        call("BundleManager", 2, "callBundle", "bundlename", "orderflow");
        // The trigger fired from the flow's step start opens order with trigger=openOrder; finish
        // returns to that step, and callNext then runs order as the flow's own step, without a
        // trigger prop.
        call("BundleManager", 2, "callTrigger", "targetTriggername", "openOrder", "contextData", ORDER);
        assertTrue(lastRun(), lastRun().contains("trigger=openOrder"));
        call("BundleManager", 2, "finish");
        assertTrue(shown().startsWith("main\n"));
        call("BundleManager", 2, "callNext", "contextData", ORDER); // the flow goes on at its next step
        assertTrue(lastRun(), lastRun().startsWith("order {") && !lastRun().contains("trigger="));
    }

    @Test
    public void failedCallsLeaveTheStackAsItWas() {
        loginAndSync();
        // Each failing call answers its own error code: no autostart bundle, an unknown bundle, an
        // unknown listener, showOrder without its orderId context data, an unknown trigger, and
        // openOrder without context data. Afterwards main is still shown and only order is listed.
        assertTrue(callError("BundleManager", 2, "handleAutostartBundle").contains("BundleManagerApiAutoStartBundleError"));
        assertTrue(callError("BundleManager", 2, "startMainMenuBundle", "applicationId", 1, "bundlename", "none").contains("BundleManagerNonExistentBundleError"));
        call("BundleManager", 2, "startMainMenuBundle", "applicationId", 1, "bundlename", "main");
        assertTrue(callError("BundleManager", 2, "callBundle", "bundlename", "none").contains("ComponentManagerCallComponentFailureError"));
        assertTrue(callError("BundleManager", 2, "callBundle", "bundlename", "order", "targetListenername", "none").contains("ComponentManagerTargetListenerNotFoundError"));
        assertTrue(callError("BundleManager", 2, "callBundle", "bundlename", "order", "targetListenername", "showOrder").contains("ComponentManagerContextDataMismatchError"));
        assertTrue(callError("BundleManager", 2, "callTrigger", "targetTriggername", "none").contains("ComponentManagerCallTriggerNoMatchingTriggerError"));
        assertTrue(callError("BundleManager", 2, "callTrigger", "targetTriggername", "openOrder").contains("ComponentManagerCallTriggerFailureNoMatchingListenerError"));
        assertTrue(shown().startsWith("main\n"));
        assertEquals(Arrays.asList("order"), bundleNames(call("BundleManager", 2, "listMainMenuBundles")));
    }
}
