/*
 * Wraps one J2V8 runtime that scripts run in. The constructor creates the runtime. When asked, it
 * registers the DataManager, Console and ImageUtils modules as JavaScript globals and then
 * evaluates two bundled raw-resource scripts. initServiceBundle can add scripts from the bundle
 * file store afterwards. The execute methods either call a function already defined in the runtime
 * or evaluate source first and then call a function by name. The module objects hold handles into
 * the runtime, so release frees them before the runtime itself.
 */
package com.ixlalix.operations.jsengine.v8;

import android.content.Context;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.component2.VersionedItem;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.eudr.R;
import com.ixlalix.operations.jsengine.v8.modules.v1.ConsoleModuleV1;
import com.ixlalix.operations.jsengine.v8.modules.v1.DataManagerModuleV1;
import com.ixlalix.operations.jsengine.v8.modules.v1.ImageUtilsModuleV1;
import com.ixlalix.operations.jsengine.v8.utils.V8Utils;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.FileUtils;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.StringUtil;

import java.io.File;
import java.util.List;

import lombok.SneakyThrows;

/**
 * creates an instance of the V8 engine and injects APIs
 */
public class V8Instance {

    private final static String TAG = "V8Instance";

    private final V8 v8;
    /**
     * Null when the instance was built without modules; release checks each one before freeing it.
     */
    private final DataManagerModuleV1 dataManagerModuleV1;
    private final ConsoleModuleV1 consoleModuleV1;
    private final ImageUtilsModuleV1 imageUtilsModuleV1;


    /**
     * Same as passing null for the application id and both names, so the DataManager module, if
     * created, falls back to the current app's values.
     */
    public V8Instance(boolean initModules) {
        this(initModules, null, null, null);
    }

    /**
     * creates a new V8 instance. If initModules is true, the DataManager, Console and ImageUtils modules
     * are registered and the bo query utils and stringify scripts are loaded.
     * If applicationId, bundleName and moduleName are all empty, the DataManager module uses the current app's values.
     *
     * @param initModules true, if modules should be initialized
     */
    public V8Instance(boolean initModules, Integer applicationId, String bundleName, String moduleName) {
        // Taken before the runtime is created, so the logged init time covers runtime creation,
        // module registration and both resource scripts.
        long start = System.currentTimeMillis();

        this.v8 = V8.createV8Runtime();


        if (initModules) {

            dataManagerModuleV1 = new DataManagerModuleV1(applicationId, bundleName, moduleName);
            dataManagerModuleV1.init(this.v8);

            consoleModuleV1 = new ConsoleModuleV1();
            consoleModuleV1.init(this.v8);

            imageUtilsModuleV1 = new ImageUtilsModuleV1();
            imageUtilsModuleV1.init(this.v8);

            // Both scripts are read from app resources through the AppManager context, and each is
            // skipped when its resource text is empty.
            initBoQueryUtils(AppManager.getInstance().getContext());
            initStringify(AppManager.getInstance().getContext());
            LogUtil.debug(LogTags.of("JSEngine", "V8"), "V8 Init time: " + (System.currentTimeMillis() - start) + " ms.", LogDestination.CONSOLE_ONLY, getClass());
        } else {
            dataManagerModuleV1 = null;
            consoleModuleV1 = null;
            imageUtilsModuleV1 = null;
        }
    }


    /**
     * Calls a function already defined in the runtime's global scope, passing the parameters
     * converted to a V8Array. The array is released in the finally block, so a script error does
     * not leave it open. The return value is converted to a native object first and, if it was a
     * V8Object, released afterwards, since the converted result no longer needs the handle.
     * Primitive returns such as numbers or strings are not V8Objects and skip that release.
     */
    public Object executeFunction(String functionNameV8, List<Object> parameters) {
        Object result = null;
        V8Array paramsV8 = V8Utils.list2V8Array(v8, parameters);
        Object returnValue;
        try {
            returnValue = this.v8.executeFunction(functionNameV8, paramsV8);
        } finally {
            V8Utils.releaseV8Object(paramsV8);
        }
        result = V8Utils.optV8Object2NativeObject(returnValue);

        if (returnValue != null && (returnValue instanceof V8Object)) {
            V8Utils.releaseV8Object((V8Object) returnValue);
        }

        return result;
    }

