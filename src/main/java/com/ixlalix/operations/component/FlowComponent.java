/*
 * Runs a flow of named steps taken from a ComponentGroup. For each step, advance runs the step's
 * pre-script. If the step has a call target, advance starts a child component for it and returns.
 * Otherwise it runs the post-script and moves on to the next step by itself. When a started child
 * hands back, handleFlow runs that step's post-script and advances. previous() pops the shared
 * call stack and replays the component before it. The subclass supplies listener and component
 * lookup, context creation and child construction. The current step, active child, call stack and
 * instance map are state shared across all of these calls.
 */
package com.ixlalix.operations.component;

import com.ixlalix.operations.component2.CallTargetType;
import com.ixlalix.operations.component2.Component;
import com.ixlalix.operations.component2.ComponentGroup;
import com.ixlalix.operations.component2.ComponentRecord;
import com.ixlalix.operations.component2.ComponentType;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.component2.NamedComponents;
import com.ixlalix.operations.component2.TargetTrigger;
import com.ixlalix.operations.component2.ValueEntry;
import com.ixlalix.operations.component2.ValueMap;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.bundle.instance.MapUtils;
import com.ixlalix.operations.jsengine.v8.V8Instance;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

public abstract class FlowComponent extends ComponentInstance {

    private final String tag = FlowComponent.class.getSimpleName();

    protected final ComponentGroup flowDefinition;
    /**
     * Step records by name. reset fills this from flowDefinition only while it is null, so later
     * resets keep the same map. It is an empty map when there is no definition.
     */
    protected Map<String, ComponentRecord> steps;

    protected String startStep;
    /**
     * Name of the step most recently resolved. It goes into child instance keys and is checked by
     * callComponentInstance. After a failed lookup it holds the name that could not be resolved.
     */
    protected String currentStep;

    /**
     * Record of the step being executed. While it is null, resolveNextStep returns the start step
     * rather than a successor.
     */
    protected ComponentRecord currentStepInstance;
    /**
     * Tag key under which each started child keeps the step record it was started for. previous()
     * reads it back to restore currentStepInstance.
     */
    protected final String currentStepTag = "tagCurrentStep";

    protected AppManager context;
    /**
     * Created once per flow and handed, together with instancesByKey, to every child through
     * createChildInstance. This class pops it only in previous().
     */
    protected ComponentCallStack callStack;
    protected Map<Integer, Map<String, ComponentInstance>> instancesByKey;
    /**
     * The child started for the current step. handleFlow, callComponentInstance and previous all
     * act through it, and previous() replaces it with the component below on the call stack.
     */
    protected ComponentInstance activeComponent;

    protected FlowComponent(AppManager flowContext, Integer applicationId, String componentKey, String componentInstanceKey, ComponentType componentType, ComponentGroup flowDefinition) {
        super(applicationId, componentKey, componentInstanceKey, componentType);

        this.context = flowContext;
        this.flowDefinition = flowDefinition;
        this.instancesByKey = new HashMap<>();
        this.callStack = new ComponentCallStack();

        // reset reads the step map and start step from flowDefinition, so it has to run after that
        // field is assigned.
        reset();
    }

    @SneakyThrows
    private ComponentRecord resolveNextStep() {
        ComponentRecord currentStepInstance = this.currentStepInstance;
        String currentStepName = null;

        if(currentStepInstance == null) {
            currentStepName = startStep;

        } else {
            // default next step, replaced by the result of the step's script if one is given
            currentStepName = currentStepInstance.getNextStep();

            // A non-empty scriptNextStep overrides the static nextStep. For a step with nextStep
            // "B" and no script, the result is the record under "B" and currentStep becomes "B".
            if(! StringUtil.isEmpty(currentStepInstance.getScriptNextStep()))
                currentStepName = evaluateNextStepName(currentStepInstance);

            // An empty next-step name is the normal end of the flow. advance then stops chaining,
            // and handleFlow resets.
            if(StringUtil.isEmpty(currentStepName)) {
                return null;
            }

            if(! steps.containsKey(currentStepName)) {
                // keep the unresolved step name
                this.currentStep = currentStepName;
                throw new ClientException(ClientExceptionCode.ComponentFlowInstanceError, "Could not resolve next step in flow bundle...", LogTags.of("ComponentManager"), null);
            }
        }
        ComponentRecord nextComponentInstance = null;
        // On the start-step path there is no throw. A start step missing from the map simply
        // yields null, which startFlow turns into an error.
        if(steps.containsKey(currentStepName)) {
            this.currentStep = currentStepName;
            nextComponentInstance = steps.get(this.currentStep);
        }
        return nextComponentInstance;
    }

