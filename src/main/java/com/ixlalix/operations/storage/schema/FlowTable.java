/*
 * Builds SQL for the flow table or its temporary #Flow copy, storing a data BLOB per component key
 * and application.
 */
package com.ixlalix.operations.storage.schema;

import com.ixlalix.operations.sqlite.SqliteMigrations;

public final class FlowTable {

    public static String tableName(boolean temporary) {
        // Only the temporary name is returned quoted.
        return temporary ? SqliteMigrations.doubleQuote("#Flow") : "Flow";
    }

    public static String createTableSql(boolean temporary) {
        // The same name choice is repeated here and in deleteAllSql, so both statements target the
        // same table.
        return "CREATE TABLE IF NOT EXISTS %TABLE_NAME% (componentKey TEXT NOT NULL, applicationId INTEGER NOT NULL, bundlename TEXT NOT NULL, data BLOB NOT NULL, PRIMARY KEY (componentKey, applicationId));".replace("%TABLE_NAME%", SqliteMigrations.doubleQuote(temporary ? "#Flow" : "Flow"));
    }

    public static String deleteAllSql(boolean temporary) {
        return "DELETE FROM %TABLE_NAME%;".replace("%TABLE_NAME%", SqliteMigrations.doubleQuote(temporary ? "#Flow" : "Flow"));
    }

}
