/*
 * Creates module and module-flow instances and resolves components, listeners, triggers and
 * context metadata from the module store in the inherited config. Module flows call back into it
 * for every lookup, so they share its store and instance maps. React-side navigation goes through
 * ModuleEventSender: starting a flow pops one module, ending it shows the main module, and pause
 * returns the screen stack to its top. Lombok's @SneakyThrows lets checked store exceptions escape
 * undeclared.
 */
package com.ixlalix.operations.module2;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.ixlalix.operations.component2.Component;
import com.ixlalix.operations.component2.ComponentGroup;
import com.ixlalix.operations.component2.ModuleDescriptor;
import com.ixlalix.operations.component2.NamedComponents;
import com.ixlalix.operations.component2.TargetTrigger;
import com.ixlalix.operations.component2.ValueEntry;
import com.ixlalix.operations.component2.ValueMap;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.core.ModuleHost;
import com.ixlalix.operations.component.AbstractComponentManager;
import com.ixlalix.operations.component.ComponentCallStack;
import com.ixlalix.operations.component.ComponentInstance;
import com.ixlalix.operations.component.FlowComponent;
import com.ixlalix.operations.requests.OperationRequest;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

public class ModuleManager extends AbstractComponentManager implements ModuleHost {
    private final String tag = ModuleManager.class.getSimpleName();

    public ModuleManager(AppManager host, Activity activity) {
        super(host, activity);
    }