    /**
     * Runs the script's "run" function in a fresh V8Instance and returns its string result. A
     * ClientException from the script is printed and gives null.
     */
    private String evaluateNextStepName(ComponentRecord flowStep) {
        String result = null;
        V8Instance v8 = new V8Instance(true);
        try {
            result = v8.executeStringFunction(flowStep.getScriptNextStep(), "run");
        } catch (ClientException e) {
            e.printStackTrace();
        } finally {
            // Releasing in finally frees the engine whether the script succeeded or failed.
            v8.release();
            v8 = null;
        }
        return result;
    }

    /**
     * Runs the step's post-script "run" function in a fresh V8Instance. Script errors are printed
     * and not rethrown, so the flow carries on as if the script had succeeded.
     */
    private void runPostScript(ComponentRecord currentStepInstance) {
        V8Instance v8 = new V8Instance(true);
        try {
            v8.executeVoidFunction(currentStepInstance.getTargetPostScript(), "run");
        } catch (ClientException e) {
            e.printStackTrace();
        } finally {
            v8.release();
            v8 = null;
        }
    }

    /**
     * Same handling as runPostScript, for the step's pre-script.
     */
    private void runPreScript(ComponentRecord currentStepInstance) {
        V8Instance v8 = new V8Instance(true);
        try {
            v8.executeVoidFunction(currentStepInstance.getTargetPreScript(), "run");
        } catch (ClientException e) {
            e.printStackTrace();
        } finally {
            v8.release();
            v8 = null;
        }
    }

    /**
     * Puts the flow back at its start: currentStep becomes the start step, and a null
     * currentStepInstance makes the next resolveNextStep return that start step.
     */
    private void reset() {
        if(steps == null) {
            steps = flowDefinition != null ? flowDefinition.getSteps() : new HashMap<>();
        }
        startStep = flowDefinition != null ? flowDefinition.getInitialStep() : null;
        currentStep = startStep;
        currentStepInstance = null;
    }


