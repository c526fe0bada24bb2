/*
 * Exposes the client's local data store to callers. getMethodIds maps each method name of API
 * version 1 or 2 to a short id, and handle takes an id with its argument map, queues the call on
 * one shared daemon thread and waits for it. handleOnDataThread then switches on the id and
 * forwards the arguments to the session's context, business object, queue upload, blob, push
 * message and error message stores, or to its transaction and reset calls. It returns a JSON
 * string, a store result or null. resolvePool and resolvePools turn pool JSON into ThingDescriptor
 * values for the pool-level calls.
 */
package com.ixlalix.operations.datamanager.api;

import com.google.gson.Gson;
import com.ixlalix.operations.api.ProjectApi;
import com.ixlalix.operations.api.ReportApi;
import com.ixlalix.operations.storage.schema.BusinessObjectEntryTable;
import com.ixlalix.operations.sqlite.SqliteMigrations;
import com.ixlalix.operations.component2.BaseValue;
import com.ixlalix.operations.component2.ContextDataScope;
import com.ixlalix.operations.component2.ContextScope;
import com.ixlalix.operations.component2.CountQuery;
import com.ixlalix.operations.component2.FileRecord;
import com.ixlalix.operations.component2.FunctionQuery;
import com.ixlalix.operations.component2.LogLevel;
import com.ixlalix.operations.component2.PushMessage;
import com.ixlalix.operations.component2.SelectQuery;
import com.ixlalix.operations.component2.SyncMode;
import com.ixlalix.operations.component2.ThingDescriptor;
import com.ixlalix.operations.component2.VersionRecord;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.api2.ApiBase;
import com.ixlalix.operations.serializer.JsonSerializer2;
import com.ixlalix.operations.sync3.BlobRequestType;
import com.ixlalix.operations.utils.BlobKeyUtils;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.FileUtils;
import com.ixlalix.operations.utils.JsonConverter;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.Serializer;
import com.ixlalix.operations.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implementation of the <strong>DataManager API</strong>. The Api handle calls for getting and setting local data on the client.
 *
 */
public class DataManagerApi extends ApiBase {

    /**
     * Constructor of the {@link DataManagerApi}. Instantiates internal references and variables of the class.
     *
     * @param operations
     *            the app manager
     */
    public DataManagerApi(AppManager operations) {
        super(operations);
    }

    /**
     * Builds a fresh name-to-id map on every call. Version 1 and version 2 give the same id to a
     * name they share, for example getGlobalContextData is 2 in both, and handleOnDataThread
     * ignores the version. An id must therefore keep one meaning across both tables. Any api value
     * other than 1 or 2 yields an empty map. Every id placed in either table has a case in
     * handleOnDataThread; an id added here without a case there ends in the UnsupportedMethodError
     * exception.
     */
    @Override
    protected Map<String, Short> getMethodIds(short api) {
        Map<String, Short> methods = new HashMap<>();
        // Version 1 ids that have a different version 2 name still share a case with it, such as
        // insertBO 60 with insertOrUpdateBusinessObject 66, and wipeCurrentUserAll 250 with
        // resetCurrentUserAllData 276.
        if (api == 1) {
            methods.put("setGlobalContextData", (short) 1);
            methods.put("getGlobalContextData", (short) 2);
            methods.put("deleteGlobalContextData", (short) 3);

            methods.put("setApplicationContextData", (short) 4);
            methods.put("getApplicationContextData", (short) 5);
            methods.put("deleteApplicationContextData", (short) 6);

            methods.put("setBundleContextData", (short) 7);
            methods.put("getBundleContextData", (short) 8);
            methods.put("deleteBundleContextData", (short) 9);

            methods.put("setModuleContextData", (short) 10);
            methods.put("getModuleContextData", (short) 11);
            methods.put("deleteModuleContextData", (short) 12);

            methods.put("startTransaction", (short) 50);
            methods.put("commitTransaction", (short) 51);
            methods.put("cancelTransaction", (short) 52);

            // insertBO and updateBO reach the same store call in handleOnDataThread, so the two
            // names differ only in their id.
            methods.put("insertBO", (short) 60);
            methods.put("updateBO", (short) 61);
            methods.put("deleteBO", (short) 62);
            methods.put("countBOs", (short) 63);
            methods.put("queryBO", (short) 64);
            methods.put("queryBOs", (short) 65);

            methods.put("insertOrUpdateQueueUploadEntry", (short) 100);
            methods.put("insertQueueUploadEntry", (short) 101);
            // writeQueueEntry exists only in version 1 and shares the path of
            // insertQueueUploadEntry, so both pass true as the last argument to the queue store.
            methods.put("writeQueueEntry", (short) 102);
            methods.put("deleteQueueUploadEntry", (short) 103);
            methods.put("deleteQueueUploadEntries", (short) 104);

            methods.put("popPushMessages", (short) 150);
            methods.put("getPushMessages", (short) 151);
            methods.put("deletePushMessage", (short) 152);
            methods.put("deletePushMessages", (short) 153);

            methods.put("getCurrentUser", (short) 200);

            // Wipe ids 250, 251, 252, 253 and 254 reach the same session calls as the version 2
            // reset ids 276, 277, 278, 280 and 279, in that order.
            methods.put("wipeCurrentUserAll", (short) 250);
            methods.put("wipeCurrentUserAllExceptErrors", (short) 251);
            methods.put("wipeCurrentUserStandardData", (short) 252);
            methods.put("wipeCurrentUserContextData", (short) 253);
            methods.put("wipeCurrentUserBusinessObjectData", (short) 254);

            return methods;

        } else if (api == 2) {
            methods.put("setGlobalContextData", (short) 1);
            methods.put("getGlobalContextData", (short) 2);
            methods.put("deleteGlobalContextData", (short) 3);

            methods.put("setApplicationContextData", (short) 4);
            methods.put("getApplicationContextData", (short) 5);
            methods.put("deleteApplicationContextData", (short) 6);

            methods.put("setBundleContextData", (short) 7);
            methods.put("getBundleContextData", (short) 8);
            methods.put("deleteBundleContextData", (short) 9);

            methods.put("setModuleContextData", (short) 10);
            methods.put("getModuleContextData", (short) 11);
            methods.put("deleteModuleContextData", (short) 12);

            methods.put("startTransaction", (short) 50);
            methods.put("commitTransaction", (short) 51);
            methods.put("cancelTransaction", (short) 52);

            // insertOrUpdateBusinessObject 66 shares its case with insertBO and updateBO, and
            // deleteBusinessObject 67 shares its case with deleteBO 62; deleteBusinessObjects 68
            // has a case of its own.
            methods.put("insertOrUpdateBusinessObject", (short) 66);
            methods.put("deleteBusinessObject", (short) 67);
            methods.put("deleteBusinessObjects", (short) 68);

            methods.put("countBusinessObjects", (short) 69);

            methods.put("queryBusinessObject", (short) 70);
            methods.put("queryBusinessObjects", (short) 71);
            methods.put("getBusinessObjectTablename", (short) 72);

            methods.put("functionQueryBusinessObjects", (short) 73);

            methods.put("listBusinessObjectPools", (short) 74);
            methods.put("listBusinessObjectPoolsSyncTimestamps", (short) 75);
            methods.put("moveBusinessObjectPool", (short) 76);

            methods.put("insertQueueUploadEntry", (short) 101);
            methods.put("insertOrUpdateQueueUploadEntry", (short) 100);
            methods.put("deleteQueueUploadEntry", (short) 103);
            methods.put("deleteQueueUploadEntries", (short) 104);

            // These three queue reads have no version 1 counterpart; getAllQueueUploadEntries
            // reads no arguments at all.
            methods.put("getAllQueueUploadEntries", (short) 105);
            methods.put("countQueueUploadEntries", (short) 106);
            methods.put("popQueueUploadEntry", (short) 107);

            // addBlobRequest 121 and addBlobRequests 122 share one case that walks a list, so the
            // single-request name still expects a list-shaped blobRequests argument.
            methods.put("insertOrUpdateBlob", (short) 120);
            methods.put("addBlobRequest", (short) 121);

            methods.put("addBlobRequests", (short) 122);

            methods.put("deleteBlob", (short) 123);
            methods.put("deleteBlobs", (short) 124);
            methods.put("getBlob", (short) 125);

            methods.put("countBlobRequests", (short) 126);

            methods.put("countLogMessages", (short) 140);

            methods.put("popPushMessages", (short) 150);
            methods.put("getPushMessages", (short) 151);
            methods.put("deletePushMessage", (short) 152);
            methods.put("deletePushMessages", (short) 153);

            // Push data ids 154, 155, 157 and 158 reuse the cases of 150, 151, 152 and 153 and
            // differ only in the JSON format of their results; 156 has no notification
            // counterpart.
            methods.put("popPushDataMessages", (short) 154);
            methods.put("getPushDataMessages", (short) 155);
            methods.put("countPushDataMessages", (short) 156);
            methods.put("deletePushDataMessage", (short) 157);
            methods.put("deletePushDataMessages", (short) 158);

            // The reset ids are not in numeric order and leave out 282 and 285;
            // resetCurrentUserBundleData 288 ends in session.clearApplicationData.
            methods.put("resetAllData", (short) 281);
            methods.put("resetCurrentUserAllData", (short) 276);
            methods.put("resetCurrentUserAllDataExceptErrors", (short) 277);
            methods.put("resetCurrentUserApplicationData", (short) 278);
            methods.put("resetCurrentUserBusinessObjectData", (short) 279);
            methods.put("resetCurrentUserBundleData", (short) 288);

            methods.put("resetCurrentUserContextData", (short) 280);

            methods.put("resetContextData", (short) 283);
            methods.put("resetBlobStorage", (short) 284);
            methods.put("resetBusinessObjectPools", (short) 286);
            methods.put("resetBusinessObjectPoolsSyncTimestamps", (short) 287);
        }
        // Reached by version 2 and by any unknown api value, in which case the map is still empty.
        return methods;
    }

