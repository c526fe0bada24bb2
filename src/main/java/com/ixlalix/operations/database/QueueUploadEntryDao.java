/*
 * Persists queued upload entries in one SQLite table and implements BundleStore over it. The
 * constructor creates the table, rebuilds it when the entryKey column is missing, and then adds a
 * lookup index, so every query below can rely on all eight columns existing. Entries are written
 * by insertOrUpdateQueueUploadEntry, read in ascending key order by the list, count and take
 * methods, and removed singly, by filter or all at once. Most filters come from buildWhereClause,
 * where a null argument means no constraint on that column. Every read maps cursor columns 0 to 7
 * by position into a FileRecord.
 */
package com.ixlalix.operations.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.api.BundleStore;
import com.ixlalix.operations.sqlite.SqliteMigrations;
import com.ixlalix.operations.component2.FileRecord;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.Serializer;
import com.ixlalix.operations.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

/**
 * Holds only the database handle given to the constructor; every method runs its SQL directly on
 * that handle.
 */
public class QueueUploadEntryDao implements BundleStore {

	private final static String TABLENAME_QUEUEUPLOADENTRY = "QueueUploadEntry";
	private final static String INDEX_ENTRYKEY = "EntryKeyIndex";

	/**
	 * Primary key column. It is declared INTEGER and is the table's primary key, so SQLite treats
	 * it as the rowid, and a null inserted here gets a new id assigned.
	 */
	private final static String COLUMN_CMDID = "key";
	private final static String COLUMN_APPID = "applicationId";
	private final static String COLUMN_QUEUE = "queuename";
	private final static String COLUMN_ENTRYKEY = "entryKey";
	private final static String COLUMN_THINGID = "thingId";
	private final static String COLUMN_PARTITIONKEY = "partitionKey";
	private final static String COLUMN_TYPE = "type";
	private final static String COLUMN_VALUE = "value";

	private SQLiteDatabase database;

