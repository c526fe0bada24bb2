/*
 * Keeps a flow's ComponentInstance objects as a last-in-first-out stack whose top is the component
 * that is currently running. Entries that implement SyncListener get onDone when pop, popAndPeek,
 * popUntilMatchAndPeek or clear removes them. peek, contains, size and toString only read the
 * stack.
 */
package com.ixlalix.operations.component;

import com.ixlalix.operations.component2.SyncListener;

import java.util.Enumeration;
import java.util.Map;
import java.util.Stack;

public class ComponentCallStack {

    private final String tag = ComponentCallStack.class.getSimpleName();

    private Stack<ComponentInstance> components;

    public ComponentCallStack() {
        components = new Stack<>();
    }

    /**
     * Every SyncListener entry gets onDone before the stack is emptied, so each listener is still
     * on the stack when it is notified.
     */
    public void clear() {
        Enumeration<ComponentInstance> e = components.elements();
        // notify all sync listeners on the stack that they are done
        while(e.hasMoreElements()) {
            ComponentInstance element = e.nextElement();
            if(element instanceof SyncListener) {
                ((SyncListener)element).onDone();
            }
        }
        components.clear();
    }

    /**
     * Scans from the bottom of the stack to the top and returns true at the first entry whose
     * matchesInstance accepts the pair. An empty stack gives false.
     */
    public boolean contains(Integer applicationId, String componentInstanceKey) {
        String message = "contains(applicationId=" + applicationId + ", componentInstanceKey=" + componentInstanceKey + ")";

        Enumeration<ComponentInstance> e = components.elements();
        ComponentInstance component = null;
        while(e.hasMoreElements()) {
            component = e.nextElement();
            String msg = "findComponentInstance - componentInstance=" + component;

            if(component.matchesInstance(applicationId, componentInstanceKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null on an empty stack instead of letting Stack.peek throw EmptyStackException.
     */
    public ComponentInstance peek() {
        if(!components.isEmpty()) {
            return components.peek();
        }
        return null;
    }

    /**
     * Returns null on an empty stack. A removed SyncListener is notified only after it has left
     * the stack.
     */
    public ComponentInstance pop() {
        ComponentInstance result = null;
        if(!components.isEmpty()) {
            result = components.pop();
            if(result != null && result instanceof SyncListener) {
                ((SyncListener)result).onDone();
            }
        }
        return result;
    }

    /**
     * With the stack [A, B, C] this pops C and returns B. With [A] it pops A and returns null.
     * With an empty stack it returns null without popping.
     */
    public ComponentInstance popAndPeek() {
        ComponentInstance result = null;
        if(!components.isEmpty()) {
            // discard the current component on the stack
            pop();
            // return the resume point, if any
            if(!components.isEmpty()) {
                result = components.peek();
            }
            String message = "popAndPeek() remainingCallStack: " + components.toString();
        }
        return result;
    }


    /**
     * Works recursively, one call per removed entry. Each top that is not the same instance as the
     * target is dropped from instances under its key and popped, with onDone if it is a
     * SyncListener. The match stays on the stack and is returned. For [A, B, C] with target A, C
     * and B are removed and A is returned. If no entry matches, the stack ends empty and the
     * result is null.
     */
    public ComponentInstance popUntilMatchAndPeek(ComponentInstance otherComponentInstance, Map<String, ComponentInstance> instances) {
        String message = "popUntilMatchAndPeek(otherComponentInstance=" + otherComponentInstance + ")";

        if(!components.isEmpty()) {
            ComponentInstance currentComponentInstance = peek();
            if(currentComponentInstance != null) {
                // keep popping until the target component is on top of the stack
                if(currentComponentInstance.isSameInstance(otherComponentInstance)) {
                    return (! components.isEmpty() ? components.peek() : null);
                }
                else {
                    // remove the instance from the instances map
                    instances.remove(currentComponentInstance.getComponentInstanceKey());
                    pop();
                    return popUntilMatchAndPeek(otherComponentInstance, instances);
                }
            }
        }
        return null;
    }

    public void push(ComponentInstance component) {
        components.push(component);
    }

    public int size() {
        return components.size();
    }


    /**
     * Lists the instance keys from bottom to top, each followed by "|". Keys a and b give
     * "ComponentCallStack=[a|b|]".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ComponentCallStack=[");
        Enumeration<ComponentInstance> e = components.elements();
        while(e.hasMoreElements()) {
            ComponentInstance element = e.nextElement();
            builder.append(element.componentInstanceKey);
            builder.append("|");
        }
        builder.append("]");
        return builder.toString();
    }
}
