/*
 * Base for named components identified by a string key of the form bundle or bundle#module. The
 * static helpers build that key and split it back apart. Each instance computes its key once in
 * the constructor from the bundle and module names. getName picks one of the two names according
 * to the component type.
 */
package com.ixlalix.operations.component2;

import com.ixlalix.operations.utils.StringUtil;

public abstract class Component {

    /**
     * Example: ("sales", "edit") gives "sales#edit", while ("sales", null) or ("sales", "") gives
     * just "sales".
     */
    public static String buildKey(String bundle, String module) {
        // module is optional
        StringBuilder key = new StringBuilder();
        key.append(bundle);
        if (!StringUtil.isEmpty(module)) { // '#' serves as sepparator
            key.append("#")
                    .append(module);
        }
        return key.toString();
    }

    public static String getBaseName(String key) {
        if (StringUtil.isEmpty(key)) {
            throw new IllegalArgumentException("ComponentKey may not be empty");
        }
        if (key.contains("#")) {
            // split drops trailing empty strings, so "sales#" yields ["sales"] and "#edit" yields
            // an empty base name.
            String[] keyParts = key.split("#");
            return keyParts[0];
        } else {
            return key;
        }
    }

    public static String getPartName(String key) {
        if (StringUtil.isEmpty(key)) {
            throw new IllegalArgumentException("ComponentKey may not be empty");
        }
        if (key.contains("#")) {
            String[] keyParts = key.split("#");
            // A part is returned only when there is exactly one separator. "a#b" returns "b",
            // while "a#" (one piece after split) and "a#b#c" (three pieces) return null.
            return keyParts.length == 2 ? keyParts[1] : null;
        }
        return null;
    }

    public static boolean hasNonEmptyPart(String key) {
        if (StringUtil.isEmpty(key)) {
            throw new IllegalArgumentException("ComponentKey may not be empty");
        }
        String[] keyParts = key.split("#");
        return keyParts.length == 2 && !StringUtil.isEmpty(keyParts[1]);
    }

    protected Integer id;
    protected String key;
    protected String bundleName;
    protected String moduleName;
    protected String parentName;
    protected ComponentType type;
    protected Integer priority;

    protected Component(Integer id, String bundleName, String moduleName, String parentName,
                        ComponentType type, Integer priority) {
        this.id = id;
        // The key is derived only here, so subclasses that later change bundleName or moduleName
        // must keep key in step themselves.
        this.key = buildKey(bundleName, moduleName);
        this.bundleName = bundleName;
        this.moduleName = moduleName;
        this.parentName = parentName;
        this.type = type;
        this.priority = priority;
    }

    public Integer getId() {
        return id;
    }

    public String getBundleName() { return bundleName; }

    public String getKey() {
        return key;
    }

    public String getName() {
        // Switching on a null type throws NullPointerException, so type must be set before this is
        // called.
        switch (type) {
            case MODULE:
            case MODULEFLOW:
                return moduleName;
            case BUNDLE:
            case BUNDLEFLOW:
                return bundleName;
            default:
                return null;
        }
    }

    public ComponentType getType() {
        return type;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getParentName() {
        return parentName;
    }

    public Integer getPriority() {
        return priority;
    }

    public boolean hasParentName() {
        return !StringUtil.isEmpty(parentName);
    }
}
