package com.ixlalix.operations.api;

import com.ixlalix.operations.component2.ChangeListenerInfo;

/**
 * Callbacks for name changes and item changes, both reported per project.
 */
public interface ChangeListener {

    void onNameChanged(Integer projectId, String entityName);

    void onItemChanged(Integer projectId, ChangeListenerInfo item);

}
