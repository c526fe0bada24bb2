/*
 * Persists business-object pools in two SQLite databases, one for standard and one for master-data
 * pools, and serves the ReportApi calls that create, query, join, count, move and delete them.
 * Each pool has its own entry table plus rows in four shared metadata tables (pool, named field,
 * group, sync timestamp), kept in the same database as the entry table. The database for a pool is
 * picked from its SyncMode, which getPoolType finds by checking which database holds the entry
 * table. Six in-memory maps cache pool ids, names, types, application ids, group ids and named
 * fields; lookups fill them lazily, and deletions or moves evict or clear them. The constructor
 * migrates legacy schemas and then creates any missing metadata tables, so later calls assume
 * those tables exist.
 */
package com.ixlalix.operations.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ixlalix.operations.component2.ContextScope;
import com.ixlalix.operations.component2.CountQuery;
import com.ixlalix.operations.component2.DataType;
import com.ixlalix.operations.component2.FunctionQuery;
import com.ixlalix.operations.component2.ItemRef;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.component2.MessageGroup;
import com.ixlalix.operations.component2.ResourceGroup;
import com.ixlalix.operations.component2.SelectQuery;
import com.ixlalix.operations.component2.SyncMapper;
import com.ixlalix.operations.component2.SyncMode;
import com.ixlalix.operations.component2.ThingDescriptor;
import com.ixlalix.operations.component2.VersionRecord;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.api.ReportApi;
import com.ixlalix.operations.storage.schema.BusinessObjectEntryTable;
import com.ixlalix.operations.sqlite.SqliteMigrations;
import com.ixlalix.operations.utils.Base64Utils;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.QueryUtils;
import com.ixlalix.operations.utils.Serializer;
import com.ixlalix.operations.utils.StringUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Most operations first map a pool name or id to one of the two databases through resolvePoolId or
 * getPoolType. They wrap failures in a ClientException with the PersistenceSqliteError code,
 * unless a more specific code is thrown.
 */
public class SqliteBusinessObjectStore implements ReportApi
{
    /**
     * Tags attached to the debug logs and to the ClientExceptions thrown here.
     */
    private final List<String> logTags = LogTags.of("Dataaccess",  "BusinessObjectDB");
    private final String className = SqliteBusinessObjectStore.class.getSimpleName();

    /**
     * Handles for standard and master-data pools; databaseForPoolType maps SyncMode.STANDARD to
     * the first and SyncMode.MASTERDATA to the second.
     */
    private SQLiteDatabase standardDb;
    private SQLiteDatabase masterDataDb;
    private AppManager appManager;

    /**
     * Pool id to application id. This map and the other per-pool maps below are keyed by pool id
     * alone, so the caches treat a pool id as unique across applications.
     */
    private final Map<Integer,Integer> applicationIds;
    /**
     * Pool id to pool name, filled by cachePoolInfo whenever a name is known.
     */
    private final Map<Integer, String> poolNames;
    /**
     * Application id to a map of pool name to pool id; resolvePoolId checks it before it queries
     * either database.
     */
    private final Map<Integer, Map<String, Integer>> poolIdsByAppAndName;
    /**
     * Pool id to a map of group name to group id, the reverse of the id-to-name maps passed to
     * insertOrUpdatePoolMetadata.
     */
    private final Map<Integer, Map<String, Integer>> groupIds;
    /**
     * Pool id to the deserialized named-field list. An empty list is cached too when the pool has
     * no named-field row.
     */
    private final Map<Integer, List<ResourceGroup>> namedFieldsCache;
    /**
     * Pool id to the database type holding its entry table. It is set only when the type is known,
     * so caching just a name or application id leaves it absent.
     */
    private final Map<Integer,SyncMode> poolTypes;

    /**
     * Keeps both database handles and the app manager, which supplies application names and the
     * set of allowed application ids for context checks.
     */
    public SqliteBusinessObjectStore(final SQLiteDatabase StandardDb, final SQLiteDatabase MasterDataDb,
                                     AppManager appManager) throws ClientException {
        this.standardDb = StandardDb;
        this.masterDataDb = MasterDataDb;
        this.appManager = appManager;

        this.poolIdsByAppAndName = new HashMap<>();
        this.poolNames = new HashMap<>();
        this.poolTypes = new HashMap<>();
        this.applicationIds = new HashMap<>();
        this.groupIds = new HashMap<>();
        this.namedFieldsCache = new HashMap<>();

        // Migration inspects the tables as they stand; the IF NOT EXISTS creation that follows
        // then adds whichever metadata tables are still missing in either database.
        migrateSchema();
        createMetadataTables();
    }

