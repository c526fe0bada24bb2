// Stand-in for React Native, which can't run here: there is no JavaScript, so each call the app makes into it
// (JS module calls such as RCTDeviceEventEmitter.emit or RCTEventEmitter.receiveEvent, AppRegistry.runApplication,
// invoked JSCallbacks) is kept here, in order, for a caller to read.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class JSRecord {

    public static final class Entry {
        /** JS module interface (e.g. "RCTDeviceEventEmitter"), "AppRegistry" or "Callback". */
        public final String module;
        /** Method called (e.g. "emit", "receiveEvent", "runApplication") or the callback's name. */
        public final String method;
        public final List<Object> args;

        Entry(String module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args == null ? Collections.emptyList() : Collections.unmodifiableList(Arrays.asList(args.clone()));
        }

        @Override
        public String toString() {
            return module + "." + method + args;
        }
    }

    private static final List<Entry> entries = new ArrayList<>();

    public static synchronized void add(String module, String method, Object... args) {
        entries.add(new Entry(module, method, args));
    }

    /** A copy of everything recorded so far, oldest first. */
    public static synchronized List<Entry> entries() {
        return new ArrayList<>(entries);
    }

    public static synchronized void clear() {
        entries.clear();
    }
}
