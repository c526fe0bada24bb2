/*
 * Checks how ModuleManager starts, leaves and chains the main bundle's modules by reading the
 * events it emits to JavaScript, which JSRecord captures. startMainBundle clears the record after
 * setup, so only events caused by a test's own calls are counted. events returns the captured
 * events and clears them, so each assertion sees only what happened since the previous one.
 * DETAILS and summary build the exact text that an emitted startModule event has.
 */
package com.ixlalix.operations.module;

import com.facebook.react.bridge.JSRecord;
import com.ixlalix.operations.AppTestBase;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The ModuleManager API on the modules of the main bundle (stubs/cloud/data), with the JS events it sends. */
public class ModuleManagerApiTest extends AppTestBase {

    /**
     * The details module starts with no listener or trigger and carries its configured color.
     */
    private static final String DETAILS = "startModule {modulename=details, listener=null, trigger=null, configuration={color=blue}, contextData={}}";

    private void startMainBundle() {
        loginSyncAndStartMain();
        // Removes what login, sync and the bundle start emitted.
        JSRecord.clear();
    }

    /** The events JS got since the last look, as "name payload". */
    private List<String> events() {
        // Only emit calls count, each one rendered as its event name, a space and the string form
        // of its payload.
        List<String> events = JSRecord.entries().stream().filter(e -> e.method.equals("emit"))
                .map(e -> e.args.get(0) + " " + e.args.get(1)).collect(Collectors.toList());
        JSRecord.clear();
        return events;
    }

    private String summary(String trigger, String orderId) {
        return "startModule {modulename=summary, listener=showSummary, trigger=" + trigger + ", configuration={}, contextData={orderId=" + orderId + "}}";
    }

    @Test
    public void modulesAreCalledTriggeredAndLeft() {
        startMainBundle();
        call("ModuleManager", 2, "callModule", "modulename", "details");
        // toSummary starts summary through its listener showSummary with orderId o1; callPrevious
        // pops it, and callNext from details then returns to the main module.
        call("ModuleManager", 2, "callTrigger", "targetTriggername", "toSummary", "contextData", Map.of("orderId", "o1"));
        call("ModuleManager", 2, "callPrevious");
        call("ModuleManager", 2, "callNext");
        assertEquals(List.of(DETAILS, summary("toSummary", "o1"), "popModule {numInstancesToPop=1}", "mainModule {}"), events());
        call("ModuleManager", 2, "callModule", "modulename", "details");
        // finishAll pops to the top module, and resumeMainModule emits mainModule; finish on a
        // single module emits mainModule as well.
        call("ModuleManager", 2, "finishAll");
        call("ModuleManager", 2, "resumeMainModule");
        call("ModuleManager", 2, "callModule", "modulename", "details");
        call("ModuleManager", 2, "finish");
        // With no module left active, both listeners and triggers answer the text null.
        assertEquals("null", call("ModuleManager", 2, "listListeners"));
        assertEquals("null", call("ModuleManager", 2, "listTriggers"));
        assertEquals(List.of(DETAILS, "popToTopModule {}", "mainModule {}", DETAILS, "mainModule {}"), events());
    }

    @Test
    public void aFlowModuleStepsOnAsItsNextStepScriptSays() {
        startMainBundle();
        // wizard's next-step script turns each callNext into a start of summary with an empty
        // trigger and the given orderId; the callNext without contextData ends at the main module.
        call("ModuleManager", 2, "callModule", "modulename", "wizard", "contextData", Map.of("orderId", "o1"));
        call("ModuleManager", 2, "callNext", "contextData", Map.of("orderId", "o2"));
        call("ModuleManager", 2, "callPrevious");
        call("ModuleManager", 2, "callNext", "contextData", Map.of("orderId", "o3"));
        call("ModuleManager", 2, "callNext");
        assertEquals(List.of(summary("", "o1"), summary("", "o2"), "popModule {numInstancesToPop=1}", summary("", "o3"), "mainModule {}"), events());
    }

    @Test
    public void unknownTargetsAndMismatchingContextDataStartNothing() {
        startMainBundle();
        // An unknown module, contextData that fails summary's schema, an unknown trigger, and an
        // orderId given as the number 5 each fail with their own error.
        assertTrue(callError("ModuleManager", 2, "callModule", "modulename", "nope").contains("\"ModuleManagerError\""));
        String mismatch = callError("ModuleManager", 2, "callModule", "modulename", "summary", "targetListenername", "showSummary");
        assertTrue(mismatch.contains("\"ModuleManagerError\"") && mismatch.contains("does not match the required data schema"));
        assertTrue(callError("ModuleManager", 2, "callTrigger", "targetTriggername", "nope").contains("ComponentManagerCallTriggerNoMatchingTriggerError"));
        call("ModuleManager", 2, "callModule", "modulename", "details");
        assertTrue(callError("ModuleManager", 2, "callTrigger", "targetTriggername", "toSummary", "contextData", Map.of("orderId", 5))
                .contains("ComponentManagerCallTriggerFailureNoMatchingListenerError"));
        // resumeMainModule does not exist in version 1.
        assertTrue(callError("ModuleManager", 1, "resumeMainModule").contains("UnsupportedMethodError"));
        // Only the one successful start of details emitted an event.
        assertEquals(List.of(DETAILS), events());
    }
}
