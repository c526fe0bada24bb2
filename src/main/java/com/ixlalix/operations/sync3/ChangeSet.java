/*
 * Holds a growable, ordered list of component specs and an enabled flag fixed at construction.
 * SyncRequest reads the flag to decide downloads, and getItems returns the live list.
 */
package com.ixlalix.operations.sync3;

import com.ixlalix.operations.component2.ComponentSpec;

import java.util.ArrayList;
import java.util.List;

public class ChangeSet {
    private List<ComponentSpec> items;
    private boolean enabled;

    public ChangeSet(boolean enabled) {
        this.enabled = enabled;
        this.items = new ArrayList<>();
    }

    public void addItem(ComponentSpec spec) {
        this.items.add(spec);
    }

    public List<ComponentSpec> getItems() {
        return this.items;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
