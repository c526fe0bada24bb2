/*
 * Builds SQL for the target listener table or its temporary #TargetListener copy, storing a
 * priority and a BLOB of context inputs per listener.
 */
package com.ixlalix.operations.storage.schema;

import com.ixlalix.operations.sqlite.SqliteMigrations;

public final class TargetListenerTable {

    public static String tableName(boolean temporary) {
        // Returns the quoted name only for the temporary table.
        return temporary ? SqliteMigrations.doubleQuote("#TargetListener") : "TargetListener";
    }

    public static String createTableSql(boolean temporary) {
        // A listener name is unique per component key and application; bundlename is stored but is
        // not part of the key.
        return "CREATE TABLE IF NOT EXISTS %TABLE_NAME% (name TEXT NOT NULL, componentKey TEXT NOT NULL, applicationId INTEGER NOT NULL, bundlename TEXT NOT NULL, priority INTEGER NOT NULL, contextInputs BLOB NOT NULL, PRIMARY KEY (name, componentKey, applicationId));"
                .replace("%TABLE_NAME%", SqliteMigrations.doubleQuote(temporary ? "#TargetListener" : "TargetListener"));
    }

    public static String deleteAllSql(boolean temporary) {
        return "DELETE FROM %TABLE_NAME%;".replace("%TABLE_NAME%", SqliteMigrations.doubleQuote(temporary ? "#TargetListener" : "TargetListener"));
    }

}
