/*
 * Turns users, applications, listener schemas, version info, sync outcomes, stored messages,
 * notifications and queue entries into JSON text. The methods are static and keep no state.
 * storedDataToJson reads app names from the AppManager singleton. Both sync methods shape each
 * per-item outcome with integrationResult, so all outcomes carry the same four keys. Null input is
 * handled per method: some return null, while others hand a null map or an empty list to
 * JsonConverter.
 */
package com.ixlalix.operations.serializer;

import com.ixlalix.operations.component2.BundleDescriptor;
import com.ixlalix.operations.component2.Blob;
import com.ixlalix.operations.component2.ComponentInfo;
import com.ixlalix.operations.component2.ComponentSpec;
import com.ixlalix.operations.component2.DefaultSettings;
import com.ixlalix.operations.component2.FileRecord;
import com.ixlalix.operations.component2.NamedComponents;
import com.ixlalix.operations.component2.NamedValue;
import com.ixlalix.operations.component2.PushMessage;
import com.ixlalix.operations.component2.ValueEntry;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.sync3.ChangeSet;
import com.ixlalix.operations.sync3.SyncResult;
import com.ixlalix.operations.utils.JsonConverter;
import com.ixlalix.operations.utils.Serializer;
import com.ixlalix.operations.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Builds the JSON strings for users, applications, listeners, sync results and queued data. Each
 * method builds plain maps and lists and leaves the text form to JsonConverter.toJson.
 */
public class JsonSerializer2 {

    /**
     * Returns null for a null list. Users are keyed by username, so a repeated username keeps only
     * its last entry.
     */
    public static String usersToJson(List<DefaultSettings> entries) {
        if(entries != null) {
            final int N = entries.size();

            Map<String, Map<String, Object>> userList = new HashMap<>();
            for(int i = 0; i < N; i++) {
                DefaultSettings record = entries.get(i);
                Map<String, Object> dictionary = new HashMap<String, Object>();
                dictionary.put("username", record.getUsername());
                dictionary.put("isRemember", record.getRememberMe());
                dictionary.put("isAutologin", record.getAutoLogin());
                userList.put(record.getUsername(), dictionary);
            }

            return JsonConverter.toJson(userList);
        }
        return null;
    }

    /**
     * Returns null for null info. The app name comes from the caller, not from info.
     */
    @SuppressWarnings("deprecation")
    public static String applicationDataToJson(ComponentInfo info, String destinationAppName) {
        if(info != null) {
            Map<String, Object> dictionary = new HashMap<String, Object>();
            dictionary.put("applicationname", destinationAppName);
            dictionary.put("containername", info.getContainerName());
            dictionary.put("path", info.getPath());
            dictionary.put("filename", info.getFilename());
            dictionary.put("mimeType", info.getMimeType());
            dictionary.put("metaData", info.getMetaData());
            dictionary.put("ttl", info.getTtl());
            dictionary.put("base64Data", info.getBase64Data());
            dictionary.put("dataPath", info.getDataPath());
            dictionary.put("timestamp", info.getTimestamp());

            return JsonConverter.toJson(dictionary);
        }
        return null;
    }

    /**
     * A null application passes null to JsonConverter rather than returning null directly.
     */
    public static String applicationToJson(BundleDescriptor application) {
        Map<String, Object> dictionary = null;

        if(application != null) {
            dictionary = new HashMap<String, Object>();
            dictionary.put("applicationId", application.getId());
            dictionary.put("bundlename", application.getBundleName());
            dictionary.put("title", application.getTitle());
        }

        return JsonConverter.toJson(dictionary);
    }

    /**
     * A null list gives the JSON for an empty list.
     */
    public static String applicationsToJson(List<BundleDescriptor> applications) {
        List<Map<String, Object>> results = new ArrayList<>();

        if(applications != null) {
            for(BundleDescriptor application : applications) {
                Map<String, Object> dictionary = new HashMap<String, Object>();
                dictionary.put("applicationId", application.getId());
                dictionary.put("bundlename", application.getBundleName());
                dictionary.put("title", application.getTitle());

                results.add(dictionary);
            }
        }

        return JsonConverter.toJson(results);
    }

