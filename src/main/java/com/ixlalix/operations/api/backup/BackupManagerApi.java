/*
 * Serves the BackupManager group of client calls. It reads named parameters, turns numeric codes
 * into StorageLocation and DataArea values, and hands the work to the backup manager obtained from
 * AppManager. Calls that create, delete, restore or change settings return null straight from
 * their case. The two listing calls store their result and break out, so it is converted to a JSON
 * string at the end. Each case except setMaxNumVersionsPerBackup reads the storage location from
 * backupLocation, and ids are published only for API version 2.
 */
package com.ixlalix.operations.api.backup;

import com.ixlalix.operations.component2.DataArea;
import com.ixlalix.operations.component2.StorageLocation;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.api2.ApiBase;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.JsonConverter;
import com.ixlalix.operations.utils.LogTags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackupManagerApi extends ApiBase {

    public BackupManagerApi(AppManager operationsLib) {
        super(operationsLib);
    }

    // ----------------------------------------------------------------------------------------------------

    private List<DataArea> toStorageTypes(List<Integer> storageTypes) {

        // Produces one DataArea per code, in input order, through DataArea.fromCode; a null list
        // instead stands for every area via DataArea.listAll().
        List<DataArea> dataStorageTypes;

        if (storageTypes != null) {
            dataStorageTypes = new ArrayList<>();
            for (Integer st : storageTypes) {
                // Duplicate codes are not removed, so they appear twice in the result.
                dataStorageTypes.add(DataArea.fromCode(st));
            }
        } else {
            dataStorageTypes = DataArea.listAll();
        }

        return dataStorageTypes;
    }

    // ----------------------------------------------------------------------------------------------------

    @Override
    public Object handle(int requestId, short methodId, Map<String, Object> params) throws ClientException {

        // Set only by the listing cases, which break to the JSON conversion after the switch; the
        // other cases return directly.
        Object result;
        switch (methodId) {
            case 1: {
                // createBackup(String backupName, Map metaData)

                String backupName = (String) getParamOrDefault("backupName", params, null);
                @SuppressWarnings("unchecked")
                Map<String, String> metaData = (Map<String, String>) getParamOrDefault("backupMetadata", params, null);

                @SuppressWarnings("unchecked")
                List<Integer> storageTypes = (List<Integer>) getParamOrDefault("dataStorageTypes", params, null);
                // A missing or null dataStorageTypes parameter means every data area is included
                // in the backup.
                List<DataArea> dataStorageTypes = (storageTypes != null) ? toStorageTypes(storageTypes)
                        : DataArea.listAll();

                // The default -1 is used when backupLocation is absent or null, and the cast then
                // unboxes it to int for StorageLocation.fromCode.
                int backupLocation = (Integer) getParamOrDefault("backupLocation", params, -1);
                StorageLocation sl = StorageLocation.fromCode(backupLocation);

                // The backup's timestamp is taken from the local clock at the moment of the call,
                // never from the request; deleteBackup and restoreBackup take a timestamp
                // alongside the name.
                Long timestamp = System.currentTimeMillis();

                operations.getBackupManager().backup(sl, backupName, timestamp, metaData, dataStorageTypes);

                return null;
            }
            case 2: {
                // deleteBackup(String backupName, Long timestamp)
                String backupName = (String) getParamOrDefault("backupName", params, null);
                // A missing timestamp is passed on to delete as null.
                Long timestamp = (Long) getParamOrDefault("backupTimestamp", params, null);

                int backupLocation = (Integer) getParamOrDefault("backupLocation", params, -1);
                StorageLocation sl = StorageLocation.fromCode(backupLocation);

                operations.getBackupManager().delete(sl, backupName, timestamp);

                return null;
            }
            case 3: {
                // deleteBackups(String backupName)
                String backupName = (String) getParamOrDefault("backupName", params, null);

                int backupLocation = (Integer) getParamOrDefault("backupLocation", params, -1);
                StorageLocation sl = StorageLocation.fromCode(backupLocation);

                // Removes every stored version under this name, unlike case 2, which names one
                // timestamp.
                operations.getBackupManager().deleteAllVersions(sl, backupName);

                return null;
            }
            case 4: {
                // restoreBackup(String backupName, Long timestamp)

                String backupName = (String) getParamOrDefault("backupName", params, null);
                Long timestamp = (Long) getParamOrDefault("backupTimestamp", params, null);

                @SuppressWarnings("unchecked")
                List<Integer> storageTypes = (List<Integer>) getParamOrDefault("dataStorageTypes", params, null);
                // As in createBackup, a null list restores every data area.
                List<DataArea> dataStorageTypes = (storageTypes != null) ? toStorageTypes(storageTypes)
                        : DataArea.listAll();

                int backupLocation = (Integer) getParamOrDefault("backupLocation", params, -1);
                StorageLocation sl = StorageLocation.fromCode(backupLocation);

                operations.getBackupManager().restore(sl, backupName, timestamp, dataStorageTypes);

                return null;
            }
            case 5: {
                // listBackupNames()

                int backupLocation = (Integer) getParamOrDefault("backupLocation", params, -1);
                StorageLocation sl = StorageLocation.fromCode(backupLocation);

                // The returned value is serialised by JsonConverter after the switch.
                result = operations.getBackupManager().listAllBackups(sl);

                break;
            }
            case 6: {
                // listBackups(String backupName)

                String backupName = (String) getParamOrDefault("backupName", params, null);

                int backupLocation = (Integer) getParamOrDefault("backupLocation", params, -1);
                StorageLocation sl = StorageLocation.fromCode(backupLocation);

                result = operations.getBackupManager().listBackups(sl, backupName);

                break;
            }
            case 7: {
                // setMaxNumVersionsPerBackup(Integer num)
                Integer numVersions = (Integer) getParamOrDefault("maxNumVersionsPerBackup", params, null);

                // A missing parameter is passed to setMaxBackups as null.
                operations.getBackupManager().setMaxBackups(numVersions);

                return null;
            }
            default:
                // Throwing here means the statement after the switch runs only for cases that set
                // result.
                throw new ClientException(ClientExceptionCode.UnsupportedMethodError,
                        "Unsupported methodId: " + methodId, LogTags.of("BackupManager"), null);
        }

        // Reached only from listBackupNames and listBackups.
        return JsonConverter.toJson(result);
    }

    // ----------------------------------------------------------------------------------------------------

    @Override
    protected Map<String, Short> getMethodIds(short apiVersion) {
        var methodIds = new HashMap<String, Short>();
        // Other versions get an empty map, so ApiBase reports no id for them.
        if (apiVersion == 2) {
            methodIds.put("createBackup", (short) 1);
            methodIds.put("deleteBackup", (short) 2);
            methodIds.put("deleteBackups", (short) 3);
            methodIds.put("restoreBackup", (short) 4);
            methodIds.put("listBackupNames", (short) 5);
            methodIds.put("listBackups", (short) 6);
            methodIds.put("setMaxNumVersionsPerBackup", (short) 7);
        }
        return methodIds;
    }
}
