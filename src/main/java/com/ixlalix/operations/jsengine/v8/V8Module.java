package com.ixlalix.operations.jsengine.v8;

import com.eclipsesource.v8.V8;

/**
 * A global object that V8Instance registers in a runtime: init adds it, release frees its handle before the runtime goes.
 */
public interface V8Module {
    void init(V8 v8);

    void release();
}
