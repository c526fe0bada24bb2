/*
 * Holds SQL for a unique index on the ErrorMessage table's timestamp and key, and for clearing
 * that table.
 */
package com.ixlalix.operations.storage.schema;

public final class ErrorMessageTable {

    public static String createIndexSql =
            "CREATE UNIQUE INDEX IF NOT EXISTS ErrorMessageIndex ON ErrorMessage(errorTimestamp, key);";

    public static String deleteAllSql = "DELETE FROM ErrorMessage;";

}
