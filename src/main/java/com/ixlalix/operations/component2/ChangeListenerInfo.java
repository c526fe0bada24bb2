package com.ixlalix.operations.component2;

public class ChangeListenerInfo {
    private final String listenerName;
    private final Integer id;
    private final String key;
    private Integer priority;
    private final boolean active;
    private final boolean enabled;
    private final String scope;
    private final boolean visible;

    public ChangeListenerInfo(Integer id, String key, Integer priority, boolean active, boolean enabled, String scope, boolean visible) {
        // Fixed for every instance; no constructor argument sets it.
        this.listenerName = "BoChangeListener";
        this.id = id;
        this.key = key;
        this.priority = priority;
        this.active = active;
        this.enabled = enabled;
        this.scope = scope;
        this.visible = visible;
    }

    public Integer getId() {
        return id;
    }

    /**
     * This and getLabel both derive from the same key through Component, so a null key reaches
     * those helpers as is.
     */
    public String getKeyName() {
        return Component.getBaseName(key);
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return Component.getPartName(key);
    }

    public Integer getPriority() {
        return priority;
    }

    public String getScope() {
        return scope;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isActive() {
        return active;
    }
}
