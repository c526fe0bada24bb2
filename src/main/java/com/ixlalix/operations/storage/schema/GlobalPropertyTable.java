/*
 * Holds SQL and column names for a property table that has no application column, with one
 * nullable BLOB value per key.
 */
package com.ixlalix.operations.storage.schema;

public final class GlobalPropertyTable {

    public static String tableName = "GlobalProperty";

    public static String keyColumn = "key";
    public static String valueColumn = "value";

    /**
     * The key alone is the primary key, so each key occurs once.
     */
    public static String createTableSql =
            "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    keyColumn + " TEXT NOT NULL, " + valueColumn + " BLOB, " +
                    "PRIMARY KEY (" + keyColumn + ")" +
                    ");";

    public static String deleteAllSql = "DELETE FROM " + tableName + ";";

}
