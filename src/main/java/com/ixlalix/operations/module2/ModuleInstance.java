/*
 * Base for a single module shown by the React side. It records the bundle, module name and
 * category from its descriptor and turns flow calls into navigation events sent by
 * ModuleEventSender. Starting a module emits startModule with the configuration and context.
 * Resuming back into it emits either popToTopModule or popModule, so the screen stack itself lives
 * in JavaScript. Send failures are swallowed on both paths, so callers never see them.
 */
package com.ixlalix.operations.module2;

import com.ixlalix.operations.component2.Component;
import com.ixlalix.operations.component2.ComponentType;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.component2.ModuleCategory;
import com.ixlalix.operations.component2.ModuleDescriptor;
import com.ixlalix.operations.component2.ValueMap;
import com.ixlalix.operations.component.ComponentInstance;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;

import java.util.Map;

public abstract class ModuleInstance extends ComponentInstance {
    private final String tag = ModuleInstance.class.getSimpleName();

    protected String bundleName;
    protected String moduleName;
    protected ModuleCategory moduleType;

    public ModuleInstance(String componentInstanceKey, ModuleDescriptor moduleDescr) {
        // The component key is built from bundle and module name, matching how flows build theirs,
        // and the type is fixed to MODULE.
        super(moduleDescr.getId(), Component.buildKey(moduleDescr.getBundleName(), moduleDescr.getModuleName()), componentInstanceKey, ComponentType.MODULE);
        this.bundleName = moduleDescr.getBundleName();
        this.moduleName = moduleDescr.getModuleName();
        this.moduleType = moduleDescr.getModuleType();
    }

    public String getModuleName() {
        return moduleName;
    }

    @Override
    public void callComponentInstance(String callingTrigger, String callingListener, Map<String, Object> context, int numCallLevels) {
        try {
            // Any negative level means unwind to the top, and ModuleManager.pause passes -1 for
            // this. Zero or more is forwarded as a count: 0 emits popModule with
            // numInstancesToPop=0, and 2 pops two module instances.
            if (numCallLevels < 0) {
                // return back up to the top module
                LogUtil.debug(LogTags.of("ModuleManager"),
                        "resume Module - popToTopModule (bundlename=" + bundleName + ", modulename=" + moduleName + ")",
                        LogDestination.CONSOLE_ONLY, this.getClass());
                ModuleEventSender.popToTop();
            } else {
                // return back up by the given number of module instances
                LogUtil.debug(LogTags.of("ModuleManager"),
                        "resume Module - pop " + numCallLevels + " instances (bundlename=" + bundleName + ", modulename=" + moduleName + ")",
                        LogDestination.CONSOLE_ONLY, this.getClass());
                ModuleEventSender.popModules(numCallLevels);
            }
        } catch (Exception e) {
            // errors while notifying the React side are ignored
        }
    }

    @Override
    public boolean handleFlow(Map<String, Object> context) {
        // A plain module never handles a flow step itself, so this always reports false.
        return false;
    }

    @Override
    public void startFlow(ValueMap values, String callingTrigger, String callingListener, Map<String, Object> context) {
        LogUtil.debug(LogTags.of("ModuleManager"),
                "starting Module(bundlename=" + bundleName + ", modulename=" + moduleName + ")",
                LogDestination.CONSOLE_ONLY, this.getClass());
        try {
            // Only the module name, not the bundle-qualified component key, is sent as modulename.
            ModuleEventSender.sendStartModule(moduleName, callingTrigger, callingListener, values, context);
        } catch (Exception e) {
            // errors while notifying the React side are ignored
        }
    }

    @Override
    public boolean previous() {
        // Always returns false, so a module never steps back on its own.
        return false;
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("ModuleInstance:[");
        result.append("applicationId=" + applicationId);
        result.append(", bundlename=" + bundleName);
        result.append(", modulename=" + moduleName);
        result.append(", moduleType=" + moduleType);
        result.append(", componentKey=" + componentKey);
        result.append(", componentInstanceKey=" + componentInstanceKey);
        result.append(", componentType=" + componentType.name());
        result.append(", callingTrigger=" + callingTrigger);
        result.append(", callingListener=" + callingListener);
        result.append(", tags=" + tags);
        result.append("]");
        return result.toString();
    }
}
