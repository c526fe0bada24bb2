/*
 * Coordinates which component instance is running and how control moves between instances.
 * Subclasses supply the lookups (component, trigger, listeners, context) and instance creation.
 * callTrigger resolves a trigger either to a direct callComponent or to context-filtered listeners
 * chosen by trigger type. Both paths end in assignCurrentComponentInstanceAndStart, which pushes a
 * new or cached instance onto componentCallStack, or unwinds the stack back to it if it is already
 * there. callNext and callPrevious then ask currentComponentInstance to advance or step back, and
 * pop the stack when it declines. Once the stack is exhausted, all state is cleared and onFlowEnd
 * or onFlowStart runs.
 */
package com.ixlalix.operations.component;

import android.app.Activity;

import com.ixlalix.operations.api.ServiceApi;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.bundle.instance.MapUtils;
import com.ixlalix.operations.component2.CallTargetType;
import com.ixlalix.operations.component2.Component;
import com.ixlalix.operations.component2.NamedComponents;
import com.ixlalix.operations.component2.TargetTrigger;
import com.ixlalix.operations.component2.ValueMap;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

public abstract class AbstractComponentManager implements ComponentCallable {
    private final String TAG = AbstractComponentManager.class.getSimpleName();
    /**
     * Source of the current app id, bundle name and module name that every trigger and component
     * lookup is scoped to.
     */
    protected AppManager host;
    protected ServiceApi config;
    protected Activity activity;

    /**
     * The instance that callNext and callPrevious act on; it is null before the first start and
     * again after a flow ends.
     */
    protected ComponentInstance currentComponentInstance;
    protected ComponentCallStack componentCallStack;
    /**
     * Instance cache keyed first by component id, then by instance key, so re-entering a component
     * with the same key reuses the same object.
     */
    protected Map<Integer, Map<String, ComponentInstance>> componentInstances;

    protected AbstractComponentManager(AppManager host, Activity activity) {
        this.host = host;
        this.config = host.getDataAccess();
        this.activity = activity;

        componentCallStack = new ComponentCallStack();
        componentInstances = new HashMap<>();
    }

    /**
     * Returns the cached instance for this component id and key, creating and caching one via
     * createComponentInstance only on a miss. For example, the first call for id 7 with key "a|b"
     * adds an empty map for 7 and stores a new instance; a second identical call returns that same
     * object.
     */
    protected ComponentInstance getOrCreateComponentInstance(String componentInstanceKey, Component component, Map<Integer, Map<String, ComponentInstance>> componentInstances) {
         String tag = "getComponentInstance(bundlename=" + component.getBundleName() + ", modulename=" + component.getModuleName() + ", componentInstanceKey=" + componentInstanceKey + ")";

        ComponentInstance componentInstance = null;
        // This fresh map is only stored when the id is absent; otherwise it is replaced by the
        // existing map so new instances land in the cached one.
        Map<String, ComponentInstance> moduleInstances = new HashMap<>();
        if(componentInstances.containsKey(component.getId())){
            moduleInstances = componentInstances.get(component.getId());
            if(moduleInstances.containsKey(componentInstanceKey)) {
                componentInstance = moduleInstances.get(componentInstanceKey);
            }
        } else {
            componentInstances.put(component.getId(), moduleInstances);
        }

        if (componentInstance == null) {
            componentInstance = createComponentInstance(component, componentInstanceKey);
            moduleInstances.put(componentInstanceKey, componentInstance);
        }

        return componentInstance;
    }

    public abstract Component findComponent(Integer appId, String bundleName, String moduleName);

    public abstract ValueMap getContextForComponent(Integer appId, String bundleName, String moduleName);

    public abstract NamedComponents findTargetListener(Integer appId, String bundleName, String moduleName, String listenerName);

    public abstract ComponentInstance createComponentInstance(Component component, String componentInstanceKey);

    public abstract TargetTrigger findTrigger(Integer appId, String appCode, String bundleName, String triggerName);

