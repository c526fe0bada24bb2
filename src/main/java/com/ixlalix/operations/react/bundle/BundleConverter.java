/*
 * Converts app-side data into Android Bundle objects that serve as the start props of a React
 * application. createStartBundle is the entry point: it builds a top-level Bundle from
 * createConfigurationBundle, createContextBundle and createPushDataBundle, and nests each result
 * under its own key. createConfigurationBundle writes typed ValueMap entries through
 * addBundleValueEntry, createContextBundle writes arbitrary objects through BundleUtils, and
 * createPushDataBundle writes a pending push message. The helpers return null when their input is
 * absent, so the caller can leave that key out entirely.
 */
package com.ixlalix.operations.react.bundle;

import android.os.Bundle;

import com.ixlalix.operations.component2.DataType;
import com.ixlalix.operations.component2.PushMessage;
import com.ixlalix.operations.component2.ValueEntry;
import com.ixlalix.operations.component2.ValueMap;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.utils.BundleUtils;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.StringUtil;

import java.util.Iterator;
import java.util.Map;

public class BundleConverter {

    /**
     * Writes one typed entry into the bundle under the entry's key. The ValueEntry's DataType
     * selects the put method. Entries whose converted value is null, or whose type is not one of
     * the four handled, are skipped without notice.
     */
    public static void addBundleValueEntry(Bundle bundle, Map.Entry<String, ValueEntry> entry) {
        if(bundle == null || entry == null) {
            throw new IllegalArgumentException("addBundleValueEntry2Bundle() requires non null values for bundle and bundleValueEntry.");
        }

        String key = entry.getKey();
        ValueEntry valueEntry = entry.getValue();

        DataType type = valueEntry.getDataType();
        switch(type) {
            case BOOLEAN:
                Boolean bColval = ValueEntry.valueBooleanOf(valueEntry);
                if( bColval != null){
                    bundle.putBoolean(key, bColval);
                }
                break;
            case INT:
                Integer iColval = ValueEntry.valueIntOf(valueEntry);
                if( iColval != null){
                    // INT values are widened and stored as long, so an entry holding 5 must be
                    // read back with getLong, not getInt.
                    bundle.putLong(key, iColval);
                }
                break;
            case FLOAT:
                Double dColVal = ValueEntry.valueFloatOf(valueEntry);
                if( dColVal != null){
                    bundle.putDouble(key, dColVal);
                }
                break;
            case STRING:
                String strColval = ValueEntry.valueStringOf(valueEntry);
                if( strColval != null){
                    bundle.putString(key, strColval);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns null when there is no configuration or no value map, and an empty Bundle for an
     * empty map. Each entry passes through addBundleValueEntry, so entries with unsupported types
     * simply do not appear.
     */
    public static Bundle createConfigurationBundle(ValueMap configuration) {
        Bundle configBundle = null;
        if(configuration  != null && configuration.getValues() != null ) {
            configBundle = new Bundle();
            Iterator<Map.Entry<String, ValueEntry>> it = configuration.getValues().entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<String, ValueEntry> entry = it.next();
                addBundleValueEntry(configBundle, entry);
            }
        }
        return configBundle;
    }

    /**
     * Returns null only for a null map; how each value is typed is left to
     * BundleUtils.putObjectIntoBundle.
     */
    public static Bundle createContextBundle(Map<String, Object> contextData) {
        Bundle contextBundle = null;
        if(contextData != null) {
            contextBundle = new Bundle();
            for(Map.Entry<String, Object> entry : contextData.entrySet()){
                BundleUtils.putObjectIntoBundle(contextBundle, entry.getKey(), entry.getValue());
            }
        }
        return contextBundle;
    }

    /**
     * The result always contains numPendingPushDataMessages; every other key is added only when
     * its source is present or non-empty. listenerName is stored under "trigger" and trigger under
     * "listener", which matches the keys callComponentInstance emits.
     */
    public static Bundle createStartBundle(ValueMap configuration, String listenerName, String trigger, Map<String, Object> contextData, PushMessage pendingPushMessage, int numPendingPushMessages) {
        Bundle bundle = new Bundle();

        Bundle _configuration = createConfigurationBundle(configuration);
        if(_configuration != null) {
            bundle.putBundle("configuration", _configuration);
        }
        if(!StringUtil.isEmpty(listenerName)) {
            bundle.putString("trigger", listenerName);
        }

        if(!StringUtil.isEmpty(trigger)) {
            bundle.putString("listener", trigger);
        }
        if(contextData != null) {
            Bundle contextBundle = createContextBundle(contextData);
            if(contextBundle != null) {
                bundle.putBundle("contextData", contextBundle);
            }
        }

        Bundle pushDataBundle = createPushDataBundle(pendingPushMessage);
        if(pushDataBundle != null) {
            bundle.putBundle("appStartPushData", pushDataBundle);
        }
        bundle.putInt("numPendingPushDataMessages", numPendingPushMessages);
        return bundle;
    }

    /**
     * Returns null when there is no message or when it carries no data map. The internal keys
     * "#appid" and "#user" are dropped, so data {"#appid":"7","title":"Hi"} yields a data bundle
     * holding only title.
     */
    public static Bundle createPushDataBundle(PushMessage pendingPushMessage) {
        if(pendingPushMessage!=null){
            Map<String, String> dataMap = pendingPushMessage.getDataMap();
            if (dataMap != null) {
                Bundle pushDataBundle = new Bundle();
                Bundle dataBundle = new Bundle();
                for (Map.Entry<String, String> pushDataEntry : dataMap.entrySet()) {
                    if (!pushDataEntry.getKey().equals("#appid") && !pushDataEntry.getKey().equals("#user")) {
                        dataBundle.putString(pushDataEntry.getKey(), pushDataEntry.getValue());
                    }
                }

                String applicationName = "";
                // A failed name lookup is ignored and leaves the application name as the empty
                // string, so the push bundle is still produced.
                try {
                    applicationName = AppManager.getInstance().getDataAccess().getNames().getName(pendingPushMessage.getApplicationId());
                } catch (ClientException me) {
                    // we do not care about error here
                }
                pushDataBundle.putString("applicationname", applicationName);
                pushDataBundle.putLong("timestamp", pendingPushMessage.getTimestamp());
                pushDataBundle.putBundle("data", dataBundle);
                return pushDataBundle;
            }
        }
        return null;
    }
}