    @Override
    @SneakyThrows
    public ValueMap getContextForComponent(Integer applicationId, String bundleName, String componentName) {
        // Merges the parent listener's metadata first and the component's own second, so on a
        // shared key the component wins: listener color=red and component color=blue yields blue.
        // An unknown component gives an empty map, not null.
        Map<String, ValueEntry> values = new HashMap<String, ValueEntry>();

        Component component = config.getModuleStore().getModule(applicationId, bundleName, componentName);
        if (component != null) {
            // If the target component is triggered by a listener, the context values from that target listener need to be added.
            String listener = component.getParentName();
            if (!StringUtil.isEmpty(listener)) {
                ValueMap contextValuesOfParentListener = config.getModuleStore().getModuleMetadata(applicationId, bundleName, listener);
                if (contextValuesOfParentListener != null) {
                    for (Map.Entry<String, ValueEntry> entry : contextValuesOfParentListener.getValues().entrySet()) {
                        values.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            // get the context values from component itself
            ValueMap contextValuesOfComponent = config.getModuleStore().getModuleMetadata(applicationId, bundleName, componentName);
            if (contextValuesOfComponent != null) {
                for (Map.Entry<String, ValueEntry> entry : contextValuesOfComponent.getValues().entrySet()) {
                    values.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return new ValueMap(values);
    }

    @Override
    @SneakyThrows
    public NamedComponents findTargetListener(Integer applicationId, String bundleName, String name, String listenerName) {
        return config.getModuleStore().getModuleSettingValue(applicationId, bundleName, name, listenerName);
    }

    @Override
    @SneakyThrows
    public List<NamedComponents> findListeners(Integer applicationId, String bundleName, String name) {
        return config.getModuleStore().getModuleSettingsByPrefix(applicationId, bundleName, name);
    }

    @Override
    @SneakyThrows
    public TargetTrigger findTrigger(Integer applicationId, String bundleName, String name, String triggerName) {
        return config.getModuleStore().getModuleSetting(applicationId, bundleName, name, triggerName);
    }

    @Override
    public void onFlowEnd() throws ClientException {
        try {
            // tell the React side to show the main module
            ModuleEventSender.emitEvent("mainModule", Arguments.createMap());
        } catch (Exception e) {
            throw new ClientException(
                    ClientExceptionCode.ModuleManagerError,
                    e.getMessage(),
                    LogTags.of("ModuleManager"),
                    e);
        }
    }

    @Override
    public void onFlowStart() throws ClientException {
        // Any failure while emitting becomes a ClientException with ModuleManagerError that keeps
        // the original as its cause, the same as in onFlowEnd.
        try {
            // Starting a flow removes exactly one module from the React stack.
            ModuleEventSender.popModules(1);
        } catch (Exception e) {
            throw new ClientException(
                    ClientExceptionCode.ModuleManagerError,
                    e.getMessage(),
                    LogTags.of("ModuleManager"),
                    e);
        }
    }

    @Override
    @SneakyThrows
    public Component findComponent(Integer applicationId, String bundleName, String componentName) {
        return config.getModuleStore().getModule(applicationId, bundleName, componentName);
    }

    public ModuleInstance toModuleInstance(ComponentInstance moduleInstance) {
        if (moduleInstance != null) {
            // A flow is reduced to its hosting module through getParentModule, which calls back
            // here, so nested flows are followed until a plain module or null is reached.
            if (moduleInstance instanceof ModuleFlowInstance) {
                return ((ModuleFlowInstance)moduleInstance).getParentModule();
            } else if (moduleInstance instanceof ModuleInstance) {
                return (ModuleInstance)moduleInstance;
            }
        }
        return null;
    }

    @Override
    public void pause() {
        // Nothing happens on an empty call stack. Otherwise popAndPeek is called until one entry
        // remains. Each returned instance is removed from its application's map, and each returned
        // flow has its call stacks drained. Then all bookkeeping is cleared.
        if (componentCallStack.size() > 0) {
            // un-wind module call stack
            while (componentCallStack.size() > 1) {
                currentComponentInstance = componentCallStack.popAndPeek();
                Map<String, ComponentInstance> instanceMap = componentInstances.get(currentComponentInstance.getApplicationId());
                if (instanceMap != null) {
                    instanceMap.remove(currentComponentInstance.getComponentInstanceKey());
                }
                if (currentComponentInstance instanceof FlowComponent) {
                    // also empties the nested call stacks of the flow
                    countInstances(0, (FlowComponent)currentComponentInstance);
                }
            }
            componentCallStack.clear();
            componentInstances.clear();
            // un-wind native activities stack until the top is reached
            currentComponentInstance.callComponentInstance(null, null, null, -1);
        }
    }

    /**
     * Empties a flow's call stack depth-first, recursing into every flow it pops, and returns
     * numInstances plus the count popped. A stack holding a module and a flow whose own stack has
     * two entries adds 4. A null flow or null stack returns the count unchanged.
     */
    private int countInstances(int numInstances, FlowComponent component) {
        if (component == null) return numInstances;
        ComponentCallStack stack = component.getCallStack();
        if (stack != null) {
            while (stack.size() > 0) {
                ComponentInstance componentInstance = stack.popAndPeek();
                numInstances++;
                if (componentInstance instanceof FlowComponent) {
                    numInstances = countInstances(numInstances, (FlowComponent)componentInstance);
                }
            }
        }
        return numInstances;
    }

    @Override
    public ModuleInstance getCurrentModuleInstance() {
        return toModuleInstance(currentComponentInstance);
    }

    @Override
    public void start() {
        // The current instance is cleared before reset() and the host session state after it, so
        // the next flow starts with no active module.
        currentComponentInstance = null;
        reset();
        host.getSessionState().reset();
    }

    @Override
    public Component getTargetComponent(Integer applicationId, String bundleName, NamedComponents namedComponents) {
        // The named component's key is cut to its part name and looked up in the store.
        return findComponent(applicationId, bundleName, Component.getPartName(namedComponents.getComponentKey()));
    }

    @Override
    @SneakyThrows
    public ComponentInstance createComponentInstance(Component component, String componentInstanceKey) {
        // Only MODULE and MODULEFLOW are instantiated: a module becomes an OperationRequest built
        // from its descriptor, and any other type throws ClientException.
        switch (component.getType()) {
            case MODULE:
                return new OperationRequest(componentInstanceKey, (ModuleDescriptor)component);
            case MODULEFLOW:
                try {
                    // The flow's settings group is loaded for its id, bundle and name. The new
                    // flow receives this manager, so its lookups and child starts come back here.
                    // A failed load is printed and rethrown unchanged.
                    ComponentGroup flowInstance = config.getModuleStore().getModuleSettings(component.getId(), component.getBundleName(), component.getModuleName());
                    return new ModuleFlowInstance(host, component.getId(), component.getBundleName(), component.getModuleName(), componentInstanceKey, flowInstance, this);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            default:
                throw new ClientException(
                        ClientExceptionCode.ModuleManagerError,
                        "Only Module or ModuleFlow can be instantiated by ModuleManager.",
                        LogTags.of("ModuleManager"),
                        null);
        }
    }

}