    /**
     * Executes one step. It returns after starting a child component, or chains through
     * consecutive steps that have no trigger.
     */
    @SneakyThrows
    private void advance(ComponentRecord currentStepInstance, Map<String, Object> contextData) {
        context.getCurrentAppId();
        String bundleName = context.getCurrentBundleName();
        context.getCurrentModuleName();

        // update our reference to controlling instance
        this.currentStepInstance = currentStepInstance;

        // The pre-script runs before the trigger, also for steps that end in a call.
        runPreScript(currentStepInstance);

        TargetTrigger trigger = currentStepInstance.getTarget();
        // check if any target component available...
        if(trigger != null && (trigger.getCallBundle() != null || trigger.getCallTarget() != null)) {
            // target provided...
            String componentName = trigger.getCallTarget();
            String listenerName = trigger.getCallBundle();

            // evaluate and perform redirection if the trigger represents a call to another component
            CallTargetType type = CallTargetType.resolve(componentName, listenerName);
            // For a component call, the step's post-script is not run here. handleFlow runs it
            // once the called component hands back.
            if(type == CallTargetType.CALLCOMPONENT) {
                // The subclass derives the target bundle and module from the listener name.
                String targetBundle = bundleOf(listenerName);
                String targetModule = moduleOf(listenerName);

                // callComponent at moduleLevel
                callComponent(targetBundle, targetModule, null, componentName, contextData);
                return;
            }

            // apply schema to contextData
            MapUtils.renameKeys(contextData, currentStepInstance.getContextMappingOut());
            // get combination/intersection of provided target listener(s) and seeking matching componentKey(s)
            List<NamedComponents> listeners = findListeners(applicationId, bundleName, componentName);
            // obtain set of matching targetListener(s)
            listeners = filterListeners(listeners, contextData);
            // listeners are empty here if the callTarget cannot be resolved
            if(listeners == null || listeners.size() == 0) {
                throw new ClientException(ClientExceptionCode.ComponentFlowInstanceError, "callTrigger failure - no matching listener found for trigger="+trigger.getName(), LogTags.of("ComponentManager"), null);
            }

            NamedComponents targetListener = null;
            Component targetComponent = null;
            String componentInstanceKey = null;
            String callerTrigger = null;
            String targetCmp = null; // TODO rename this variable

            switch(trigger.getType()) {
            // A SEQUENTIAL trigger with more than one listener returns without starting anything.
            // With exactly one listener it falls through and is handled like HIGHEST_PRIO.
            case SEQUENTIAL: { if(listeners.size() > 1) return; }// allow spill-through to the next case
            case HIGHEST_PRIO: {
                // todo fixme: sort by priority here
                targetListener = listeners.get(0);
                // Takes the first listener in list order and passes the flow's bundle name to
                // createComponentInstance.
                targetComponent = createComponentInstance(applicationId, bundleName, targetListener);

                // The child's instance key combines the current step name with the chosen
                // component's name.
                componentInstanceKey = ComponentInstance.buildComponentInstanceKey(currentStep, targetComponent.getName());
                callerTrigger = trigger.getName();
                targetCmp = targetListener.getName();

                break;
            }
            case FAIL: {
                // A FAIL trigger accepts exactly one listener. With more than one it throws; with
                // one it proceeds like HIGHEST_PRIO, except that it passes a null bundle name.
                if(listeners.size() > 1) {
                    String message = "Failure on callTrigger. Multiple targets exist. " + "(BundleTargetTriggerType=FAIL)";
                    throw new ClientException(ClientExceptionCode.ComponentFlowInstanceError, message, LogTags.of("ComponentManager"), null);
                }
                else {
                    targetListener = listeners.get(0);
                    targetComponent = createComponentInstance(applicationId, null, targetListener);
                    componentInstanceKey = ComponentInstance.buildComponentInstanceKey(currentStep, targetComponent.getName());
                    callerTrigger = trigger.getName();
                    targetCmp = targetListener.getName();

                    break;
                }
            }
            // Any other trigger type returns without starting a component, so the flow stays on
            // the current step.
            default:
                return;
            }

            // The new child becomes activeComponent. The post-script for this step waits for
            // handleFlow.
            startComponent(targetComponent, componentInstanceKey, callerTrigger, targetCmp, contextData);
            return;
        }
        // no target: run the step's post-script and continue with the next step
        runPostScript(currentStepInstance);
        // Consecutive steps without triggers are chained recursively, each with the caller's contextData.
        // When no next step is found, the flow stops here without a reset.
        currentStepInstance = resolveNextStep();
        if(currentStepInstance != null) {
            advance(currentStepInstance, contextData);
        }
    }


    /**
     * Builds the child's context from the component's id, bundle and module, and creates the child
     * through the subclass. The child becomes activeComponent and is tagged with the current step
     * record.
     */
    protected void startComponent(Component component, String componentInstanceKey, String callerTrigger, String targetCmp, Map<String, Object> contextData) {
        String message = "";
        message += "assignCurrentComponentInstanceAndStart(";
        message += "applicationId="+component.getId()+", ";
        message += "componentKey="+componentKey+", ";
        message += "componentInstanceKey="+componentInstanceKey+")";

        LogUtil.debug(LogTags.of("ComponentManager"), message, LogDestination.CONSOLE_ONLY, this.getClass());

        ValueMap configuration = createContext(component.getId(), component.getBundleName(), component.getModuleName());

        // The child gets the flow's own call stack and instance map, so nested components share
        // them with this flow.
        activeComponent = createChildInstance(component, componentInstanceKey, callerTrigger, targetCmp, configuration, contextData, callStack, instancesByKey);
        // The stored step record is what previous() restores when it replays this child.
        activeComponent.putTag(currentStepTag, currentStepInstance);
    }


