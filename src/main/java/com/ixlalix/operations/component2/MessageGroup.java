/*
 * Names a list of ItemFlag entries. The list is stored and returned by reference, so changes to it
 * are shared with the caller.
 */
package com.ixlalix.operations.component2;

import java.util.List;

public class MessageGroup {
    private String name;
    private List<ItemFlag> items;

    public MessageGroup(String name, List<ItemFlag> items) {
        this.name = name;
        this.items = items;
    }

    public List<ItemFlag> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }
}
