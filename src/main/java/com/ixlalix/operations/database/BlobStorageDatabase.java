/*
 * Persists blob transfer requests and blob metadata in two SQLite tables and exposes them through
 * the ProjectApi methods, while the inherited file-IO layer holds the blob files themselves.
 * BlobRequest rows are keyed by cmdId and read back ordered by priority; BlobMetadata rows are
 * keyed by application id, container name, path and filename, so writing the same four values
 * replaces the row. Most queries build their WHERE text through buildConditions and
 * buildFilterClause, which fill a shared whereArgs list in the same order as the '?' placeholders.
 * Each SQLite failure is rethrown as a ClientException with code PersistenceSqliteError and the
 * original exception as cause.
 */
package com.ixlalix.operations.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.component2.BlobMetadata;
import com.ixlalix.operations.component2.BlobPathEntry;
import com.ixlalix.operations.component2.ComponentInfo;
import com.ixlalix.operations.component2.ContextScope;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.api.ProjectApi;

import com.ixlalix.operations.storage.file.BlobStorageFileIO;
import com.ixlalix.operations.sync3.BlobRequestType;
import com.ixlalix.operations.sync3.SyncEntry;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.Serializer;
import com.ixlalix.operations.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

/** <p>SQLite-backed store for blob requests (BlobRequest table) and blob metadata (BlobMetadata table).</p>
 */
public class BlobStorageDatabase extends BlobStorageFileIO implements ProjectApi {
    private final String  tag                        = BlobStorageDatabase.class.getSimpleName();
    
    /**
     * Handle supplied by the caller; this class runs statements on it but never opens or closes
     * it.
     */
    private SQLiteDatabase database;
    
    /**
     * Both tables are created here, so every other method can assume they exist once construction
     * returns.
     */
    public BlobStorageDatabase (AppManager appManager, SQLiteDatabase db) { 
        super(appManager);
        
        // Must be assigned before createTables runs, because that method executes its SQL through
        // this field.
        database = db;
        
        this.createTables();
        this.postInit();
    }
    
    private void postInit() {
    }
    
    /**
     * IF NOT EXISTS makes this safe to run against a file that already holds the tables, so rows
     * survive a new instance.
     */
    private void createTables() {
        // BlobRequest table...
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS " +
            "BlobRequest" + " (" +
                "cmdId"          + " INTEGER NOT NULL, " +
                "requestType"    + " INTEGER NOT NULL, " +
                "applicationId"  + " INTEGER NOT NULL, " +
                "containername"  + " TEXT NOT NULL, "    +
                "path"           + " TEXT NOT NULL, "    +
                "filename"       + " TEXT NOT NULL, "    +
                "priority"       + " INTEGER NOT NULL, " + 
                "PRIMARY KEY (" + "cmdId" + ")"
            + ");"
        );

