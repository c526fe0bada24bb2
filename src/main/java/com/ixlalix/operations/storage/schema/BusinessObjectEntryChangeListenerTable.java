/*
 * Builds SQL for the table of business object change listeners, or for its temporary copy prefixed
 * with #, with each method choosing the name from the temporary flag.
 */
package com.ixlalix.operations.storage.schema;

import com.ixlalix.operations.sqlite.SqliteMigrations;

public final class BusinessObjectEntryChangeListenerTable {

    public static String tableName(boolean temporary) {
        // Only the temporary name is quoted; the permanent name is returned bare.
        return temporary ? SqliteMigrations.doubleQuote("#BusinessObjectEntryChangeListener") : "BusinessObjectEntryChangeListener";
    }

    public static String createTableSql(boolean temporary) {
        // Holds one row per application, component key and pool; emitEvents defaults to 0 when an
        // insert leaves it out.
        return "CREATE TABLE IF NOT EXISTS %TABLE_NAME% (applicationId INTEGER NOT NULL, componentKey TEXT NOT NULL, bundlename TEXT NOT NULL, poolId INTEGER NOT NULL, updateListener INTEGER NOT NULL, deleteListener INTEGER NOT NULL, script BLOB, emitEvents INTEGER NOT NULL DEFAULT 0,  PRIMARY KEY (applicationId, componentKey, poolId));"
                .replace("%TABLE_NAME%", SqliteMigrations.doubleQuote(temporary ? "#BusinessObjectEntryChangeListener" : "BusinessObjectEntryChangeListener"));
    }

    public static String deleteAllSql(boolean temporary) {
        return "DELETE FROM %TABLE_NAME%;".replace("%TABLE_NAME%", SqliteMigrations.doubleQuote(temporary ? "#BusinessObjectEntryChangeListener" : "BusinessObjectEntryChangeListener"));
    }

}
