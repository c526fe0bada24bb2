// Stand-in for Firebase's components.Component, which can't be had here: the interfaces a component provides, its
// dependencies and the factory that builds it from a container.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Component built through Builder, holding its provided interfaces, dependencies and factory; only
 * the factory can be read back.
 */
public final class Component<T> {
    private final List<Class<? super T>> providedInterfaces;
    private final List<Dependency> dependencies;
    private final ComponentFactory<T> factory;

    private Component(List<Class<? super T>> providedInterfaces, List<Dependency> dependencies, ComponentFactory<T> factory) {
        this.providedInterfaces = providedInterfaces;
        this.dependencies = dependencies;
        this.factory = factory;
    }

    @SafeVarargs
    public static <T> Builder<T> builder(Class<T> anInterface, Class<? super T>... additionalInterfaces) {
        Builder<T> builder = new Builder<>();
        builder.providedInterfaces.add(anInterface);
        builder.providedInterfaces.addAll(Arrays.asList(additionalInterfaces));
        return builder;
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }

    public static final class Builder<T> {
        private final List<Class<? super T>> providedInterfaces = new ArrayList<>();
        private final List<Dependency> dependencies = new ArrayList<>();
        private ComponentFactory<T> factory;

        /**
         * Firebase rejects a dependency on an interface the component itself provides; this stub
         * adds any dependency unchecked.
         */
        public Builder<T> add(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> factory(ComponentFactory<T> value) {
            factory = value;
            return this;
        }

        public Component<T> build() {
            if (factory == null) throw new IllegalStateException("Missing required property: factory.");
            return new Component<>(Collections.unmodifiableList(providedInterfaces), Collections.unmodifiableList(dependencies), factory);
        }
    }
}