        // BlobMetadata table...
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS " +
            "BlobMetadata" + " (" +
                "applicationId"  + " INTEGER NOT NULL, " +
                "containername"  + " TEXT NOT NULL, " +
                "path"           + " TEXT NOT NULL, " +
                "filename"       + " TEXT NOT NULL, " +
                "mimeType"       + " TEXT, "          +
                "metaData"       + " BLOB, "           +
                "ttl"            + " INTEGER, "        +
                "timestamp"      + " INTEGER NOT NULL, " +
                "PRIMARY KEY (" + "applicationId" + ", " + "containername" + ", " + 
                                  "path"          + ", " + "filename" + ")"
            + ");"
        );
    }
    
    /**
     * By default, searches for exact path match. To treat path as a path prefix, pass prefixMatch = true.
     */
    private String buildFilterClause(BlobRequestType requestType, Integer applicationId, String containerName, String path, boolean prefixMatch, String filename,
                                     String requestTypeColumnName, String applicationIdColumnName, String containerNameColumnName, String pathColumnName, String filenameColumnName,
                                     List<String> whereArgs) {
        // Builds the path-aware condition text first and then appends the filename equality, so
        // the filename value is always the last entry added to whereArgs and lines up with the
        // last placeholder.
        String conditions = buildConditions(requestType, applicationId, containerName, path, prefixMatch, requestTypeColumnName, applicationIdColumnName, containerNameColumnName, pathColumnName, whereArgs);
        StringBuilder whereClauseBuilder = new StringBuilder();
        whereClauseBuilder.append(conditions);
        // Example: containerName "c", path "p/", prefixMatch true, filename "f" gives
        // "containername = ? AND path LIKE ? ESCAPE '\' AND filename = ?" with args ["c", "p/%", "f"].
        if (filename != null) {
            // " AND " is only inserted when an earlier condition exists; with only a filename the
            // clause is just "filename = ?".
            if (!StringUtil.isEmpty(whereClauseBuilder.toString())) whereClauseBuilder.append(" AND ");
            whereClauseBuilder.append(filenameColumnName).append(" = ?");
            whereArgs.add(filename);
        }
        
        // Returns an empty string when every filter is null; Android's query and delete then add
        // no WHERE and act on all rows.
        return whereClauseBuilder.toString();
    }
    
    /**
     * By default, searches for exact path match. To treat path as a path prefix, pass prefixMatch = true.
     */
    private String buildConditions(BlobRequestType requestType, Integer applicationId, String containerName, String path, boolean prefixMatch,
                                   String requestTypeColumnName, String applicationIdColumnName, String containerNameColumnName, String pathColumnName,
                                   List<String> whereArgs) {
        // Application id and request type are written into the SQL as numbers, while container
        // name and path go through '?' placeholders, so whereArgs gets at most two entries here,
        // container first and then path.
        StringBuilder conditionsBuilder = new StringBuilder();
        // Example: applicationId 3 and containerName "c" with no requestType give "applicationId=3
        // AND containername = ?" and whereArgs ["c"].
        if (requestType != null) conditionsBuilder.append(requestTypeColumnName).append("=" + requestType.value);
        if (applicationId != null) { 
            if (!StringUtil.isEmpty(conditionsBuilder.toString())) conditionsBuilder.append(" AND ");
            conditionsBuilder.append(applicationIdColumnName).append("=" + applicationId);
        }
        if (containerName != null) { 
            if (!StringUtil.isEmpty(conditionsBuilder.toString())) conditionsBuilder.append(" AND ");
            conditionsBuilder.append(containerNameColumnName).append(" = ?");
            whereArgs.add(containerName);
        }
        if (path != null) { 
            if (!StringUtil.isEmpty(conditionsBuilder.toString())) conditionsBuilder.append(" AND ");
            // With prefixMatch, path "a/" becomes LIKE "a/%", which matches "a/" itself and
            // anything below it, such as "a/b/x".
            conditionsBuilder.append(pathColumnName).append(prefixMatch ? " LIKE ? ESCAPE '\\'" : " = ?");
            whereArgs.add(prefixMatch ? likePrefix(path) : path);
        }
        
        return conditionsBuilder.toString();
    }

    /** The LIKE ... ESCAPE '\' argument matching every path that starts with the given one. */
    private static String likePrefix(String path) {
        // Backslashes are escaped first so the backslashes added for % and _ are not doubled;
        // "a_b/" becomes "a\_b/%" and "50%" becomes "50\%%", so those characters match literally.
        return path.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
    }
    
    /** <p>Finds the entry in the BlobRequest database table matching the provided criteria.</p>
     * 
     * @param requestType optional, the type of the request.
     * @param applicationId optional, the application id (identifier) of which to return the entry.
     * @param containerName optional, the name of the container containing the blob.
     * @param path optional, the path inside the container containing the blob.
     * @param filename optional, the filename of the blob.
     * @return the command id of the first matching entry, or null if no entry was found.
     * @throws ClientException explaining what went wrong.
     */
    private Integer getCmdIdBlobRequest(BlobRequestType requestType, Integer applicationId, String containerName, String path, String filename) throws ClientException {
        // Stays null unless the query returns a row, which is how the caller tells insert from
        // update.
        Integer       result = null;
        Cursor        cursor = null;
        
        try {                
            // Filled by buildFilterClause while the selection text is built, so it must be created
            // before the query call and read only after that.
            List<String> whereArgs = new ArrayList<String>();
            // Query the database...
            cursor = database.query(
                        "BlobRequest",                                          // the table to query
                        new String[] { "cmdId" },                               // the columns to return
                        buildFilterClause(                                      // the columns for the where clause
                                requestType, 
                                applicationId, 
                                containerName, 
                                path, 
                                false,
                                filename, 
                                "requestType", 
                                "applicationId", 
                                "containername", 
                                "path", 
                                "filename",
                                whereArgs), 
                        whereArgs.toArray(new String[whereArgs.size()]),        // the values for the where clause
                        null,                                                   // don't group the rows
                        null,                                                   // don't filter by row groups
                        null                                                    // don't sort
                    );
    
            // Take the first result...
            if (cursor.moveToFirst()) {
                // Return the command id...
                result = cursor.getInt(0);
            }
        }
        catch (Exception ex) { 
            // Every failure, including a null cursor or a bad column, is wrapped with the call's
            // arguments for the log.
            String message = describeCall("getCmdIdBlobRequest", applicationId, containerName, path, filename);
            ClientException clientException = new ClientException(ClientExceptionCode.PersistenceSqliteError, message + " failed." + LogUtil.exceptionMessage(ex), LogTags.of("Dataaccess", "BlobStorageDB"), ex);
            throw clientException;
        }
        finally {
            // Close the cursor...
            if (cursor != null) { cursor.close(); }
        }
        
        return result;
    }
    
    /**
     * Deletes at most one row since cmdId is the primary key; an unknown id deletes nothing and
     * does not throw.
     */
    @Override
    public void deleteBlobRequest(Integer cmdId) 
    throws ClientException {        
        // Delete the specified entry from the blob request table...
        try {
            database.delete(
                    "BlobRequest", 
                    "cmdId = ?",
                    new String[] { String.valueOf(cmdId) }
                );
        }
        catch (Exception ex) { 
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "deleteBlobRequest(cmdId=" + cmdId + ") failed." + LogUtil.exceptionMessage(ex), LogTags.of("Dataaccess", "BlobStorageDB"), ex);
        }
    }
       
    /**
     * Looks for an existing row with the same type, application, container, exact path and
     * filename; priority is not part of that match, so calling again with a new priority changes
     * the priority of the existing request.
     */
    @Override
    public void insertOrUpdateBlobRequest(BlobRequestType requestType, Integer applicationId, String containerName, String path, String filename, Integer priority) 
    throws ClientException {
        // Created outside the try so the finally block can clear it on every exit path.
        ContentValues values = new ContentValues();        
        try {
            // Get the cmd id for the entry (if any)...
            Integer cmdId = getCmdIdBlobRequest(requestType, applicationId, containerName, path, filename);
    
            // Construct a ContentValues object using the headers as keys and the row values as values...            
            if (cmdId != null)            { values.put("cmdId", cmdId); } 
            else                          { values.putNull("cmdId"); }
            // A null requestType makes this dereference fail inside the try, so it surfaces as a
            // ClientException.
            values.put("requestType",   requestType.value);  
            values.put("applicationId", applicationId);
            values.put("containername", containerName);
            values.put("path",          path);
            values.put("filename",      filename);
            // With a found cmdId, replace overwrites that row on the primary key in place of
            // adding a second request.
            values.put("priority",      priority);

            // Update the blob request table...
            database.replace("BlobRequest", null, values);
        }
        catch (Exception ex) { 
            String message = describeCall("insertOrUpdateBlobRequest", applicationId, containerName, path, filename);
            ClientException clientException = new ClientException(ClientExceptionCode.PersistenceSqliteError, message + " failed." + LogUtil.exceptionMessage(ex), LogTags.of("Dataaccess", "BlobStorageDB"), ex);
            throw clientException;
        }
        finally {
            // Clear the content values object...
            values.clear();            
        }
    }
    
    /**
     * A null filename widens the delete to every row whose path starts with the given path; a null
     * path as well drops the path condition, and null container and application remove those
     * conditions too.
     */
    @Override
    public void deleteBlobMetadata(Integer applicationId, String containerName, String path, String filename)
    throws ClientException {
        // Exact path matching is the default; it only changes to prefix matching when no filename
        // is given.
        boolean prefixMatch       = false;
        
        try {
            // Does the caller want to do a path-prefix (starts-with) match...
            if (filename == null) {
                // Example: path "a/" with filename null deletes the rows for "a/x" and "a/b/y" as
                // well as for "a/" itself.
                prefixMatch = true;
            }
            
            // Delete all rows that match the specified filter conditions...
            List<String> whereArgs = new ArrayList<String>();
            // Request type is passed as null, so the requestType column name is never read and may
            // be null here.
            String where = buildFilterClause(
                                null,
                                applicationId, 
                                containerName, 
                                path, 
                                prefixMatch,
                                filename, 
                                null,
                                "applicationId", 
                                "containername", 
                                "path", 
                                "filename",
                                whereArgs);

            // An empty clause from all-null filters makes this delete every row of BlobMetadata.
            database.delete("BlobMetadata", where, whereArgs.toArray(new String[whereArgs.size()]));
        }
        catch (Exception ex)  { 
            String message = describeCall("deleteBlobMetadata", applicationId, containerName, path, filename);
            ClientException clientException = new ClientException(ClientExceptionCode.PersistenceSqliteError, message + " failed." + LogUtil.exceptionMessage(ex), LogTags.of("Dataaccess", "BlobStorageDB"), ex);
            throw clientException; 
        }
    }
    
    /**
     * Only the timestamp column of the single row with this exact key changes; when no row
     * matches, nothing is written and no error is raised.
     */
    @Override
    public void updateBlobMetadataTimestamp(Integer applicationId, String containerName, String path, String filename, Long timestamp)
    throws ClientException {
        // Built outside the try so the finally block can clear it whatever happens inside.
        ContentValues values = new ContentValues();                
        
        try {
            // Construct a ContentValues object using the headers as keys and the row values as values...
            values.put("timestamp", timestamp);                

            // Update the BlobMetadata table with the specified values...
            database.update(
                    "BlobMetadata", 
                    values, 
                    "applicationId" + " = ? AND " +
                    "containername" + " = ? AND " +
                    "path"          + " = ? AND " +
                    "filename"      + " = ?",
                    
                    new String[] { String.valueOf(applicationId), containerName, path, filename }
            );
        }
        catch (Exception ex) { 
            String message = describeCall("updateBlobMetadataTimestamp", applicationId, containerName, path, filename);
            ClientException clientException = new ClientException(ClientExceptionCode.PersistenceSqliteError, message + " failed." + LogUtil.exceptionMessage(ex), LogTags.of("Dataaccess", "BlobStorageDB"), ex);
            throw clientException;
        }
        finally {
            // Clear the content values object...
            values.clear();            
        }
    }
    
    /**
     * The four key columns form the table's primary key, so replace overwrites an existing row
     * with the same key and inserts one otherwise; every column, including ttl and mimeType, takes
     * the new value.
     */
    @Override
    public void insertOrUpdateBlobMetadata(Integer applicationId, String containerName, String path, String filename, String mimeType, Map<String, String> metaData, Integer ttl, Long timestamp)
    throws ClientException {
        ContentValues values = new ContentValues();                
        
        try {
            // Construct a ContentValues object using the headers as keys and the row values as values...
            values.put("applicationId", applicationId);
            values.put("containername", containerName);
            values.put("path", path);
            values.put("filename", filename);
            values.put("mimeType", mimeType);
            // The map is stored as a BLOB through Serializer; getBlobMetadata reads it back with
            // Serializer.deserialize, so both sides must keep using the same format.
            values.put("metaData", Serializer.serialize(metaData));                
            // ttl and mimeType columns allow NULL, so null values here are stored as NULL.
            values.put("ttl", ttl);
            values.put("timestamp", timestamp);                

            // Replace the row in the BlobMetadata table...
            database.replace("BlobMetadata", null, values);
        }
        catch (Exception ex) { 
            String message = describeCall("insertOrUpdateBlobMetadata", applicationId, containerName, path, filename);
            ClientException clientException = new ClientException(ClientExceptionCode.PersistenceSqliteError, message + " failed." + LogUtil.exceptionMessage(ex), LogTags.of("Dataaccess", "BlobStorageDB"), ex);
            throw clientException;
        }
        finally {
            // Clear the content values object...
            values.clear();            
        }
    }
    
    /**
     * Path is matched as a prefix, so the count includes requests for the given path and every
     * path below it; each null argument drops its condition.
     */
    @Override
    public int countBlobRequests(BlobRequestType requestType, Integer applicationId, String containerName, String path)
    throws ClientException {
        long count = 0;
        try {
            List<String> whereArgs = new ArrayList<String>();
            String where = buildConditions(
                                requestType, 
                                applicationId, 
                                containerName, 
                                path, 
                                true,
                                "requestType", 
                                "applicationId", 
                                "containername", 
                                "path",
                                whereArgs);

            // queryNumEntries returns a long, narrowed to int on return.
            count = DatabaseUtils.queryNumEntries(database, "BlobRequest", where, whereArgs.toArray(new String[whereArgs.size()]));            
        }
        catch (Exception ex) { 
            String message = describeCall("countBlobRequests", applicationId, containerName, path, null);
            ClientException clientException = new ClientException(ClientExceptionCode.PersistenceSqliteError, message + " failed." + LogUtil.exceptionMessage(ex), LogTags.of("Dataaccess", "BlobStorageDB"), ex);
            throw clientException;
        }
        
        return (int)count;
    }
    
    /**
     * Returns the path, filename and timestamp of every metadata row under the given path prefix
     * for one container and application; path must not be null because likePrefix dereferences it.
     */
    @Override
    public List<BlobPathEntry> getBlobPathEntryTimestamps(Integer applicationId, String containerName, String path)
    throws ClientException {
        StringBuilder whereClauseBuilder = new StringBuilder();
        // The application id is written into the SQL text, while container and path are bound as
        // the two arguments in that order.
        whereClauseBuilder.append("applicationId").append("=" + applicationId)
                          .append(" AND ") 
                          .append("containername").append(" = ?")
                          .append(" AND ")
                          .append("path").append(" LIKE ? ESCAPE '\\'");
        // Example: path "docs/" binds "docs/%", returning entries for "docs/a.txt" and
        // "docs/x/b.txt".
        String[] whereArgs = new String[] { containerName, likePrefix(path) };
        Cursor cursor = null;
        
        try {
            // Query the database...
            cursor = database.query(
                        "BlobMetadata",
                        new String [] {
                            "path",
                            "filename",
                            "timestamp"
                        },
                        whereClauseBuilder.toString(),   
                        whereArgs,
                        null,
                        null,
                        null,
                        null
                );

            List<BlobPathEntry> result = new ArrayList<BlobPathEntry>();
            // Column indexes follow the projection above: 0 path, 1 filename, 2 timestamp.
            while(cursor.moveToNext()) {
                result.add(new BlobPathEntry(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
            }
            
            // An empty list, not null, is returned when nothing matches.
            return result;
        }
        catch (Exception ex) {
            String message = describeCall("getBlobPathEntryTimestamps", applicationId, containerName, path, null);
            ClientException clientException = new ClientException(ClientExceptionCode.PersistenceSqliteError, message + " failed." + LogUtil.exceptionMessage(ex), LogTags.of("Dataaccess", "BlobStorageDB"), ex);
            throw clientException;
        }
        finally {
            // Close the cursor...
            if (cursor != null) { cursor.close(); }            
        }
    } 
    
    /**
     * CURRENTUSER wipes both tables and the inherited storage for all applications; any other
     * scope removes only this application's metadata rows and then its blobs.
     */
    @Override
    public void clearByScope(Integer applicationId, ContextScope scope) 
    throws ClientException {
        
        switch (scope) {        
            case CURRENTUSER :
                clear();
                break;
        
            default :
                // All-null container, path and filename leave only the application id condition,
                // so every metadata row of that application is deleted.
                deleteBlobMetadata(applicationId, null, null, null);
                // Runs after the metadata delete; if the metadata delete throws, the blobs are
                // left in place.
                deleteBlobs(applicationId, null, null);
                break;
        }
    }
    
    /**
     * Returns requests under the path prefix, highest priority first and lowest cmdId first among
     * equal priorities; top caps the row count and null means no limit.
     */
    @Override
    public List<SyncEntry> getBlobRequests(BlobRequestType requestType, Integer applicationId, String containerName, String path, Integer top)
    throws ClientException {
        Cursor cursor = null;
        
        try {
            // Convert the limit...
            String limit = (top != null) ? String.valueOf(top) : null;
            
            List<String> whereArgs = new ArrayList<String>();
            String where = buildConditions(
                                requestType, 
                                applicationId, 
                                containerName, 
                                path, 
                                true,
                                "requestType", 
                                "applicationId", 
                                "containername", 
                                "path",
                                whereArgs);
        
            // Query the database...
            String orderBy = "priority" + " DESC, " +
                             "cmdId"    + " ASC";
            // Example: rows (cmdId 4, priority 1), (2, 5), (3, 5) come back as 2, 3, 4, and with
            // top 2 only 2 and 3.
            cursor = database.query(
                        "BlobRequest",
                        null,
                        where,
                        whereArgs.toArray(new String[whereArgs.size()]),   
                        null,
                        null,
                        orderBy,
                        limit
                );

            List<SyncEntry> result = new ArrayList<SyncEntry>();
            while(cursor.moveToNext()) {                
                // A null projection returns columns in table order: 0 cmdId, 1 requestType, 2
                // applicationId, 3 containername, 4 path, 5 filename; priority at index 6 is not
                // read.
                result.add(
                    new SyncEntry(
                        BlobRequestType.fromCode(cursor.getInt(1)), 
                        cursor.getInt(0),
                        cursor.getInt(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5)
                    )
                );
            }
            
            return result;
        }
        catch (Exception ex) {
            String message = describeCall("getBlobRequests", applicationId, containerName, path, null);
            ClientException clientException = new ClientException(ClientExceptionCode.PersistenceSqliteError, message + " failed." + LogUtil.exceptionMessage(ex), LogTags.of("Dataaccess", "BlobStorageDB"), ex);
            throw clientException;
        }
        finally {
            // Close the cursor...
            if (cursor != null) { cursor.close(); }            
        }
    }
    
    /**
     * SneakyThrows lets the checked ClientException from the catch block escape even though this
     * override does not declare it.
     */
    @Override
    @SneakyThrows
    public List<SyncEntry> getBlobRequestsByApplicationIds(Set<Integer> applicationIds) {
        Cursor cursor = null;
        
        try {                       
            StringBuilder whereClauseBuilder = new StringBuilder();            
            // A null or empty set leaves the clause empty, which is turned into a null selection
            // so every request row is returned.
            int length = (applicationIds != null) ? applicationIds.size() : 0;
            if (length > 0) {            
                int count = 0;
                
                for(Integer applicationId : applicationIds) {
                    if (count > 0) { whereClauseBuilder.append(" OR "); }
                    // Ids are joined with OR and written straight into the SQL; example {1, 2}
                    // gives "applicationId=1 OR applicationId=2".
                    whereClauseBuilder.append("applicationId").append("=" + applicationId);
                    count++;
                }
            }
            
            String where = StringUtil.isEmpty(whereClauseBuilder.toString()) ? null : whereClauseBuilder.toString();
        
            // Query the database...
            String orderBy = "priority" + " DESC, " +
                             "cmdId"    + " ASC";
            // Same ordering as getBlobRequests, so the highest priority comes first across all the
            // selected applications.
            cursor = database.query(
                        "BlobRequest",
                        null,
                        where,
                        null,   
                        null,
                        null,
                        orderBy,
                        null
            );

            List<SyncEntry> result = new ArrayList<SyncEntry>();
            while(cursor.moveToNext()) {                
                result.add(
                    new SyncEntry(
                        BlobRequestType.fromCode(cursor.getInt(1)), 
                        cursor.getInt(0),
                        cursor.getInt(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5)
                    )
                );
            }
            
            return result;
        }
        catch (Exception ex) {
            // Builds its own message because there is no single application id to pass to
            // describeCall.
            String message = "getBlobRequestsByApplicationIds(applicationIds=" + ((applicationIds != null) ? applicationIds.toString() : "") + ") failed." + LogUtil.exceptionMessage(ex);
            ClientException clientException = new ClientException(ClientExceptionCode.PersistenceSqliteError, message, LogTags.of("Dataaccess", "BlobStorageDB"), ex);
            throw clientException;
        }
        finally {
            // Close the cursor...
            if (cursor != null) { cursor.close(); }            
        }
    }
    
    /**
     * Returns null when no row has this exact key; a missing ttl comes back as null because it is
     * checked with isNull.
     */
    @Override
    public BlobMetadata getBlobMetadata(Integer applicationId, String containerName, String path, String filename)
    throws ClientException {
        Cursor cursor = null;
        
        try {
            // Query the database...
            cursor = database.query(
                        "BlobMetadata",
                        null,
                        "applicationId" + " = ? AND " +
                        "containername" + " = ? AND " +
                        "path"          + " = ? AND " +
                        "filename"      + " = ?",
                        new String[] { String.valueOf(applicationId), containerName, path, filename },                         
                        null,
                        null,
                        null
                );

            // Take the first result... 
            BlobMetadata result = null;            
            // Only the first row is read; the primary key allows at most one match.
            if (cursor.moveToFirst()) {
                // Indexes follow the table definition order from createTables, so adding or
                // reordering columns there changes these positions.
                result = new BlobMetadata(
                                cursor.getInt(0),               // application id
                                cursor.getString(1),            // container name
                                cursor.getString(2),            // path
                                cursor.getString(3),            // filename
                                cursor.getString(4),            // mime type
                                (Map<String, String>)Serializer.deserialize(cursor.getBlob(5)),  // metadata
                                cursor.isNull(6) ? null : cursor.getInt(6),
                                cursor.getLong(7)
                             );
            }
            
            return result;
        }
        catch (Exception ex) {
            String message = describeCall("getBlobMetadata", applicationId, containerName, path, filename);
            ClientException clientException = new ClientException(ClientExceptionCode.PersistenceSqliteError, message + " failed." + LogUtil.exceptionMessage(ex), LogTags.of("Dataaccess", "BlobStorageDB"), ex);
            throw clientException;
        }
        finally {
            // Close the cursor...
            if (cursor != null) { cursor.close(); }            
        }
    }
    
    /**
     * Returns 0 rather than null when the row is missing, so callers cannot tell a missing row
     * from a stored timestamp of 0.
     */
    @Override
    public Long getBlobMetadataTimestamp(Integer applicationId, String containerName, String path, String filename)
    throws ClientException {
        Cursor cursor = null;
        
        try {
            // Query the database...
            cursor = database.query(
                        "BlobMetadata",
                        new String[] { "timestamp" },
                        "applicationId" + " = ? AND " +
                        "containername" + " = ? AND " +
                        "path"          + " = ? AND " +
                        "filename"      + " = ?",
                        new String[] { String.valueOf(applicationId), containerName, path, filename },                         
                        null,
                        null,
                        null
                );

            // Take the first result, 0 if there is none... 
            Long result = 0L;            
            if (cursor.moveToFirst()) {
                result = cursor.getLong(0);
            }
            
            return result;
        }
        catch (Exception ex) {
            String message = describeCall("getBlobMetadataTimestamp", applicationId, containerName, path, filename);
            ClientException clientException = new ClientException(ClientExceptionCode.PersistenceSqliteError, message + " failed." + LogUtil.exceptionMessage(ex), LogTags.of("Dataaccess", "BlobStorageDB"), ex);
            throw clientException;
        }
        finally {
            // Close the cursor...
            if (cursor != null) { cursor.close(); }            
        }
    }
    
    /**
     * Computes the next free command id as the largest stored cmdId plus one; example: largest 7
     * gives 8, and an empty table gives 1.
     */
    @Override
    public Integer nextCmdIdBlobRequest()
    throws ClientException {
        Cursor cursor = null;
        
        try {
            // Query the database...
            cursor = database.query(
                        "BlobRequest",
                        new String[] { "MAX(" + "cmdId" + ")" },
                        null,
                        null,
                        null,
                        null,
                        null
                );

            // Next id is the highest existing one plus 1, or 1 if the table is empty... 
            Integer result = 1;            
            // MAX over an empty table still yields one row holding NULL, so the isNull check, not
            // moveToNext, is what detects the empty case.
            if (cursor.moveToNext()) {
                if (! cursor.isNull(0)) result = cursor.getInt(0) + 1;
            }
            
            return result;
        }
        catch (Exception ex) { 
            ClientException clientException = new ClientException(ClientExceptionCode.PersistenceSqliteError, "nextCmdIdBlobRequest() failed." + LogUtil.exceptionMessage(ex), LogTags.of("Dataaccess", "BlobStorageDB"), ex);
            throw clientException;
        }
        finally {
            // Close the cursor...
            if (cursor != null) { cursor.close(); }            
        }
    }
    
    /**
     * Empties both tables and then clears the inherited storage; the rows are removed for every
     * application.
     */
    @Override
    public void clear()
    throws ClientException {  
        // Delete all rows from the tables...
        try {
            // Both tables are emptied before the files. If super.clear() fails, the rows are
            // already gone and the failure is reported as a PersistenceSqliteError.
            database.execSQL("DELETE FROM " + "BlobRequest" + ";");
            database.execSQL("DELETE FROM " + "BlobMetadata" + ";");
            super.clear();
        }
        catch (Exception ex) { 
            throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "resetAll() failed." + LogUtil.exceptionMessage(ex), LogTags.of("Dataaccess", "BlobStorageDB"), ex);
        }
    }
    
    /**
     * Combines the metadata row with the inherited file access; returns null when there is no
     * metadata row, without checking for the file.
     */
    @Override
    public ComponentInfo getBlobEntry(Integer applicationId, String containerName, String path, String filename, boolean returnBlobAsBase64)    
    throws ClientException {
        ComponentInfo result = null;
        
        // Try to get the metadata for the specified path and filename...
        BlobMetadata metaData = getBlobMetadata(applicationId, containerName, path, filename);
        if (metaData != null) {                        
            // Get the blob content as base64, if requested...
            String base64 = null;
            if (returnBlobAsBase64) {
                // Read only on request.
                base64 = getBase64(applicationId, containerName, path, filename); // get the base64
            }
            
            File blobFile = getBlobFile(applicationId, containerName, path, filename); // get the blob file
            
            Map<String, String> meta = metaData.getMetaData();
            // The file path is set only when the blob file exists as a regular file, so metadata
            // without content still yields an entry with a null path.
            String filePath = (blobFile != null && blobFile.isFile()) ? blobFile.getAbsolutePath() : null;
            result = new ComponentInfo(applicationId, containerName, path, filename, metaData.getMimeType(), meta, metaData.getTtl(), base64, filePath, metaData.getTimestamp());
        }
                
        return result;
    }
}