	@Override
	@SneakyThrows
	public List<FileRecord> getQueueUploadEntriesByApplicationIds(Set<Integer> applicationIds, Integer limit) {
		// construct WHERE clause
		StringBuilder selection = new StringBuilder();
		int count = 0;
		int size = applicationIds != null ? applicationIds.size() : 0;
		// Joins one equality test per id with OR, e.g. {3, 7} gives applicationId=3 OR
		// applicationId=7; the ids are integers, so no quoting is needed.
		if (size > 0) {
			for (Integer appId1 : applicationIds) {
				if (count > 0) selection.append(" OR ");
				selection.append(QueueUploadEntryDao.COLUMN_APPID);
				selection.append("=" + appId1);
				count++;
			}
		}

		Cursor cursor = null;
		try {
			// A null projection returns the columns in table order (key, applicationId, queuename,
			// entryKey, thingId, partitionKey, type, value), which the positional getters below
			// depend on.
			cursor = database.query(QueueUploadEntryDao.TABLENAME_QUEUEUPLOADENTRY, 
				null, 
				selection.length() > 0 ? selection.toString() : null, 
				null, 
				null, 
				null, 
				QueueUploadEntryDao.COLUMN_CMDID + " ASC",
				limit != null ? limit.toString() :null);

			List<FileRecord> list = new ArrayList<>();
			while (cursor.moveToNext()) {
				// A NULL thingId becomes 0 in the record, so a stored 0 and a missing thingId read
				// back the same.
				FileRecord s = new FileRecord(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3),
					cursor.isNull(4) ? 0 : cursor.getInt(4), cursor.getString(5), cursor.getString(6), cursor.getBlob(7));
				list.add(s);
			}
			return list;
		}
		catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
				"getQueueUploadEntriesByApplicationIds(applicationIds=" + (applicationIds != null ? applicationIds.toString() : "") + " failed. " + LogUtil.exceptionMessage(e),
				LogTags.create("Dataaccess", "QueueUploadDATAACCESS"),
				e);
		}
		finally {
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * Writes one entry, overwriting a matching one when it can be found. The match uses
	 * applicationId, queue, thingId, entryKey and type, with a null type matching only rows whose
	 * type is NULL. The object is serialized into the value blob.
	 */
	@Override
	public void insertOrUpdateQueueUploadEntry(Integer appId, String queuename, String entryKey, Integer thingId, String partitionKey, String type, Object object, boolean skipLookup) throws ClientException {
		// insert or update
		ContentValues values = new ContentValues();
		try {
			FileRecord entry = null;
			// No lookup is made when entryKey is empty or skipLookup is set, so such calls always
			// add a new row, even if an equal one exists.
			if (!StringUtil.isEmpty(entryKey) && !skipLookup) {
				entry = this.findQueueUploadEntry(appId, queuename, thingId, entryKey, type);
			}
			// neu?
			if (entry != null) {
				// Reusing the found key makes the replace below overwrite that row in place, so it
				// keeps its position in the key-ordered queue.
				values.put(QueueUploadEntryDao.COLUMN_CMDID, entry.getCmdId());
			}
			else {
				// A null key makes SQLite assign a fresh rowid, which normally places the new
				// entry after the existing ones in key order.
				values.putNull(QueueUploadEntryDao.COLUMN_CMDID);
			}
			values.put(QueueUploadEntryDao.COLUMN_APPID, appId);
			values.put(QueueUploadEntryDao.COLUMN_QUEUE, queuename);
			values.put(QueueUploadEntryDao.COLUMN_ENTRYKEY, entryKey);
			values.put(QueueUploadEntryDao.COLUMN_THINGID, thingId);
			values.put(QueueUploadEntryDao.COLUMN_PARTITIONKEY, partitionKey);
			values.put(QueueUploadEntryDao.COLUMN_TYPE, type);
			values.put(QueueUploadEntryDao.COLUMN_VALUE, Serializer.serialize(object));
			// REPLACE deletes any row with the same primary key before inserting, so an update
			// rewrites every column, including partitionKey.
			database.replace(QueueUploadEntryDao.TABLENAME_QUEUEUPLOADENTRY, null, values);
		}
		catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
				this.describeQueueUploadEntry("insertOrUpdateQueueUploadEntry", appId, queuename, entryKey, thingId, partitionKey, type) + " failed. " + LogUtil.exceptionMessage(e),
				LogTags.create("Dataaccess", "QueueUploadDATAACCESS"),
				e);
		}
		finally {
			values.clear();
		}
	}

	/**
	 * Deletes the single row with this key; a key with no row deletes nothing and raises no error.
	 */
	@Override
	public void deleteQueueUploadEntry(Integer cmdId) throws ClientException {
		try {
			database.delete(QueueUploadEntryDao.TABLENAME_QUEUEUPLOADENTRY, 
				QueueUploadEntryDao.COLUMN_CMDID + " = ?", 
				new String[] {String.valueOf(cmdId)});
		}
		catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
				"deleteQueueUploadEntry(cmdId=" + cmdId + ") failed. " + LogUtil.exceptionMessage(e),
				LogTags.create("Dataaccess", "QueueUploadDATAACCESS"),
				e);
		}
	}

	/**
	 * Pops the entry with the lowest key for the given application and queue: it reads that row,
	 * deletes it by key, and returns it, or returns null when nothing matches. With both arguments
	 * null there is no filter and the oldest row of the whole table is taken.
	 */
	@Override
	public FileRecord takeQueueUploadEntry(Integer applicationId, String queuename) throws ClientException {
		Cursor cursor = null;
		try {
			cursor = this.database.query(
				QueueUploadEntryDao.TABLENAME_QUEUEUPLOADENTRY, 
				null, 
				this.buildWhereClause(applicationId, queuename, null, null, null, null, false), 
				null, 
				null, 
				null,
				QueueUploadEntryDao.COLUMN_CMDID + " ASC",
				String.valueOf(1));
			if (cursor.moveToNext()) {
				FileRecord s = new FileRecord(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3),
					cursor.isNull(4) ? 0 : cursor.getInt(4), cursor.getString(5), cursor.getString(6), cursor.getBlob(7));
				// The delete's own ClientException is caught by the handler below and wrapped
				// again with the same message.
				this.deleteQueueUploadEntry(s.getCmdId());
				return s;
			}
			return null;
		}
		catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, e.getMessage(), LogTags.create("Dataaccess", "QueueUploadDATAACCESS"), e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Removes every row of the table; the table itself and its index remain.
	 */
	@Override
	public void clear() throws ClientException {
		try {
			database.execSQL("DELETE FROM " + QueueUploadEntryDao.TABLENAME_QUEUEUPLOADENTRY + ";");
		}
		catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, "resetAll() failed. " + LogUtil.exceptionMessage(e),
				LogTags.create("Dataaccess", "ApplicationDataDB"),
				e);
		}
	}

	/**
	 * Lists matching entries in ascending key order, optionally capped by limit. Each null
	 * argument leaves its column unfiltered, and a null type matches any type, because
	 * nullTypeAllowed is false here.
	 */
	@Override
	public List<FileRecord> getQueueUploadEntries(Integer appId, String queuename, Integer thingId, String entryKey, String partitionKey, String type, Integer limit) throws ClientException {
		Cursor cursor = null;
		try {
			cursor = database.query(QueueUploadEntryDao.TABLENAME_QUEUEUPLOADENTRY, 
				null, 
				this.buildWhereClause(appId, queuename, thingId, entryKey, partitionKey, type, false), 
				null, 
				null, 
				null, 
				QueueUploadEntryDao.COLUMN_CMDID + " ASC",
				limit != null ? limit.toString() :null);

			List<FileRecord> list = new ArrayList<>();
			while (cursor.moveToNext()) {
				FileRecord s = new FileRecord(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3),
					cursor.isNull(4) ? 0 : cursor.getInt(4), cursor.getString(5), cursor.getString(6), cursor.getBlob(7));
				list.add(s);
			}
			return list;
		}
		catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, 
				this.describeQueueUploadEntry("getQueueUploadEntries", appId, queuename, entryKey, thingId, partitionKey, type) + " failed. " + LogUtil.exceptionMessage(e),
				LogTags.create("Dataaccess", "ApplicationDataDB"),
				e);
		}
		finally {
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * Counts rows with the same OR filter as getQueueUploadEntriesByApplicationIds; a null or
	 * empty set counts the whole table. SQLite errors are not wrapped here and reach the caller
	 * unchanged.
	 */
	@Override
	public int countQueueUploadEntriesByApplicationIds(Set<Integer> applicationIds) {
		// construct WHERE clause
		StringBuilder selection = new StringBuilder();
		int count = 0;
		int size = applicationIds != null ? applicationIds.size() : 0;
		if (size > 0) {
			for (Integer appId1 : applicationIds) {
				if (count > 0) selection.append(" OR ");
				selection.append(QueueUploadEntryDao.COLUMN_APPID);
				selection.append("=" + appId1);
				count++;
			}
		}

		// queryNumEntries returns a long, which is narrowed to int by the cast.
		return (int) DatabaseUtils.queryNumEntries(this.database, 
			QueueUploadEntryDao.TABLENAME_QUEUEUPLOADENTRY, 
			!StringUtil.isEmpty(selection.toString()) ? selection.toString() : null,
			null);
	}

	/**
	 * Counts rows matching the non-null arguments, with a null type matching any type. The result
	 * agrees with getQueueUploadEntries when that method is called with the same filters and no
	 * limit.
	 */
	@Override
	@SneakyThrows
	public int countQueueUploadEntries(Integer applicationId, String queuename, Integer thingId, String entryKey, String partitionKey, String type) {
		try {
			return (int) DatabaseUtils.queryNumEntries(
				this.database, 
				QueueUploadEntryDao.TABLENAME_QUEUEUPLOADENTRY, 
				this.buildWhereClause(applicationId, queuename, thingId, entryKey, partitionKey, type, false),
				null);
		}
		catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError, 
				this.describeQueueUploadEntry("countQueueUploadEntries", applicationId, queuename, entryKey, thingId, partitionKey, type) + " failed. " + LogUtil.exceptionMessage(e),
				LogTags.create("Dataaccess", "QueueUploadDATAACCESS"),
				e);
		}
	}

	/**
	 * Returns the first row that matches every non-null argument, or null when none does. Because
	 * nullTypeAllowed is true, a null type matches only rows whose type is NULL, which keeps typed
	 * and untyped entries with the same entryKey apart. No order is requested, so if several rows
	 * match, which one is returned is not fixed.
	 */
	public FileRecord findQueueUploadEntry(Integer appId, String queuename, Integer thingId, String entryKey, String type) throws ClientException {
		Cursor cursor = null;
		try {
			cursor = database.query(QueueUploadEntryDao.TABLENAME_QUEUEUPLOADENTRY, 
				null, 
				this.buildWhereClause(appId, queuename, thingId, entryKey, null, type, true), 
				null, 
				null, 
				null, 
				null);
			if (cursor.moveToNext()) {
				return new FileRecord(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3),
					cursor.isNull(4) ? 0 : cursor.getInt(4), cursor.getString(5), cursor.getString(6), cursor.getBlob(7));
			}
			return null;
		}
		catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
				this.describeQueueUploadEntry("getQueueUploadEntry", appId, queuename, entryKey, thingId, null, type) + " failed. " + LogUtil.exceptionMessage(e),
				LogTags.create("Dataaccess", "QueueUploadDATAACCESS"),
				e);
		}
		finally {
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * Deletes every row matching the non-null arguments. When type is null, isTypeNull chooses
	 * between deleting only rows with a NULL type (true) and rows of any type (false). With every
	 * argument null and isTypeNull false, the whole table is emptied.
	 */
	@Override
	public void deleteQueueUploadEntries(Integer appId, String queuename, Integer thingId, String entryKey, String type, boolean isTypeNull) throws ClientException {
		try {
			database.delete(QueueUploadEntryDao.TABLENAME_QUEUEUPLOADENTRY, 
				this.buildWhereClause(appId, queuename, thingId, entryKey, null, type, isTypeNull), 
				null);
		}
		catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PersistenceSqliteError,
				this.describeQueueUploadEntry("deleteQueueUploadEntries", appId, queuename, entryKey, thingId, null, type) + " failed. " + LogUtil.exceptionMessage(e),
				LogTags.create("Dataaccess", "QueueUploadDATAACCESS"),
				e);
		}
	}

	/**
	 * Prepares the schema before any other method can run. The table is created first, the rebuild
	 * runs only when entryKey is absent, and the index comes last, because it covers entryKey and
	 * needs that column to exist.
	 */
	public QueueUploadEntryDao(SQLiteDatabase database) {
		this.database = database;

		this.createQueueUploadTable();

		// ensure columns exist
		if (!SqliteMigrations.tableHasColumns(this.database, 
			QueueUploadEntryDao.TABLENAME_QUEUEUPLOADENTRY, 
			new String[] { "entryKey" })) {

			this.ensureQueueUploadTable();
		}

		this.createEntryKeyIndex();
	}


	/**
	 * Hands SqliteMigrations the full new table definition along with a list of columns. The list
	 * names every column except entryKey, the column whose absence triggered this call.
	 */
	private void ensureQueueUploadTable() {
		SqliteMigrations.rebuildTable(
			this.database,
			QueueUploadEntryDao.TABLENAME_QUEUEUPLOADENTRY,
			"CREATE TABLE IF NOT EXISTS " + QueueUploadEntryDao.TABLENAME_QUEUEUPLOADENTRY +
				" (" + QueueUploadEntryDao.COLUMN_CMDID + " INTEGER NOT NULL, " +
				QueueUploadEntryDao.COLUMN_APPID + " INTEGER NOT NULL, " +
				QueueUploadEntryDao.COLUMN_QUEUE + " TEXT NOT NULL, " +
				QueueUploadEntryDao.COLUMN_ENTRYKEY + " TEXT, " +
				QueueUploadEntryDao.COLUMN_THINGID + " INTEGER, " +
				QueueUploadEntryDao.COLUMN_PARTITIONKEY + " TEXT, " +
				QueueUploadEntryDao.COLUMN_TYPE + " TEXT, " +
				QueueUploadEntryDao.COLUMN_VALUE + " BLOB NOT NULL, " +
				"PRIMARY KEY (" + QueueUploadEntryDao.COLUMN_CMDID + "));",
			new String[] {
				QueueUploadEntryDao.COLUMN_CMDID,
				QueueUploadEntryDao.COLUMN_APPID,
				QueueUploadEntryDao.COLUMN_QUEUE,
				QueueUploadEntryDao.COLUMN_THINGID,
				QueueUploadEntryDao.COLUMN_PARTITIONKEY,
				QueueUploadEntryDao.COLUMN_TYPE,
				QueueUploadEntryDao.COLUMN_VALUE
			});
	}

	/**
	 * Indexes applicationId, queuename, entryKey and type, in that order. These are the columns
	 * findQueueUploadEntry filters on when it checks for an existing entry before an insert.
	 */
	private void createEntryKeyIndex() {
		this.database.execSQL("CREATE INDEX IF NOT EXISTS " + QueueUploadEntryDao.INDEX_ENTRYKEY +
			" ON " + QueueUploadEntryDao.TABLENAME_QUEUEUPLOADENTRY +
			" (" + QueueUploadEntryDao.COLUMN_APPID + ", " + QueueUploadEntryDao.COLUMN_QUEUE + ", " + QueueUploadEntryDao.COLUMN_ENTRYKEY + ", " + QueueUploadEntryDao.COLUMN_TYPE + ");");
	}

	/**
	 * Create table QueueUploadEntry if it does not exist.
	 */
	private void createQueueUploadTable() {
		this.database.execSQL("CREATE TABLE IF NOT EXISTS " + QueueUploadEntryDao.TABLENAME_QUEUEUPLOADENTRY +
			" (" + QueueUploadEntryDao.COLUMN_CMDID + " INTEGER NOT NULL, " +
			QueueUploadEntryDao.COLUMN_APPID + " INTEGER NOT NULL, " +
			QueueUploadEntryDao.COLUMN_QUEUE + " TEXT NOT NULL, " +
			QueueUploadEntryDao.COLUMN_ENTRYKEY + " TEXT, " +
			QueueUploadEntryDao.COLUMN_THINGID + " INTEGER, " +
			QueueUploadEntryDao.COLUMN_PARTITIONKEY + " TEXT, " +
			QueueUploadEntryDao.COLUMN_TYPE + " TEXT, " +
			QueueUploadEntryDao.COLUMN_VALUE + " BLOB NOT NULL, " +
			"PRIMARY KEY (" + QueueUploadEntryDao.COLUMN_CMDID + "));");
	}

	/**
	 * Builds the text used in error messages, e.g. ("countQueueUploadEntries", 4, "q", null, null,
	 * null, "x") gives countQueueUploadEntries(applicationId=4, queuename=q, type=x).
	 * applicationId is always printed, even when empty; each other field appears only when it is
	 * non-null.
	 */
	private String describeQueueUploadEntry(String operation, Integer appId, String queuename, String entryKey, Integer thingId, String partitionKey, String type) {
		StringBuilder sb = new StringBuilder();
		if (operation != null) {
			sb.append(operation);
		}
		sb.append("(");
		sb.append(QueueUploadEntryDao.COLUMN_APPID + "=");
		if (appId != null) sb.append(appId);
		else sb.append("");
		if (queuename != null) sb.append(", " + QueueUploadEntryDao.COLUMN_QUEUE + "=" + queuename);
		if (entryKey != null) sb.append(", " + QueueUploadEntryDao.COLUMN_ENTRYKEY + "=" + entryKey);
		if (thingId != null) sb.append(", " + QueueUploadEntryDao.COLUMN_THINGID + "=" + thingId);
		if (partitionKey != null) sb.append(", " + QueueUploadEntryDao.COLUMN_PARTITIONKEY + "=" + partitionKey);
		if (type != null) sb.append(", " + QueueUploadEntryDao.COLUMN_TYPE + "=" + type);
		sb.append(")");

		return sb.toString();
	}

	/**
	 * Builds an AND of equality tests, one for each non-null argument, so null arguments match
	 * anything. If every argument is null, the result is an empty string. Query and delete then
	 * apply no filter, so a delete with all-null arguments empties the table. Example: appId 4 and
	 * type "x" give applicationId=4 AND type='x'.
	 */
	private String buildWhereClause(Integer appId, String queuename, Integer thingId, String entryKey, String partitionKey, String type, boolean nullTypeAllowed) {
		StringBuilder selection = new StringBuilder();
		// Integers are written into the clause directly; the string values below are quoted and
		// escaped by sqlEscapeString.
		if (appId != null) {
			this.appendSeparator(selection);
			selection.append(QueueUploadEntryDao.COLUMN_APPID);
			selection.append("=" + appId);
		}
		if (queuename != null) {
			this.appendSeparator(selection);
			selection.append(QueueUploadEntryDao.COLUMN_QUEUE);
			selection.append("=" + DatabaseUtils.sqlEscapeString(queuename));
		}
		if (entryKey != null) {
			this.appendSeparator(selection);
			selection.append(QueueUploadEntryDao.COLUMN_ENTRYKEY);
			selection.append("=" + DatabaseUtils.sqlEscapeString(entryKey));
		}
		if (thingId != null) {
			this.appendSeparator(selection);
			selection.append(QueueUploadEntryDao.COLUMN_THINGID);
			selection.append("=" + thingId);
		}
		if (partitionKey != null) {
			this.appendSeparator(selection);
			selection.append(QueueUploadEntryDao.COLUMN_PARTITIONKEY);
			selection.append("=" + DatabaseUtils.sqlEscapeString(partitionKey));
		}
		if (type != null) {
			this.appendSeparator(selection);
			selection.append(QueueUploadEntryDao.COLUMN_TYPE);
			selection.append("=" + DatabaseUtils.sqlEscapeString(type));
		}
		else if (nullTypeAllowed) {
			this.appendSeparator(selection);
			selection.append(QueueUploadEntryDao.COLUMN_TYPE);
			selection.append(" IS NULL");
		}

		return selection.toString();
	}

	/**
	 * Adds AND only when the clause already has a test, so the first condition never gets a
	 * leading AND.
	 */
	private void appendSeparator(StringBuilder selection) {
		if (selection != null && selection.length() > 0) {
			selection.append(" AND ");
		}
	}

}
