// Stand-in for Firebase's inject.Provider, which can't be had here.
package com.google.firebase.inject;

public interface Provider<T> {
    T get();
}
