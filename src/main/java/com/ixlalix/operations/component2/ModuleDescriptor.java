/*
 * Describes a module component inside a bundle. It passes the bundle and module names, application
 * id, listener name and priority to Component, and derives the component type from its
 * ModuleCategory.
 */
package com.ixlalix.operations.component2;

/**
 * The descriptor for a module component
 */
public class ModuleDescriptor extends Component {

    protected final ModuleCategory moduleType;

    public ModuleDescriptor(String bundleName, String moduleName,
                            Integer applicationId, ModuleCategory moduletype,
                            Integer priority, String bundleListenerName) {
        super(applicationId, bundleName, moduleName, bundleListenerName, toComponentType(moduletype), priority);

        this.moduleType = moduletype;
    }

    /**
     * MODULE maps to ComponentType.MODULE and FLOW maps to MODULEFLOW; any other category falls
     * back to MODULE. A null category throws NullPointerException from the switch.
     */
    static private ComponentType toComponentType(ModuleCategory moduletype) {
        switch (moduletype) {
            case MODULE:
                return ComponentType.MODULE;
            case FLOW:
                return ComponentType.MODULEFLOW;
        }

        return ComponentType.MODULE;
    }

    public ModuleCategory getModuleType() {
        return moduleType;
    }

    @Override
    public String toString() {
        // The fields id, bundleName, moduleName, key, type, parentName and priority come from
        // Component.
        String s = "";
        s += "applicationId=" + id;
        s += ", bundlename=" + bundleName;
        s += ", modulename=" + moduleName;
        s += ", moduleType=" + moduleType;
        s += ", componentKey=" + key;
        s += ", componentType=" + type.name();
        s += ", parentName=" + parentName;
        s += ", priority=" + priority;

        return "Module:[" + s + "]";
    }
}