    /**
     * The root object is keyed by listener name. Each listener maps its context-input names to
     * their mandatory flag, type code and whichever typed values are non-null. The "bundlename"
     * entry is written after the inputs, so an input of that name is replaced.
     */
    public static String bundleListenersToJson(List<NamedComponents> components) {
        Map<String, Map<String, Object>> root = new HashMap<String, Map<String, Object>>();

        if(components != null && components.size() > 0) {
            for (NamedComponents namedComponent : components) {
                Map<String, Object> dictionary = new HashMap<>();

                for(Entry<String, ValueEntry> entry : namedComponent.getContextInputs().entrySet()) {
                    Map<String, Object> inner = new HashMap<>();

                    String key = entry.getKey();
                    ValueEntry value = entry.getValue();
                    inner.put("isMandatory", value.getMandatory());
                    inner.put("valueType", value.getDataType().code);

                    Integer valueInt = ValueEntry.valueIntOf(value);
                    if (valueInt != null) {
                        inner.put("valueInt", valueInt);
                    }

                    Double valueFloat = ValueEntry.valueFloatOf(value);
                    if (valueFloat != null) {
                        inner.put("valueFloat", valueFloat);
                    }

                    String valueString = ValueEntry.valueStringOf(value);
                    if (valueString != null) {
                        inner.put("valueString", valueString);
                    }

                    Boolean valueBoolean = ValueEntry.valueBooleanOf(value);
                    if (valueBoolean != null) {
                        inner.put("valueBoolean", valueBoolean);
                    }

                    dictionary.put(key, inner);
                }

                dictionary.put("bundlename", namedComponent.getComponentKey());

                root.put(namedComponent.getName(), dictionary);
            }
        }
        return JsonConverter.toJson(root);
    }

    /**
     * Reads the public title, version and versionInfo fields of the blob. A null blob passes null
     * to JsonConverter.
     */
    public static String versionInfoToJson(Blob info) {
        Map<String, Object> dictionary = null;

        if(info != null) {
            dictionary = new HashMap<String, Object>();
            dictionary.put("title", info.title);
            dictionary.put("version", info.version);
            dictionary.put("versionInfo", info.versionInfo);
        }
        return JsonConverter.toJson(dictionary);
    }

    /**
     * A null syncResult reports the fixed error text and success false. The integration result is
     * read from the object status under key 1. If there are no statuses, the result says the
     * integration was not executed.
     */
    public static String syncResultToJson(ChangeSet changeSet, SyncResult syncResult) {
        Map<String, Object> dictionary = new HashMap<String, Object>();
        String syncErrorMessage = (syncResult != null ? syncResult.getSummary() : "Unknown error in Sync!");

        dictionary.put("syncErrorMessage", syncErrorMessage);
        dictionary.put("syncNewAssignmentsSuccessful", (syncResult != null ? syncResult.isSuccessful() : false));

        // the first change set entry is read but not used further
        ComponentSpec executedChangeSetEntry = changeSet.getItems().get(0);

        Map<Integer, NamedValue> objectStatuses = (syncResult != null ? syncResult.getObjectStatuses() : null);

        Map<String, Object> integrationCallResult = null;
        if(objectStatuses != null && objectStatuses.size() > 0) {
            NamedValue objectResult = objectStatuses.get(1);
            integrationCallResult = integrationResult(true, objectResult.getValue(), objectResult.getKey());

        } else	{
            integrationCallResult = integrationResult(false, null, "Integration not executed on the cloud.");
        }
        dictionary.put("integrationCallResult", integrationCallResult);

        return JsonConverter.toJson(dictionary);
    }