    public abstract List<NamedComponents> findListeners(Integer appId, String appCode, String triggerName);

    public abstract void onFlowEnd() throws ClientException;

    public abstract void onFlowStart() throws ClientException;

    /**
     * Keeps, in their original order, only listeners whose context input schema is matched by
     * contextData; a null list yields an empty list, never null.
     */
    public List<NamedComponents> filterListenersByContext(List<NamedComponents> listeners, Map<String, Object> contextData) {
        List<NamedComponents> filteredListeners = new ArrayList<>();
        if(listeners != null) {
            for (NamedComponents namedComponent : listeners) {
                if (MapUtils.matchesSchema(contextData, namedComponent.getContextInputs())) {
                    filteredListeners.add(namedComponent);
                }
            }
        }
        return filteredListeners;
    }

    public abstract Component getTargetComponent(Integer appId, String appCode, NamedComponents listener);

    /**
     * Two cases: if an instance with this component id and key is already on the stack, the stack
     * is cut back to it and it is resumed; otherwise an instance is fetched or created, pushed,
     * and started fresh with params.
     */
    public ComponentInstance startComponentInstance(Component component, String componentInstanceKey, String callingTrigger, String callingListener,
                                                           ValueMap params, Map<String, Object> contextData, ComponentCallStack componentCallStack, Map<Integer, Map<String, ComponentInstance>> componentInstances) {
        String tag = "startComponentInstance start componentInstanceKey=" + componentInstanceKey;
        tag = "startComponentInstance current componentCallStack=" + componentCallStack;

        ComponentInstance componentInstance;
        Integer applicationId = component.getId();
        if(componentCallStack.contains(applicationId, componentInstanceKey)){
            // Captured before popping so the difference afterwards is the number of stack entries
            // removed; for example 5 before and 3 after gives a resume depth of 2.
            int currentStackDepth = componentCallStack.size();
            // Assumes any instance found on the stack is also in the cache under the same id and
            // key.
            componentInstance = componentInstances.get(applicationId).get(componentInstanceKey);
            componentCallStack.popUntilMatchAndPeek(componentInstance, componentInstances.get(component.getId()));
            tag = "startComponentInstance new componentCallStack=" + componentCallStack;
            componentInstance.callComponentInstance(null, null, contextData, (currentStackDepth - componentCallStack.size()));
        } else {
            componentInstance = getOrCreateComponentInstance(componentInstanceKey, component, componentInstances);
            componentCallStack.push(componentInstance);

            tag = "startComponentInstance new componentCallStack=" + componentCallStack;

            componentInstance.setCallingTrigger(callingTrigger);
            componentInstance.setCallingListener(callingListener);
            // Only freshly pushed instances get startFlow with params; resumed instances get
            // callComponentInstance without them.
            componentInstance.startFlow(params, callingTrigger, callingListener, contextData);
        }

        return componentInstance;
    }

