/*
 * Holds the settings of one change listener: an id, a key, a pool id, update and delete flags, a
 * script and an emit-events flag. The bundle and module names are not stored; each call derives
 * them from the key through Component's static helpers.
 */
package com.ixlalix.operations.component2;

public class ChangeListenerInfo {
    private final String listenerName;
    private final Integer id;
    private final String key;
    private Integer poolId;
    /**
     * updateListener and deleteListener are independent flags, so both, either or neither may be
     * set.
     */
    private final boolean updateListener;
    private final boolean deleteListener;
    private final String script;
    private final boolean emitEvents;

    public ChangeListenerInfo(Integer id, String key, Integer poolId, boolean updateListener, boolean deleteListener, String script, boolean emitEvents) {
        // The listener name is the same fixed value for every instance and is not taken from any
        // argument.
        this.listenerName = "BoChangeListener";
        this.id = id;
        this.key = key;
        this.poolId = poolId;
        this.updateListener = updateListener;
        this.deleteListener = deleteListener;
        this.script = script;
        this.emitEvents = emitEvents;
    }

    public Integer getId() {
        return id;
    }

    /**
     * This and getModuleName both derive from the same key through Component, so a null key reaches
     * those helpers as is.
     */
    public String getBundleName() {
        return Component.getBaseName(key);
    }

    public String getKey() {
        return key;
    }

    public String getModuleName() {
        return Component.getPartName(key);
    }

    public Integer getPoolId() {
        return poolId;
    }

    public String getScript() {
        return script;
    }

    public boolean isDeleteListener() {
        return deleteListener;
    }

    public boolean isEmitEvents() {
        return emitEvents;
    }

    public boolean isUpdateListener() {
        return updateListener;
    }
}
