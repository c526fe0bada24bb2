/*
 * Builds SQL for the module table or its temporary #Module copy, picking the name from the
 * temporary flag.
 */
package com.ixlalix.operations.storage.schema;

import com.ixlalix.operations.sqlite.SqliteMigrations;

public final class ModuleTable {

    public static String tableName(boolean temporary) {
        // Returns the quoted name only when temporary.
        return temporary ? SqliteMigrations.doubleQuote("#Module") : "Module";
    }

    public static String createTableSql(boolean temporary) {
        // A module name is unique per bundle and application, and parentModulename is the only
        // nullable column.
        return "CREATE TABLE IF NOT EXISTS %TABLE_NAME% (modulename TEXT NOT NULL, bundlename TEXT NOT NULL, applicationId INTEGER NOT NULL, moduleType INTEGER NOT NULL, parentModulename TEXT, priority INTEGER NOT NULL, PRIMARY KEY (modulename, bundlename, applicationId));"
                .replace("%TABLE_NAME%", SqliteMigrations.doubleQuote(temporary ? "#Module" : "Module"));
    }

    public static String deleteAllSql(boolean temporary) {
        return "DELETE FROM %TABLE_NAME%;".replace("%TABLE_NAME%", SqliteMigrations.doubleQuote(temporary ? "#Module" : "Module"));
    }

}
