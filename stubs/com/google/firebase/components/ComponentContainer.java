// Stand-in for Firebase's components.ComponentContainer, which can't be had here.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.Set;

public interface ComponentContainer {
    <T> T get(Class<T> anInterface);

    <T> T get(Qualified<T> anInterface);

    <T> Set<T> setOf(Class<T> anInterface);

    <T> Provider<T> getProvider(Class<T> anInterface);
}