    @Override
    @SneakyThrows
    public void callTrigger(String triggerName, Map<String, Object> contextData, boolean isAppTrigger) {
        final String tag = "callTrigger(triggerName=" + triggerName + ", contextData=" + contextData + ")";
        Integer currentAppId = host.getCurrentAppId();
        String currentAppCode =  host.getCurrentBundleName();

        TargetTrigger targetTrigger = findTrigger(currentAppId, currentAppCode, host.getCurrentModuleName(),  triggerName);
        if (targetTrigger == null) {
            throw new ClientException(ClientExceptionCode.ComponentManagerCallTriggerNoMatchingTriggerError, "callTrigger(triggername=" + triggerName + ", contextData=" + contextData + "failed. Could not find a trigger with name=" + triggerName, LogTags.of("ComponentManager"), null);
        }

        String callTarget = targetTrigger.getCallTarget();
        String bundleName = targetTrigger.getCallBundle();

        // A component target goes straight to callComponent with the trigger's call target as the
        // listener name. For an app trigger the current bundle becomes the bundle and the
        // trigger's bundle the module; otherwise the trigger's bundle is the bundle and the module
        // is null.
        if (CallTargetType.resolve(callTarget, bundleName) == CallTargetType.CALLCOMPONENT) {
            if (isAppTrigger) {
                callComponent(currentAppCode, bundleName, triggerName, callTarget, contextData);
            } else {
                callComponent(bundleName, null, triggerName, callTarget, contextData);
            }
        } else {
            currentAppId = host.getCurrentAppId();
            // Here the trigger's call target is used as the trigger name when looking up
            // listeners.
            List<NamedComponents> namedComponents = findListeners(currentAppId, currentAppCode, callTarget);
            namedComponents = filterListenersByContext(namedComponents, contextData);
            // Because an empty filtered list throws here, every get(0) below has at least one
            // element.
            if (namedComponents == null || namedComponents.size() == 0) {
                throw new ClientException(ClientExceptionCode.ComponentManagerCallTriggerFailureNoMatchingListenerError, "callTrigger failure - no matching listener found for trigger=" + triggerName, LogTags.of("ComponentManager"), null);
            }

            Component component;
            NamedComponents namedComponent;
            String callingTrigger;
            String callingListener;

            // With exactly one matching listener all three types start it the same way; they
            // differ only when several match. HIGHEST_PRIO takes the first, SEQUENTIAL returns
            // without starting anything, and FAIL throws.
            switch (targetTrigger.getType()) {
                case HIGHEST_PRIO:
                    // execute first Listener that matches the provided context
                    namedComponent = namedComponents.get(0);
                    component = getTargetComponent(currentAppId, currentAppCode, namedComponent);
                    callingTrigger = targetTrigger.getName();
                    callingListener = namedComponent.getName();
                    assignCurrentComponentInstanceAndStart(component, callingTrigger, callingListener, contextData);
                    break;
                case SEQUENTIAL:
                    // only execute if one matching listener exists
                    if (namedComponents.size() > 1) {
                        return;
                    }
                    namedComponent = namedComponents.get(0);
                    component = getTargetComponent(currentAppId, currentAppCode, namedComponent);
                    callingTrigger = targetTrigger.getName();
                    callingListener = namedComponent.getName();
                    assignCurrentComponentInstanceAndStart(component, callingTrigger, callingListener, contextData);
                    break;
                case FAIL:
                    // fail if multiple listeners exists
                    if (namedComponents.size() > 1) {
                        throw new ClientException(ClientExceptionCode.ComponentManagerCallTriggerFailureMultipleTargetsError, "Failure on callTrigger. Multiple targets exist. (BundleTargetTriggerType=FAIL)", LogTags.of("ComponentManager"), null);
                    }
                    namedComponent = namedComponents.get(0);
                    component = getTargetComponent(currentAppId, currentAppCode, namedComponent);
                    callingTrigger = targetTrigger.getName();
                    callingListener = namedComponent.getName();
                    assignCurrentComponentInstanceAndStart(component, callingTrigger, callingListener, contextData);
                    break;
            }
        }
    }

    @Override
    public void callPrevious() throws ClientException {
        final String tag = "callPrevious (currentModuleInstance= " + currentComponentInstance.getComponentInstanceKey() + ")";
        if (!currentComponentInstance.previous()) {
            currentComponentInstance = componentCallStack.popAndPeek();
            if (currentComponentInstance != null) {
                currentComponentInstance.callComponentInstance(null, null, null, 1);
            } else {
                onFlowStart();
            }
        }
    }

