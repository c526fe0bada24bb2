/*
 * Builds SQL for the configuration table or its temporary #Configuration copy, with one BLOB of
 * configs per component key and application.
 */
package com.ixlalix.operations.storage.schema;

import com.ixlalix.operations.sqlite.SqliteMigrations;

public final class ConfigurationTable {

    public static String tableName(boolean temporary) {
        // Returns a quoted name for the temporary table and the bare name otherwise.
        return temporary ? SqliteMigrations.doubleQuote("#Configuration") : "Configuration";
    }

    public static String createTableSql(boolean temporary) {
        // The primary key makes each component key unique within an application.
        return "CREATE TABLE IF NOT EXISTS %TABLE_NAME% (componentKey TEXT NOT NULL, applicationId INTEGER NOT NULL, bundlename TEXT NOT NULL, configs BLOB NOT NULL, PRIMARY KEY (componentKey, applicationId));"
                .replace("%TABLE_NAME%", SqliteMigrations.doubleQuote(temporary ? "#Configuration" : "Configuration"));
    }

    public static String deleteAllSql(boolean temporary) {
        return "DELETE FROM %TABLE_NAME%;".replace("%TABLE_NAME%", SqliteMigrations.doubleQuote(temporary ? "#Configuration" : "Configuration"));
    }

}
