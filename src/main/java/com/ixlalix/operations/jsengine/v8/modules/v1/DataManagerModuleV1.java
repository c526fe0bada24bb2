/*
 * Exposes a JavaScript global named DataManager whose functions call back into the Java methods
 * below. Scripts can read, write and delete context values in four scopes (global, application,
 * bundle and module), get the current user name, query, count and insert business objects, and
 * write queue upload entries. The scope ids are fixed at construction, either from the arguments
 * or from the current app, and the context and pool calls use them. init sets the runtime that the
 * getters use to build V8 values, and release frees the registered object. Apart from
 * writeQueueEntry, failures are printed and swallowed, so scripts see null or nothing instead of
 * an exception.
 */
package com.ixlalix.operations.jsengine.v8.modules.v1;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.ixlalix.operations.api.ReportApi;
import com.ixlalix.operations.api.ServiceApi;
import com.ixlalix.operations.component2.BaseValue;
import com.ixlalix.operations.component2.CountQuery;
import com.ixlalix.operations.component2.SelectQuery;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.jsengine.v8.V8Module;
import com.ixlalix.operations.jsengine.v8.utils.V8DomainObjectUtils;
import com.ixlalix.operations.jsengine.v8.utils.V8Utils;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.StringUtil;

import java.util.Map;

public class DataManagerModuleV1 implements V8Module {

    /**
     * Each constant serves as both the Java method name and the JavaScript function name in init,
     * so renaming one of these methods needs its constant changed too.
     */
    public static final String GET_GLOBAL_CONTEXT_DATA = "getGlobalContextData";
    public static final String SET_GLOBAL_CONTEXT_DATA = "setGlobalContextData";
    public static final String DELETE_GLOBAL_CONTEXT_DATA = "deleteGlobalContextData";

    public static final String GET_APPLICATION_CONTEXT_DATA = "getApplicationContextData";
    public static final String SET_APPLICATION_CONTEXT_DATA = "setApplicationContextData";
    public static final String DELETE_APPLICATION_CONTEXT_DATA = "deleteApplicationContextData";

    public static final String GET_BUNDLE_CONTEXT_DATA = "getBundleContextData";
    public static final String SET_BUNDLE_CONTEXT_DATA = "setBundleContextData";
    public static final String DELETE_BUNDLE_CONTEXT_DATA = "deleteBundleContextData";

    public static final String GET_MODULE_CONTEXT_DATA = "getModuleContextData";
    public static final String SET_MODULE_CONTEXT_DATA = "setModuleContextData";
    public static final String DELETE_MODULE_CONTEXT_DATA = "deleteModuleContextData";

    public static final String GET_CURRENT_USER = "getCurrentUser";

    public final static String QUERY_BO = "queryBO";
    public final static String QUERY_BOS = "queryBOs";
    public final static String COUNT_BOS = "countBOs";
    public final static String INSERT_BO = "insertBO";
    public final static String WRITE_QUEUE_ENTRY = "writeQueueEntry";


    /**
     * Name of the global under which the module object is added to the runtime.
     */
    public static final String NAME = "DataManager";
    private final String TAG = DataManagerModuleV1.class.getSimpleName();

    /**
     * Set by init and used to build the V8 values returned to scripts.
     */
    private V8 v8;
    private V8Object dataManagerV8Object;
    /**
     * Scope ids used by the context and pool calls; queryBO, queryBOs and countBOs instead resolve
     * an id from the query's application name.
     */
    private final Integer applicationId;
    private final String bundlename;
    private final String modulename;

