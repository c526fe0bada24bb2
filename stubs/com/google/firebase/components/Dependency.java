// Stand-in for Firebase's components.Dependency, which can't be had here: what a component needs and how.
package com.google.firebase.components;

/**
 * Unlike Firebase's Dependency, this stub defines no equals or hashCode, so two dependencies
 * compare only by identity.
 */
public final class Dependency {
    private static final int REQUIRED = 1, SET = 2;
    private static final int DIRECT = 0, PROVIDER = 1;

    private final Qualified<?> anInterface;
    private final int type;
    private final int injection;

    private Dependency(Qualified<?> anInterface, int type, int injection) {
        this.anInterface = anInterface;
        this.type = type;
        this.injection = injection;
    }

    public static Dependency required(Class<?> anInterface) {
        return new Dependency(Qualified.unqualified(anInterface), REQUIRED, DIRECT);
    }

    public static Dependency required(Qualified<?> anInterface) {
        return new Dependency(anInterface, REQUIRED, DIRECT);
    }

    public static Dependency setOf(Class<?> anInterface) {
        return new Dependency(Qualified.unqualified(anInterface), SET, DIRECT);
    }

    public static Dependency requiredProvider(Class<?> anInterface) {
        return new Dependency(Qualified.unqualified(anInterface), REQUIRED, PROVIDER);
    }
}
