/*
 * Builds one JS object whose methods forward script output to the app log. init creates the
 * object, adds it to the runtime under the global name console, then registers one Java callback
 * per method name. Each callback converts its arguments to native values, joins them into one line
 * and picks the log call by the name it was registered under. release frees the object's handle;
 * before init the field is null and the call does nothing.
 */
package com.ixlalix.operations.jsengine.v8.modules.v1;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.jsengine.v8.V8Module;
import com.ixlalix.operations.jsengine.v8.utils.V8Utils;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;

/**
 * Exposes a global console object to scripts. log, info and debug write a debug line, warn a warning and error an
 * error, each of the arguments joined by spaces, to the console log only.
 */
public class ConsoleModuleV1 implements V8Module {

    public static final String NAME = "console";

    private V8Object consoleV8Object;

    @Override
    public void init(V8 v8) {
        consoleV8Object = new V8Object(v8);
        v8.add(NAME, consoleV8Object);
        for (String level : new String[]{"log", "info", "debug", "warn", "error"}) {
            // Each loop pass registers its own callback, and that callback captures the pass's
            // name in level, which later picks the log call.
            consoleV8Object.registerJavaMethod((JavaVoidCallback) (receiver, parameters) -> {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < parameters.length(); i++) {
                    Object value = parameters.get(i);
                    // A space goes before every argument but the first, so console.log("a", 1,
                    // true) logs "a 1 true"; objects and arrays print as their converted Map or
                    // List.
                    text.append(i > 0 ? " " : "").append(V8Utils.optV8Object2NativeObject(value));
                    // Each argument's handle is released right after it is read, so handles do not
                    // pile up over many calls.
                    V8Utils.releaseV8Object(value);
                }
                if (level.equals("error")) {
                    LogUtil.error(LogTags.of("JSEngine", "Console"), text.toString(), null, LogDestination.CONSOLE_ONLY, getClass());
                } else if (level.equals("warn")) {
                    LogUtil.warning(LogTags.of("JSEngine", "Console"), text.toString(), null, LogDestination.CONSOLE_ONLY, getClass());
                } else {
                    // log, info and debug all arrive here, so their lines are not told apart in
                    // the log.
                    LogUtil.debug(LogTags.of("JSEngine", "Console"), text.toString(), LogDestination.CONSOLE_ONLY, getClass());
                }
            }, level);
        }
    }

    @Override
    public void release() {
        V8Utils.releaseV8Object(consoleV8Object);
    }
}