    @Override
    public void init(V8 v8) {
        this.v8 = v8;
        dataManagerV8Object = new V8Object(v8);

        // The object is added to the global scope before its methods are registered; both refer to
        // the same JavaScript object, so the global sees every registration below.
        this.v8.add(NAME, dataManagerV8Object);
        // Each class array must match the Java method's parameter types exactly, because the
        // method is found by reflection with this name and these types, and JavaScript arguments
        // are converted to them. Object parameters receive the raw value passed by the script.
        dataManagerV8Object.registerJavaMethod(this, WRITE_QUEUE_ENTRY, WRITE_QUEUE_ENTRY, new Class<?>[]{String.class, Integer.class, String.class, String.class, Object.class, String.class});

        dataManagerV8Object.registerJavaMethod(this, SET_GLOBAL_CONTEXT_DATA, SET_GLOBAL_CONTEXT_DATA, new Class<?>[]{String.class, Object.class});
        dataManagerV8Object.registerJavaMethod(this, DELETE_GLOBAL_CONTEXT_DATA, DELETE_GLOBAL_CONTEXT_DATA, new Class<?>[]{String.class});
        dataManagerV8Object.registerJavaMethod(this, GET_GLOBAL_CONTEXT_DATA, GET_GLOBAL_CONTEXT_DATA, new Class<?>[]{String.class});

        dataManagerV8Object.registerJavaMethod(this, SET_APPLICATION_CONTEXT_DATA, SET_APPLICATION_CONTEXT_DATA, new Class<?>[]{String.class, Object.class});
        dataManagerV8Object.registerJavaMethod(this, DELETE_APPLICATION_CONTEXT_DATA, DELETE_APPLICATION_CONTEXT_DATA, new Class<?>[]{String.class});
        dataManagerV8Object.registerJavaMethod(this, GET_APPLICATION_CONTEXT_DATA, GET_APPLICATION_CONTEXT_DATA, new Class<?>[]{String.class});

        dataManagerV8Object.registerJavaMethod(this, SET_BUNDLE_CONTEXT_DATA, SET_BUNDLE_CONTEXT_DATA, new Class<?>[]{String.class, Object.class});
        dataManagerV8Object.registerJavaMethod(this, DELETE_BUNDLE_CONTEXT_DATA, DELETE_BUNDLE_CONTEXT_DATA, new Class<?>[]{String.class});
        dataManagerV8Object.registerJavaMethod(this, GET_BUNDLE_CONTEXT_DATA, GET_BUNDLE_CONTEXT_DATA, new Class<?>[]{String.class});

        dataManagerV8Object.registerJavaMethod(this, SET_MODULE_CONTEXT_DATA, SET_MODULE_CONTEXT_DATA, new Class<?>[]{String.class, Object.class});
        dataManagerV8Object.registerJavaMethod(this, DELETE_MODULE_CONTEXT_DATA, DELETE_MODULE_CONTEXT_DATA, new Class<?>[]{String.class});
        dataManagerV8Object.registerJavaMethod(this, GET_MODULE_CONTEXT_DATA, GET_MODULE_CONTEXT_DATA, new Class<?>[]{String.class});

        dataManagerV8Object.registerJavaMethod(this, GET_CURRENT_USER, GET_CURRENT_USER, new Class<?>[0]);

        // queryBOs and countBOs take one query object that V8DomainObjectUtils converts, while
        // queryBO takes its parts as separate arguments, including a String array of columns.
        dataManagerV8Object.registerJavaMethod(this, QUERY_BOS, QUERY_BOS, new Class<?>[]{Object.class});
        dataManagerV8Object.registerJavaMethod(this, QUERY_BO, QUERY_BO, new Class<?>[]{String.class, Integer.class, String.class, String[].class, String.class});
        dataManagerV8Object.registerJavaMethod(this, COUNT_BOS, COUNT_BOS, new Class<?>[]{Object.class});
        dataManagerV8Object.registerJavaMethod(this, INSERT_BO, INSERT_BO, new Class<?>[]{String.class, Integer.class, String.class, Object.class});

    }

    @Override
    public void release() {
        // Frees only the module object; the runtime itself is not released here.
        V8Utils.releaseV8Object(dataManagerV8Object);
    }

    public DataManagerModuleV1(Integer applicationId, String bundlename, String modulename) {
        // Falls back to the current app only when all three are missing. For example, (7, null,
        // null) keeps id 7 with null bundle and module names, while (null, "", "") takes all three
        // from AppManager.
        if(applicationId == null && StringUtil.isEmpty(bundlename) && StringUtil.isEmpty(modulename)) {
            this.applicationId = AppManager.getInstance().getCurrentAppId();
            this.bundlename = AppManager.getInstance().getCurrentBundleName();
            this.modulename = AppManager.getInstance().getCurrentModuleName();

        } else {
            this.applicationId = applicationId;
            this.bundlename = bundlename;
            this.modulename = modulename;
        }
    }




    /**
     * Content is converted to native values, which the queue store serializes. Any failure is
     * rethrown as a ClientException with the queue-upload error code.
     */
    public void writeQueueEntry(String poolName, Integer thingId, String recordType, String operation, Object content, String endpoint) throws ClientException {
            // Uses this module's application id together with the given pool, endpoint, thing id,
            // record type and operation.
            ServiceApi cloudManager = AppManager.getInstance().getDataAccess();

            try {
                cloudManager.getQueueUploadStore().insertOrUpdateQueueUploadEntry(applicationId, poolName, endpoint, thingId, recordType, operation, V8Utils.optV8Object2NativeObject(content), true);
            } catch (Exception e) {
                throw new ClientException(ClientExceptionCode.DataManagerApiInsertOrUpdateQueueUploadEntryError, e.getLocalizedMessage(), LogTags.of("V8"), null);
            }
    }

