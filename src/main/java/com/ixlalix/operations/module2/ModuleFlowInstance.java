/*
 * Runs a module flow, a configured group of components, handing every lookup, listener filter and
 * child start to the ModuleManager it is given. The inherited flow logic calls these overrides to
 * resolve targets, build each step's context and start children. Children are created through the
 * manager's startComponentInstance, so they join the manager's instance bookkeeping. Bundle names
 * are replaced by the current app's bundle, while module names pass through unchanged.
 */
package com.ixlalix.operations.module2;

import com.ixlalix.operations.component2.Component;
import com.ixlalix.operations.component2.ComponentGroup;
import com.ixlalix.operations.component2.ComponentType;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.component2.NamedComponents;
import com.ixlalix.operations.component2.ValueEntry;
import com.ixlalix.operations.component2.ValueMap;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.component.ComponentCallStack;
import com.ixlalix.operations.component.ComponentInstance;
import com.ixlalix.operations.component.ComponentInstanceListener;
import com.ixlalix.operations.component.FlowComponent;
import com.ixlalix.operations.events.EventEmitter;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleFlowInstance extends FlowComponent implements ComponentInstanceListener {
    /**
     * Shared manager that serves the store lookups and child creation. Most overrides below
     * dereference it, so it must be set before any flow step runs.
     */
    private ModuleManager manager;

    public ModuleFlowInstance(
            AppManager appManager,
            Integer applicationId,
            String bundleName,
            String name,
            String componentInstanceKey,
            ComponentGroup componentGroup,
            ModuleManager manager) {
        // The component key combines bundle and flow name, as ModuleInstance does from its
        // descriptor, and the type is fixed to MODULEFLOW.
        super(appManager, applicationId, Component.buildKey(bundleName, name), componentInstanceKey, ComponentType.MODULEFLOW, componentGroup);
        LogUtil.debug(LogTags.of("ModuleManager", "Flow"),
                "create ModuleFlowInstance(applicationId=" + applicationId + ", bundlename=" + bundleName
                        + ", moduleInstanceKey=" + componentInstanceKey + ")",
                LogDestination.CONSOLE_ONLY, ModuleFlowInstance.class);
        this.manager = manager;
    }

    @Override
    public Component createComponentInstance(Integer applicationId, String bundleName, NamedComponents namedComponents) {
        return manager.getTargetComponent(applicationId, bundleName, namedComponents);
    }

    @Override
    public ValueMap createContext(Integer applicationId, String bundleName, String moduleName) {
        // context values collected from various sources
        Map<String, ValueEntry> values = new HashMap<String, ValueEntry>();
        // context values of the requested component, including those of its listener
        ValueMap context = manager.getContextForComponent(applicationId, bundleName, moduleName);
        // Keys from the manager's context go in first, and a later put with the same key replaces
        // them. For a key in both sources the flow's configuration wins: context timeout=5 and
        // configuration timeout=10 gives 10.
        if (context != null) {
            for (Map.Entry<String, ValueEntry> entry : context.getValues().entrySet()) {
                values.put(entry.getKey(), entry.getValue());
            }
        }
        // then add the flow's own configuration values
        ValueMap configuration = super.buildConfiguration();
        if (configuration != null) {
            for (Map.Entry<String, ValueEntry> entry : configuration.getValues().entrySet()) {
                values.put(entry.getKey(), entry.getValue());
            }
        }
        // When neither source has values, the result is an empty ValueMap rather than null.
        return new ValueMap(values);
    }

    @Override
    public List<NamedComponents> filterListeners(List<NamedComponents> dataSinks, Map<String, Object> contextData) {
        return manager.filterListenersByContext(dataSinks, contextData);
    }

    @Override
    public String bundleOf(String bundleName) {
        // the bundle name from the flow definition is ignored -> always use the current app's bundle
        return AppManager.getInstance().getCurrentBundleName();
    }

    @Override
    public String moduleOf(String moduleName) {
        // Only the bundle name is rewritten (by bundleOf); module names are used exactly as given.
        return moduleName;
    }

    @Override
    public NamedComponents findTargetListener(Integer applicationId, String bundleName, String moduleName, String listener) {
        return manager.findTargetListener(applicationId, bundleName, moduleName, listener);
    }

    @Override
    public List<NamedComponents> findListeners(Integer applicationId, String bundleName, String moduleName) {
        return manager.findListeners(applicationId, bundleName, moduleName);
    }

    @Override
    public Component findComponent(Integer applicationId, String bundleName, String moduleName) {
        return manager.findComponent(applicationId, bundleName, moduleName);
    }

    @Override
    public ComponentInstance createChildInstance(
            Component componentTarget, String callingTrigger, String callingListener, String tag,
            ValueMap config, Map<String,Object> contextData, ComponentCallStack parentCallStack,
            Map<Integer, Map<String, ComponentInstance>> componentInstances) {
        return manager.startComponentInstance(componentTarget, callingTrigger, callingListener, tag, config, contextData, parentCallStack, componentInstances);
    }

    public ModuleInstance getParentModule() {
        // If the active component is itself a flow, toModuleInstance calls back into this method,
        // so nested flows are followed down to a ModuleInstance. The result is null when there is
        // no active component or it is neither kind.
        return manager.toModuleInstance(activeComponent);
    }

    /** Attributes set on the flow go to JS as events, as for a bundle instance. */
    @Override
    public void setAttribute(String attributeName, Object attributValue) {
        // The value is not kept on this instance; EventEmitter sends it out under the attribute's
        // name.
        EventEmitter.emitEvent(attributeName, attributValue);
    }

}