    @Override
    @SneakyThrows
    public void callComponent(String bundlename, String modulename, String triggername, String listenername, Map<String, Object> contextData) {
        Integer currentAppId = host.getCurrentAppId();

        Component component = findComponent(currentAppId, bundlename, modulename);

        if(component == null){
            throw new ClientException(ClientExceptionCode.ComponentManagerCallComponentFailureError, "callComponent(bundle=" + bundlename + ", modulename=" + modulename + ", listenername="+ listenername + ") failed. Component not found!", LogTags.of("ComponentManager"), null);
        }

        if (!StringUtil.isEmpty(listenername)) {
            NamedComponents listener = findTargetListener(currentAppId, bundlename, modulename, listenername);
            if(listener == null){
                throw new ClientException(ClientExceptionCode.ComponentManagerTargetListenerNotFoundError, "callComponent(bundle=" + bundlename + ", modulename=" + modulename + ", listenername="+ listenername + ") failed. TargetListener not found!", LogTags.of("ComponentManager"), null);
            }
            if (!(MapUtils.matchesSchema(contextData, listener.getContextInputs()))) {
                throw new ClientException(ClientExceptionCode.ComponentManagerContextDataMismatchError, "callComponent(bundle=" + bundlename + ", modulename=" + modulename + ", listenername="+ listenername + ") failed. ContextData does not match the required data schema of the listener's context input!", LogTags.of("ComponentManager"), null);
            }
        }

        assignCurrentComponentInstanceAndStart(component, triggername, listenername, contextData);
    }

    @Override
    public void callNext(Map<String,Object> contextData) throws ClientException{
        if (currentComponentInstance == null) {
            start();
        } else {
            if (!currentComponentInstance.handleFlow(contextData)) {
                ComponentInstance previousComponentInstance;
                int callStackDepth = 1;
                switch (currentComponentInstance.getComponentType()) {
                    case MODULEFLOW:
                    case BUNDLEFLOW:
                        // Flow instances report how deep they called, which is passed on to the
                        // instance that is resumed.
                        callStackDepth =  ((FlowComponent) currentComponentInstance).getCallStackDepth();
                        previousComponentInstance = componentCallStack.popAndPeek();
                        // The finished flow is dropped from the cache, so a later call with the
                        // same key creates a new instance instead of reusing this one.
                        componentInstances.get(currentComponentInstance.applicationId).remove(currentComponentInstance.getComponentInstanceKey());
                        break;
                    case BUNDLE:
                    case MODULE:
// A finished plain bundle or module pops entries until a flow-type instance or an empty stack is
// reached. Entries passed over are discarded without being resumed, and callStackDepth stays 1.
loop:                   while(true) {
                            previousComponentInstance = componentCallStack.popAndPeek();
                            if(previousComponentInstance == null) {
                                break loop;
                            } else {
                                switch(previousComponentInstance.getComponentType()){
                                    case MODULEFLOW:
                                    case BUNDLEFLOW:
                                        break loop;
                                }
                            }
                        }
                        break;
                    default:
                        previousComponentInstance = null;
                        break;
                }
                // A remaining instance resumes with the computed depth; otherwise the stack and
                // cache are cleared and the end of the flow is signalled.
                if (previousComponentInstance != null) {
                    currentComponentInstance = previousComponentInstance;
                    currentComponentInstance.callComponentInstance(null, null, null, callStackDepth);
                } else {
                    currentComponentInstance = null;
                    reset();
                    onFlowEnd();
                }
            }
        }
    }

    @Override
    public void reset(){
        componentCallStack.clear();
        componentInstances.clear();
    }

    /**
     * The component's key is used as the instance key, and the start params come from
     * getContextForComponent. Whatever instance is started or resumed becomes current.
     */
    protected void assignCurrentComponentInstanceAndStart(Component component, String callingTrigger, String callingListener, Map<String, Object> contextData) {
        final String tag = "assignCurrentComponentInstanceAndStart(applicationId=" + component.getId() + ", componentKey=" + component.getKey() + ")";
        currentComponentInstance = startComponentInstance(component, component.getKey(), callingTrigger, callingListener, getContextForComponent(component.getId(), component.getBundleName(), component.getModuleName()), contextData, componentCallStack, componentInstances);
    }
}
