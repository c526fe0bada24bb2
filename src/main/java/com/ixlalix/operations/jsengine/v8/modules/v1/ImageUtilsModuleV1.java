package com.ixlalix.operations.jsengine.v8.modules.v1;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;
import com.ixlalix.operations.jsengine.v8.V8Module;
import com.ixlalix.operations.jsengine.v8.utils.V8Utils;

/**
 * Exposes the global ImageUtils object to scripts. No caller or script in the project names a function of it, so it
 * carries none.
 */
public class ImageUtilsModuleV1 implements V8Module {

    public static final String NAME = "ImageUtils";

    private V8Object imageUtilsV8Object;

    @Override
    public void init(V8 v8) {
        imageUtilsV8Object = new V8Object(v8);
        v8.add(NAME, imageUtilsV8Object);
    }

    @Override
    public void release() {
        V8Utils.releaseV8Object(imageUtilsV8Object);
    }
}