    /**
     * ClientApi gives every call its own thread, but an SQLite transaction belongs to the thread that
     * began it, so all DataManager calls run on this one thread.
     */
    private static final ExecutorService dataThread = Executors.newSingleThreadExecutor(r -> {
        // The thread is a daemon, so an idle data thread does not keep the JVM running. Because
        // the executor is static, every DataManagerApi instance shares this one thread, and their
        // calls queue in submission order.
        Thread thread = new Thread(r, "DataManagerApi");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Blocks the calling thread until the data thread has run the call, so a caller sees the same
     * result or exception as if handleOnDataThread had run on its own thread. Calls from different
     * threads run one at a time in submission order. Code already running on the data thread must
     * not call handle, since get() would wait for a task queued behind itself.
     */
    @Override
    public Object handle(int api, short methodId, Map<String, Object> arguments) throws ClientException {
        try {
            return dataThread.submit(() -> handleOnDataThread(api, methodId, arguments)).get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof ClientException) throw (ClientException) e.getCause();
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            throw new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs on the data thread only. Each case reads its arguments through getParamOrDefault with a
     * per-case default and calls a store reached from session or operations. It returns the
     * store's result, a JSON string built from it, or null for calls without a result. Casts on
     * arguments assume the caller sent the matching types; a mismatch fails with
     * ClassCastException, which handle rethrows unchanged.
     */
    private Object handleOnDataThread(int api, short methodId, Map<String, Object> arguments) throws ClientException {
        // These locals are shared by many cases and assigned inside each one. baseValue alone
        // starts as null because the inner switches below have no default branch, so Java would
        // not treat it as definitely assigned where it is read.
        Integer applicationId;
        String applicationName;
        String partitionKey;
        String type;
        String entryIdentifier;
        String serviceName;
        String key;
        Object contextData;
        BaseValue baseValue = null;
        // method ids of both api versions are dispatched here, the api id itself is not needed
        switch (methodId) {
            // Context reads. Each scope adds one level of the caller's identity, taken from
            // operations and not from arguments. Global uses only the key, application adds the
            // current app id, bundle adds the current bundle name and module adds the current
            // module name. A caller thus reads only the entries of its own application, bundle or
            // module.
            case 2:
            case 5:
            case 8:
            case 11:
                key = (String) getParamOrDefault("key", arguments, null);
                switch (methodId) {
                    case 2:
                        baseValue = session.getContextStore().getGlobalEntry(key);
                        break;
                    case 5:
                        applicationId = operations.getCurrentAppId();
                        baseValue = session.getContextStore().getApplicationEntry(applicationId, key);
                        break;
                    case 8:
                        applicationId = operations.getCurrentAppId();
                        applicationName = operations.getCurrentBundleName();
                        baseValue = session.getContextStore().getBundleEntry(applicationId, applicationName, key);
                        break;
                    case 11:
                        applicationId = operations.getCurrentAppId();
                        applicationName = operations.getCurrentBundleName();
                        serviceName = operations.getCurrentModuleName();
                        baseValue = session.getContextStore().getModuleEntry(applicationId, applicationName, serviceName, key);
                }

                // A missing entry gives a plain null, while a found entry returns its value
                // converted by JsonConverter.toJson.
                if (baseValue != null) {
                    return JsonConverter.toJson(baseValue.getValue());
                } else {
                    return null;
                }

            // Context writes use the same four scopes as the reads; contextData is handed to the
            // store as received, with no JSON conversion here.
            case 1:
            case 4:
            case 7:
            case 10:
                key = (String) getParamOrDefault("key", arguments, null);
                contextData = getParamOrDefault("contextData", arguments, null);
                switch (methodId) {
                    case 1:
                        session.getContextStore().putGlobalEntry(key, contextData);
                        break;
                    case 4:
                        applicationId = operations.getCurrentAppId();
                        session.getContextStore().putApplicationEntry(applicationId, key, contextData);
                        break;
                    case 7:
                        applicationId = operations.getCurrentAppId();
                        applicationName = operations.getCurrentBundleName();
                        session.getContextStore().putBundleEntry(applicationId, applicationName, key, contextData);
                        break;
                    case 10:
                        applicationId = operations.getCurrentAppId();
                        applicationName = operations.getCurrentBundleName();
                        serviceName = operations.getCurrentModuleName();
                        session.getContextStore().putModuleEntry(applicationId, applicationName, serviceName, key, contextData);
                }

                return null;

            // Context deletes address the same four scopes as reads and writes, so a key written
            // at one scope is removed only by the delete id of that same scope.
            case 3:
            case 6:
            case 9:
            case 12:
                key = (String) getParamOrDefault("key", arguments, null);
                switch (methodId) {
                    case 3:
                        session.getContextStore().deleteGlobalEntry(key);
                        break;
                    case 6:
                        applicationId = operations.getCurrentAppId();
                        session.getContextStore().deleteApplicationEntry(applicationId, key);
                        break;
                    case 9:
                        applicationId = operations.getCurrentAppId();
                        applicationName = operations.getCurrentBundleName();
                        session.getContextStore().deleteBundleEntry(applicationId, applicationName, key);
                        break;
                    case 12:
                        applicationId = operations.getCurrentAppId();
                        applicationName = operations.getCurrentBundleName();
                        serviceName = operations.getCurrentModuleName();
                        session.getContextStore().deleteModuleEntry(applicationId, applicationName, serviceName, key);
                }

                return null;

            // resetContextData removes entries by scope rather than by key. clientContext and
            // contextDataScope arrive as integer codes and default to the codes of
            // CURRENTAPPLICATION and ALL.
            case 283: {
                applicationId = operations.getCurrentAppId();
                applicationName = operations.getCurrentBundleName();
                serviceName = operations.getCurrentModuleName();
                ContextScope clientContext = ContextScope.fromCode((Integer) getParamOrDefault("clientContext", arguments, ContextScope.CURRENTAPPLICATION.code));
                ContextDataScope contextDataScope = ContextDataScope.fromCode((Integer) getParamOrDefault("contextDataScope", arguments, ContextDataScope.ALL.code));
                session.getContextStore().deleteEntries(applicationId, applicationName, serviceName, clientContext, contextDataScope);
                return null;
            }

            // One call starts both the business object and the application data transactions, and
            // 51 and 52 end them in the same order. Every call runs on the data thread, so store
            // calls made between start and commit run on the thread that began the transactions.
            // If the first commit or cancel throws, the second line is not reached and that
            // transaction stays open.
            case 50:
                session.beginBusinessObjectDataTransaction();
                session.beginApplicationDataTransaction();
                return null;
            case 51:
                session.commitBusinessObjectTransaction();
                session.commitApplicationDataTransaction();
                return null;
            case 52:
                session.cancelBusinessObjectTransaction();
                session.cancelApplicationDataTransaction();
                return null;
            // Count queries arrive as JSON text and are parsed with Gson, which returns null for
            // null input; that case becomes DAInvalidBOQueryError. A new CountQuery is built from
            // the parsed one, and the application id is resolved from the name carried inside the
            // query, not from the current app.
            case 63:
            case 69: {
                String boCountQueryJson = (String) getParamOrDefault("boCountQuery", arguments, null);
                CountQuery countQuery = (new Gson()).fromJson(boCountQueryJson, CountQuery.class);
                if (countQuery == null) {
                    throw new ClientException(ClientExceptionCode.DAInvalidBOQueryError, "BOCountQuery object is null", LogTags.tag("DataManagerAPI"), null);
                }
                countQuery = new CountQuery(countQuery);
                String applicationName1 = countQuery.getApplicationName();
                Integer applicationId1 = operations.resolveAppId(applicationName1);
                return session.getBusinessObjectStore().countPoolEntries(applicationId1, countQuery);
            }
            // Single-entry query: when the query names columns, only those columns are read,
            // otherwise the whole entry. A new SelectQuery is built from the parsed one before
            // use, and the application comes from the query's own application name.
            case 64:
            case 70: {
                String boQueryJson = (String) getParamOrDefault("boQuery", arguments, null);
                SelectQuery query = (new Gson()).fromJson(boQueryJson, SelectQuery.class);
                if (query == null) {
                    throw new ClientException(ClientExceptionCode.DAInvalidBOQueryError, "BOQuery object is null", LogTags.tag("DataManagerAPI"), null);
                }
                SelectQuery queryCopy = new SelectQuery(query);
                Integer applicationId2 = operations.resolveAppId(queryCopy.getApplicationName());

                if (queryCopy.getColumns() != null) {
                    return session.getBusinessObjectStore().queryPoolEntryColumns(applicationId2, queryCopy);
                }
                return session.getBusinessObjectStore().queryPoolEntry(applicationId2, queryCopy);
            }
            // Multi-entry queries pick one of four store calls: whether columns are set, crossed
            // with whether the query has joins. For example, a query with columns and a join goes
            // to joinQuerySelectedColumns, and one with neither goes to queryPoolEntries.
            case 65:
            case 71: {
                String boQueryJson = (String) getParamOrDefault("boQuery", arguments, null);
                SelectQuery query = (new Gson()).fromJson(boQueryJson, SelectQuery.class);
                if (query == null) {
                    throw new ClientException(ClientExceptionCode.DAInvalidBOQueryError, "BOQuery object is null", LogTags.tag("DataManagerAPI"), null);
                }
                SelectQuery queryCopy = new SelectQuery(query);
                Integer applicationId2 = operations.resolveAppId(queryCopy.getApplicationName());
                ReportApi reportApi = session.getBusinessObjectStore();

                if (queryCopy.getColumns() != null) {
                    return !queryCopy.hasJoins() ? reportApi.queryPoolEntriesColumns(applicationId2, queryCopy) : reportApi.joinQuerySelectedColumns(applicationId2, queryCopy);
                } else {
                    return !queryCopy.hasJoins() ? reportApi.queryPoolEntries(applicationId2, queryCopy) : reportApi.joinQuery(applicationId2, queryCopy);
                }
            }
            // Insert, update and the version 2 insert-or-update share this path. The business
            // object is serialized with Serializer before it reaches putPoolEntry. The pool is
            // named by applicationname and poolname, and thingId defaults to 0.
            case 60:
            case 61:
            case 66: {
                applicationName = (String) getParamOrDefault("applicationname", arguments, null);
                applicationId = operations.resolveAppId(applicationName);
                String boPoolName = (String) getParamOrDefault("poolname", arguments, null);
                Integer boType = (Integer) getParamOrDefault("thingId", arguments, 0);
                key = (String) getParamOrDefault("key", arguments, null);
                Object businessObject = getParamOrDefault("businessObject", arguments, null);
                session.getBusinessObjectStore().putPoolEntry(applicationId, boPoolName, boType, key, Serializer.serialize(businessObject));

                return null;
            }
            // Single delete by key; thingId defaults to 0 and forceDelete defaults to false before
            // both are handed to removePoolEntry.
            case 62:
            case 67: {
                applicationName = (String) getParamOrDefault("applicationname", arguments, null);
                applicationId = operations.resolveAppId(applicationName);
                String boPoolName = (String) getParamOrDefault("poolname", arguments, null);
                Integer boType = (Integer) getParamOrDefault("thingId", arguments, 0);
                key = (String) getParamOrDefault("key", arguments, null);
                Boolean forceDelete = (Boolean) getParamOrDefault("forceDelete", arguments, false);
                session.getBusinessObjectStore().removePoolEntry(applicationId, boPoolName, boType, key, forceDelete);

                return null;
            }
            // Bulk delete. selectionArgs and keys arrive as JSON lists and are turned into String
            // arrays by JsonSerializer2.toStringArray. How selection and keys combine is left to
            // deletePoolEntries.
            case 68: {
                applicationName = (String) getParamOrDefault("applicationname", arguments, null);
                applicationId = operations.resolveAppId(applicationName);
                String boPoolName = (String) getParamOrDefault("poolname", arguments, null);
                Integer boType = (Integer) getParamOrDefault("thingId", arguments, 0);
                String selection = (String) getParamOrDefault("selection", arguments, null);
                String[] selectionArgs = JsonSerializer2.toStringArray(
                    (List<String>) getParamOrDefault("selectionArgs", arguments, null)
                );
                String[] keys = JsonSerializer2.toStringArray(
                    (List<String>) getParamOrDefault("keys", arguments, null)
                );
                Boolean forceDelete = (Boolean) getParamOrDefault("forceDelete", arguments, false);
                session.getBusinessObjectStore().deletePoolEntries(applicationId, boPoolName, boType, selection, selectionArgs, keys, forceDelete);

                return null;
            }
            // Returns the pool's table name passed through SqliteMigrations.doubleQuote. The null
            // check runs after resolvePoolId, and the call returns null when the pool name, the
            // resolved application id or the pool id is missing.
            case 72: {
                String boPoolName = (String) getParamOrDefault("poolname", arguments, null);
                applicationName = (String) getParamOrDefault("applicationname", arguments, null);
                applicationId = operations.resolveAppId(applicationName);
                Integer poolId = session.getBusinessObjectStore().resolvePoolId(applicationId, boPoolName);
                if (boPoolName != null && applicationId != null && poolId != null) {
                    return SqliteMigrations.doubleQuote(BusinessObjectEntryTable.tableName(applicationId, poolId));
                }

                return null;
            }
            // Function queries follow the count and select pattern: parse with Gson, reject a null
            // result with their own error code, build a new FunctionQuery and resolve the
            // application from the query's name.
            case 73: {
                String boFunctionQueryJson = (String) getParamOrDefault("boFunctionQuery", arguments, null);
                FunctionQuery functionQuery = (new Gson()).fromJson(boFunctionQueryJson, FunctionQuery.class);
                if (functionQuery == null) {
                    throw new ClientException(ClientExceptionCode.DataManagerApiFunctionQueryBusinessObjectsError, "BOFunctionQuery object is null", LogTags.tag("DataManagerAPI"), null);
                }
                FunctionQuery functionQueryCopy = new FunctionQuery(functionQuery);
                Integer applicationId3 = operations.resolveAppId(functionQueryCopy.getApplicationName());
                return session.getBusinessObjectStore().functionQuery(applicationId3, functionQueryCopy);
            }
            // Pop and get both read the current app's push messages, and the method id picks the
            // JSON shape: 150 and 151 go through notificationsToJson, while 154 and 155 go through
            // storedDataToJson. Pop differs from get only in calling popPushMessages on the store.
            case 150:
            case 154: {
                applicationId = operations.getCurrentAppId();
                List<PushMessage> pushMessages = session.getPushMessageStore().popPushMessages(applicationId);
                if (methodId == 150) {
                    return JsonSerializer2.notificationsToJson(pushMessages);
                }
                return JsonSerializer2.storedDataToJson(pushMessages);
            }
            // Same split as the pop case, using getPushMessages.
            case 151:
            case 155: {
                applicationId = operations.getCurrentAppId();
                List<PushMessage> pushMessages = session.getPushMessageStore().getPushMessages(applicationId);
                if (methodId == 151) {
                    return JsonSerializer2.notificationsToJson(pushMessages);
                }
                return JsonSerializer2.storedDataToJson(pushMessages);
            }
            // The timestamp arrives as a string and is parsed with Long.parseLong. When it is
            // missing, parseLong receives null and throws NumberFormatException, which reaches the
            // caller unchanged through handle.
            case 152:
            case 157: {
                applicationId = operations.getCurrentAppId();
                Long timeStamp = Long.parseLong((String) getParamOrDefault("timestamp", arguments, null));
                session.getPushMessageStore().deletePushMessage(applicationId, timeStamp);

                return null;
            }
            // Deletes all push messages of the current app; the notification id 153 and the push
            // data id 158 call the same store method.
            case 153:
            case 158:
                applicationId = operations.getCurrentAppId();
                session.getPushMessageStore().deletePushMessages(applicationId);

                return null;
            // Counts the pending messages of the current app; only version 2 exposes this call.
            case 156:
                applicationId = operations.getCurrentAppId();

                return session.getPushMessageStore().countPendingPushMessages(applicationId);
            // The blob entry arrives as one JSON string whose map holds the blob's own fields,
            // while addBlobUploadRequest and priority are read from the outer arguments. A null or
            // empty map fails in the else branch below.
            case 120: {
                Map blobUploadData = (Map) JsonConverter.fromJson((String) getParamOrDefault("blobEntry", arguments, null));
                if (blobUploadData != null && !blobUploadData.isEmpty()) {
                    applicationName = (String) getParamOrDefault("applicationname", blobUploadData, null);
                    applicationId = operations.resolveAppId(applicationName);
                    String containerName = (String) getParamOrDefault("containername", blobUploadData, null);
                    // path defaults to empty and goes through FileUtils.withTrailingSeparator, as
                    // in cases 121 to 125, so these blob calls build the path key the same way.
                    String path = (String) getParamOrDefault("path", blobUploadData, "");
                    String fullPathKey = FileUtils.withTrailingSeparator(path);
                    String filename = (String) getParamOrDefault("filename", blobUploadData, null);
                    String mimeType = (String) getParamOrDefault("mimeType", blobUploadData, null);
                    Map<String, String> metaData = (Map) getParamOrDefault("metaData", blobUploadData, null);
                    Integer ttlSeconds = (Integer) getParamOrDefault("ttl", blobUploadData, null);
                    String replaceableBase64String = (String) getParamOrDefault("base64Data", blobUploadData, null);
                    String replaceableFilePath = (String) getParamOrDefault("dataPath", blobUploadData, null);
                    Boolean addBlobUploadRequest = (Boolean) getParamOrDefault("addBlobUploadRequest", arguments, false);
                    Integer priority = (Integer) getParamOrDefault("priority", arguments, 0);
                    // The bytes come from base64Data or from the file at dataPath through
                    // BlobKeyUtils.loadBytes. Null or zero-length data writes nothing and throws
                    // with the blob key in the message.
                    byte[] data = BlobKeyUtils.loadBytes(replaceableBase64String, replaceableFilePath);
                    if (data != null && data.length != 0) {
                        // The file is created, its bytes are written, and its metadata is stored
                        // with a last argument of 0L. Only then is an upload request queued, so a
                        // request is queued only after the file and its metadata were written
                        // without an exception.
                        ProjectApi projectApi = session.getBlobStore();
                        projectApi.createFile(applicationId, containerName, fullPathKey, filename);
                        projectApi.writeBytes(applicationId, containerName, fullPathKey, filename, data, data.length);
                        projectApi.insertOrUpdateBlobMetadata(applicationId, containerName, fullPathKey, filename, mimeType, metaData, ttlSeconds, 0L);
                        if (addBlobUploadRequest) {
                            projectApi.insertOrUpdateBlobRequest(
                                BlobRequestType.UPLOAD,
                                applicationId,
                                containerName,
                                fullPathKey,
                                filename,
                                priority
                            );
                        }
                        return null;
                    }
                    String blobKey = BlobKeyUtils.blobKeyToString(applicationId, containerName, fullPathKey, filename);
                    throw new ClientException(
                            ClientExceptionCode.DataManagerApiInsertOrUpdateBlobError,
                            "Cannot add "
                                + blobKey
                                + " since the base64Data / dataPath to the upload data did not return any/valid data."
                    );
                } else {
                    throw new ClientException(
                            ClientExceptionCode.DataManagerApiInsertOrUpdateBlobError,
                            "Cannot upload empty blobstorage entry",
                            LogTags.tag("DataManagerAPI"),
                            null
                    );
                }
            }
            // Each element of blobRequests carries its own type, application, container, path,
            // filename and priority, so one call can queue requests for several applications.
            // blobRequestType defaults to -1. Elements whose type is DELETE, or for which
            // BlobRequestType.fromCode returns null, are skipped without error, so delete requests
            // are queued only by deleteBlob with addBlobDeleteRequest.
            case 121:
            case 122: {
                List<Map> allBlobRequests = (List) JsonConverter.fromJson((String) getParamOrDefault("blobRequests", arguments, null));
                for (Map blobRequestData : allBlobRequests) {
                    BlobRequestType requestType = BlobRequestType.fromCode((Integer) getParamOrDefault("blobRequestType", blobRequestData, -1));
                    String containerName = (String) getParamOrDefault("containername", blobRequestData, null);
                    String path = (String) getParamOrDefault("path", blobRequestData, "");
                    String fullPathKey = FileUtils.withTrailingSeparator(path);
                    // filename defaults to empty here, whereas deleteBlob rejects a missing
                    // filename.
                    String filename = (String) getParamOrDefault("filename", blobRequestData, "");
                    String requestApplicationName = (String) getParamOrDefault("applicationname", blobRequestData, null);
                    Integer applicationId1 = operations.resolveAppId(requestApplicationName);
                    Integer priority = (Integer) getParamOrDefault("priority", blobRequestData, 0);
                    if (requestType != BlobRequestType.DELETE && requestType != null) {
                        session.getBlobStore().insertOrUpdateBlobRequest(requestType, applicationId1, containerName, fullPathKey, filename, priority
                        );
                    }
                }
                return null;
            }
            // Deletes one blob. filename is mandatory and checked before anything is removed. The
            // file goes first, then its metadata, and a DELETE request is queued only when
            // addBlobDeleteRequest is true, with priority defaulting to 0.
            case 123: {
                applicationName = (String) getParamOrDefault("applicationname", arguments, null);
                applicationId = operations.resolveAppId(applicationName);
                String containerName = (String) getParamOrDefault("containername", arguments, null);
                String path = (String) getParamOrDefault("path", arguments, "");
                String fullPathKey = FileUtils.withTrailingSeparator(path);
                String filename = (String) getParamOrDefault("filename", arguments, null);
                Integer priority = (Integer) getParamOrDefault("priority", arguments, 0);
                Boolean addBlobDeleteRequest = (Boolean) getParamOrDefault("addBlobDeleteRequest", arguments, false);
                if (filename == null) {
                    throw new ClientException(
                            ClientExceptionCode.DataManagerApiDeleteBlobError,
                            "Cannot delete blob (applicationId="
                                + applicationId
                                + ", containername="
                                + containerName
                                + ", path="
                                + fullPathKey
                                + ", filename=null) as filename is mandatory."
                    );
                }
                ProjectApi projectApi = session.getBlobStore();
                projectApi.deleteFile(applicationId, containerName, fullPathKey, filename);
                projectApi.deleteBlobMetadata(applicationId, containerName, fullPathKey, filename);
                if (addBlobDeleteRequest) {
                    projectApi.insertOrUpdateBlobRequest(BlobRequestType.DELETE, applicationId, containerName, fullPathKey, filename, priority);
                }
                return null;
            }
            // Deletes every blob under one container and path; this call reads no filename
            // argument.
            case 124: {
                applicationName = (String) getParamOrDefault("applicationname", arguments, null);
                applicationId = operations.resolveAppId(applicationName);
                String containerName = (String) getParamOrDefault("containername", arguments, null);
                String path = (String) getParamOrDefault("path", arguments, "");
                String fullPathKey = FileUtils.withTrailingSeparator(path);
                ProjectApi projectApi = session.getBlobStore();
                projectApi.deleteBlobs(applicationId, containerName, fullPathKey);
                // A null filename makes the entry removal cover the whole path, matching
                // deleteBlobs above.
                projectApi.deleteBlobMetadata(applicationId, containerName, fullPathKey, null);
                return null;
            }
            // Returns the entry from getBlobEntry together with the application's name from
            // session.getNames(), serialized by applicationDataToJson; asBase64 defaults to false
            // and is handed to the store.
            case 125: {
                applicationName = (String) getParamOrDefault("applicationname", arguments, null);
                applicationId = operations.resolveAppId(applicationName);
                String containerName = (String) getParamOrDefault("containername", arguments, null);
                String path = (String) getParamOrDefault("path", arguments, "");
                String fullPathKey = FileUtils.withTrailingSeparator(path);
                String filename = (String) getParamOrDefault("filename", arguments, null);
                Boolean asBase64 = (Boolean) getParamOrDefault("asBase64", arguments, false);
                return JsonSerializer2.applicationDataToJson(
                    session.getBlobStore().getBlobEntry(applicationId, containerName, fullPathKey, filename, asBase64),
                    session.getNames().getName(applicationId)
                );
            }
            // Counts queued blob requests of one type. Unlike cases 120 to 125, path defaults to
            // null here before withTrailingSeparator is applied.
            case 126: {
                BlobRequestType requestType = BlobRequestType.fromCode((Integer) getParamOrDefault("blobRequestType", arguments, -1));
                String requestApplicationName = (String) getParamOrDefault("applicationname", arguments, null);
                applicationId = operations.resolveAppId(requestApplicationName);
                String containerName1 = (String) getParamOrDefault("containername", arguments, null);
                String path1 = FileUtils.withTrailingSeparator((String) getParamOrDefault("path", arguments, null));
                return session.getBlobStore().countBlobRequests(requestType, applicationId, containerName1, path1);
            }
            // Queue writes share this path. Only insertOrUpdateQueueUploadEntry (100) requires a
            // non-empty entryKey; 101 and 102 accept an empty or missing one. isWriteQueueMethod
            // is true for 101 and 102 and false for 100. For example, an insertQueueUploadEntry
            // call without entryKey reaches the store with a null key and the flag set to true.
            case 100:
            case 101:
            case 102: {
                applicationName = (String) getParamOrDefault("applicationname", arguments, null);
                applicationId = operations.resolveAppId(applicationName);
                String queuename = (String) getParamOrDefault("queuename", arguments, null);
                entryIdentifier = (String) getParamOrDefault("entryKey", arguments, null);
                if (methodId == 100 && StringUtil.isEmpty(entryIdentifier)) {
                    throw new ClientException(
                            ClientExceptionCode.DataManagerApiInsertOrUpdateQueueUploadEntryError,
                            "entryKey may not be empty when using insertOrUpdateQueueUploadEntry",
                            LogTags.tag("DataManagerAPI"),
                            null
                    );
                } else {
                    // thingId defaults to 0, and data is handed to the store as received, with no
                    // JSON conversion here.
                    Integer thingId = (Integer) getParamOrDefault("thingId", arguments, 0);
                    partitionKey = (String) getParamOrDefault("partitionKey", arguments, null);
                    type = (String) getParamOrDefault("type", arguments, null);
                    contextData = getParamOrDefault("data", arguments, null);
                    final boolean isWriteQueueMethod = methodId != 100;
                    session.getQueueUploadStore().insertOrUpdateQueueUploadEntry(
                        applicationId,
                        queuename,
                        entryIdentifier,
                        thingId,
                        partitionKey,
                        type,
                        contextData,
                        isWriteQueueMethod
                    );

                    return null;
                }
            }
            // Counts queue entries; unlike the write and delete cases, thingId defaults to null
            // rather than 0 here.
            case 106: {
                applicationName = (String) getParamOrDefault("applicationname", arguments, null);
                applicationId = operations.resolveAppId(applicationName);
                String queuename = (String) getParamOrDefault("queuename", arguments, null);
                Integer thingId = (Integer) getParamOrDefault("thingId", arguments, null);
                entryIdentifier = (String) getParamOrDefault("entryKey", arguments, null);
                partitionKey = (String) getParamOrDefault("partitionKey", arguments, null);
                type = (String) getParamOrDefault("type", arguments, null);
                return session.getQueueUploadStore().countQueueUploadEntries(applicationId, queuename, thingId, entryIdentifier, partitionKey, type);
            }
            // Pops one entry. applicationname is optional: resolveAppId is skipped when it is
            // absent, so the store receives a null application id. When takeQueueUploadEntry
            // returns null, the call returns null instead of JSON.
            case 107: {
                applicationName = (String) getParamOrDefault("applicationname", arguments, null);
                applicationId = applicationName != null ? operations.resolveAppId(applicationName) : null;
                String queuename = (String) getParamOrDefault("queuename", arguments, null);

                FileRecord fileRecord = session.getQueueUploadStore().takeQueueUploadEntry(applicationId, queuename);

                if (fileRecord != null) {
                    return JsonSerializer2.queueEntryToJson(fileRecord);
                }
                return null;
            }
            // Returns every queue entry. The arguments are not read, the store is reached through
            // operations.getDataAccess() rather than session, and all seven filter arguments are
            // null.
            case 105: {
                List<FileRecord> queueEntries = operations.getDataAccess().getQueueUploadStore().getQueueUploadEntries(null, null, null, null, null, null, null);

                return JsonSerializer2.queueEntriesToJson(queueEntries);
            }
            // Single delete needs both queuename and entryKey, checked after the application is
            // resolved. thingId defaults to 0, and the last store argument is true here but false
            // in the bulk delete below.
            case 103: {
                applicationName = (String) getParamOrDefault("applicationname", arguments, null);
                applicationId = operations.resolveAppId(applicationName);
                String queuename = (String) getParamOrDefault("queuename", arguments, null);
                Integer thingId = (Integer) getParamOrDefault("thingId", arguments, 0);
                entryIdentifier = (String) getParamOrDefault("entryKey", arguments, null);
                if (StringUtil.isEmpty(queuename) || StringUtil.isEmpty(entryIdentifier)) {
                    throw new ClientException(
                            ClientExceptionCode.DataManagerApiDeleteQueueUploadEntryError,
                            "deleteQueueUploadEntry() requires parameters queuename and entryKey",
                            LogTags.tag("DataManagerAPI"),
                            null
                    );
                }
                type = (String) getParamOrDefault("type", arguments, null);

                session.getQueueUploadStore().deleteQueueUploadEntries(applicationId, queuename, thingId, entryIdentifier, type, true);

                return null;
            }
            // Bulk delete needs only queuename. thingId defaults to null and entryKey may be
            // missing, so both may reach the store as null.
            case 104: {
                applicationName = (String) getParamOrDefault("applicationname", arguments, null);
                applicationId = operations.resolveAppId(applicationName);
                Integer bulkThingId = (Integer) getParamOrDefault("thingId", arguments, null);
                String queuename = (String) getParamOrDefault("queuename", arguments, null);
                entryIdentifier = (String) getParamOrDefault("entryKey", arguments, null);
                if (StringUtil.isEmpty(queuename)) {
                    throw new ClientException(
                            ClientExceptionCode.DataManagerApiDeleteQueueUploadEntriesError,
                            "deleteQueueUploadEntries() requires at least parameter queuename",
                            LogTags.tag("DataManagerAPI"),
                            null
                    );
                }
                type = (String) getParamOrDefault("type", arguments, null);
                session.getQueueUploadStore().deleteQueueUploadEntries(applicationId, queuename, bulkThingId, entryIdentifier, type, false);
                return null;
            }
            // Lists pools for the scope given by clientContext. Both fetch flags default to true
            // here but to false in listBusinessObjectPoolsSyncTimestamps. Each element uses the
            // key names poolname and applicationname, the same keys that resolvePool and
            // resolvePools read.
            case 74: {
                ContextScope poolScope = ContextScope.fromCode((Integer) getParamOrDefault("clientContext", arguments, ContextScope.CURRENTAPPLICATION.code));
                Boolean fetchStandardPools = (Boolean) getParamOrDefault("fetchStandardPools", arguments, true);
                Boolean fetchMasterdataPools = (Boolean) getParamOrDefault("fetchMasterdataPools", arguments, true);
                List<ThingDescriptor> thingDescriptors1 = session.getBusinessObjectStore().listPools(poolScope, fetchStandardPools, fetchMasterdataPools);
                List<HashMap> allPoolsJson = new ArrayList();
                Iterator poolsIterator = thingDescriptors1.iterator();

                while (poolsIterator.hasNext()) {
                    ThingDescriptor thingDescriptor = (ThingDescriptor) poolsIterator.next();
                    Map<String, Object> jsonObj = new HashMap<String, Object>();
                    jsonObj.put("poolname", thingDescriptor.getThingName());
                    jsonObj.put("applicationname", thingDescriptor.getPoolName());
                    // The type goes out as the SyncMode code under the key pooltype, while the
                    // timestamp listing writes it under poolType.
                    jsonObj.put("pooltype", thingDescriptor.getSyncType().code);

                    allPoolsJson.add((HashMap) jsonObj);
                }

                return JsonConverter.toJson(allPoolsJson);
            }
            // pools is optional: without it thingDescriptors stays null rather than an empty list.
            // The fetch flags, defaulting to false here, are passed with it to
            // listPoolSyncTimestamps.
            case 75: {
                ContextScope clientContext1 = ContextScope.fromCode((Integer) getParamOrDefault("clientContext", arguments, ContextScope.CURRENTAPPLICATION.code));
                Boolean fetchStandardPools = (Boolean) getParamOrDefault("fetchStandardPools", arguments, false);
                Boolean fetchMasterdataPools = (Boolean) getParamOrDefault("fetchMasterdataPools", arguments, false);
                String pools = (String) getParamOrDefault("pools", arguments, null);
                ReportApi dataManagerReportApi = session.getBusinessObjectStore();
                List<ThingDescriptor> thingDescriptors = null;
                if (pools != null) {
                    thingDescriptors = this.resolvePools(pools, dataManagerReportApi);
                }
                // The store groups records by SyncMode; each record becomes one JSON object with
                // its pool name, application name, thingIdAck, groupId, timestamp and pool type
                // code.
                Map<SyncMode, List<VersionRecord>> allTimestamps = dataManagerReportApi
                        .listPoolSyncTimestamps(clientContext1, thingDescriptors, fetchStandardPools, fetchMasterdataPools);
                List<Map> allTimestampsJson = new ArrayList();
                Iterator mapIterator = allTimestamps.entrySet().iterator();

                while (mapIterator.hasNext()) {
                    Map.Entry<SyncMode, List<VersionRecord>> entry = (Map.Entry) mapIterator.next();
                    Iterator recordIterator = entry.getValue().iterator();

                    while (recordIterator.hasNext()) {
                        VersionRecord timestampRecord = (VersionRecord) recordIterator.next();
                        Map<String, Object> jsonObj = new HashMap();
                        SyncMode syncType = entry.getKey();
                        // The record's rank is used as the pool id. The id returned by
                        // getApplicationIdByPoolType is then used both for the pool name lookup and
                        // for the application name.
                        Integer currentPoolId = timestampRecord.getPoolId();
                        Integer poolId = dataManagerReportApi.getApplicationIdByPoolType(syncType, currentPoolId);
                        String poolName = dataManagerReportApi.getPoolName(poolId, currentPoolId);
                        String currentApplicationName = session.getNames().getName(poolId);
                        jsonObj.put("poolname", poolName);
                        jsonObj.put("applicationname", currentApplicationName);
                        jsonObj.put("thingIdAck", timestampRecord.getThingIdAck());
                        jsonObj.put("groupId", timestampRecord.getGroupId());
                        jsonObj.put("timestamp", timestampRecord.getTimestamp());

                        // Only MASTERDATA and STANDARD records are emitted. For any other mode,
                        // continue moves to the next record of the inner loop and drops the map
                        // built so far, after the three lookups above have already run.
                        SyncMode poolType;
                        switch (syncType) {
                            case MASTERDATA:
                                poolType = SyncMode.MASTERDATA;
                                break;
                            case STANDARD:
                                poolType = SyncMode.STANDARD;
                                break;
                            default:
                                continue;
                        }
                        jsonObj.put("poolType", poolType.code);
                        allTimestampsJson.add(jsonObj);
                    }
                }
                return JsonConverter.toJson(allTimestampsJson);
            }
            // Clears the blob store for the current app within the scope from clientContext, which
            // defaults to the CURRENTAPPLICATION code.
            case 284: {
                applicationId = operations.getCurrentAppId();
                ContextScope clientContext2 = ContextScope.fromCode((Integer) getParamOrDefault("clientContext", arguments, ContextScope.CURRENTAPPLICATION.code));
                session.getBlobStore().clearByScope(applicationId, clientContext2);
                return null;
            }
            // Resets business object pools in a scope. pools, when given, is resolved into
            // descriptors with resolvePools; otherwise null is passed. dropTables and both
            // allowReset flags default to false and are handed to deletePoolsByContext as they
            // are.
            case 286: {
                ContextScope clientContext3 = ContextScope.fromCode((Integer) getParamOrDefault("clientContext", arguments, ContextScope.CURRENTAPPLICATION.code));
                Boolean dropTables = (Boolean) getParamOrDefault("dropTables", arguments, false);
                String poolsJson = (String) getParamOrDefault("pools", arguments, null);
                Boolean allowResetOfStandardPools2 = (Boolean) getParamOrDefault("allowResetOfStandardPools", arguments, false);
                Boolean allowResetOfMasterdataPools1 = (Boolean) getParamOrDefault("allowResetOfMasterdataPools", arguments, false);
                ReportApi reportApi = session.getBusinessObjectStore();
                List<ThingDescriptor> pools1 = poolsJson == null ? null : this.resolvePools(poolsJson, reportApi);
                reportApi.deletePoolsByContext(clientContext3, dropTables, pools1, allowResetOfStandardPools2, allowResetOfMasterdataPools1);
                return null;
            }
            // Same argument handling as the pool reset but without dropTables, ending in
            // deleteSyncTimestampsForPools.
            case 287: {
                ContextScope clientContext4 = ContextScope.fromCode((Integer) getParamOrDefault("clientContext", arguments, ContextScope.CURRENTAPPLICATION.code));
                String poolsJson1 = (String) getParamOrDefault("pools", arguments, null);
                Boolean allowResetOfStandardPools1 = (Boolean) getParamOrDefault("allowResetOfStandardPools", arguments, false);
                Boolean allowResetOfMasterdataPools2 = (Boolean) getParamOrDefault("allowResetOfMasterdataPools", arguments, false);
                ReportApi reportApi1 = session.getBusinessObjectStore();
                List<ThingDescriptor> pools2 = poolsJson1 == null ? null : this.resolvePools(poolsJson1, reportApi1);
                reportApi1.deleteSyncTimestampsForPools(clientContext4, pools2, allowResetOfStandardPools1, allowResetOfMasterdataPools2);
                return null;
            }
            // Reset and wipe ids: each version 1 wipe id shares a case with one version 2 reset
            // id, and each of these cases makes one session call without reading any argument.
            case 288:
                session.clearApplicationData();
                return null;
            case 250:
            case 276:
                session.initializeUserState();
                return null;
            case 251:
            case 277:
                session.clearAll();
                return null;
            case 252:
            case 278:
                session.clearUserData();
                return null;
            case 253:
            case 280:
                session.clearContextData();
                return null;
            case 254:
            case 279:
                session.stop();
                return null;
            // resetAllData has no version 1 counterpart and calls session.clear().
            case 281:
                session.clear();
                return null;
            // Returns the current user from operations as JSON; no arguments are read.
            case 200:
                return JsonSerializer2.userToJson(this.operations.getCurrentUser());
            // Counts stored error messages. An empty or missing applicationname leaves the
            // application id null instead of resolving it, and errorSeverity defaults to the code
            // -1 before LogLevel.fromCode.
            case 140: {
                Integer applicationId2 = null;
                String appName = (String) getParamOrDefault("applicationname", arguments, null);
                if (!StringUtil.isEmpty(appName)) {
                    applicationId2 = this.operations.resolveAppId(appName);
                }
                LogLevel errorSeverity = LogLevel.fromCode((Integer) getParamOrDefault("errorSeverity", arguments, -1));

                return session.getErrorMessageStore().countErrorMessages(applicationId2, errorSeverity);
            }
            // Moves one pool to the sync type given by targetPoolType. pool is a single JSON
            // object resolved by resolvePool, and batchSize defaults to 25000 and is handed to the
            // store. The call fails with MoveBusinessObjectPoolError when the pool JSON is empty
            // or SyncMode.fromCode returns null for the target code.
            case 76: {
                String boPoolJson = (String) getParamOrDefault("pool", arguments, null);
                SyncMode targetSyncType = SyncMode.fromCode((Integer) getParamOrDefault("targetPoolType", arguments, -1));
                Integer batchSize = (Integer) getParamOrDefault("batchSize", arguments, 25000);
                ReportApi boPoolReportApi = session.getBusinessObjectStore();
                ThingDescriptor pool = this.resolvePool(boPoolJson, boPoolReportApi);
                if (pool != null && targetSyncType != null) {
                    boPoolReportApi.moveBusinessObjectPool(pool, targetSyncType, batchSize);
                    return null;
                }
                throw new ClientException(
                        ClientExceptionCode.DataManagerApiMoveBusinessObjectPoolError,
                        "Cannot execute moveBusinessObjectPool as boPool or targetPoolType could not be resolved."
                );
            }
        }

        // Reached only by ids without a case. Every id listed in getMethodIds has one, so this
        // fires for ids that neither version defines, such as 282 or 285.
        throw new ClientException(
                ClientExceptionCode.UnsupportedMethodError,
                "Unsupported methodId: " + methodId,
                LogTags.tag("DataManagerAPI"),
                null
        );
    }

    /**
     * Turns one pool JSON object with poolname and applicationname into a ThingDescriptor holding
     * the application id and name, the pool id and name, and the pool's SyncMode. Null or empty
     * JSON returns null, which the move case turns into its own error. Any exception from
     * resolveAppId is rethrown as a ClientException with code PersistenceSqliteError and the
     * original as its cause.
     */
    private ThingDescriptor resolvePool(String currentPoolJson, ReportApi boPoolReportApi) throws ClientException {
        if (!StringUtil.isEmpty(currentPoolJson)) {
            HashMap pool = (HashMap) JsonConverter.fromJson(currentPoolJson);
            String poolName = (String) pool.get("poolname");
            String currentApplicationName = (String) pool.get("applicationname");

            Integer currentApplicationId;
            try {
                currentApplicationId = this.operations.resolveAppId(currentApplicationName);
            } catch (Exception e) {
                throw new ClientException(ClientExceptionCode.PersistenceSqliteError, e.getMessage(), LogTags.tag("DataManagerAPI"), e);
            }

            // A missing applicationname is replaced by the name looked up for the id that
            // resolveAppId returned.
            if (currentApplicationName == null) {
                currentApplicationName = this.operations.getDataAccess().getNames().getName(currentApplicationId);
            }
            // The pool id comes from the resolved application id and the pool name, and the pool
            // type is then read for that pool id.
            Integer currentPoolId = boPoolReportApi.resolvePoolId(currentApplicationId, poolName);

            SyncMode syncType = boPoolReportApi.getPoolType(currentPoolId);

            return new ThingDescriptor(currentApplicationId, currentApplicationName, currentPoolId, poolName, syncType);
        } else {
            return null;
        }
    }

    /**
     * Resolves each element of a JSON list as resolvePool does and keeps the list order. For null
     * input it returns an empty list. The callers in this class call it only with non-null JSON
     * and otherwise pass null on themselves, so the stores receive null rather than an empty list.
     */
    private List<ThingDescriptor> resolvePools(String poolsJson, ReportApi dataManagerReportApi) throws ClientException {
        List<ThingDescriptor> thingDescriptors = new ArrayList();
        if (poolsJson != null) {
            thingDescriptors = new ArrayList();
            Iterator currentPoolJson = ((List) JsonConverter.fromJson(poolsJson)).iterator();

            while (currentPoolJson.hasNext()) {
                HashMap pool = (HashMap) currentPoolJson.next();
                String poolName = (String) pool.get("poolname");
                String currentApplicationName = (String) pool.get("applicationname");

                Integer currentApplicationId;

                // As in resolvePool, a failure while resolving an application becomes a
                // PersistenceSqliteError ClientException. That ends the whole call, so no partial
                // list is returned.
                try {
                    currentApplicationId = this.operations.resolveAppId(currentApplicationName);
                } catch (Exception e) {
                    throw new ClientException(ClientExceptionCode.PersistenceSqliteError, e.getMessage(), LogTags.tag("DataManagerAPI"), e);
                }

                if (currentApplicationName == null) {
                    currentApplicationName = this.operations.getDataAccess().getNames().getName(currentApplicationId);
                }

                Integer currentPoolId = dataManagerReportApi.resolvePoolId(currentApplicationId, poolName);

                SyncMode syncType = dataManagerReportApi.getPoolType(currentPoolId);

                thingDescriptors.add(new ThingDescriptor(currentApplicationId, currentApplicationName, currentPoolId, poolName, syncType));
            }
        }

        return thingDescriptors;
    }
}
