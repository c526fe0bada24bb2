// Stand-in for Firebase's components.Qualified, which can't be had here: a type with an optional qualifier annotation.
package com.google.firebase.components;

import java.lang.annotation.Annotation;
import java.util.Objects;

/**
 * Unqualified means a null qualifier here, whereas Firebase uses a marker annotation instead.
 */
public final class Qualified<T> {
    private final Class<? extends Annotation> qualifier;
    private final Class<T> type;

    private Qualified(Class<? extends Annotation> qualifier, Class<T> type) {
        this.qualifier = qualifier;
        this.type = type;
    }

    public static <T> Qualified<T> qualified(Class<? extends Annotation> qualifier, Class<T> type) {
        return new Qualified<>(qualifier, type);
    }

    static <T> Qualified<T> unqualified(Class<T> type) {
        return new Qualified<>(null, type);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Qualified && ((Qualified<?>) o).type == type && ((Qualified<?>) o).qualifier == qualifier;
    }

    @Override
    public int hashCode() {
        return Objects.hash(qualifier, type);
    }
}