    /**
     * Deletes from the application scope of this module's application id; a ClientException is
     * printed and the script is not told.
     */
    public void deleteApplicationContextData(String key) {
        try {
            AppManager.getInstance().getDataAccess().getContextStore().deleteApplicationEntry(applicationId, key);
        } catch (ClientException e) {
            e.printStackTrace();
        }
    }

    public void deleteBundleContextData(String key) {
        try {
            AppManager.getInstance().getDataAccess().getContextStore().deleteBundleEntry(applicationId, bundlename, key);
        } catch (ClientException e) {
            e.printStackTrace();
        }
    }

    public void deleteGlobalContextData(String key) {
        try {
            AppManager.getInstance().getDataAccess().getContextStore().deleteGlobalEntry(key);
        } catch (ClientException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyed by application id, bundle name and module name, so two modules of one bundle keep
     * separate entries under the same key.
     */
    public void deleteModuleContextData(String key) {
        StringUtil.isEmpty(modulename);
        try {
            AppManager.getInstance().getDataAccess().getContextStore().deleteModuleEntry(applicationId, bundlename, modulename, key);
        } catch (ClientException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored value converted to a V8 value, or null when the key is absent or the
     * store throws; scripts cannot tell these two cases apart.
     */
    public Object getApplicationContextData(String key) {
        try {
            BaseValue applicationContextData = AppManager.getInstance().getDataAccess().getContextStore().getApplicationEntry(applicationId, key);
            if(applicationContextData != null) {
                return V8Utils.nativeObject2OptV8Object(v8, applicationContextData.getValue());
            }
        } catch (ClientException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Object getBundleContextData(String key) {
        try {
            BaseValue data = AppManager.getInstance().getDataAccess().getContextStore().getBundleEntry(applicationId, bundlename, key);
            if(data != null) {
                return V8Utils.nativeObject2OptV8Object(v8, data.getValue());
            }
        } catch (ClientException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the username from the cloud settings on each call, so a change of user is seen without
     * registering again.
     */
    public String getCurrentUser() {
        return AppManager.getInstance().getCloudSettings().getUsername();
    }

    public Object getGlobalContextData(String key) {
        try {
            BaseValue globalContextData = AppManager.getInstance().getDataAccess().getContextStore().getGlobalEntry(key);
            if(globalContextData != null) {
                return V8Utils.nativeObject2OptV8Object(v8, globalContextData.getValue());
            }
        } catch (ClientException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Object getModuleContextData(String key) {
        StringUtil.isEmpty(modulename);
        try {
            BaseValue data = AppManager.getInstance().getDataAccess().getContextStore().getModuleEntry(applicationId, bundlename, modulename, key);
            if(data != null) {
                return V8Utils.nativeObject2OptV8Object(v8, data.getValue());
            }

        } catch (ClientException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The script value is converted to a native object before storing. Any Exception, not only
     * ClientException, is printed and dropped, so a failed write looks like a successful one to
     * the script.
     */
    public void setApplicationContextData(String key, Object nativeValue) {
        try {
            AppManager.getInstance().getDataAccess().getContextStore().putApplicationEntry(applicationId, key, V8Utils.optV8Object2NativeObject(nativeValue));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBundleContextData(String key, Object nativeValue) {
        try {
            String debugMessage = "setBundleContextDataV8(key= " + key + ", contextData= " + nativeValue + ")";

            AppManager.getInstance().getDataAccess().getContextStore().putBundleEntry(applicationId, bundlename, key, V8Utils.optV8Object2NativeObject(nativeValue));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setGlobalContextData(String key, Object value) {
        try {
            AppManager.getInstance().getDataAccess().getContextStore().putGlobalEntry(key, V8Utils.optV8Object2NativeObject(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the other setters but scoped to application, bundle and module together.
     */
    public void setModuleContextData(String key, Object nativeValue) {
        StringUtil.isEmpty(modulename);

        try {
            AppManager.getInstance().getDataAccess().getContextStore().putModuleEntry(applicationId, bundlename, modulename, key, V8Utils.optV8Object2NativeObject(nativeValue));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the properties under boName in the given pool for this application and thingId, after
     * V8Utils.serialize turns them into the stored form; errors are printed and dropped.
     */
    public void insertBO(String poolname, Integer thingId, String boName,  Object properties) {
        String debugMessage = "insertBO(poolname=" + poolname + ", thingId=" + thingId + ", key=" + boName + ")";

        try {
            AppManager.getInstance().getDataAccess().getBusinessObjectStore().putPoolEntry(applicationId, poolname, thingId, boName, V8Utils.serialize(properties));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a SelectQuery from the arguments, with a null thingId becoming 0 and every other
     * filter left null. With columns set, it returns only those columns as a V8 object built from
     * a map; otherwise the whole entry is converted by V8Utils. Any exception yields null.
     */
    public Object queryBO(String poolName, Integer thingId, String boName , String[] columns, String applicationName) {
        Object result = null;
        SelectQuery boQuery = new SelectQuery(applicationName, poolName, thingId == null ? 0: thingId, boName, null, columns, null, null, null, null, null, null, null, null);
        String debugMessage = "queryBO(boQuery=" + boQuery + ")";
        try {
            ReportApi reportsManager = AppManager.getInstance().getDataAccess().getBusinessObjectStore();
            // The application id is resolved from the query's application name, not taken from this module.
            Integer appId = AppManager.getInstance().resolveAppId(boQuery.getApplicationName());
            if(boQuery.getColumns() != null) {
                Map<String, Object> bo = reportsManager.queryPoolEntryColumns(appId, boQuery);
                return V8Utils.map2V8Object(v8, bo);

            } else  {
                Object bo = reportsManager.queryPoolEntry(appId, boQuery);
                return  V8Utils.nativeObject2OptV8Object(v8, bo);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }




    /**
     * Each row becomes a child object under its key. On a failing row the map is released before
     * the exception goes on, so no handle is left open.
     */
    private V8Object rowsToV8Object(Map<String, Object> bos) {
        // Each row handle is released right after add because the map keeps its own JavaScript
        // reference to the row, leaving the returned map as the only open handle, which the caller
        // then owns.
        V8Object boMap = new V8Object(v8);
        try {
            for(Map.Entry<String, Object> e: bos.entrySet()){
                // The cast requires every row value to convert to a V8Object.
                V8Object boV8 = (V8Object) V8Utils.nativeObject2OptV8Object(v8, e.getValue());
                boMap.add(e.getKey(), boV8);
                boV8.release();
            }
        } catch (Exception ex) {
            boMap.release();
            throw ex;
        }
        return boMap;
    }

    /**
     *  erstellt eine Liste von Businessobjekte abhängig von einer Query
     * @return Liste von Businessobjekten
     */
    public Object queryBOs(Object queryV8Object) {
        Object result = null;
        // Branches on whether columns are set and whether the query has joins; each branch
        // returns a new V8Object keyed like the native map. On any exception the method returns
        // null.
        SelectQuery boQuery = V8DomainObjectUtils.convertV8Object2BOQuery((V8Object) queryV8Object);
        try {
            ReportApi reportsManager = AppManager.getInstance().getDataAccess().getBusinessObjectStore();
            Integer appId = AppManager.getInstance().resolveAppId(boQuery.getApplicationName());
            // Without columns, rows are whole entries converted by rowsToV8Object, with joinQuery
            // used instead of queryPoolEntries when the query has joins.
            if (boQuery == null || boQuery.getColumns() == null) {
                if(!boQuery.hasJoins()) {
                    Map<String, Object> bos = reportsManager.queryPoolEntries(appId, boQuery);
                    return rowsToV8Object(bos);
                } else {
                    Map<String, Object> bos = reportsManager.joinQuery(appId, boQuery);
                    return rowsToV8Object(bos);
                }
            } else {
                // With columns, each row is a column map turned into a child object, whose handle
                // is released once added, as in rowsToV8Object.
                if(!boQuery.hasJoins()) {
                    Map<String, Map<String, Object>> bos = reportsManager.queryPoolEntriesColumns(appId, boQuery);
                    V8Object boMap = new V8Object(v8);
                    for(Map.Entry<String, Map<String, Object>> e: bos.entrySet()){
                        V8Value bo = V8Utils.map2V8Object(v8, e.getValue());
                        boMap.add(e.getKey(), bo);
                        bo.release();
                    }
                    return boMap;
                } else {
                    // The joined case with columns uses joinQuerySelectedColumns and the same
                    // per-row conversion.
                    Map<String, Map<String, Object>> bos = reportsManager.joinQuerySelectedColumns(appId, boQuery);
                    V8Object boMap = new V8Object(v8);
                    for(Map.Entry<String, Map<String, Object>> e: bos.entrySet()){
                        V8Value bo = V8Utils.map2V8Object(v8, e.getValue());
                        boMap.add(e.getKey(), bo);
                        bo.release();
                    }

                    return boMap;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Converts the script's query object to a CountQuery and returns the count, or null on
     * failure, so a script sees null and not zero.
     */
    public Integer countBOs(Object countQueryV8Object) {
        Integer result = null;
        // Returns null on any exception; the application id comes from the query's application name.
        CountQuery boQuery = V8DomainObjectUtils.convertV8Object2BOCountQuery((V8Object) countQueryV8Object);
        try {
            ReportApi reportsManager = AppManager.getInstance().getDataAccess().getBusinessObjectStore();
            Integer appId = AppManager.getInstance().resolveAppId(boQuery.getApplicationName());
            result = reportsManager.countPoolEntries(appId, boQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
