/*
 * Builds SQL for the target trigger table or its temporary #TargetTrigger copy, storing a BLOB of
 * context outputs per trigger.
 */
package com.ixlalix.operations.storage.schema;

import com.ixlalix.operations.sqlite.SqliteMigrations;

public final class TargetTriggerTable {

    public static String tableName(boolean temporary) {
        // Returns the quoted name only when temporary.
        return temporary ? SqliteMigrations.doubleQuote("#TargetTrigger") : "TargetTrigger";
    }

    public static String createTableSql(boolean temporary) {
        // Uses the same key as the listener table, made of name, component key and application,
        // but has no priority column.
        return "CREATE TABLE IF NOT EXISTS %TABLE_NAME% (name TEXT NOT NULL, componentKey TEXT NOT NULL, applicationId INTEGER NOT NULL, bundlename TEXT NOT NULL, contextOutputs BLOB NOT NULL, PRIMARY KEY (name, componentKey, applicationId));"
                .replace("%TABLE_NAME%", SqliteMigrations.doubleQuote(temporary ? "#TargetTrigger" : "TargetTrigger"));
    }

    public static String deleteAllSql(boolean temporary) {
        return "DELETE FROM %TABLE_NAME%;".replace("%TABLE_NAME%", SqliteMigrations.doubleQuote(temporary ? "#TargetTrigger" : "TargetTrigger"));
    }

}
