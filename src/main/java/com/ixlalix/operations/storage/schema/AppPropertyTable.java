/*
 * Holds the SQL text and column names for a property table keyed by application id plus key, with
 * a nullable BLOB value.
 */
package com.ixlalix.operations.storage.schema;

public final class AppPropertyTable {

    public static String tableName = "AppProperty";

    public static String applicationIdColumn = "applicationId";
    public static String keyColumn = "key";
    public static String valueColumn = "value";

    /**
     * The composite primary key allows one row per key within each application.
     */
    public static String createTableSql =
            "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    applicationIdColumn + " INTEGER NOT NULL, " + keyColumn + " TEXT NOT NULL, " + valueColumn + " BLOB, " +
                    "PRIMARY KEY (" + applicationIdColumn + ", " + keyColumn + ")" +
                    ");";

    public static String deleteAllSql = "DELETE FROM " + tableName + ";";

}
