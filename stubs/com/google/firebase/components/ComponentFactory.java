// Stand-in for Firebase's components.ComponentFactory, which can't be had here.
package com.google.firebase.components;

public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