    /**
     * Starts the component found for the current app, bundle and module as the active child. When
     * targetCmp is given, that listener must exist, and contextData must match its context-input
     * schema.
     */
    public void callComponent(String bundle, String module, String callerTrigger, String targetCmp, Map<String, Object> contextData) throws ClientException {
        try {
            Integer applicationId = context.getCurrentAppId();
            Component component = findComponent(applicationId, bundle, module);
            if(component != null) {
                // if targetCmp is specified then this trigger refers to a listener as target
                if(!StringUtil.isEmpty(targetCmp)) {
                    NamedComponents targetListener = findTargetListener(applicationId, bundle, module, targetCmp);
                    if(targetListener != null) {
                        // apply criteria appropriate for contextData
                        if(!MapUtils.matchesSchema(contextData, targetListener.getContextInputs())) {
                            String message = "callComponent(bundle="+bundle+", modulename="+module+", listenername="+targetCmp+") failed. ContextData does not match the required data schema of the listener's context input!";
                            throw new ClientException(ClientExceptionCode.ComponentFlowInstanceError, message, LogTags.of("ComponentManager"), null);
                        }
                    } else {
                        String message = "callComponent(bundle="+bundle+", modulename="+module+", listenername="+targetCmp+") failed. TargetListener not found!";
                        throw new ClientException(ClientExceptionCode.ComponentFlowInstanceError, message, LogTags.of("ComponentManager"), null);
                    }
                }
                // The key pairs the current step name with the component name, the same way
                // advance keys its listener-based children.
                String componentKey = ComponentInstance.buildComponentInstanceKey(currentStep, component.getName());
                startComponent(component, componentKey, callerTrigger, targetCmp, contextData);

            } else {
                String message = "callComponent(bundlename="+bundle+", modulename="+module+", listenername="+targetCmp+") failed. Component not found!";
                throw new ClientException(ClientExceptionCode.ComponentFlowInstanceError, message, LogTags.of("ComponentManager"), null);
            }
        } catch(Exception ex) {
            throw new ClientException(ClientExceptionCode.ComponentFlowInstanceError, ex.getMessage(), LogTags.of("ComponentManager"), null);
        }
    }

    public ComponentCallStack getCallStack() {
        return callStack;
    }

    public int getCallStackDepth() {
        // Reports 0 when the call stack is null.
        return (callStack != null ? callStack.size() : 0);
    }


    /**
     * advance passes the flow's bundle name for HIGHEST_PRIO and SEQUENTIAL triggers, and null for
     * FAIL triggers.
     */
    public abstract Component createComponentInstance(Integer applicationId, String bundleName, NamedComponents actionDefinition);

    /**
     * Wraps the current step's target configurations in a ValueMap. Returns null when no step is
     * active or the step has no configuration entries.
     */
    protected ValueMap buildConfiguration() {
        ComponentRecord flowStep = currentStepInstance;
        if(flowStep != null) {
            Map<String, ValueEntry> properties = flowStep.getTargetConfigurations();
            if(properties != null && properties.size() > 0) {
                return new ValueMap(properties);
            }
        }
        return null;
    }

    public abstract ValueMap createContext(Integer applicationId, String bundleName, String moduleName);

    public abstract List<NamedComponents> filterListeners(List<NamedComponents> listeners, Map<String, Object> contextData);

    public abstract String bundleOf(String listenerName);

    public abstract String moduleOf(String listenerName);

    public abstract NamedComponents findTargetListener(Integer applicationId, String bundleName, String componentName, String listenerName);

    public abstract List<NamedComponents> findListeners(Integer applicationId, String bundleName, String componentName);

    /**
     * called after the flow has been started; a subclass may register (preload) the steps' targets here
     */
    public void registerTargets() {
    }

    public abstract Component findComponent(Integer applicationId, String bundleName, String moduleName);

    /**
     * The returned instance becomes activeComponent. The shared callStack and instancesByKey are
     * passed in so the child can use them.
     */
    public abstract ComponentInstance createChildInstance(Component targetComponent, String componentKey, String callerTrigger, String targetCmp, ValueMap configuration, Map<String, Object> contextData, ComponentCallStack callStack, Map<Integer, Map<String, ComponentInstance>> instancesByKey);

