/*
 * Builds SQL for the bundle table, or for a temporary copy named #Bundle when the temporary flag
 * is set; the create and delete statements make the same name choice.
 */
package com.ixlalix.operations.storage.schema;

import com.ixlalix.operations.sqlite.SqliteMigrations;

public final class BundleTable {

    /**
     * Returns the quoted name only for the temporary table; the permanent name comes back bare.
     */
    public static String tableName(boolean temporary) {
        return temporary ? SqliteMigrations.doubleQuote("#Bundle") : "Bundle";
    }

    public static String createTableSql(boolean temporary) {
        return "CREATE TABLE IF NOT EXISTS %TABLE_NAME% (bundlename TEXT NOT NULL, applicationId INTEGER NOT NULL, bundleType INTEGER NOT NULL, parentBundlename TEXT, showInMainMenu INTEGER NOT NULL, priority INTEGER NOT NULL, autoStart INTEGER NOT NULL, title TEXT, version TEXT, versionInfo TEXT, PRIMARY KEY (bundlename, applicationId));"
                .replace("%TABLE_NAME%", SqliteMigrations.doubleQuote(temporary ? "#Bundle" : "Bundle"));
    }

    public static String deleteAllSql(boolean temporary) {
        return "DELETE FROM %TABLE_NAME%;".replace("%TABLE_NAME%", SqliteMigrations.doubleQuote(temporary ? "#Bundle" : "Bundle"));
    }

}