    /**
     * Evaluates the source first so that a function it declares exists, then calls that function
     * by name with no arguments and returns its string result. Empty or null source returns null
     * without calling anything.
     */
    public String executeStringFunction(String functionSourceV8, String functionNameV8) throws ClientException {
        if (v8 == null) {
            throw new ClientException(ClientExceptionCode.SCRIPT_EXECUTION_ERROR, "Cannot call function v8 instance not initialized correctly-", LogTags.of("V8"), null);
        }
        if (!StringUtil.isEmpty(functionSourceV8)) {
            v8.executeVoidScript(functionSourceV8);
            return v8.executeStringFunction(functionNameV8, null);
        }
        return null;
    }

    /**
     * Like executeStringFunction but discards any result; empty source does nothing at all.
     */
    public void executeVoidFunction(String functionSourceV8, String functionNameV8) throws ClientException {
        if (v8 == null) {
            throw new ClientException(ClientExceptionCode.SCRIPT_EXECUTION_ERROR, "Cannot call function v8 instance not initialized correctly-", LogTags.of("V8"), null);
        }
        if (!StringUtil.isEmpty(functionSourceV8)) {
            v8.executeVoidScript(functionSourceV8);
            v8.executeVoidFunction(functionNameV8, null);
        }
    }

    public void executeVoidFunction(String functionSourceV8, String functionNameV8, List<Object> parameters) throws ClientException {
        if (v8 == null) {
            throw new ClientException(ClientExceptionCode.SCRIPT_EXECUTION_ERROR, "Cannot call function v8 instance not initialized correctly-", LogTags.of("V8"), null);
        }
        if (!StringUtil.isEmpty(functionSourceV8)) {
            v8.executeVoidScript(functionSourceV8);

            // The parameter array is released after the call, also when it fails (release(true) would report it),
            // and the return value is discarded.
            V8Array paramsV8 = V8Utils.list2V8Array(v8, parameters);
            try {
                v8.executeVoidFunction(functionNameV8, paramsV8);
            } finally {
                V8Utils.releaseV8Object(paramsV8);
            }
        }
    }

    /**
     * Evaluates the bo_query_utils raw resource in the global scope; an empty resource leaves the
     * runtime unchanged.
     */
    public void initBoQueryUtils(Context context) {
        String boQueryUtils = FileUtils.readRawResource(context, R.raw.bo_query_utils);
        if (!StringUtil.isEmpty(boQueryUtils)) {
            this.v8.executeVoidScript(boQueryUtils);
        }
    }

    /**
     * injects the Service Bundle code into the V8 engine
     */
    @SneakyThrows
    public void initServiceBundle(List<VersionedItem> versionedItems) {
        // A null list adds nothing. Bundles are evaluated in list order, so a later file can use
        // globals an earlier one defined, and the first failing file ends the loop with the rest
        // not loaded. @SneakyThrows lets checked exceptions from reading or decoding pass out
        // without being declared.
        if (versionedItems != null) {
            for (VersionedItem versionedItem : versionedItems) {
                try {
                    // The file is located by the item's application id, bundle name and file name,
                    // and its bytes are decoded as UTF-8 before evaluation.
                    File bundleFile = AppManager.getInstance().getDataAccess().getBundleFileStore().getChildFile(versionedItem.getApplicationId(), versionedItem.getBundleName(), versionedItem.getFilename());
                    String versionedBundleToString = new String(FileUtils.readFileBytes(bundleFile.getAbsolutePath()), "UTF-8");
                    this.v8.executeVoidScript(versionedBundleToString);

                } catch (ClientException ce) {
                    throw ce;
                }
            }
        }
    }

    /**
     * Evaluates the stringify raw resource in the global scope, skipped when the resource text is
     * empty.
     */
    public void initStringify(Context context) {
        String utils = FileUtils.readRawResource(context, R.raw.stringify);
        if (!StringUtil.isEmpty(utils)) {
            this.v8.executeVoidScript(utils);
        }
    }

    /**
     * releases the V8 instance
     */
    public void release() {
        // Modules are released before the runtime because each holds a V8Object inside it.
        // release(true) reports handles still open, and the reference count logged just before
        // shows how many remain.
        if(v8 != null) {
            if(dataManagerModuleV1 != null) {
                dataManagerModuleV1.release();
            }
            if(consoleModuleV1 != null) {
                consoleModuleV1.release();
            }
            if(imageUtilsModuleV1 != null) {
                imageUtilsModuleV1.release();
            }
            LogUtil.debug(LogTags.of("JSEngine", "V8"), "V8Instance.release() referenceCount:" + v8.getObjectReferenceCount(), LogDestination.CONSOLE_ONLY, getClass());
            v8.release(true);
        }
    }
}