    /**
     * Builds one integration result per change-set item, keyed by the identifier assigned to that
     * item's request index. Each item without a status gets a not-executed result.
     */
    public static String syncResultsByKeyToJson(ChangeSet changeSet, SyncResult syncResult, Map<Integer, String> assignments) {
        Map<String, Object> dictionary = new HashMap<String, Object>();
        String syncErrorMessage = (syncResult != null ? syncResult.getSummary() : "Unknown error in Sync!");

        dictionary.put("syncErrorMessage", syncErrorMessage);
        dictionary.put("syncNewAssignmentsSuccessful", (syncResult != null ? syncResult.isSuccessful() : false));

        // collect the items whose assigned key occurs more than once
        Map<Integer, String> keyClashes = new HashMap<>();
        // Compares every pair of entries. For assignments {1:"A", 2:"A", 3:"B"}, keyClashes
        // becomes {1:"A", 2:"A"}.
        for(Entry<Integer, String> entry : assignments.entrySet()) {
            String key = entry.getValue();
            Integer itemIndex = entry.getKey();

            for(Entry<Integer, String> subentry : assignments.entrySet()) {
                if(itemIndex != subentry.getKey()) {
                    if(key.equals(subentry.getValue())) {
                        keyClashes.put(itemIndex, key);
                    }
                }
            }
        }

        // results of clashing keys are collected in a list under that key
        Map<String, Object> integrationCallResults = new HashMap<String, Object>();
        List<ComponentSpec> executedChangeSetEntries = changeSet.getItems();
        for (ComponentSpec executedChangeSetEntry : executedChangeSetEntries) {
            Integer itemIndex = executedChangeSetEntry.getRequestIndex();

            // When syncResult is null, every item falls into the not-executed branch.
            NamedValue objectResult = (syncResult != null ? syncResult.getObjectStatuses().get(itemIndex) : null);
            String deviceIdentifier = assignments.get(itemIndex);

            Map<String, Object> integrationCallResult = null;
            if(objectResult != null) {
                // Continuing the example, the results for items 1 and 2 are collected in one list
                // under "A", while item 3's result stays a single map under "B".
                if(keyClashes.containsKey(itemIndex)) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>)integrationCallResults.get(keyClashes.get(itemIndex));
                    if(list == null) {
                        list = new ArrayList<Map<String, Object>>();
                    }
                    integrationCallResult = integrationResult(true, objectResult.getValue(), objectResult.getKey());
                    list.add(integrationCallResult);

                    integrationCallResults.put(keyClashes.get(itemIndex), list);
                } else {
                    integrationCallResult = integrationResult(true, objectResult.getValue(), objectResult.getKey());
                    integrationCallResults.put(deviceIdentifier, integrationCallResult);
                }

            } else	{
                integrationCallResult = integrationResult(false, null, "Integration not executed on the cloud.");
                if(keyClashes.containsKey(itemIndex)) {
                    // The lookup can use deviceIdentifier here, because for a clashing item it
                    // equals the key stored in keyClashes.
                    List<Map<String, Object>> list = (List<Map<String, Object>>)integrationCallResults.get(deviceIdentifier);
                    if(list == null) {
                        list = new ArrayList<Map<String, Object>>();
                    }
                    list.add(integrationCallResult);
                    integrationCallResults.put(deviceIdentifier, list);
                } else {
                    integrationCallResults.put(deviceIdentifier, integrationCallResult);
                }
            }
        }
        dictionary.put("integrationCallResults", integrationCallResults);

        return JsonConverter.toJson(dictionary);
    }

    /**
     * hasError is true exactly when errorMessage is non-empty. The not-executed result therefore
     * reports executed false, hasError true and its fixed message.
     */
    private static Map<String, Object> integrationResult(boolean isExecuted, Object responseObject, String errorMessage) {
        Map<String, Object> integrationResult = new HashMap<String, Object>();
        integrationResult.put("executed", isExecuted);
        integrationResult.put("hasError", (StringUtil.isEmpty(errorMessage) ? false : true));
        integrationResult.put("responseObject", responseObject);
        integrationResult.put("errorMessage", errorMessage);

        return integrationResult;
    }


    /**
     * Same fields as usersToJson for a single user. Returns null for null input.
     */
    public static String userToJson(DefaultSettings entry) {
        if(entry != null) {
            Map<String, Object> dictionary = new HashMap<String, Object>();
            dictionary.put("username", entry.getUsername());
            dictionary.put("isRemember", entry.getRememberMe());
            dictionary.put("isAutologin", entry.getAutoLogin());
            return JsonConverter.toJson(dictionary);
        }
        return null;
    }


    /**
     * Each message becomes its timestamp, the app name when AppManager can resolve one, and its
     * data map without the "#appid" and "#user" keys. Returns null for a null list.
     */
    public static String storedDataToJson(List<PushMessage> data) {
        if(data != null) {
            List<Map<String, Object>> list = new ArrayList<>();
            for(PushMessage entry : data) {
                Map<String, Object> element = new HashMap<>();

                String destinationAppName = AppManager.getInstance().getAppName(entry.getApplicationId());
                if(destinationAppName != null) {
                    element.put("applicationname",  destinationAppName);
                }

                element.put("timestamp", entry.getTimestamp());
                Map<String, String> values = entry.getDataMap();

                // internal keys are left out of the data
                Map<String, String> filteredValues = new HashMap<>();
                for(Entry<String, String> value : values.entrySet()) {
                    if(! value.getKey().equals("#appid") && ! value.getKey().equals("#user")) {
                        filteredValues.put(value.getKey(), value.getValue());
                    }
                }
                element.put("data", filteredValues);

                list.add(element);
            }
            return JsonConverter.toJson(list);
        }
        return null;
    }

    /**
     * Each notification becomes a flat map holding the timestamp as a string, the title, the body
     * and its data entries. The data entries are written last, so a data key such as "timestamp"
     * replaces the field set before it. Returns null for a null list.
     */
    public static String notificationsToJson(List<PushMessage> entries) {
        if(entries != null) {
            List<Map<String, Object>> list = new ArrayList<>();
            for(PushMessage entry : entries) {
                Map<String, Object> dictionary = new HashMap<String, Object>();

                Long timestamp = entry.getTimestamp();
                String title = entry.getTitle();
                String body = entry.getBody();

                Map<String, String> values = entry.getDataMap();

                dictionary.put("timestamp", String.valueOf(timestamp));
                dictionary.put("notificationTitle", title);
                dictionary.put("notificationBody", body);

                for(Entry<String, String> value : values.entrySet()) {
                    dictionary.put(value.getKey(), value.getValue());
                }
                list.add(dictionary);
            }
            return JsonConverter.toJson(list);
        }
        return null;
    }

    /**
     * A null list gives the JSON for an empty list. The stored value of each entry is left out.
     */
    public static String queueEntriesToJson(List<FileRecord> entries) {
        List<Map<String, Object>> list = new ArrayList<>();

        if(entries != null) {
            for(FileRecord entry : entries) {
                Map<String, Object> dictionary = new HashMap<String, Object>();
                dictionary.put("key", entry.getCmdId());
                dictionary.put("applicationId", entry.getApplicationId());
                dictionary.put("queuename", entry.getQueueName());
                dictionary.put("entryKey", entry.getEntryKey());
                dictionary.put("thingId", entry.getThingId());
                dictionary.put("partitionKey", entry.getPartitionKey());
                dictionary.put("type", entry.getType());

                list.add(dictionary);
            }
        }
        return JsonConverter.toJson(list);
    }

    /**
     * Like the list form, but it adds the entry's deserialized value. A null entry gives the JSON
     * for an empty map.
     */
    public static String queueEntryToJson(FileRecord entry) {
        Map<String, Object> dictionary = new HashMap<String, Object>();
        if(entry != null) {
            dictionary.put("key", entry.getCmdId());
            dictionary.put("applicationId", entry.getApplicationId());
            dictionary.put("queuename", entry.getQueueName());
            dictionary.put("entryKey", entry.getEntryKey());
            dictionary.put("thingId", entry.getThingId());
            dictionary.put("partitionKey", entry.getPartitionKey());
            dictionary.put("type", entry.getType());
            dictionary.put("value",  Serializer.deserialize(entry.getValue()));
        }
        return JsonConverter.toJson(dictionary);
    }


    /**
     * Returns null for null input. An empty list gives an empty array.
     */
    public static String[] toStringArray(List<String> input) {
        if(input != null) {
            return input.toArray(new String[0]);
        }
        return null;
    }

}
