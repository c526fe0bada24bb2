/*
 * Base for one running component instance, identified by application id plus instance key;
 * component key and type are fixed at construction. The manager sets the calling trigger and
 * listener before startFlow, and tags hold extra values by name. Subclasses implement the flow
 * callbacks and setAttribute.
 */
package com.ixlalix.operations.component;

import com.ixlalix.operations.component2.ComponentType;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class ComponentInstance implements ComponentInstanceListener {
    protected final Integer applicationId;
    protected final String componentKey;
    protected final String componentInstanceKey;
    protected final ComponentType componentType;

    protected String callingTrigger;
    protected String callingListener;

    protected Map<String, Object> tags;

    protected ComponentInstance(Integer applicationId, String componentKey, String componentInstanceKey, ComponentType componentType) {
        this.applicationId = applicationId;
        this.componentKey = componentKey;
        this.componentInstanceKey = componentInstanceKey;
        this.componentType = componentType;

        tags = new HashMap<>();
    }

    /**
     * Two instances are the same when their application ids are equal as int values and their
     * instance keys are equal. A null argument or a null own application id gives false, and comp
     * must carry a non-null application id.
     */
    public boolean isSameInstance(ComponentInstance comp) {
        Boolean isSameComp = false;
        if (comp != null) {
            isSameComp = applicationId != null && applicationId.intValue() == comp.getApplicationId().intValue() && componentInstanceKey.equals(comp.getComponentInstanceKey());
        }
        return isSameComp;
    }

    /**
     * A namespace of "ns" and a component name of "comp" give "ns|comp"; an empty namespace gives
     * just "comp"; an empty or null component name throws IllegalArgumentException.
     */
    public static String buildComponentInstanceKey(String namespace, String componentName) {
        StringBuilder builder = new StringBuilder();
        if (!StringUtil.isEmpty(namespace)) {
            builder.append(namespace).append("|");
        }
        if (StringUtil.isEmpty(componentName)) {
            throw new IllegalArgumentException("getComponentInstanceKey() - componentname null or empty string is not allowed!");
        }
        return builder.append(componentName).toString();
    }

    public void setCallingListener(String callingListener) {
        this.callingListener = callingListener;
    }

    public void setCallingTrigger(String callingTrigger) {
        this.callingTrigger = callingTrigger;
    }

    /**
     * Empty keys and null values are ignored silently, so getTag returning null means the tag was
     * either never set or rejected.
     */
    public void putTag(String key, Object value) {
        if (!StringUtil.isEmpty(key) && value != null) {
            tags.put(key, value);
        }
    }

    public abstract void setAttribute(String attributeName, Object attributValue) throws ClientException;

    @Override
    public String toString() {
        return "ComponentInstance:["
                + "applicationId=" + applicationId
                + ", componentKey=" + componentKey
                + ", componentInstanceKey=" + componentInstanceKey
                + ", componentType=" + componentType.name()
                + ", callingTrigger=" + callingTrigger
                + ", callingListener=" + callingListener
                + ", tags=" + tags
                + "]";
    }

    public Integer getApplicationId() {
        return applicationId;
    }

    public String getComponentInstanceKey() {
        return componentInstanceKey;
    }

    public ComponentType getComponentType() {
        return componentType;
    }

    public Object getTag(String key) {
        return tags.get(key);
    }

    /**
     * Same comparison as isSameInstance but on raw values, returning false instead of failing when
     * any id or key is null.
     */
    public boolean matchesInstance(Integer applicationId, String componentInstanceKey) {
        return applicationId != null && componentInstanceKey != null && this.applicationId != null
                && this.applicationId.intValue() == applicationId.intValue() && this.componentInstanceKey.equals(componentInstanceKey);
    }
}