    /**
     * creates the BO pool table and its indexes
     */
    private void createBusinessObjectTable(final Integer applicationId, final Integer poolId,
                                           final SyncMode poolType, Map<Short, ResourceGroup> fieldMap,
                                           final List<MessageGroup> idxFields) throws ClientException
    {
        String operation = describeOperation("createPoolTableAndIndexes", applicationId, poolId, null, poolType);
        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);
        try
        {
            // Named fields reach the table definition in the map's iteration order; callers pass a
            // SortedMap, so the columns follow ascending field keys.
            List<ResourceGroup> fields = this.toFieldList(fieldMap);

            // create BO pool table
            String createTableSql = BusinessObjectEntryTable.createTableSql(applicationId, poolId, fields);
            LogUtil.debug(LogTags.of("Dataaccess",  "BusinessObjectDB"), "create BO Table: " + createTableSql, LogDestination.CONSOLE_ONLY, this.getClass());
            // The entry table is created in the database of the requested pool type, which is
            // where getPoolType later looks for it.
            SQLiteDatabase db = this.databaseForPoolType(poolType);
            db.execSQL(createTableSql);

            // add indexes to BO pool table
            if(null != idxFields)
            {
                // One index statement per MessageGroup; a null list creates the table without
                // indexes.
                for (MessageGroup idxField : idxFields)
                {
                    String createIndexSql = BusinessObjectEntryTable.createIndexSql(applicationId, poolId, fieldMap, idxField);
                    db.execSQL(createIndexSql);
                }
            }


        } catch (Exception e) {
            // Any failure, including one from an index statement after the table was created,
            // surfaces as a ClientException; a table that was already created is left in place.
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        }

    }

    /**
     * remove all existing BO metadata entries from BO db
     */
    private void deleteAllPoolMetadata(final SyncMode poolType) throws ClientException {

        try
        {
            // Empties the four metadata tables of one database for all pools and applications;
            // entry tables are not touched here.
            SQLiteDatabase db = this.databaseForPoolType(poolType);

            db.execSQL("DELETE FROM BusinessObjectNamedField;");
            db.execSQL("DELETE FROM BusinessObjectPool;");
            db.execSQL("DELETE FROM BusinessObjectGroup;");
            db.execSQL("DELETE FROM BusinessObjectSyncTimestamp;");

        } catch (Exception e) {
            String errorMsg = "deleteFromPoolMetadataTablesForPoolType(poolType="
                    + poolType.name() + ") failed. " + e.getMessage();
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, errorMsg, logTags, e);
        }
    }

    /**
     * remove all groups of the given pool
     */
    private void deleteGroupsForPool(final Integer applicationId, final Integer poolId) throws ClientException {
        String operation = describeOperation("deleteGroupsAllForPool", applicationId, poolId, null, null);
        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

        try
        {
            // The database comes from the pool's type, so getPoolType must know the pool, either
            // from its cache or because the entry table still exists.
            SQLiteDatabase db = this.databaseForPool(poolId);
            String[] whereArgs = new String[]{String.valueOf(applicationId), String.valueOf(poolId)};
            String whereClause = "applicationId = ?" + " AND " + "poolId = ?";

            db.delete("BusinessObjectGroup", whereClause, whereArgs);
            // Drops the cached group-name map so later lookups do not see the deleted groups.
            this.groupIds.remove(poolId);

        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        }

    }

    private void deletePoolNamedFields(final Integer applicationId, final Integer poolId) throws ClientException
    {
        String operation = describeOperation("deletePoolNamedFields", applicationId, poolId, null, null);
        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

        try
        {
            // Same database choice as for groups; the row removed holds the whole serialized field
            // list of the pool.
            SQLiteDatabase db = this.databaseForPool(poolId);
            String[] whereArgs = new String[]{String.valueOf(applicationId), String.valueOf(poolId)};
            String whereClause = "applicationId = ?" + " AND " + "poolId = ?";

            db.delete("BusinessObjectNamedField", whereClause, whereArgs);
            // Evicted so that getNamedFields reads the database again on the next call.
            this.namedFieldsCache.remove(poolId);

        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        }
    }

    /**
     * Timestamps are deleted in both databases because a pool's rows may lie in either one; a null
     * groupId removes the timestamps of every group.
     */
    private void deletePoolSyncTimestamps(Integer poolId, Integer groupId) throws ClientException
    {
        this.deleteSyncTimestampsByPoolType(SyncMode.STANDARD, poolId, groupId);
        this.deleteSyncTimestampsByPoolType(SyncMode.MASTERDATA, poolId, groupId);
    }


    /**
     * Delete all sync timestamps for a pool resp. pool and group
     * @param keepPoolExceptForGroup: optional group id; null deletes the timestamps of all groups
     * @param thingId: pool id as integer
     * @param poolType : standard or masterdata pool
     */
    private void deleteSyncTimestampsByPoolType(final SyncMode poolType, final Integer thingId, Integer keepPoolExceptForGroup) throws ClientException
    {
        // keepPoolExceptForGroup is the optional group filter described above.
        String operation = "deletePoolSyncTimestampsByPoolType(poolId=" + thingId + ", groupId=" + keepPoolExceptForGroup + ", poolType=" + poolType.name() + ")";
        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

        try{
            SQLiteDatabase db = databaseForPoolType(poolType);
            StringBuilder selection = new StringBuilder();
            // Ids are concatenated into the clause rather than bound; with the group filter the
            // clause reads, for example, poolId = 7 AND groupId = 2.
            selection.append("poolId = " + thingId);

            if(null != keepPoolExceptForGroup) {
                selection.append(" AND groupId = " + keepPoolExceptForGroup);
            }

            // A delete that matches no row is not an error; it affects zero rows.
            db.delete("BusinessObjectSyncTimestamp", selection.toString(), null);

        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        }

    }

    private void deletePoolsAndMetadata(List<ThingDescriptor> pools, boolean includePoolTable) throws ClientException {

        // A null or empty list is a no-op. Pools are handled one after another, so a failure stops
        // the loop and leaves the earlier pools already removed.
        if(null != pools && !pools.isEmpty())
        {
            for (ThingDescriptor pool  : pools)
            {
                this.deletePoolAndMetadata(pool.getThingId(), includePoolTable);
            }

        }
    }

    private List<ResourceGroup> deserializeNamedFields(byte[] data)
    {
        // Reverses serializeNamedFields: the blob holds a list of byte arrays, one per field, and
        // each is rebuilt with the ResourceGroup byte-array constructor.
        List<byte[]> serializedFields = (List<byte[]>) Serializer.deserialize(data);
        List<ResourceGroup> deserializedFields = new ArrayList<>();
        for (byte[] field : serializedFields)
        {
            deserializedFields.add(new ResourceGroup(field));
        }
        return deserializedFields;
    }

    private void dropPoolTables(final SQLiteDatabase db, final Integer thingId, final String tableName)
    {
        String deleteSql;

        // Metadata rows are removed by pool id alone, for every application, before the entry
        // table is dropped.
        deleteSql = "DELETE FROM BusinessObjectPool WHERE poolId = " + thingId;
        db.execSQL(deleteSql);
        deleteSql = "DELETE FROM BusinessObjectNamedField WHERE poolId = " + thingId;
        db.execSQL(deleteSql);
        deleteSql = "DELETE FROM BusinessObjectGroup WHERE poolId = " + thingId;
        db.execSQL(deleteSql);
        deleteSql = "DELETE FROM BusinessObjectSyncTimestamp WHERE poolId = " + thingId;
        db.execSQL(deleteSql);
        try
        {
            // Used both to clear a target before a move and to finish or undo a move, so a table
            // that is already gone must not abort the cleanup.
            db.execSQL("DROP TABLE " + SqliteMigrations.doubleQuote((tableName)));
        }
        catch(SQLException sqle)
        {
            // a failed drop is ignored
        }
    }

    /**
     * Runs at construction. It rebuilds a legacy group table that still has a poolName column in
     * either database, drops the obsolete BusinessObjectEntryTable, and adds the #immutable and
     * #lastChange columns to standard pool entry tables that lack them.
     */
    private void migrateSchema() throws ClientException
    {
		// in case the pool name still exists in the group table we must consolidate the data
		// records (by replacing poolName with poolId), and eliminate pool name from the new table
		if(SqliteMigrations.tableHasColumns(this.standardDb, "BusinessObjectGroup", new String[]{"poolName"})) {
			// we must consolidate groups data
			final List<ItemRef> groups = this.readLegacyGroups(this.standardDb);
			// drop the legacy bo group table
			SqliteMigrations.dropTable(this.standardDb, "BusinessObjectGroup");
			// recreate table manually
			this.standardDb.execSQL("CREATE TABLE IF NOT EXISTS BusinessObjectGroup (poolId INTEGER NOT NULL, groupId INTEGER NOT NULL, groupName TEXT NOT NULL, applicationId INTEGER NOT NULL, PRIMARY KEY (poolId, groupId, applicationId));");
			// restore legacy branch
			for(ItemRef ref : groups)
				this.restoreLegacyGroup(this.standardDb, ref.getPoolId(), ref.getGroupId(), ref.getGroupName(), ref.getApplicationId());
    	}
		// The master-data database gets the same rebuild; its groups are read before the drop,
		// since the drop discards the rows.
		if(SqliteMigrations.tableHasColumns(this.masterDataDb, "BusinessObjectGroup", new String[]{"poolName"})) {
			// we must consolidate groups data
			final List<ItemRef> groups = this.readLegacyGroups(this.masterDataDb);
			// drop the legacy bo group table
			SqliteMigrations.dropTable(this.masterDataDb, "BusinessObjectGroup");
			this.masterDataDb.execSQL("CREATE TABLE IF NOT EXISTS BusinessObjectGroup (poolId INTEGER NOT NULL, groupId INTEGER NOT NULL, groupName TEXT NOT NULL, applicationId INTEGER NOT NULL, PRIMARY KEY (poolId, groupId, applicationId));");
			for(ItemRef ref : groups)
				this.restoreLegacyGroup(this.masterDataDb, ref.getPoolId(), ref.getGroupId(), ref.getGroupName(), ref.getApplicationId());
    	}

		// drop the obsolete entry table
		if(SqliteMigrations.tableExists(this.standardDb, "BusinessObjectEntryTable"))
			SqliteMigrations.dropTable(this.standardDb, "BusinessObjectEntryTable");

    	// migrate BO pool tables by adding the mandatory #immutable and #lastChange columns when they are still missing
    	final List<String> poolNames = SqliteMigrations.listTableNames(this.standardDb, "BusinessObjectEntry#");
    	// Only the first table's columns are checked. When it already has #immutable, every pool
    	// table in the standard database is assumed to have it too; master-data pool tables are
    	// not part of this step.
    	if(poolNames != null && poolNames.size() > 0 && !SqliteMigrations.tableHasColumns(this.standardDb, poolNames.get(0), new String[]{SqliteMigrations.doubleQuote("#immutable")}))
		{
			// we must add the missing #immutable column
			for (String poolName : poolNames)
			{
				SqliteMigrations.addColumn(this.standardDb,
						SqliteMigrations.doubleQuote(poolName),
						SqliteMigrations.doubleQuote("#immutable"),
						DataType.INT,
						true,
						0);
			}
		}

    	// Checked separately from #immutable, so a set of tables that already has #immutable can
    	// still get #lastChange on a later start.
    	if(poolNames != null && poolNames.size() > 0 && !SqliteMigrations.tableHasColumns(this.standardDb, poolNames.get(0), new String[]{SqliteMigrations.doubleQuote("#lastChange")}))
		{
			// we must add the missing #lastChange column
			for (String poolName : poolNames)
			{
				SqliteMigrations.addColumn(this.standardDb,
						SqliteMigrations.doubleQuote(poolName),
						SqliteMigrations.doubleQuote("#lastChange"),
						DataType.INT,
						true,
						0);
			}
		}
    }

    /**
     * Merges one database's sync timestamps into the nested map, passing pool id, group id and
     * thingIdAck to putNestedValue in that order. Callers run it for both types so the map spans
     * both databases.
     */
    private void loadSyncTimestamps(SyncMode poolType, Map<Integer, Map<Integer, Map<Integer, Long>>> timestampsMap) throws ClientException
	{
		List<VersionRecord> syncTimestamps = this.readSyncTimestamps(poolType);

		for(VersionRecord timestampItem : syncTimestamps)
		{
			// A later entry with the same three ids in the second database is passed to
			// putNestedValue after the first one.
			QueryUtils.putNestedValue(timestampsMap, timestampItem.getPoolId(), timestampItem.getGroupId(), timestampItem.getThingIdAck(), timestampItem.getTimestamp());
		}
    }

    /**
     * Appends to the caller's list instead of returning one, so that listPools can gather pools of
     * both types and of several applications into a single list.
     */
    private void addPoolsForType(SyncMode poolType, Integer applicationIdSelector, List<ThingDescriptor> pools)
            throws ClientException
    {
        String operation = "getAndAddPoolsForPoolType(applicationId=" + applicationIdSelector + ", poolType=" + poolType.name() + ")";
        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

        Cursor c = null;
        try
        {
            SQLiteDatabase db = this.databaseForPoolType(poolType);
            String selection = null;

            // A null selector lists every pool row in this database; otherwise only the rows of
            // that application are listed.
            if(applicationIdSelector != null) {
                selection = "applicationId = " +  applicationIdSelector;
            }

            String[] columns = new String[] {"poolId", "poolName"};
            c = db.query("BusinessObjectPool", columns, selection, null, null, null, null);

            while (c.moveToNext())
            {
                Integer thingId = c.getInt(0);
                String thingName = c.getString(1);

                // The application id is looked up again by pool id rather than taken from the row,
                // going through the cache first.
                Integer applicationId = this.resolveApplicationId(thingId);
                if(applicationId != null)
                {
                    String applicationName = this.appManager.getDataAccess().getNames().getName(applicationId);
                    // Pools whose application has no name from the app manager are left out of the
                    // result, and so also out of every operation that starts from listPools.
                    if(applicationName != null)
                    {
                        pools.add(new ThingDescriptor(applicationId, applicationName, thingId, thingName, poolType));
                        // Caches id and name without a type, so getPoolType still checks the
                        // databases for this pool.
                        cachePoolInfo(applicationId, thingName, thingId, null);
                    }
                }
            }

        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        }
        finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Lookup order is cache, then the standard pool table, then the master-data one; null when
     * neither database lists the pool. Database hits are cached by getApplicationIdByPoolType.
     */
    private Integer resolveApplicationId(final Integer thingId) throws ClientException
    {
        Integer applicationId = this.cachedApplicationId(thingId);
        if (applicationId == null)
            applicationId = this.getApplicationIdByPoolType(SyncMode.STANDARD, thingId);

        if (applicationId == null)
            applicationId = this.getApplicationIdByPoolType(SyncMode.MASTERDATA, thingId);

        return applicationId;
    }


	/**
	 * containsKey lets a cached value be returned as is; cachePoolInfo never stores a null
	 * application id.
	 */
	private Integer cachedApplicationId(Integer poolId)
    {
        if (this.applicationIds.containsKey(poolId))
            return this.applicationIds.get(poolId);
        else
            return null;
	}

    /**
     * reads the legacy group table rows
     * @return the legacy group entries
     * @throws ClientException
     */
    private List<ItemRef> readLegacyGroups(final SQLiteDatabase db) throws ClientException
    {
        Cursor c = null;
        try
        {
            // Null columns and an empty where clause select every column of every legacy row.
            String[] columns = null;
            String whereClause = "";
            c = db.query("BusinessObjectGroup", columns, whereClause, null, null, null, null);

            List<ItemRef> bos = new ArrayList<>();

            // "poolId INTEGER NOT NULL"
            // "groupId INTEGER NOT NULL"
            // "groupName TEXT NOT NULL"
            // "applicationId INTEGER NOT NULL"

            while (c.moveToNext())
            {
                // Columns are read by position from a select of all columns, so the values taken
                // depend on the column order of the legacy table.
                bos.add(new ItemRef(c.getInt(1), c.getInt(0), c.getString(2), c.getInt(3)));
            }

            return bos;
        }
        catch (Exception e)
        {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "getBOGroups failed." + LogUtil.exceptionMessage(e), LogTags.of("Dataaccess",  "BusinessObjectGroup"), e);
        }
        finally
        {
            if (c != null)
                c.close();
        }
    }

    /**
     * Depends on getPoolType; for an unknown pool the type is null and databaseForPoolType then
     * throws.
     */
    private SQLiteDatabase databaseForPool(final Integer thingId) throws ClientException
    {
		return this.databaseForPoolType(this.getPoolType(thingId));
    }

	private SQLiteDatabase databaseForPoolType(final SyncMode syncMode) throws ClientException
	{
		// A null SyncMode, for example from getPoolType for a pool whose entry table is in neither
		// database, ends in the exception below.
		if(syncMode != null && syncMode == SyncMode.STANDARD) {
			return this.standardDb;
		} else if(syncMode != null && syncMode == SyncMode.MASTERDATA) {
			return this.masterDataDb;
		} else {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "Could not resolve database type for BOPoolType=null", this.logTags, null);
        }
    }

    /**
     * Maps each field's tags, as lists of ByteBuffer so that equal contents compare equal as map
     * keys, to the field's name. insertOrUpdatePoolEntry passes this map to
     * Serializer.deserializeMap together with the entry bytes.
     */
    private Map<List<ByteBuffer>, String> buildFieldKeyMap(List<ResourceGroup> fields)
    {
        Map<List<ByteBuffer>, String> result = new HashMap<>();
        for(ResourceGroup field : fields)
        {
            result.put(SyncMapper.toByteBuffers(field.getTags()), field.getName());
        }
        return result;
    }

    /**
     * Read a column from a cursor.
     * @throws ClientException if the data type does not match
     */
    private Object readColumnValue(Cursor cursor, int columnIndex, DataType columnType, String columnName) throws ClientException
    {
        // A null cursor or null type falls through to the mismatch exception at the end, as does a
        // type without a case.
        if(cursor != null && columnType != null)
        {
            // SQL NULL becomes null for every type, and no typed getter runs for it.
            if(cursor.isNull(columnIndex)) {
                return null;
            }

            switch (columnType)
            {
                case BOOLEAN:
                    // Booleans are stored as integers and turned back with intToBoolean, the
                    // inverse of the booleanToInt call in putTypedValue.
                    return SqliteMigrations.intToBoolean(cursor.getInt(columnIndex));
                case FLOAT:
                    return cursor.getDouble(columnIndex);
                case INT:
                    return cursor.getInt(columnIndex);
                case STRING:
                    return cursor.getString(columnIndex);
                case ANY:
                    return cursor.getBlob(columnIndex);
                case BLOB_BASE64:
                    // BLOB_BASE64 columns hold raw bytes and are returned as a Base64 string,
                    // matching putTypedValue, which decodes such strings on write.
                    return Base64Utils.base64Encode(ByteBuffer.wrap(cursor.getBlob(columnIndex)));
                default:
                    break;
            }
        }
        throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "Mismatch between data type and object type in result of queryBOs (columnName=" + columnName + ")", this.logTags, null);
    }

    /**
     * Cache first; otherwise reads the single serialized row for (applicationId, poolId) from the
     * pool's database and caches what it finds.
     */
    private List<ResourceGroup> getNamedFields(final Integer applicationId, final Integer poolId) throws ClientException
    {
		List<ResourceGroup> cachedFields = this.cachedNamedFields(poolId);
        if(cachedFields != null)
            return cachedFields;

        String operation = describeOperation("getNamedFields", applicationId, poolId, null, null);
        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

        Cursor c = null;
        try
        {
            SQLiteDatabase db = this.databaseForPool(poolId);
            String[] columns = new String []{"data"};
            String whereClause = "applicationId = ?" + " AND " + "poolId = ?";
            String[] whereArgs = new String[]{String.valueOf(applicationId), String.valueOf(poolId)};
            c = db.query("BusinessObjectNamedField", columns, whereClause, whereArgs, null, null, null);

            List<ResourceGroup> fields = new ArrayList<>();
            // Only the first row is read; the primary key (poolId, applicationId) allows at most
            // one.
            if(c.moveToFirst())
            {
                byte[] data = c.getBlob(0);
                fields = this.deserializeNamedFields(data);
            }

            // An empty list is cached when no row exists, so later calls for this pool skip the
            // query until the entry is evicted.
            this.cacheNamedFields(poolId, fields);
            return fields;

        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        } finally {
            if (c != null)
                c.close();
        }
    }

	private List<ResourceGroup> cachedNamedFields(Integer poolId)
    {
        if (this.namedFieldsCache.containsKey(poolId))
            return this.namedFieldsCache.get(poolId);
        else
            return null;
	}

	/**
	 * Queries one database for the pool id by application and name; a hit also caches the id, the
	 * name and the given type.
	 */
	private Integer lookupPoolIdByName(SyncMode poolType, Integer applicationId, String poolName) throws ClientException
    {
        String operation = "getPoolIdByPoolType(applicationId=" + applicationId + ", poolname=" + poolName + ", poolType=" + poolType.name() + ")";
        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

        Cursor c = null;
		try
		{
			SQLiteDatabase database = this.databaseForPoolType(poolType);
			String table = "BusinessObjectPool";
			String[] columns = new String[]{"poolId"};
			String selection = "applicationId = ?" + " AND " + "poolName = ?";
			String[] selectionArgs = new String[]{String.valueOf(applicationId), poolName};
			c = database.query(table, columns, selection, selectionArgs, null, null, null);

            if (c.moveToFirst())
            {
                Integer poolId = c.getInt(0);
                // The cached type is the database that answered, so a later getPoolType for this
                // id is served from the cache.
                this.cachePoolInfo(applicationId, poolName, poolId, poolType);
                return poolId;
            }
            else
                return null;

        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        } finally {
            if (c != null)
                c.close();
        }
	}

    /**
     * Two-level lookup: null when the application has no cached pools or the name is not cached
     * under it.
     */
    private Integer cachedPoolIdByName(Integer applicationId, String poolName)
    {
		if(this.poolIdsByAppAndName.containsKey(applicationId))
        {
			return this.poolIdsByAppAndName.get(applicationId).get(poolName);
		} else
            return null;
    }

	private String cachedPoolName(Integer poolId)
    {
        return this.poolNames.get(poolId);
    }


	private SyncMode cachedPoolType(Integer poolId)
    {
        return this.poolTypes.get(poolId);
    }


    /**
     * Reads every timestamp row of one database, across all pools and applications.
     */
    private List<VersionRecord> readSyncTimestamps(final SyncMode syncMode) throws ClientException
    {
        List<VersionRecord> result = new ArrayList<>();
        Cursor c = null;
        try
        {
            SQLiteDatabase db = this.databaseForPoolType(syncMode);
            String selection = null;
            String[] selectionArgs = null;
            c = db.query("BusinessObjectSyncTimestamp", null, selection, selectionArgs, null, null, null);

            while (c.moveToNext())
            {
                // Columns are read by position, which follows the CREATE TABLE order poolId,
                // groupId, thingIdAck, syncTimestamp in createMetadataTablesForType.
                Integer poolId = c.getInt(0);
                Integer groupId = c.getInt(1);
                Integer thingIdAck = c.getInt(2);
                Long syncTimestamp = c.getLong(3);

                result.add(new VersionRecord(poolId, groupId, thingIdAck, syncTimestamp));
            }
        }
        catch (Exception e)
        {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "getSyncTimestampsForPoolType failed. " + LogUtil.exceptionMessage(e), logTags, e);
        }
        finally
        {
            if (c != null)
                c.close();
        }
        return result;
    }

    /**
     *
     * @param tableNames
     * @return List of all BusinessObjectEntry* table-names that are involved in the join
     */
    private List<String> extractEntryTables(final String tableNames)
    {
        // pool names are enclosed by double quotation marks, e.g. "BusinessObjectEntry#x#y#z"
        String[] parts = tableNames.split("\"");

        // Splitting on the double quote leaves each quoted table name as a part of its own. For a
        // clause naming table T1, then T2, then T1 again, the result is [T1, T2], so the queried
        // pool's table, which buildJoinClause writes first, comes first.
        List<String> entryTableNames = new ArrayList<>();

        for (String part : parts)
        {
            if(part.startsWith("BusinessObjectEntry#") && !entryTableNames.contains(part))
                entryTableNames.add(part);
        }

        return entryTableNames;
    }

    /**
     * Builds the FROM part: the queried pool's quoted table, then each join rewritten by
     * buildJoinPart, separated by spaces. For pool BOPool1 with the join INNER JOIN BOPool2 ON
     * BOPool1.a = BOPool2.a the result is "T1" INNER JOIN "T2" ON "T1".a = "T2".a, where T1 and T2
     * are the pools' entry table names.
     */
    private String buildJoinClause(final Integer applicationId, final SelectQuery query, final List<ThingDescriptor> pools)
            throws ClientException
    {
        StringBuilder tableStr = new StringBuilder();

        // the table of the queried pool, followed by the joined ones
        final String firstPoolName = query.getPoolName();
        // resolvePoolId throws for an unknown pool name, so a join cannot start from a pool that
        // is not stored.
        final Integer firstPoolId = this.resolvePoolId(applicationId, firstPoolName);
        tableStr.append(SqliteMigrations.doubleQuote(BusinessObjectEntryTable.tableName(applicationId, firstPoolId)));

        final String[] joins = query.getJoins();
        if(joins != null && joins.length > 0)
        {
            for (String join : joins)
            {
                tableStr.append(" ");
                tableStr.append(this.buildJoinPart(applicationId, join, pools));
            }
        }
        return tableStr.toString();
    }

    /**
     * replace writes, or overwrites, the row keyed by (poolId, applicationId) in the database of
     * the given type.
     */
    private void insertOrUpdatePoolRow(final Integer applicationId, final Integer poolId,
                                       final String poolName, final SyncMode poolType)
            throws ClientException
    {
        String operation = describeOperation("insertOrUpdatePool", applicationId, poolId, null, poolType);
        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

        ContentValues contentValues = new ContentValues();
        try
        {
            contentValues.put("poolId", poolId);
            contentValues.put("poolName", poolName);
            contentValues.put("applicationId", applicationId);

            SQLiteDatabase db = this.databaseForPoolType(poolType);
            db.replace("BusinessObjectPool", null, contentValues);

        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        } finally {
            contentValues.clear();
        }

    }

    /**
     * Upserts one group row per map entry; a null map writes nothing.
     */
    private void insertOrUpdatePoolGroups(Integer applicationId, Integer poolId, SyncMode poolType, Map<Integer,String> groups) throws ClientException
    {
        String operation = "insertOrUpdatePoolGroups(applicationId= " + applicationId + ", poolId=" + poolId + ", poolType="
                + poolType.name() + ", groups=" + (groups != null ? groups.toString() : "{}") + ")";
        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

        ContentValues contentValues = new ContentValues();
        try
        {
            if (groups != null)
            {
                for (Map.Entry<Integer, String> groupEntry : groups.entrySet())
                {
                    Integer groupId = groupEntry.getKey();
                    String groupName = groupEntry.getValue();
                    // The same ContentValues is reused for every entry; all four keys are
                    // overwritten on each pass, so no value from an earlier group carries into the
                    // next row.
                    contentValues.put("poolId", poolId);
                    contentValues.put("groupId", groupId);
                    contentValues.put("groupName", groupName);
                    contentValues.put("applicationId", applicationId);

                    String debugMsg = "insertOrUpdateBusinessObjectGroup(groupId=" + groupId + ", poolId=" + poolId + ", groupName="
                            + groupName + ", applicationId=" + applicationId + ")";
                    LogUtil.debug(LogTags.of("Dataaccess",  "BusinessObjectDB"), debugMsg, LogDestination.CONSOLE_ONLY, this.getClass());

                    SQLiteDatabase database = this.databaseForPoolType(poolType);
                    database.replace("BusinessObjectGroup", null, contentValues);
                }
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        } finally {
            contentValues.clear();
        }
    }

    /**
     * Does nothing when either id or the field map is null. A pool created with a null map
     * therefore has no named-field row, and getNamedFields returns an empty list for it.
     */
    private void insertOrUpdatePoolNamedFields(final Integer applicationId, final Integer poolId,
                                              final SyncMode poolType, SortedMap<Short, ResourceGroup> fieldMap)
            throws ClientException
    {
        if (applicationId == null || poolId == null || fieldMap == null)
        {
            return;
        }

        String operation = describeOperation("insertOrUpdatePoolNamedFields", applicationId, poolId, null, poolType);
        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

        ContentValues contentValues = new ContentValues();
        try
        {
            List<ResourceGroup> fields = this.toFieldList(fieldMap);
            contentValues.put("poolId", poolId);
            contentValues.put("applicationId", applicationId);
            // The whole field list is one blob per pool, so changing any field rewrites all of
            // them.
            contentValues.put("data", this.serializeNamedFields(fields));

            SQLiteDatabase db = this.databaseForPoolType(poolType);
            db.replace("BusinessObjectNamedField", null, contentValues);
            // Cached right after the write, so queries do not have to read the blob back.
            this.cacheNamedFields(poolId, fields);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        } finally {
            contentValues.clear();
        }
    }

    /**
     * Existence here means an entry table is found in either database, or the type is already
     * cached; a BusinessObjectPool row alone is not enough.
     */
    private boolean poolExists(final Integer poolId) throws ClientException
    {
        return this.getPoolType(poolId) != null;
    }

    /**
     * A null map gives an empty list; values keep the map's iteration order.
     */
    private List<ResourceGroup> toFieldList(Map<Short, ResourceGroup> fieldMap)
    {
        List<ResourceGroup> fields = new ArrayList<>();
        if(fieldMap != null)
        {
            for (Map.Entry<Short, ResourceGroup> field : fieldMap.entrySet())
            {
                fields.add(field.getValue());
            }
        }
        return fields;
    }

	/**
	 * Deletes the current user's pools listed in the master-data database, then drops every cache.
	 * With includePoolTable the master-data metadata tables are also emptied wholesale, including
	 * rows of pools that listPools did not return.
	 */
	private void resetMasterDataPools(boolean includePoolTable) throws ClientException
    {
        List<ThingDescriptor> pools = this.listPools(ContextScope.CURRENTUSER, false, true);
        this.deletePoolsAndMetadata(pools, includePoolTable);
        this.clearCaches();
        if (includePoolTable)
            this.deleteAllPoolMetadata(SyncMode.MASTERDATA);
	}

	/**
	 * Standard-database counterpart of resetMasterDataPools, with the same order of steps.
	 */
	private void resetStandardPools(boolean includePoolTable) throws ClientException
    {
        List<ThingDescriptor> pools = this.listPools(ContextScope.CURRENTUSER, true, false);
        this.deletePoolsAndMetadata(pools, includePoolTable);
        this.clearCaches();
        if (includePoolTable)
            this.deleteAllPoolMetadata(SyncMode.STANDARD);
	}

    /**
     * Rewrites pool names inside an ON clause. For each known pool, name. becomes "table". when
     * present, otherwise (name) becomes ("table"); presence is tested on the original text while
     * the replacements build up in a copy. For example, BOPool1.a = BOPool2.a with both pools
     * known becomes "T1".a = "T2".a.
     */
    private String replacePoolNamesInJoin(final Integer applicationId, final String joinClause, final List<ThingDescriptor> pools)
    {
        if(!StringUtil.isEmpty(joinClause))
        {
            String adapted = new String(joinClause);

            for (ThingDescriptor pool : pools)
            {
                Integer poolId = pool.getThingId();
                String poolName = pool.getThingName();

                if(joinClause.contains(poolName + "."))
                {
                    adapted = adapted.replace(poolName + ".", SqliteMigrations.doubleQuote(BusinessObjectEntryTable.tableName(applicationId, poolId)) + ".");
                }
                else if(joinClause.contains("("+poolName+")"))
                {
                    adapted = adapted.replace("("+poolName+")", "(" + SqliteMigrations.doubleQuote(BusinessObjectEntryTable.tableName(applicationId, poolId)) + ")");
                }
            }
            return adapted;
        }
        else
        {
            return joinClause;
        }
    }

    /**
     * Replaces pool names with their quoted sqlite tables.
     *
     * @return pool names have been replaced with the sqlite tables, e.g. BOPool1 -> "BusinessObjectEntry#x#y#z"
     */
    private String replacePoolNamesInUsing(final Integer applicationId, final String using, final List<ThingDescriptor> pools)
    {
        // Swaps each occurrence of a pool name for its quoted table name; used for the joined
        // source between the join keyword and ON or USING, so that BOPool2 becomes "T2".
        if(!StringUtil.isEmpty(using))
        {
            String adapted = new String(using);

            for (ThingDescriptor pool : pools)
            {
                Integer poolId = pool.getThingId();
                String poolName = pool.getThingName();

                if(using.contains(poolName))
                {
                    adapted = adapted.replace(poolName, SqliteMigrations.doubleQuote(BusinessObjectEntryTable.tableName(applicationId, poolId)));
                }
            }
            return adapted;
        }
        else
            return using;
    }

    /**
     * Rebuilds one join string with table names in place of pool names. It recognises an optional
     * leading NATURAL and one of LEFT JOIN, LEFT OUTER JOIN, INNER JOIN or CROSS JOIN; text
     * without a recognised keyword only goes through replacePoolNamesInJoin.
     */
    private String buildJoinPart(final Integer applicationId, final String join, final List<ThingDescriptor> pools)
    {
        StringBuffer joinType = new StringBuffer();

        if(!StringUtil.isEmpty(join))
        {
            // Keywords are matched on a trimmed lower-case copy, while substrings are cut from the
            // trimmed original, so the two must share the same indexes.
            String lJoin = join.trim().toLowerCase();
            List<String> types = new ArrayList<>();

            if(lJoin.startsWith("NATURAL".toLowerCase()))
            {
                types.add("NATURAL");
            }

            String joinTemp;
            // LEFT JOIN is tested before LEFT OUTER JOIN; the text "left outer join" does not
            // contain "left join", so it still reaches its own branch.
            if(lJoin.contains("LEFT JOIN".toLowerCase()))
            {
                joinTemp = "LEFT JOIN";
                types.add(joinTemp);
            }
            else if(lJoin.contains("LEFT OUTER JOIN".toLowerCase()))
            {
                joinTemp = "LEFT OUTER JOIN";
                types.add(joinTemp);
            }
            else if(lJoin.contains("INNER JOIN".toLowerCase()))
            {
                joinTemp = "INNER JOIN";
                types.add(joinTemp);
            }
            else if(lJoin.contains("CROSS JOIN".toLowerCase()))
            {
                joinTemp = "CROSS JOIN";
                types.add(joinTemp);
            }

            for (String type : types)
            {
                joinType.append(type);
                joinType.append(" ");
            }

            if(joinType.toString().length() > 0)
            {
                // there is a valid SQL join string, now need to cut out the USING/ON part
                String ON_type = "ON";
                String USING_type = "USING";
                String type = null;
                int aIdx;
                int idx = -1;

                // The offset is the length of the rebuilt keyword prefix. It equals the prefix in
                // the input only when the keywords open the string with single spaces between
                // them; for LEFT JOIN BOPool2 ON ... the offset is 10.
                int offset = joinType.toString().length();

                // ON must have a space on each side, and idx points just past " on ". Tracing LEFT
                // JOIN BOPool2 ON BOPool1.a = BOPool2.a: aIdx is 17 and idx is 21, so the source
                // is the text from 10 to 17, BOPool2, and the condition is BOPool1.a = BOPool2.a.
                if((aIdx = lJoin.indexOf(" " + ON_type.toLowerCase() + " ")) != -1)
                {
                    idx = aIdx + (" " + ON_type.toLowerCase() + " ").length();
                    type = ON_type;
                }
                else if((aIdx = lJoin.indexOf(" " + USING_type.toLowerCase())) != -1)
                {
                    // For USING only a leading space is needed, so idx points right after the word
                    // and the remainder, such as " (a)", keeps its own spacing.
                    idx = aIdx + (" " + USING_type.toLowerCase()).length();
                    type = USING_type;
                }

                if(aIdx != -1)
                {
                    // replace the pool name of the joined source between join type and ON/USING
                    String aJoin = replacePoolNamesInUsing(applicationId, join.trim().substring(offset, aIdx).trim(), pools);
                    // The rewritten source is followed by a space, then ON or USING below.
                    joinType.append(aJoin);
                    joinType.append(" ");
                }
                else
                {
                    // no ON/USING part: the joined source follows the join type
                    joinType.append(replacePoolNamesInUsing(applicationId, join.trim().substring(offset).trim(), pools));
                }

                if(type != null)
                {
                    boolean isON = type.equals(ON_type);
                    joinType.append(type);
                    String postJoin = join.trim().substring(idx);

                    // postJoin contains for example: COSTCENTER.wkstId = BOPool1.wkstId AND ..
                    if(isON)
                    {
                        // A space is added after ON because idx already skipped the space that
                        // followed it in the input.
                        joinType.append(" ");
                    }
                    joinType.append(replacePoolNamesInJoin(applicationId, postJoin, pools));
                }

                return joinType.toString();
            }
        }

        // Reached for an empty join or one without a recognised join keyword.
        return replacePoolNamesInJoin(applicationId, join, pools);
    }

    /**
     * Qualifies pool-name prefixes in a WHERE clause: each name. becomes "table". built with the
     * pool's own application id, whereas the join rewrites use the caller's application id.
     */
    private String qualifyWhereClause(final Integer applicationId, final String where, final List<ThingDescriptor> pools)
    {
        if(!StringUtil.isEmpty(where))
        {
            String adapted = new String(where);

            // add pool prefix to fields
            for (ThingDescriptor pool : pools)
            {
                Integer poolApplicationId = pool.getApplicationId();
                Integer poolId = pool.getThingId();
                String poolName = pool.getThingName();

                // Tests the partly rewritten copy, so a prefix that was already replaced is not
                // matched again.
                if(adapted.contains(poolName + "."))
                {
                    adapted = adapted.replace(poolName + ".",
                            SqliteMigrations.doubleQuote(BusinessObjectEntryTable.tableName(poolApplicationId, poolId)) + ".");
                }
            }
            return adapted;
        }
        else
            return where;
    }


    /**
     * Writes one group row during migration with replace, so of two legacy rows with the same
     * (poolId, groupId, applicationId) the last one remains.
     */
    private void restoreLegacyGroup(SQLiteDatabase db, final Integer poolId, final Integer groupId,
                                    final String groupName, final Integer applicationId) throws ClientException
    {
    	String operation = "restoreLegacyBOPoolGroupDetails(applicationId= " + applicationId + ", poolId=" + poolId
                + ", groupId=" + groupId + ", groupName=" + groupName + ")";
        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

        ContentValues contentValues = new ContentValues();
        try
        {
            contentValues.put("poolId", poolId);
            contentValues.put("groupId", groupId);
            contentValues.put("groupName", groupName);
            contentValues.put("applicationId", applicationId);

            String debugMsg = "restoreLegacyBOPoolGroupDetails(groupId=" + groupId + ", poolId=" + poolId + ", groupName="
                    + groupName + ", applicationId=" + applicationId + ")";
            LogUtil.debug(LogTags.of("Dataaccess",  "BusinessObjectDB"), debugMsg, LogDestination.CONSOLE_ONLY, this.getClass());

            db.replace("BusinessObjectGroup", null, contentValues);

        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), this.logTags, e);
        } finally {
            contentValues.clear();
        }
    }


    /**
     * Each field becomes bytes via toBytes and the list is serialized as a whole; a null list
     * yields a serialized empty list, which deserializeNamedFields reads back as no fields.
     */
    private byte[] serializeNamedFields(List<ResourceGroup> fields)
    {
        List<byte[]> serializedFields = new ArrayList<>();
        if(fields != null)
        {
            for (ResourceGroup field : fields)
            {
                byte[] serializedField = field.toBytes();
                serializedFields.add(serializedField);
            }
        }
        return Serializer.serialize(serializedFields);
    }

    /**
     * Fills the map from one cursor row. The loop starts at index 1, so the first selected column
     * is never put into the map, and selected column i is read from cursor column i.
     */
    private void fillResultRow(HashMap<String, Object> resultRowMap, Cursor cursor, String[] selectedColumns, List<ResourceGroup> fields)
            throws ClientException {

        for(int i = 1; i < selectedColumns.length; i++)
        {
            String columnName = selectedColumns[i];
            // Quotes are stripped so that a column requested in double quotes still matches the
            // plain field name.
            columnName = columnName.replace("\"","");

            // #lastChange is read as a long, the millisecond time written by
            // insertOrUpdatePoolEntry.
            if(columnName.equals("#lastChange")){
                Long result = cursor.getLong(i);
                resultRowMap.put("#lastChange", result);
            } else if(columnName.equals("#value")) {
                // #value holds the serialized entry and is returned deserialized.
                byte[] valueBytes = cursor.getBlob(i);
                Object value = Serializer.deserialize(valueBytes);
                resultRowMap.put("#value", value);
            } else {
                // retrieve the value of each named field
                for (ResourceGroup field : fields)
                {
                    // A column that matches no named field is left out of the map without an
                    // error.
                    if (field.getName().equals(columnName))
                    {
                        Object columnValue = this.readColumnValue(cursor, i, field.getAccess(), columnName);
                        resultRowMap.put(columnName, columnValue);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Copies one value into ContentValues, converted to the field's DataType. A null
     * ContentValues, name or type does nothing, and a value of the wrong Java type throws after
     * the switch.
     */
    private void putTypedValue(ContentValues cv, String fieldName, final DataType dataType, final Object value) throws ClientException
    {
        if(cv == null || fieldName == null || dataType == null)
            return;

        // Null values become SQL NULL for every type.
        if(value == null)
        {
            cv.putNull(fieldName);
            return;
        }

        boolean success = true;
        switch (dataType)
        {
            // Every numeric box is widened to double, so Integer 3 is stored as 3.0.
            case FLOAT:
                if(value instanceof Byte) {
                    byte val = (Byte)value;
                    cv.put(fieldName, (double) val);
                } else if(value instanceof Short) {
                    short val = (Short) value;
                    cv.put(fieldName, (double) val);
                } else if(value instanceof Integer) {
                    int val = (Integer) value;
                    cv.put(fieldName, (double) val);
                }
                else if(value instanceof Long) {
                    long val = (Long) value;
                    cv.put(fieldName, (double)val);
                }
                else if(value instanceof Double) {
                    double val = (Double)value;
                    cv.put(fieldName, val);
                }
                else if(value instanceof Float) {
                    float val = (Float) value;
                    cv.put(fieldName, (double)val);
                }
                else
                    success = false;
                break;

            // Byte, Short and Integer are stored as int and Long as long. Double and Float are
            // cast to long, which drops the fraction toward zero: 3.9 becomes 3 and -3.9 becomes
            // -3.
            case INT:
                if(value instanceof Byte) {
                    byte val = (Byte)value;
                    cv.put(fieldName, (int)val);
                } else if(value instanceof Short) {
                    short val = (Short) value;
                    cv.put(fieldName, (int)val);
                } else if(value instanceof Integer) {
                    int val = (Integer) value;
                    cv.put(fieldName, val);
                }
                else if(value instanceof Long) {
                    long val = (Long) value;
                    cv.put(fieldName, val);
                }
                else if(value instanceof Double) {
                    double val = (Double)value;
                    cv.put(fieldName, (long)val);
                }
                else if(value instanceof Float) {
                    float val = (Float) value;
                    cv.put(fieldName, (long) val);
                }
                else
                    success = false;
                break;

            // Only String is accepted; numbers are not turned into text.
            case STRING:
                if(value instanceof String) {
                    String s = (String) value;
                    cv.put(fieldName, s);
                }
                else
                    success = false;
                break;

            // Stored through booleanToInt and read back by readColumnValue with intToBoolean.
            case BOOLEAN:
                if(value instanceof Boolean) {
                    boolean b = (Boolean) value;
                    cv.put(fieldName, SqliteMigrations.booleanToInt(b));
                } else {
                    success = false;
                }
                break;

            // ANY accepts only raw byte arrays, stored as a blob.
            case ANY:
                if(value instanceof byte[]) {
                    byte[] data = (byte[]) value;
                    cv.put(fieldName, data);
                } else {
                    success = false;
                }
                break;

            // A Base64 string is decoded to bytes before it is stored; a byte array is stored as
            // given.
            case BLOB_BASE64:
                if(value instanceof String) {
                    String base64Value = (String) value;
                    ByteBuffer decodedValue = Base64Utils.base64Decode(base64Value);
                    cv.put(fieldName, decodedValue.array());

                } else if(value instanceof byte[]) {
                    byte[] data = (byte[]) value;
                    cv.put(fieldName, data);
                } else {
                    success = false;
                }
                break;

            default:
                success = false;
                break;
        }

        // The message includes the rejected value as well as the field name and type.
        if(!success)
        {
            String errorMsg = "Mismatch between data type and provided object type in adding content values for sqlite insert (fieldName="
                    + fieldName + ", dataType=" + dataType.name() + ", value=" + value + ")";
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, errorMsg, this.logTags, null);
        }

    }

    /**
     * Inverts the id-to-name map into name-to-id and merges it into the pool's existing map; if
     * two ids share a name, the one iterated last wins. Null or empty input changes nothing.
     */
    private void cacheGroupIds(Integer poolId, Map<Integer,String> groups)
    {
        if(poolId != null && groups != null && groups.size() > 0)
        {
            Map<String, Integer> poolGroups = this.groupIds.get(poolId);
            if(poolGroups == null)
            {
                poolGroups = new HashMap<>();
                this.groupIds.put(poolId, poolGroups);
            }
            for(Map.Entry<Integer,String> group : groups.entrySet())
            {
                poolGroups.put(group.getValue(), group.getKey());
            }
        }
    }

    /**
     * Null lists are not cached, so cachedNamedFields keeps returning null and the database is
     * read again.
     */
    private void cacheNamedFields(Integer poolId, List<ResourceGroup> fields)
    {
        if(poolId != null && fields != null)
        {
            this.namedFieldsCache.put(poolId, fields);
        }
    }

    /**
     * Both ids are required. A null type or name leaves any earlier cached value for it untouched,
     * so partial lookups add to the cache without erasing what other lookups stored.
     */
    private void cachePoolInfo(final Integer applicationId, final String poolName, final Integer poolId, final SyncMode poolType)
    {
        if(applicationId != null && poolId != null) {
            this.applicationIds.put(poolId, applicationId);
            if (poolType != null)
                this.poolTypes.put(poolId, poolType);
            if (poolName != null) {
                this.poolNames.put(poolId, poolName);
                Map<String, Integer> map = this.poolIdsByAppAndName.get(applicationId);
                if (map == null) {
                    map = new HashMap<>();
                    this.poolIdsByAppAndName.put(applicationId, map);
                }
                map.put(poolName, poolId);
            }
        }
    }

    /**
     * Removes every per-pool cache entry; the name-to-id entry is removed only when both the
     * application id and the name are known.
     */
    private void evictPoolCache(final Integer applicationId, final Integer thingId, final String poolName)
    {
        if(thingId != null)
        {
            this.poolNames.remove(thingId);
            this.poolTypes.remove(thingId);
            this.applicationIds.remove(thingId);
            this.groupIds.remove(thingId);
            this.namedFieldsCache.remove(thingId);

            if(applicationId != null && poolName != null)
            {
                Map<String, Integer> map = this.poolIdsByAppAndName.get(applicationId);
                if(map != null)
                {
                    map.remove(poolName);
                }
            }
        }
    }

    /**
     * Used after bulk deletes and moves, where many pools change at once.
     */
    private void clearCaches()
    {
        this.poolIdsByAppAndName.clear();
        this.poolNames.clear();
        this.poolTypes.clear();
        this.applicationIds.clear();
        this.groupIds.clear();
        this.namedFieldsCache.clear();
    }

    /**
     * Both databases get the same four tables, so each pool's metadata can sit beside its entry
     * table.
     */
    private void createMetadataTables() throws ClientException
    {
        this.createMetadataTablesForType(SyncMode.STANDARD);
        this.createMetadataTablesForType(SyncMode.MASTERDATA);
    }

    /**
     *  creates meta data tables for given pool type
     */
    private void createMetadataTablesForType(final SyncMode poolType) throws ClientException
    {
        try
        {
            SQLiteDatabase db = this.databaseForPoolType(poolType);
            db.execSQL("CREATE TABLE IF NOT EXISTS BusinessObjectNamedField (poolId INTEGER NOT NULL, applicationId INTEGER NOT NULL, data BLOB NOT NULL, PRIMARY KEY (poolId, applicationId));");

            // Pool rows are keyed by (poolId, applicationId); name lookups filter on applicationId
            // and poolName.
            db.execSQL("CREATE TABLE IF NOT EXISTS BusinessObjectPool (poolId INTEGER NOT NULL, poolName TEXT NOT NULL, applicationId INTEGER NOT NULL, PRIMARY KEY (poolId, applicationId));");

            db.execSQL("CREATE TABLE IF NOT EXISTS BusinessObjectGroup (poolId INTEGER NOT NULL, groupId INTEGER NOT NULL, groupName TEXT NOT NULL, applicationId INTEGER NOT NULL, PRIMARY KEY (poolId, groupId, applicationId));");

            // Keyed by (poolId, groupId, thingIdAck), so a replace with the same three values
            // overwrites the stored timestamp.
            db.execSQL("CREATE TABLE IF NOT EXISTS BusinessObjectSyncTimestamp (poolId INTEGER NOT NULL, groupId INTEGER NOT NULL, thingIdAck INTEGER NOT NULL, syncTimestamp INTEGER NOT NULL, PRIMARY KEY (poolId, groupId, thingIdAck));");
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "createPoolMetadataTablesIfNotExistsForPoolType(poolType="
                            + poolType.name() + ") failed. " + LogUtil.exceptionMessage(e), logTags, e);
        }

    }

    // rethrows checked exceptions from a method that does not declare them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast is unchecked and erased, so any Throwable is thrown unchanged. At a call such
        // as throw sneakyThrow(t) in a method without a throws clause, T is inferred as an
        // unchecked type and the compiler accepts it; the return type only lets callers write
        // throw.
        throw (T) thrown;
    }


    //--------------------- ReportApi START -------------------------------------------

    @Override
    public void deleteSyncTimestampsForPools(final ContextScope context, final List<ThingDescriptor> pools,
                                             final boolean fetchStandardPools,
                                             final boolean fetchMasterdataPools) throws ClientException
    {
        // With a list, only requested pools that also exist in the selected databases are cleared;
        // without one, every listed pool of the context is cleared.
        if(pools != null)
        {
            // Candidate pools limited by the two type flags; each requested pool is confirmed
            // against them and takes its type from them.
            List<ThingDescriptor> dbPools = this.listPools(context, fetchStandardPools, fetchMasterdataPools);

            Set<Integer> authorizedAppIds = appManager.getAllowedAppIds();

            for (ThingDescriptor p : pools)
            {
                // CURRENTUSER passes every requested pool, CURRENTAPPLICATION requires the pool's
                // application to be in the allowed set, and any other context clears nothing.
                Integer applicationId = p.getApplicationId();
                Integer thingId = p.getThingId();

                // user has access permission
                if (context == ContextScope.CURRENTUSER
                        || (context == ContextScope.CURRENTAPPLICATION
                        && authorizedAppIds.contains(applicationId)))
                {
                    for (ThingDescriptor pool : dbPools)
                    {
                        // Ids are compared by value, since the Integer objects may be different
                        // instances.
                        if(pool.getApplicationId().intValue() == applicationId.intValue() && pool.getThingId().intValue() == thingId.intValue())
                        {
                            // The flag and the listed pool's type must agree; a master-data pool
                            // in a call with only fetchStandardPools set is not in dbPools and is
                            // skipped.
                            if(fetchStandardPools && pool.getSyncType() == SyncMode.STANDARD)
                            {
                                this.deleteSyncTimestampsByPoolType(SyncMode.STANDARD, thingId, null);
                            }
                            if(fetchMasterdataPools && pool.getSyncType() == SyncMode.MASTERDATA)
                            {
                                this.deleteSyncTimestampsByPoolType(SyncMode.MASTERDATA, thingId, null);
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // clear all sync timestamps for this user
            if(context == ContextScope.CURRENTUSER
                    || context == ContextScope.CURRENTAPPLICATION)
            {
                // listPools already filters by context; every group's timestamps of each listed
                // pool are removed from that pool's own database.
                List<ThingDescriptor> dbPools = this.listPools(context, fetchStandardPools, fetchMasterdataPools);
                for(ThingDescriptor dbPool : dbPools)
                {
                    this.deleteSyncTimestampsByPoolType(dbPool.getSyncType(), dbPool.getThingId(), null);
                }
            }
            // other contexts are ignored
        }
    }

    /**
     * Reads the selected columns of one entry by key, and by thingId when given, returning an
     * empty map when no row matches. The requested columns are checked against the pool's named
     * fields before the query runs.
     */
    @Override
    public Map<String,Object> queryPoolEntryColumns(final Integer applicationId, final SelectQuery selectQuery) throws ClientException
    {
        String operation = "queryPoolEntrySelectedColumns(applicationId=" + applicationId + ", boQuery=" + selectQuery.toString() + ")";
        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

        Cursor cursor = null;
        try
        {
            final String poolName = selectQuery.getPoolName();
            final Integer poolId = this.resolvePoolId(applicationId, poolName);

            final String key = selectQuery.getKey();
            final Integer thingId = selectQuery.getThingId();
            final String[] selectedColumns = selectQuery.getColumns();
            List<ResourceGroup> fields = this.getNamedFields(applicationId, poolId);
            QueryUtils.validateColumns(selectedColumns, QueryUtils.getColumnNames(fields), applicationId, poolId);

            SQLiteDatabase db = this.databaseForPool(poolId);
            String table = SqliteMigrations.doubleQuote(BusinessObjectEntryTable.tableName(applicationId, poolId));
            String[] columns  = selectQuery.getColumns();
            // With a thingId the selection is "#key" = ? AND "#thingId" = ?, otherwise the key
            // alone; the arguments array is built in the same order.
            String selection = (thingId == null ?
                    SqliteMigrations.doubleQuote("#key") + " = ?" :
                    SqliteMigrations.doubleQuote("#key") + " = ? AND " + SqliteMigrations.doubleQuote("#thingId") + " = ?");
            String[] selectionArgs = (thingId == null ? new String[] { key } : new String[] { key, String.valueOf(thingId) });

            cursor = db.query(table, columns, selection, selectionArgs, null, null, null);
            HashMap<String,Object> resultRowMap = new HashMap<>();

            // Only the first matching row is used.
            if(cursor.moveToFirst())
            {
                fillResultRow(resultRowMap, cursor, selectedColumns, fields);
                return resultRowMap;
            }
            return resultRowMap;

        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Deletes multiple pools. Deletion is only allowed for the specified context.
     * @param context context scope. must be either user or application
     * @param clearTable flag for clearing pool table
     * @param pools for clearing specified pools only
     * @throws ClientException
     */
    @Override
    public void deletePoolsByContext(final ContextScope context, final boolean clearTable, final List<ThingDescriptor> pools,
                                     final boolean fetchStandardPools,
                                     final boolean fetchMasterdataPools) throws ClientException
    {
        // With a list, every requested pool is checked first and deletion starts only after all
        // checks pass, so one type mismatch aborts the whole call before anything is deleted.
        if(pools != null)
        {
            Set<Integer> authorizedAppIds = appManager.getAllowedAppIds();

            List<ThingDescriptor> validatedPools = new ArrayList<>();

            for (ThingDescriptor p : pools)
            {
                // Under CURRENTAPPLICATION, pools of applications outside the allowed set are
                // skipped silently; under any other context except CURRENTUSER all are skipped.
                Integer applicationId = p.getApplicationId();
                Integer poolId = p.getThingId();

                // user has access permission to app and pool
                // this is a partial pool delete request, which is allowed for context = currentuser and context = currentapplication
                if (context == ContextScope.CURRENTUSER
                        || (context == ContextScope.CURRENTAPPLICATION
                        && authorizedAppIds.contains(applicationId)))
                {
                    // user has access to given resource, check if exists ..
                    SyncMode poolType = this.getPoolType(poolId);
                    // A null type means no entry table in either database; such pools are skipped
                    // rather than reported.
                    if(poolType != null)
                    {
                        // check if poolType matches given restriction
                        if((poolType == SyncMode.STANDARD && fetchStandardPools)
                                || (poolType == SyncMode.MASTERDATA && fetchMasterdataPools))
                        {
                            validatedPools.add(p);
                        }
                        else
                        {
                            // An existing pool whose type is excluded by the flags is an error,
                            // unlike a pool that does not exist.
                            throw new ClientException(ClientExceptionCode.DANonExistentBOPoolNameError, "Pool " + p.getThingName() + " with poolType=" + poolType + " does not match condition for poolType restriction", this.logTags,null);
                        }
                    }
                    // else pool does not exist -> ignore in deletion
                }
            }
            // Pool tables are dropped or emptied according to clearTable, one pool at a time.
            this.deletePoolsAndMetadata(validatedPools, clearTable);
        }
        else
        {
            // clear all business objects for this user
            if(context == ContextScope.CURRENTUSER)
            {
                // With both flags set both resets run; each clears all caches and, when clearTable
                // is set, empties its own metadata tables.
                if(fetchStandardPools && fetchMasterdataPools)
                {
                    this.resetStandardPools(clearTable);
                    this.resetMasterDataPools(clearTable);
                }
                else if(fetchStandardPools)
                {
                    this.resetStandardPools(clearTable);
                }
                else if(fetchMasterdataPools)
                {
                    this.resetMasterDataPools(clearTable);
                }
            }
            else if (context == ContextScope.CURRENTAPPLICATION)
            {
                // Application scope removes only the pools of allowed applications and never
                // empties the metadata tables wholesale.
                List<ThingDescriptor> dbPools = this.listPools(context, fetchStandardPools, fetchMasterdataPools);
                this.deletePoolsAndMetadata(dbPools, clearTable);
            }
            // other contexts are ignored
        }
    }

    /**
     * Deletes entries of one pool and one thingId, optionally narrowed by a caller where clause
     * and by keys, and skips immutable entries unless allowImmutable is set.
     */
    @Override
    public void deletePoolEntries(final Integer applicationId, final String poolName, final Integer thingId, final String whereClause,
                                  final String[] whereArgs, final String[] keys, boolean allowImmutable) throws ClientException
    {
        // Example: clause price > ?, args [10], allowImmutable false, thingId 4, keys [a, b] give
        // (bound clause) AND ("#immutable" = ? AND "#thingId" = ?) AND ("#key" IN (?, ?)) with
        // args [booleanToInt(false), 4, a, b].
        StringBuilder adaptedWhereClause = new StringBuilder();

        try
        {
            // Validate resulting where statement to ensure all parameters have been bound
            Integer poolId = this.resolvePoolId(applicationId, poolName);
            if (!StringUtil.isEmpty(whereClause))
            {
                adaptedWhereClause.append("(");
                // The caller's whereArgs are not passed to delete, so the clause returned by
                // bindQueryParams has to carry them, leaving only the placeholders added below.
                String boundWhereClause = QueryUtils.bindQueryParams(whereClause, whereArgs, this.getNamedFields(applicationId, poolId));
                adaptedWhereClause.append(boundWhereClause);
                adaptedWhereClause.append(") AND ");

                List<ResourceGroup> fields = this.getNamedFields(applicationId, poolId);

                // Validation runs on the clause as built so far, trailing AND included.
                QueryUtils.validateQueryColumns(adaptedWhereClause.toString(), fields, applicationId, poolId);
            }

            adaptedWhereClause.append("(");
            if (!allowImmutable)
            {
                adaptedWhereClause.append(SqliteMigrations.doubleQuote("#immutable"));
                adaptedWhereClause.append(" = " + "?");
                adaptedWhereClause.append(" AND ");
            }
            adaptedWhereClause.append(SqliteMigrations.doubleQuote("#thingId"));
            adaptedWhereClause.append(" = " + "?");
            adaptedWhereClause.append(")");

            // Each key adds one placeholder; an empty or null array adds no key filter and removes
            // every matching entry of the thingId.
            if (keys != null && keys.length > 0)
            {
                adaptedWhereClause.append(" AND ");
                adaptedWhereClause.append("(");
                adaptedWhereClause.append(SqliteMigrations.doubleQuote("#key"));
                adaptedWhereClause.append(" IN ");
                adaptedWhereClause.append("(");
                for (int i = 0; i < keys.length; i++)
                {
                    adaptedWhereClause.append("?");
                    if (i < keys.length - 1)
                        adaptedWhereClause.append(", ");
                }
                adaptedWhereClause.append(")");
                adaptedWhereClause.append(")");
            }

            String[] adaptedWhereArgs;
            ArrayList<String> tmp = new ArrayList<>();

            // Arguments are appended in the order the placeholders were written: immutable flag,
            // thingId, then the keys.
            if (!allowImmutable)
            {
                tmp.add(String.valueOf(SqliteMigrations.booleanToInt(false)));
            }
            tmp.add(String.valueOf(thingId));
            if (keys != null && keys.length > 0)
            {
                for (String entryKey : keys)
                {
                    tmp.add(entryKey);
                }
            }
            adaptedWhereArgs = tmp.toArray(new String[0]);

            SQLiteDatabase db = this.databaseForPool(poolId);
            db.delete(SqliteMigrations.doubleQuote(BusinessObjectEntryTable.tableName(applicationId, poolId)), adaptedWhereClause.toString(), adaptedWhereArgs);

        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "deletePoolEntries(selection=" + adaptedWhereClause.toString() + ") failed. "
                            + LogUtil.exceptionMessage(e), logTags, e);
        }
    }

    /**
     * Keeps the immutable flag of an existing entry: it is read first and written back with the
     * new data, while a new key gets false because isPoolEntryImmutable returns false when no row
     * matches. offlineGroupId serves as the entry's thingId.
     */
    @Override
    public void putPoolEntry(Integer appId, String poolName, Integer offlineGroupId,
        String key, byte[] newData) throws ClientException
    {
        Integer poolId = resolvePoolId(appId, poolName);
        boolean isImmutable = isPoolEntryImmutable(appId, poolName, key, offlineGroupId);
        insertOrUpdatePoolEntry(appId, poolId, offlineGroupId, key, newData, isImmutable);
    }


    /**
     * Builds log text by appending each non-null part; ("deletePoolEntry", null, 7, "k1", null)
     * gives deletePoolEntry(, poolId=7, key=k1), since every part after the application id starts
     * with a comma.
     */
    protected String describeOperation(String operation, Integer applicationId, Integer poolId, String key, SyncMode poolType)
    {
        StringBuilder result = new StringBuilder();
        if(operation != null)
            result.append(operation);
        result.append("(");
        if(applicationId != null)
        {
            result.append("applicationId=");
            result.append(applicationId);
        }
        if(poolId != null)
        {
            result.append(", poolId=");
            result.append(poolId);
        }
        if(key != null)
        {
            result.append(", key=");
            result.append(key);
        }
        if(poolType != null)
        {
            result.append(", poolType=");
            result.append(poolType.name());
        }
        result.append(")");
        return result.toString();
    }

    /**
     * Immutable pool entries can only be removed when allowImmutable is set.
     * @param key data key
     * @throws ClientException
     */
    @Override
    public void removePoolEntry(Integer applicationId, String poolName, Integer offlineGroupId, String key, boolean allowImmutable) throws ClientException
    {
        Integer poolId = this.resolvePoolId(applicationId, poolName);
        // allowImmutable skips the immutability read; otherwise a missing entry counts as mutable
        // and its delete simply removes nothing.
        if (allowImmutable || !this.isPoolEntryImmutable(applicationId, poolName, key, offlineGroupId))
        {
            // offlineGroupId is passed as the thingId that narrows the delete.
            deletePoolEntry(poolId, key, offlineGroupId);
        }
        else
        {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "Cannot delete BusinessObjectEntry(applicationId=" + applicationId + ", poolname=" + poolName
                            + ", key=" + key + ", thingId= " + offlineGroupId + ". Entry is marked as immutable.",
                    this.logTags, null);
        }
    }

    /**
     * Answers which database holds a pool's entry table: cache first, then the application id is
     * resolved and the standard database is checked before the master-data one. Returns null when
     * the application id or the table is not found.
     */
    @Override
    public SyncMode getPoolType(Integer thingId) throws ClientException
    {
		SyncMode poolType = this.cachedPoolType(thingId);
        if(poolType != null)
        {
            return poolType;
        }

        String operation = "getPoolType(poolId=" + thingId + ")";
        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

		try
		{
    		Integer applicationId = this.resolveApplicationId(thingId);
    		if(applicationId != null)
   			{
       			String tableName = BusinessObjectEntryTable.tableName(applicationId, thingId);
       			// A table present in both databases is reported as STANDARD.
       			if(SqliteMigrations.tableExists(this.standardDb, tableName))
					poolType = SyncMode.STANDARD;
       			else if(SqliteMigrations.tableExists(this.masterDataDb, tableName))
					poolType = SyncMode.MASTERDATA;
       			// Only a found type is cached, so an unknown pool is looked up again on every
       			// call.
       			if(poolType != null)
					this.cachePoolInfo(applicationId, null, thingId, poolType);
				}

        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        }
		return poolType;
	}

    /**
     * Moves one pool between databases. It copies the entry table's schema, indexes and rows plus
     * the pool's metadata rows into the target through the attached source file, then drops the
     * pool from the source; on failure the partial target copy is dropped. Once the copy has
     * started, caches are cleared whether it succeeds or not.
     */
    @Override
    public void moveBusinessObjectPool(final ThingDescriptor thing, final SyncMode toPoolType, final int batchsize)
    {
        try
        {
        long timeStart = System.currentTimeMillis();

        SQLiteDatabase targetDb;
        SQLiteDatabase sourceDb;
        String sourcePath;
        SyncMode fromPoolType;

        // Any target other than MASTERDATA moves the pool into the standard database.
        if (toPoolType == SyncMode.MASTERDATA)
        {
            sourceDb = this.standardDb;
            sourcePath = this.standardDb.getPath();
            fromPoolType = SyncMode.STANDARD;
            targetDb = this.masterDataDb;
        }
        else
        {
            sourceDb = this.masterDataDb;
            sourcePath = this.masterDataDb.getPath();
            fromPoolType = SyncMode.MASTERDATA;
            targetDb = this.standardDb;
        }

        // Built from the descriptor's application and pool ids; the same table name is used in
        // both databases.
        String tableName = BusinessObjectEntryTable.tableName(thing.getApplicationId(), thing.getThingId());

            // does pool exist in source db? Checked before the try, whose cleanup would drop the pool in the target db
            if(!SqliteMigrations.tableExists(sourceDb, tableName))
            {
                throw new ClientException(ClientExceptionCode.DABOPoolTypeMismatchError, "Cannot move BOPool(poolname=" + thing.getThingName() + ", applicationname=" + thing.getPoolName() + ")" +
                        " to " + toPoolType.name() + " as the pool does not exist in sourcePoolType=" + fromPoolType.name(), LogTags.of("BusinessObjectDB"), null);
            }

        try
        {
            // determine number of entries to copy, because we may need to chunkify it
            long numOfEntries = DatabaseUtils.queryNumEntries(sourceDb, SqliteMigrations.doubleQuote(tableName));
            // Rows are copied in batches. With 2500 rows and batchsize 1000 there are 2 full
            // batches plus one for the remaining 500, so 3 inserts with offsets 0, 1000 and 2000.
            long remaining = numOfEntries % batchsize;
            long numberOfExecutions = (numOfEntries / batchsize);
            if(remaining > 0)
                numberOfExecutions += 1;

            // does pool exist in target db? If so, remove it.
            if(SqliteMigrations.tableExists(targetDb, tableName))
                this.dropPoolTables(targetDb,  thing.getThingId(), tableName);

            // add table to target db
            String tableSql = SqliteMigrations.getTableSql(sourceDb, tableName);
            // Schema and index statements are read from the source and replayed on the target, so
            // the copy gets the same columns and indexes.
            List<String> idxSql = SqliteMigrations.listIndexSql(sourceDb, tableName);
            if(!StringUtil.isEmpty(tableSql))
                targetDb.execSQL(tableSql);
            if(idxSql != null && idxSql.size() > 0)
            {
                for (String idxStmt : idxSql)
                {
                    targetDb.execSQL(idxStmt);
                }
            }

            // The source file is attached by its path so that each batch is one INSERT ... SELECT
            // run inside SQLite.
            targetDb.execSQL("ATTACH DATABASE " + SqliteMigrations.singleQuote(sourcePath) + " AS sourcedb");
            for (int i=0; i < numberOfExecutions; i++)
            {
                // Ordering by #key makes every LIMIT offset refer to the same row order across
                // batches.
                String limitClause =  " LIMIT " + (i*batchsize) + ", " + batchsize;
                // copy table data from source to target
                targetDb.execSQL("INSERT INTO main." + SqliteMigrations.doubleQuote(tableName) + " SELECT * FROM sourcedb." + SqliteMigrations.doubleQuote(tableName) + " ORDER BY " + SqliteMigrations.doubleQuote("#key") + limitClause);
            }

            // insert into pools, metadata and sync timestamps

            // copy pool information
            targetDb.execSQL("INSERT INTO main.BusinessObjectPool" +
                    " SELECT * FROM sourcedb.BusinessObjectPool" +
                    " WHERE poolId = " + thing.getThingId());

            // copy named fields
            targetDb.execSQL("INSERT INTO main.BusinessObjectNamedField" +
                    " SELECT * FROM sourcedb.BusinessObjectNamedField" +
                    " WHERE poolId = " + thing.getThingId());

            // copy groups
            targetDb.execSQL("INSERT INTO main.BusinessObjectGroup" +
                    " SELECT * FROM sourcedb.BusinessObjectGroup" +
                    " WHERE poolId = " + thing.getThingId());

            // copy sync timestamps
            targetDb.execSQL("INSERT INTO main.BusinessObjectSyncTimestamp" +
                    " SELECT * FROM sourcedb.BusinessObjectSyncTimestamp" +
                    " WHERE poolId = " + thing.getThingId());

            // detach
            targetDb.execSQL("DETACH DATABASE sourcedb");

            // remove from source
            this.dropPoolTables(sourceDb, thing.getThingId(), tableName);

        } catch (Exception e) {
            // Errors from both cleanup steps are swallowed, so the exception reported is the
            // original one; the detach undoes the attach, and the target drop leaves the pool in
            // the source only.
            try{
                targetDb.execSQL("DETACH DATABASE sourcedb");
            } catch(Exception detachEx){}
            try{
                this.dropPoolTables(targetDb, thing.getThingId(), tableName);
            } catch(Exception dropEx){}

            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "moveBusinessObjectPool failed. " + LogUtil.exceptionMessage(e),
                    this.logTags, e);
        }
        finally {
    		// Cleared because cached types and other pool data may no longer match the databases
    		// after a move or a failed one.
    		this.clearCaches();

            long timeEnd = System.currentTimeMillis();
            long duration = (timeEnd-timeStart);
            LogUtil.debug(this.logTags, "MOVE DB TABLE took " + duration + " ms.", LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);
        }
        }
        catch (Throwable t)
        {
            // The method declares no checked exceptions, so the ClientException from the
            // missing-table check or from the copy is rethrown unchecked through sneakyThrow.
            throw sneakyThrow(t);
        }

    }

    /**
     * Combines both databases' timestamps into one nested map; returns null rather than an empty
     * map when neither has any rows.
     */
    @Override
    public Map<Integer, Map<Integer, Map<Integer, Long>>> listSyncTimestampsByPool() throws ClientException
    {
        final Map<Integer, Map<Integer, Map<Integer, Long>>> syncTimestamps = new HashMap<>();

        this.loadSyncTimestamps(SyncMode.STANDARD, syncTimestamps);
        this.loadSyncTimestamps(SyncMode.MASTERDATA, syncTimestamps);

        if(syncTimestamps.size() > 0)
        {
            return syncTimestamps;
        }
        else
            return null;
    }

    /**
     * CURRENTUSER lists every pool in the selected databases, CURRENTAPPLICATION runs one query
     * per allowed application and type, and any other context returns an empty list.
     */
    @Override
    public List<ThingDescriptor> listPools(ContextScope context, boolean fetchStandardPools, boolean fetchMasterdataPools)
            throws ClientException
    {
        String operation = "listPools(clientContext=" + context.name() + ", fetchStandardPools=" + fetchStandardPools
                + ", fetchMasterdataPools=" + fetchMasterdataPools + ")";
        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

        try
        {
            List<ThingDescriptor> pools = new ArrayList<>();

            if(context == ContextScope.CURRENTUSER)
            {
                if (fetchStandardPools)
                {
                    this.addPoolsForType(SyncMode.STANDARD, null, pools);
                }
                if (fetchMasterdataPools)
                {
                    this.addPoolsForType(SyncMode.MASTERDATA, null, pools);
                }
            }
            else if(context == ContextScope.CURRENTAPPLICATION)
            {
                // only fetch pools of the allowed applications
                Set<Integer> allowedAppIds = appManager.getAllowedAppIds();
                // Each allowed application adds its standard pools and then its master-data pools,
                // so the list is grouped by application.
                for (Integer applicationId : allowedAppIds)
                {
                    if (fetchStandardPools)
                    {
                        this.addPoolsForType(SyncMode.STANDARD, applicationId, pools);
                    }
                    if (fetchMasterdataPools)
                    {
                        this.addPoolsForType(SyncMode.MASTERDATA, applicationId, pools);
                    }
                }
            }
            return pools;
        }
        catch (Exception e)
        {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        }
    }

    //-- pool item operations ----

    /**
     * inserts or updates a pool entry
     */
    @Override
    public void insertOrUpdatePoolEntry(final Integer applicationId, final Integer poolId, final Integer thingId, final String key, final byte[] newData, final boolean isImmutable) throws ClientException
    {
        // Writes one entry with replace: the raw bytes go to #value, and each named field is
        // decoded from the same bytes into its own typed column so that where clauses and indexes
        // can use it.
        String operation = describeOperation("insertOrUpdatePoolEntry", applicationId, poolId, key, null);
        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

        ContentValues contentValues = new ContentValues();
        try
        {
            // Special column names start with # and are double-quoted for SQLite.
            contentValues.put(SqliteMigrations.doubleQuote("#key"), key);
            contentValues.put(SqliteMigrations.doubleQuote("#thingId"), thingId);
            contentValues.put(SqliteMigrations.doubleQuote("#value"), newData);
            List<ResourceGroup> fields = getNamedFields(applicationId, poolId);
            if(fields != null && fields.size() > 0)
            {
                Map<List<ByteBuffer>, String> fieldKeyMap = this.buildFieldKeyMap(fields);
                // Field tags map to names; a field missing from the decoded map yields null and
                // putTypedValue stores SQL NULL for it.
                Map<String, Object> fieldData = Serializer.deserializeMap(newData, fieldKeyMap);

                for(ResourceGroup field : fields)
                {
                    String fieldName = field.getName();
                    // A value of the wrong type for its field throws, and nothing is written.
                    putTypedValue(contentValues, fieldName, field.getAccess(), fieldData.get(fieldName));
                }
            }

            contentValues.put(SqliteMigrations.doubleQuote("#immutable"), isImmutable);
            Long timestamp = System.currentTimeMillis();
            // #lastChange gets the current time in milliseconds on every write, so a replace
            // refreshes it.
            contentValues.put(SqliteMigrations.doubleQuote("#lastChange"), timestamp);

            SQLiteDatabase db = this.databaseForPool(poolId);
            String table = SqliteMigrations.doubleQuote(BusinessObjectEntryTable.tableName(applicationId, poolId));
            // replace removes a conflicting row and inserts the new one, so an update rewrites all
            // columns of the entry.
            db.replace(table, null, contentValues);

        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        } finally {
            contentValues.clear();
        }
    }

    /**
     * Removes every listed pool of both types with its table, then empties all caches and every
     * metadata table in both databases, including rows of pools that listPools left out.
     */
    @Override
    public void clear() throws ClientException
    {
        try
        {
            this.deletePoolsAndMetadata(this.listPools(ContextScope.CURRENTUSER, true, true), true);
            this.clearCaches();
            this.deleteAllPoolMetadata(SyncMode.STANDARD);
            this.deleteAllPoolMetadata(SyncMode.MASTERDATA);

        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "resetAll() failed. " + e.getMessage(), this.logTags, e);
        }
    }

    /**
     * removes the pool's sync timestamps, groups and cached metadata, then either drops the pool table
     * together with its metadata or removes all entries of the pool table
     */
    @Override
    public void deletePoolAndMetadata(Integer poolId, boolean includePoolTable) throws ClientException
    {
        try
        {
            // null as group deletes the timestamps of all groups of the given pool
            this.deletePoolSyncTimestamps(poolId, null);

            // The application id is resolved after the timestamps are gone; without it nothing
            // else is removed.
            Integer applicationId = this.resolveApplicationId(poolId);

            // A pool with no entry table or no pool row keeps its groups and other metadata; only
            // its timestamps were deleted above.
            if(this.poolExists(poolId) && (applicationId != null))
            {
                // remove all groups of given poolId
                this.deleteGroupsForPool(applicationId, poolId);

                //remove pool meta data from caches
                this.evictPoolCache(applicationId, poolId, getPoolName(applicationId, poolId));
                // With includePoolTable the entry table, the named fields and the pool row are
                // removed; otherwise the table stays and the statement from deleteAllSql runs on
                // it instead.
                if (includePoolTable)
                {
                    // drop pool data table
                    String tableName = BusinessObjectEntryTable.tableName(applicationId, poolId);
                    SqliteMigrations.dropTable(this.databaseForPool(poolId), SqliteMigrations.doubleQuote(tableName));

                    // remove named fields
                    this.deletePoolNamedFields(applicationId, poolId);

                    //cleanup pool table
                    SQLiteDatabase db = this.databaseForPoolType(this.getPoolType(poolId));
                    String[] whereArgs = new String[]{String.valueOf(poolId)};
                    String whereClause = "poolId = ?";
                    db.delete("BusinessObjectPool", whereClause, whereArgs);
                }
                else
                {
                    // cleanup pool content table
                    SQLiteDatabase db = this.databaseForPool(poolId);
                    String sql = BusinessObjectEntryTable.deleteAllSql(applicationId, poolId);
                    db.execSQL(sql);
                }
            }

        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    "deletePoolAndMetadata(poolId=" + poolId
                            + ", dropTableAndMetadata=" + includePoolTable + ") failed. "
                            + LogUtil.exceptionMessage(e), this.logTags, e);
        }
    }


    /**
     * deletes the given groups (branches) of the given pool
     * @throws ClientException
     */
    @Override
    public void deletePoolGroups(Integer applicationId, Integer poolId, Set<Integer> groupIds) throws ClientException {
        String operation = "deletePoolGroups(applicationId= " + applicationId + ", poolId=" + poolId
                + ", groups=" + (groupIds != null ? groupIds.toString() : "{}") + ")";
        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

        try {
            // One delete per group id; a null set deletes nothing.
            if (groupIds != null) for (Integer groupId : groupIds) {
                SQLiteDatabase database = this.databaseForPool(poolId);
                String table = "BusinessObjectGroup";
                String whereClause = "applicationId = ? AND poolId  = ? AND groupId = ?";
                String[] whereArgs = new String[]{String.valueOf(applicationId), String.valueOf(poolId), String.valueOf(groupId)};
                database.delete(table, whereClause, whereArgs);
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        }
    }

	/**
	 * Reads #immutable of one entry by key, and by thingId when given; false when no row matches.
	 */
	public boolean isPoolEntryImmutable(final Integer applicationId, final String poolname, final String key, final Integer thingId) throws ClientException
    {
        Cursor cursor = null;
        try
        {
            Integer poolId = resolvePoolId(applicationId, poolname);
            SQLiteDatabase db = this.databaseForPool(poolId);
            String table = SqliteMigrations.doubleQuote(BusinessObjectEntryTable.tableName(applicationId, poolId));
            String[] columns  = new String[] { SqliteMigrations.doubleQuote("#immutable") };
            String selection = (thingId == null ?
                    SqliteMigrations.doubleQuote("#key") + " = ?" :
                    SqliteMigrations.doubleQuote("#key") + " = ? AND " + SqliteMigrations.doubleQuote("#thingId") + " = ?");
            String[] selectionArgs = (thingId == null ? new String[] { key } : new String[] { key, String.valueOf(thingId) });

            cursor = db.query(table, columns, selection, selectionArgs, null, null, null);

            if(cursor.moveToFirst()) {
                int immutable = cursor.getInt(0);
                // Compared with booleanToInt(true), the integer form used for the flag.
                return immutable == SqliteMigrations.booleanToInt(true);
            }
            else
                return false;

        } catch (Exception e) {
            String operation = describeOperation("isPoolEntryImmutable", applicationId, resolvePoolId(applicationId, poolname), key, null);
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public void insertOrUpdatePoolSyncTimestamp(Integer poolId, Integer groupId, Integer thingIdAck, Long syncTimestamp) throws ClientException
    {
        String operation = "insertOrUpdatePoolSyncTimestamp(poolId=" + poolId + ", groupId=" + groupId
                + ", thingIdAck=" + thingIdAck + ", syncTimestamp=" + syncTimestamp + ")";
        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

        ContentValues contentValues = new ContentValues();
        try
        {
            contentValues.put("poolId", poolId);
            contentValues.put("groupId", groupId);
            contentValues.put("thingIdAck", thingIdAck);
            contentValues.put("syncTimestamp", syncTimestamp);

            SQLiteDatabase db = this.databaseForPool(poolId);
            // The database comes from the pool's type, so the pool must already be known to
            // getPoolType.
            db.replace("BusinessObjectSyncTimestamp", null, contentValues);
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        } finally {
            contentValues.clear();
        }
    }

    @Override
    public int countPoolEntries(final Integer applicationId, final CountQuery countQuery) throws ClientException
    {
        String operation = "countPoolEntries(applicationId=" + applicationId + ", boCountQuery=" + countQuery.toString() + ")";
        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

        try
        {
			// Without joins the count runs on the single entry table with the bound clause; with
			// joins the SQL comes from CountQuery.buildCountQuery and its single value is read as
			// a long.
			if(!countQuery.hasJoins())
				{
				Integer poolId = this.resolvePoolId(applicationId, countQuery.getPoolName());
		        SQLiteDatabase db = this.databaseForPool(poolId);
		        String table = SqliteMigrations.doubleQuote(BusinessObjectEntryTable.tableName(applicationId, poolId));

		        List<ResourceGroup> fields = this.getNamedFields(applicationId, poolId);
		        String whereClause = QueryUtils.bindQueryParams(countQuery.getSelection(), countQuery.getSelectionArgs(), this.getNamedFields(applicationId, poolId));
                QueryUtils.validateQueryColumns(whereClause, fields, applicationId, poolId);

		        // queryNumEntries returns a long, narrowed to int here.
		        return (int) DatabaseUtils.queryNumEntries(db, table, whereClause, null);
			}

            Integer poolId = this.resolvePoolId(applicationId, countQuery.getPoolName());
            SQLiteDatabase db = this.databaseForPool(poolId);

            List<ResourceGroup> fields = this.getNamedFields(applicationId, poolId);
            String whereClause = QueryUtils.bindQueryParams(countQuery.getSelection(), countQuery.getSelectionArgs(), this.getNamedFields(applicationId, poolId));
            QueryUtils.validateQueryColumns(whereClause, fields, applicationId, poolId);
            String countQuerySql =  countQuery.buildCountQuery(poolId, applicationId, whereClause);

            long numberOfBOs = DatabaseUtils.longForQuery(db, countQuerySql, null);
            return (int)(numberOfBOs);

        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        }
    }

    @Override
    public Integer resolvePoolId(final Integer applicationId, String poolname) throws ClientException
    {
        // Cache, then the standard metadata, then the master-data metadata; a database hit is
        // cached with its type by lookupPoolIdByName.
        Integer poolId = this.cachedPoolIdByName(applicationId, poolname);
        if(poolId == null)
        {
            poolId = this.lookupPoolIdByName(SyncMode.STANDARD, applicationId, poolname);
        }
        if(poolId == null)
        {
            poolId = this.lookupPoolIdByName(SyncMode.MASTERDATA, applicationId, poolname);
        }
        // Unlike getPoolType, an unknown pool is an error rather than null.
        if(poolId == null)
        {
            throw new ClientException(ClientExceptionCode.DANonExistentBOPoolNameError,
                    "Poolname=" + poolname + " does not exist in BusinessObject DBs.",
                    this.logTags, null);
        }
        return poolId;
    }

    @Override
    public void deletePoolSyncTimestamp(Integer poolId, Integer groupId, Integer thingIdAck) throws ClientException
    {
        String operation = "deletePoolSyncTimestamp(poolId=" + poolId + ", groupId=" + groupId
                + ", thingIdAck=" + thingIdAck + ")";
        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

        // Any null id makes the call a no-op after the debug log.
        if(poolId == null || groupId == null || thingIdAck == null)
            return;

        try
        {
            String selection = "poolId = " + poolId +
                    " AND groupId = " + groupId +
                    " AND thingIdAck = " + thingIdAck;

            // The pool's type picks the database.
            SQLiteDatabase db = this.databaseForPoolType(this.getPoolType(poolId));
            db.delete("BusinessObjectSyncTimestamp", selection,  null);

        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        }
    }

    @Override
    public Map<String, Object> queryPoolEntries(final Integer applicationId, final SelectQuery selectQuery)
            throws ClientException
    {
        String operation = "queryPoolEntries(applicationId=" + applicationId + ", boQuery=" + selectQuery.toString() + ")";
        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

        Cursor cursor = null;
        try
        {
            // Changes the query object before buildSelection is called below.
            selectQuery.addKeyToSelection();
            final String poolName = selectQuery.getPoolName();
            final Integer poolId = this.resolvePoolId(applicationId, poolName);
            final List<ResourceGroup> namedFields = this.getNamedFields(applicationId, poolId);
            QueryUtils.getColumnNames(namedFields);

            SQLiteDatabase db = this.databaseForPool(poolId);
            String table = SqliteMigrations.doubleQuote(BusinessObjectEntryTable.tableName(applicationId, poolId));
            String[] columns  = new String[] {  SqliteMigrations.doubleQuote("#key"), SqliteMigrations.doubleQuote("#value") };
            // The selection arguments stay null; the clause returned by bindQueryParams is used as
            // the complete selection, after its columns are validated against the named fields.
            String selection = QueryUtils.bindQueryParams(selectQuery.buildSelection(), selectQuery.getSelectionArgs(), namedFields);
            QueryUtils.validateQueryColumns(selection, namedFields, applicationId, poolId);
            String[] selectionArgs = null;

            // A null distinct flag is treated as false.
            cursor = db.query(selectQuery.getDistinct() != null ? selectQuery.getDistinct() : false,
                    table, columns, selection, selectionArgs, selectQuery.getGroupBy(), selectQuery.getHaving(), selectQuery.getOrderBy(), selectQuery.getLimit());

            Map<String, Object> queryResult = new HashMap<>();

            while(cursor.moveToNext())
            {
                String keyAsStr = cursor.getString(0);
                byte[] valueBytes = cursor.getBlob(1);
                // Maps each #key to its deserialized #value; rows with the same key, possible when
                // their thingIds differ, keep the one read last.
                Object value = Serializer.deserialize(valueBytes);
                queryResult.put(keyAsStr, value);
            }

            return queryResult;

        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
                    operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Add new meta data entries for passed pool identifier. If groupId already exists entry is updated.
     */
    @Override
    public void insertOrUpdatePoolMetadata(final Integer applicationId, final Integer poolId,
                                           final String poolName, final Boolean isMasterdata,
                                           final Map<Integer,String> groups, final SortedMap<Short,
                                           ResourceGroup> namedFields, final List<MessageGroup> idxFields)
            throws ClientException {

        String operation = describeOperation("insertOrUpdatePoolMetadata", applicationId, poolId, null, null);
        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

        try
        {
			// check if pool table does already exist
			SyncMode poolType = this.getPoolType(poolId);
			final String tableName = BusinessObjectEntryTable.tableName(applicationId, poolId);
			// Creation happens only when neither database has the entry table, so a repeated call
			// for an existing pool changes neither its type, its named fields nor its indexes.
			if (!SqliteMigrations.tableExists(this.standardDb, tableName) && !SqliteMigrations.tableExists(this.masterDataDb, tableName))
			{
				// pool table does not yet exist, create it and save the required information
				if (isMasterdata != null && isMasterdata)
				{
					// A null isMasterdata creates a standard pool.
					poolType = SyncMode.MASTERDATA;
				} else
				{
					poolType = SyncMode.STANDARD;
				}

				// create business object table and its indexes
				this.createBusinessObjectTable(applicationId, poolId, poolType, namedFields, idxFields);

				// create pool metadata (pool definition with ID and name)
				this.insertOrUpdatePoolRow(applicationId, poolId, poolName, poolType);

				// create named fields information
				this.insertOrUpdatePoolNamedFields(applicationId, poolId, poolType, namedFields);

				// update pool caches
				this.cachePoolInfo(applicationId, poolName, poolId, poolType);
			}

			// insert or replace the group meta data information
			this.insertOrUpdatePoolGroups(applicationId, poolId, poolType, groups);
			// Groups are written for new and existing pools alike; for an existing pool the type
			// comes from getPoolType above.
			this.cacheGroupIds(poolId, groups);

		}
		catch (Exception e)
		{
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
		}

	}


	/**
	 * Query pool entries with passed query and return the selected columns' values per entry
	 * @param applicationId identifies the application
	 * @param selectQuery query data structure
	 * @return map of entry key to the selected columns' field values
	 * @throws ClientException
	 */
	@Override
	public Map<String, Map<String, Object>> queryPoolEntriesColumns(Integer applicationId, final SelectQuery selectQuery)
			throws ClientException {
        String operation = "queryPoolEntriesSelectedColumns(applicationId=" + applicationId + ", boQuery=" + selectQuery.toString() + ")";
        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);
        Cursor cursor = null;
		try
		{
            selectQuery.addKeyToSelection();
            final String poolName = selectQuery.getPoolName();
            final Integer poolId = this.resolvePoolId(applicationId, poolName);
            final List<ResourceGroup> fields = this.getNamedFields(applicationId, poolId);
            String[] selectedColumns = selectQuery.getColumns();
            QueryUtils.validateColumns(selectedColumns, QueryUtils.getColumnNames(fields), applicationId, poolId);

            SQLiteDatabase db = this.databaseForPool(poolId);
            String table = SqliteMigrations.doubleQuote(BusinessObjectEntryTable.tableName(applicationId, poolId));
            String selection = QueryUtils.bindQueryParams(selectQuery.buildSelection(), selectQuery.getSelectionArgs(), this.getNamedFields(applicationId, poolId));
            QueryUtils.validateQueryColumns(selection, fields, applicationId, poolId);
            String[] selectionArgs = null;

			cursor = db.query(selectQuery.getDistinct(), table, selectQuery.getColumns(),
					selection, selectionArgs, selectQuery.getGroupBy(), selectQuery.getHaving(), selectQuery.getOrderBy(), selectQuery.getLimit());

			Map<String, Map<String,Object>> resultMap = new HashMap<>();
			// Each row is keyed by cursor column 0, the first selected column, and the remaining
			// columns go through fillResultRow.
			while(cursor.moveToNext())
			{
				// the db key
				String resultColumn = cursor.getString(0);
				HashMap<String,Object> resultRowMap = new HashMap<>();

				// fillResultRow reads by the same indexes as the selected columns, so the
				// selection and the cursor must line up.
				this.fillResultRow(resultRowMap, cursor, selectedColumns, fields);

				resultMap.put(resultColumn, resultRowMap);
			}

			return resultMap;
		}
		catch (Exception e)
		{
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
		}
        finally {
            if (cursor != null)
                cursor.close();
        }
    }


	/**
     * Delete a pool entry for given identifiers.
	 */
	@Override
	public void deletePoolEntry(final Integer poolId, final String key, final Integer thingId) throws ClientException
	{
		String operation = describeOperation("deletePoolEntry", null, poolId, key, null);
        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);
		try
		{
			Integer applicationId = this.resolveApplicationId(poolId);

			// Nothing happens when the pool has no entry table or no pool row; a missing entry
			// deletes zero rows.
			if(this.poolExists(poolId) && applicationId != null)
			{
    			SQLiteDatabase db = this.databaseForPool(poolId);
	    		String table = SqliteMigrations.doubleQuote(BusinessObjectEntryTable.tableName(applicationId, poolId));
		    	String whereClause = (thingId == null ?
		    			SqliteMigrations.doubleQuote("#key") + " = ?" :
		    			SqliteMigrations.doubleQuote("#key") + " = ? AND " + SqliteMigrations.doubleQuote("#thingId") + " = ?");
			    String[] whereArgs = (thingId == null ? new String[]{ key } : new String[]{ key, String.valueOf(thingId) });
			    db.delete(table, whereClause, whereArgs);
        	}

		}
		catch (Exception e)
		{
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
		}
	}

	@Override
	public Object queryPoolEntry(Integer applicationId, SelectQuery boQuery) throws ClientException
	{
		// Stays empty until the pool id is resolved, so a failure in resolvePoolId reports an
		// exception message without the query details.
		String operation = "";
		Cursor cursor = null;
		try
		{
			final String poolName = boQuery.getPoolName();
			final Integer poolId = this.resolvePoolId(applicationId, poolName);
			final String key = boQuery.getKey();
			final Integer thingId = boQuery.getThingId();

			operation = "queryPoolEntry(applicationId=" + applicationId + ", poolId=" + poolId
					+ ", key=" + key + " thingId=" + thingId + ")";
			LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, this.getClass());

            SQLiteDatabase db = this.databaseForPool(poolId);
            String table = SqliteMigrations.doubleQuote(BusinessObjectEntryTable.tableName(applicationId, poolId));
            String[] columns = new String[] { SqliteMigrations.doubleQuote("#value") };
            String selection = (thingId == null ?
									SqliteMigrations.doubleQuote("#key") + " = ?" :
									SqliteMigrations.doubleQuote("#key") + " = ? AND " + SqliteMigrations.doubleQuote("#thingId") + " = ?");
            String[] selectionArgs = (thingId == null ? new String[] { key } : new String[] { key, String.valueOf(thingId) });

            cursor = db.query(table, columns, selection, selectionArgs, null, null, null);
            // Only the first match is read; no matching row returns null.
            if(cursor.moveToFirst()) {
                byte[] valueBytes = cursor.getBlob(0);
                return Serializer.deserialize(valueBytes);
            }
            return null;
		}
		catch (Exception e)
		{
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	public Integer getApplicationIdByPoolType(SyncMode poolType, Integer poolId)	throws ClientException
	{
		String operation = "getApplicationIdByPoolType(poolId=" + poolId + ", poolType=" + poolType.name() + ")";
        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

        Cursor c = null;
		try
		{
			SQLiteDatabase database = this.databaseForPoolType(poolType);
			String table = "BusinessObjectPool";
			String[] columns = new String[]{"applicationId"};
			String selection = "poolId = ?";
			String[] selectionArgs = new String[]{String.valueOf(poolId)};
			c = database.query(table, columns, selection, selectionArgs, null, null, null);

			// Caches the application id without name or type.
			if(c.moveToFirst()) {
				Integer applicationId = c.getInt(0);
                this.cachePoolInfo(applicationId, null, poolId, null);
				return applicationId;
			}

		} catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
		} finally {
			if (c != null)
				c.close();
	    }
        // Null when this database has no pool row for the id.
        return null;
	}

	@Override
	public Map<String, Map<String, Object>> joinQuerySelectedColumns(final Integer applicationId, final SelectQuery boQuery)
			throws ClientException
	{
		String operation = "joinQuerySelectedColumns(applicationId=" + applicationId + ", boQuery=" + boQuery.toString() + ")";
		LogUtil.debug(this.logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

		Cursor cursor = null;
		try
		{
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			// fetch pools for current user to replace pool names that are used within joins with the corresponding table name
			List<ThingDescriptor> pools = this.listPools(ContextScope.CURRENTAPPLICATION, true, true);

            // get all desired columns
            String[] columns = boQuery.getColumns();
			// The FROM part with pool names replaced; the pools come from CURRENTAPPLICATION, so
			// only pools of allowed applications with known names can be rewritten.
			String joinClause =  buildJoinClause(applicationId, boQuery, pools);
			queryBuilder.setTables(joinClause);

			// Used below for validation, we expect all tables used in the join to be defined in entry tables...
			List<String> entryTableList = this.extractEntryTables(joinClause);
			// A FROM part that names no entry table is refused before any query runs.
			if(entryTableList.size() == 0)
				throw new ClientException(ClientExceptionCode.BUSINESS_OBJECT_JOIN_QUERY_ERROR,
						"Could not find tables in joinQuery. " + operation, this.logTags, null);

            // Prepare columns for query and ensure the #key is the first column in the result set.
			String key = SqliteMigrations.doubleQuote(entryTableList.get(0)) + "." + SqliteMigrations.doubleQuote("#key");

            // Result column 0 is the key of the first table, qualified so it is not ambiguous
            // between joined tables; the requested columns shift one place right.
            String[] retColumns = new String[columns.length+1];
            retColumns[0] = key;

            // retrieve fields as well!!
            final int dim = columns.length;
            List<List<ResourceGroup>> namedFields = new ArrayList<>(dim);

            for(int i = 0;i < columns.length;i++) {
                // Columns must be qualified by their quoted table name: for the column
                // "BusinessObjectEntry#3#7".price, the part before the dot, unquoted and split on
                // #, gives 3 and 7, so the named fields come from getNamedFields(3, 7).
                String[] temp = columns[i].split("\\.")[0].replace("\"", "").split("\\#");
                retColumns[i+1] = columns[i];
                List<ResourceGroup> fields = this.getNamedFields(Integer.valueOf(temp[1]), Integer.valueOf(temp[2]));
                 namedFields.add(fields);
            }

            // The query runs on the database of the queried pool, so the joined tables have to be
            // in that same database.
            SQLiteDatabase db = this.databaseForPool(this.resolvePoolId(applicationId, boQuery.getPoolName()));
			cursor = queryBuilder.query(db, retColumns, boQuery.buildSelection(), boQuery.getSelectionArgs(), boQuery.getGroupBy(),
					boQuery.getHaving(), boQuery.getOrderBy(), boQuery.getLimit());

			// determine result
			Map<String, Map<String, Object>>  result = new HashMap<>();

			while (cursor.moveToNext())
			{
				Map<String, Object> fieldMap = new HashMap<>();
				// Rows with the same key overwrite one another in the result.
				String PK = cursor.getString(0);
                for(int i=0; i < columns.length;i++)
                {
                	// The alias is the text after the first dot; it is matched with the field
                	// names to find the column's type.
                	String fieldAlias = columns[i].split("\\.")[1];

					String[] temp = columns[i].split("\\.")[0].replace("\"", "").split("\\#");

                    List<ResourceGroup> fieldList = namedFields.get(i);
                    for (ResourceGroup field : fieldList)
                    {
                        if (field.getName().equals(fieldAlias))
                        {
                            // Result keys are pool name, a dot and field name, such as
                            // BOPool2.price.
                            String poolName = this.getPoolName(Integer.valueOf(temp[1]), Integer.valueOf(temp[2]));
							// i+1 is the new column-indicator: plus 1, because the key column is inserted in front
							Object columnData = this.readColumnValue(cursor, i+1, field.getAccess(), fieldAlias);
                            fieldMap.put(poolName + "." + field.getName(), columnData);
                            break;
                        }
                    }
                } // end of for, retrieved all fields
                result.put(PK, fieldMap);
            }
			return result;
		}
		catch (Exception e)
		{
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
		}
		finally {
			if(cursor != null)
				cursor.close();
		}
	}

	@Override
	public Map<String, Object> joinQuery(final Integer applicationId, final SelectQuery boQuery)
			throws ClientException
	{
		String operation = "joinQuery(applicationId=" + applicationId + ", boQuery=" + boQuery.toString() + ")";
		LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);
		Cursor cursor = null;
		try
		{
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			// fetch pools for current user to replace pool names that are used within joins with the corresponding table name
			List<ThingDescriptor> pools = this.listPools(ContextScope.CURRENTAPPLICATION, true, true);

			// pool names used as keys of the values in the result
            List<String> poolNames = new ArrayList<>();
            // First column must the key, i.e. "#key". We must qualify the "#key" with the pool to ensure that the
            // query does not become ambiguous.
            List<String> columns = new ArrayList<>();

			String joinClause =  buildJoinClause(applicationId, boQuery, pools);

			queryBuilder.setTables(joinClause);

			// Used below for validation, we expect all tables used in the join to be defined in entry tables.
			List<String> entryTableList = this.extractEntryTables(joinClause);
			if(entryTableList.size() == 0)
                throw new ClientException(ClientExceptionCode.BUSINESS_OBJECT_JOIN_QUERY_ERROR,
                        "Could not find tables in joinQuery. " + operation, this.logTags, null);
			
            // Prepare columns for query and ensure the #key is the first column in the result set.
            columns.add(SqliteMigrations.doubleQuote(entryTableList.get(0)) + "." + SqliteMigrations.doubleQuote("#key"));
		
			// Determine Where clause, qualifying the columns with fully qualified pool table names
			String whereClause = qualifyWhereClause(applicationId, boQuery.buildSelection(), pools);
			
            // Each table adds one qualified #value column, in the order given by
            // extractEntryTables, and the pool name parsed from the table name is stored at the
            // same position.
            for (String entry : entryTableList)
            {
                // The value is queried fully qualified to be the second column for every pool.
                columns.add(SqliteMigrations.doubleQuote(entry) + "." + SqliteMigrations.doubleQuote("#value"));

                // Determine pool name and add it to the response map in order to differentiate the values in the result set.
                String[] poolName = entry.split("\\.")[0].replace("\"", "").split("\\#");
				// The entry here is a bare table name; splitting it on # gives application id and
				// pool id at positions 1 and 2.
				poolNames.add(this.getPoolName(Integer.valueOf(poolName[1]), Integer.valueOf(poolName[2])));
            }

			// As in joinQuerySelectedColumns, the database of the queried pool must hold every
			// joined table.
			SQLiteDatabase db = this.databaseForPool(this.resolvePoolId(applicationId, boQuery.getPoolName()));
			cursor = queryBuilder.query(db, columns.toArray(new String[0]), whereClause, boQuery.getSelectionArgs(), boQuery.getGroupBy(),
					boQuery.getHaving(), boQuery.getOrderBy(), boQuery.getLimit());
			Map<String, Object> result = new HashMap<>();

			while (cursor.moveToNext())
			{
				String key = cursor.getString(0);
				// TreeMap orders each row's values by pool name.
				Map<String, Object> pool = new TreeMap<>();

				// Cursor column i+1 holds the #value of pool i, since column 0 is the key.
				for(int i=0; i < poolNames.size();i++)
				    pool.put(poolNames.get(i), Serializer.deserialize(cursor.getBlob(i+1)));

				result.put(key, pool);
			}
			return result;
		}
		catch (Exception e)
		{
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
		}
		finally {
			if(cursor != null)
				cursor.close();
		}
	}

	/**
	 * List sync timestamps for context (user, application) and optionally restrict to pools
	 * @param context client context (user or application)
	 * @param pools list of pools, optional.
	 * @return sync timestamps per pool type
	 * @throws ClientException
	 */
	@Override
	public Map<SyncMode,List<VersionRecord>> listPoolSyncTimestamps(ContextScope context, List<ThingDescriptor> pools,
																	 boolean fetchStandardPools,
																	 boolean fetchMasterdataPools)
			throws ClientException {

		// Lists are keyed by pool type; a type is present only when its flag is set and the chosen
		// path fills it.
		Map<SyncMode,List<VersionRecord>> result = new HashMap<>();

		String operation = "listPoolSyncTimestamps(clientContext=" + context.name() + ", pools=" + pools + ", fetchStandardPools=" + fetchStandardPools
				+ ", fetchMasterdataPools=" + fetchMasterdataPools + ")";
		LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

		try
		{
			// With a list, a timestamp row is kept when the caller has access and the list
			// contains its pool with the same application id; under contexts other than the two
			// known ones the lists stay empty but are still put.
			if(pools != null)
			{
                // check user's access to pools and applications
                Set<Integer> authorizedAppIds = appManager.getAllowedAppIds();

                if(fetchStandardPools)
				{
					List<VersionRecord> versionRecords = new ArrayList<>();

					final List<VersionRecord> syncTimestamps = this.readSyncTimestamps(SyncMode.STANDARD);
					for(VersionRecord timestampItem : syncTimestamps)
					{
						// check if user has access to application and pool
                        final Integer applicationId = this.getApplicationIdByPoolType(SyncMode.STANDARD, timestampItem.getPoolId());
                        // Rows whose pool has no pool row in the same database are skipped.
                        if(applicationId == null)
                            continue;

                        // user has access permission
                        if( context == ContextScope.CURRENTUSER
                                || (context == ContextScope.CURRENTAPPLICATION
                                && authorizedAppIds.contains(applicationId)))
                        {
                            // A pool listed twice adds the same row twice.
                            for (ThingDescriptor pool : pools)
                            {
                                if(pool.getApplicationId().intValue() == applicationId.intValue() && pool.getThingId().intValue() == timestampItem.getPoolId().intValue())
                                {
                                    versionRecords.add(timestampItem);
                                }

                            }
                        }
					}
					result.put(SyncMode.STANDARD, versionRecords);
				}

				if(fetchMasterdataPools)
				{
					List<VersionRecord> versionRecords = new ArrayList<>();

					final List<VersionRecord> syncTimestamps = this.readSyncTimestamps(SyncMode.MASTERDATA);
					for(VersionRecord timestampItem : syncTimestamps)
					{
						// check if user has access to application and pool
                        final Integer applicationId = this.getApplicationIdByPoolType(SyncMode.MASTERDATA, timestampItem.getPoolId());
                        if(applicationId == null)
                            continue;

                        // user has access permission
                        if( context == ContextScope.CURRENTUSER
                                || (context == ContextScope.CURRENTAPPLICATION
                                && authorizedAppIds.contains(applicationId)))
                        {
                            for (ThingDescriptor pool : pools)
                            {
                                if(pool.getApplicationId().intValue() == applicationId.intValue() && pool.getThingId().intValue() == timestampItem.getPoolId().intValue())
                                {
                                    versionRecords.add(timestampItem);
                                }

                            }
                        }
					}
					result.put(SyncMode.MASTERDATA, versionRecords);
				}

			}
			else
			{
				// all sync timestamps for this user
				if(context == ContextScope.CURRENTUSER)
				{
					// For CURRENTUSER without a list, every row of each selected database is
					// returned unfiltered.
					if (fetchStandardPools)
					{
						result.put(SyncMode.STANDARD, this.readSyncTimestamps(SyncMode.STANDARD));
					}

					if (fetchMasterdataPools)
					{
						result.put(SyncMode.MASTERDATA, this.readSyncTimestamps(SyncMode.MASTERDATA));
					}
				}
                else if (context == ContextScope.CURRENTAPPLICATION)
                {
                    // Application scope keeps the rows of allowed applications, resolving each
                    // row's application through the pool table.
                    Set<Integer> authorizedAppIds = appManager.getAllowedAppIds();

                    if(fetchStandardPools)
                    {
                        List<VersionRecord> versionRecords = new ArrayList<>();

                        final List<VersionRecord> syncTimestamps = this.readSyncTimestamps(SyncMode.STANDARD);
                        for(VersionRecord timestampItem : syncTimestamps)
                        {
                            // check if user has access to application and pool
                            final Integer applicationId = this.getApplicationIdByPoolType(SyncMode.STANDARD, timestampItem.getPoolId());
                            if(applicationId == null)
                                continue;

                            // user has access permission
                            if(authorizedAppIds.contains(applicationId))
                            {
                                versionRecords.add(timestampItem);
                            }
                        }
                        result.put(SyncMode.STANDARD, versionRecords);
                    }

                    if(fetchMasterdataPools)
                    {
                        List<VersionRecord> versionRecords = new ArrayList<>();

                        final List<VersionRecord> syncTimestamps = this.readSyncTimestamps(SyncMode.MASTERDATA);
                        for(VersionRecord timestampItem : syncTimestamps)
                        {
                            // check if user has access to application and pool
                            final Integer applicationId = this.getApplicationIdByPoolType(SyncMode.MASTERDATA, timestampItem.getPoolId());
                            if(applicationId == null)
                                continue;

                            // user has access permission
                            if(authorizedAppIds.contains(applicationId))
                            {
                                versionRecords.add(timestampItem);
                            }
                        }
                        result.put(SyncMode.MASTERDATA, versionRecords);
                    }
                }
                // other contexts yield an empty result
			}

			return result;
		}
		catch (Exception e)
		{
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
					operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
		}

	}

	@Override
	public Double functionQuery(final Integer applicationId, final FunctionQuery boQuery)
			throws ClientException
	{
		String operation = "functionQuery(applicationId=" + applicationId + ", boFunctionQuery=" + boQuery.toString() + ")";
		LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

		Cursor cursor = null;
		try
		{
			Integer poolId = this.resolvePoolId(applicationId, boQuery.getPoolName());
			List<ResourceGroup> fields = this.getNamedFields(applicationId, poolId);
			// The select expression, such as an aggregate, is validated against the pool's named
			// fields just like the where clause.
			QueryUtils.validateQueryColumns(boQuery.getSelectFunction(), fields, applicationId, poolId);
			String whereClause = QueryUtils.bindQueryParams(boQuery.getSelection(), boQuery.getSelectionArgs(), this.getNamedFields(applicationId, poolId));
            QueryUtils.validateQueryColumns(whereClause, fields, applicationId, poolId);

			SQLiteDatabase db = this.databaseForPool(poolId);
			String table = SqliteMigrations.doubleQuote(BusinessObjectEntryTable.tableName(applicationId, poolId));
			// The expression is the only result column, and only the first row is read.
			cursor = db.query(table, new String[]{boQuery.getSelectFunction()}, whereClause, null, null, null, null);

			if (cursor.moveToNext())
			{
				// A NULL result, such as an aggregate over no rows, returns null rather than 0.
				if(cursor.isNull(0))
					return null;
				else
					return cursor.getDouble(0);
			}
		} catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		// Also null when the cursor has no row at all.
		return null;
	}

    @Override
    public String getPoolName(final Integer applicationId, final Integer poolId) throws ClientException
    {
        // The cache is checked by pool id only; applicationId is not compared.
        String name = this.cachedPoolName(poolId);
        if(name != null)
            return name;

        String operation = "getPoolName(applicationId=" + applicationId +
                ", poolId=" + poolId +
                ")";

        LogUtil.debug(logTags, operation, LogDestination.CONSOLE_ONLY, SqliteBusinessObjectStore.class);

        Cursor c = null;
        try
        {
            // Choosing the database needs the pool's type, so an unknown pool fails here rather
            // than returning null.
            SQLiteDatabase database = this.databaseForPool(poolId);
            String table = "BusinessObjectPool";
            String[] columns = new String[] {"poolName"};
            String selection = "applicationId = ?" + " AND " + "poolId = ?";
            String[] selectionArgs = new String[]{String.valueOf(applicationId), String.valueOf(poolId)};
            c = database.query(table, columns, selection, selectionArgs, null, null, null);

            if(c.moveToFirst()) {
                name = c.getString(0);
                this.cachePoolInfo(applicationId, name, poolId, null);
            }
        } catch (Exception e) {
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, operation + " failed. " + LogUtil.exceptionMessage(e), logTags, e);
        } finally {
            if (c != null)
                c.close();
        }
        // Null when the pool row does not exist for this application.
        return name;
    }

}

//--------------------- ReportApi END -------------------------------------------