    /**
     * Forwards the call to the active child, but only while the current step belongs to the flow
     * and a child is active. Otherwise it throws with the current step name in the message.
     */
    @Override
    @SneakyThrows
    public void callComponentInstance(String bundle, String targetCmp, Map<String, Object> contextData, int timeoutMillis) {
        // check that the current step is part of the flow
        if(currentStep != null && steps != null && steps.containsKey(currentStep) && activeComponent != null) {
            activeComponent.callComponentInstance(bundle, targetCmp, contextData, timeoutMillis);
            return;
        }
        throw new ClientException(ClientExceptionCode.ComponentFlowInstanceError, "Current step = " + currentStep + " is not contained in flow bundle", LogTags.of("ComponentManager"), null);
    }

    /**
     * Called when the active child hands back. It returns true while the flow continues and false
     * when there is no child or the flow has just finished.
     */
    @Override
    @SneakyThrows
    public boolean handleFlow(Map<String, Object> contextData) {
        if(activeComponent == null) {
            return false;
        }
        // A nested flow child handles the call itself, and its answer is returned unchanged.
        switch(activeComponent.getComponentType()) {
        case BUNDLEFLOW:
        case MODULEFLOW: {
            // forward the call to the active nested flow
            return activeComponent.handleFlow(contextData);
        }
        default: {
            // For a step that ended in a call, the post-script runs here, after the called
            // component hands back.
            runPostScript(currentStepInstance);

            // If step "A" is done and its successor "B" exists, advance runs "B" and true is
            // returned. If "A" has no successor, the flow resets to its start and returns false.
            ComponentRecord nextStep = resolveNextStep();
            if(nextStep != null) {
                advance(nextStep, contextData);
                return true;
            }
            reset();
            return false;
        }
        }
    }

    /**
     * The constructor's reset leaves currentStepInstance null, so the first resolveNextStep yields
     * the start step, or null when it is missing from the step map.
     */
    @Override
    @SneakyThrows
    public void startFlow(ValueMap configuration, String triggerName, String listenerName, Map<String, Object> contextData) {
        String message = "Starting FlowInstance";
        message += " (configuration="+configuration;
        message += ", triggername="+triggerName;
        message += ", listenername="+listenerName;
        message += ", contextData="+contextData;
        message += ")";
        LogUtil.debug(LogTags.of("ComponentManager", "Flow"), message, LogDestination.CONSOLE_ONLY, this.getClass());

        // the initial step is always predefined
        ComponentRecord firstStep = resolveNextStep();
        if(firstStep == null) {
            throw new ClientException(ClientExceptionCode.ComponentFlowInstanceError, "Could not resolve start step in flow bundle...", LogTags.of("ComponentManager"), null);
        }
        advance(firstStep, contextData);
        // registerTargets runs only after the first step has been advanced, so a subclass can act
        // once the flow is running.
        registerTargets();
    }

    /**
     * Steps the flow back by one component. Returns true when a predecessor was replayed, and
     * false when the flow was reset to its start instead.
     */
    @Override
    public boolean previous() {
        ComponentInstance component = null;

        // an active nested flow steps back on its own first
        if(activeComponent != null) switch(activeComponent.getComponentType()) {
        case BUNDLEFLOW:
        case MODULEFLOW: {
            // When the nested flow cannot step back, control falls into default, and this flow
            // pops its own call stack instead.
            if(activeComponent.previous())
                return true;
        }
        default: {
            break;
        }
        }

        // otherwise go back to the previous component on the call stack
        component = callStack.popAndPeek();
        // activeComponent becomes null when the stack had no predecessor.
        activeComponent = component;

        // assuming there is a predecessor component to replay
        if(component != null) {
            // restore the step stored with the component
            currentStepInstance = (ComponentRecord)activeComponent.getTag(currentStepTag);
            // Replays the restored component with no bundle, target or context data and a timeout
            // of 1.
            activeComponent.callComponentInstance(null, null, null, 1);
            return true;
        }
        // no predecessor: reset the flow to its start step
        reset();
        return false;
    }
}
