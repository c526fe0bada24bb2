/*
 * Generates SQL for one data table per application and business object type. The create statement
 * mixes fixed #-prefixed columns with one column per attribute, typed by its access kind. The
 * index statement maps item codes to attribute names through a lookup, and every statement takes
 * its table name from tableName.
 */
package com.ixlalix.operations.storage.schema;

import com.ixlalix.operations.component2.ItemFlag;
import com.ixlalix.operations.component2.MessageGroup;
import com.ixlalix.operations.component2.ResourceGroup;
import com.ixlalix.operations.sqlite.SqliteMigrations;

import java.util.List;
import java.util.Map;

public final class BusinessObjectEntryTable {

    /**
     * For application 7 and type 3 the name is BusinessObjectEntry#7#3; a null id becomes the text
     * null.
     */
    public static String tableName(Integer applicationId, Integer businessObjectTypeId) {
        return "BusinessObjectEntry#" + applicationId + "#" + businessObjectTypeId;
    }

    public static String createTableSql(Integer applicationId, Integer businessObjectTypeId, List<ResourceGroup> attributes) {
        // Each attribute adds its name, a type and a trailing comma; a null or empty list leaves
        // only the fixed columns.
        StringBuilder resourceNegotiation = new StringBuilder();
        if (attributes != null) {
            for (ResourceGroup resourceGroup : attributes) {
                resourceNegotiation.append(resourceGroup.getName());
                // Boolean and int map to INTEGER, float to REAL, base64 and any to BLOB, and
                // string and every other kind to TEXT.
                switch (resourceGroup.getAccess()) {
                    case BLOB_BASE64:
                    case ANY:
                        resourceNegotiation.append(" BLOB, ");
                        break;
                    case BOOLEAN:
                    case INT:
                        resourceNegotiation.append(" INTEGER, ");
                        break;
                    case STRING:
                        resourceNegotiation.append(" TEXT, ");
                        break;
                    case FLOAT:
                        resourceNegotiation.append(" REAL, ");
                        break;
                    default:
                        resourceNegotiation.append(" TEXT, ");
                        break;
                }
            }
        }
        return "CREATE TABLE IF NOT EXISTS " + SqliteMigrations.doubleQuote(tableName(applicationId, businessObjectTypeId)) + " (" +
                SqliteMigrations.doubleQuote("#key") + " TEXT NOT NULL, " +
                SqliteMigrations.doubleQuote("#thingId") + " INTEGER NOT NULL, " +
                SqliteMigrations.doubleQuote("#value") + " BLOB NOT NULL, " +
                resourceNegotiation +
                SqliteMigrations.doubleQuote("#immutable") + " INTEGER NOT NULL, " +
                SqliteMigrations.doubleQuote("#lastChange") + " INTEGER NOT NULL, " +
                "PRIMARY KEY (" + SqliteMigrations.doubleQuote("#key") + ", " + SqliteMigrations.doubleQuote("#thingId") + ")" +
                ");";
    }

    public static String createIndexSql(Integer applicationId, Integer businessObjectTypeId, Map<Short, ResourceGroup> attributesLookup, MessageGroup index) {
        String tableName = tableName(applicationId, businessObjectTypeId);
        StringBuilder indexColumns = new StringBuilder();
        List<ItemFlag> indexItems = index.getItems();
        for (int i = 0; i < indexItems.size(); i++) {
            ItemFlag indexItem = indexItems.get(i);
            // Every item code must be in the lookup, or get yields null and getName throws.
            // Enabled items sort ascending and others descending: a enabled and b disabled give "a
            // ASC, b DESC".
            indexColumns.append(attributesLookup.get(indexItem.getCode()).getName()).append(" ").append(indexItem.isEnabled() ? "ASC" : "DESC");
            if (i < indexItems.size() - 1) {
                indexColumns.append(", ");
            }
        }
        // The index name joins idx, the table name and the index name with #, e.g.
        // idx#BusinessObjectEntry#7#3#byName.
        return "CREATE INDEX IF NOT EXISTS " + SqliteMigrations.doubleQuote("idx#" + tableName + "#" + index.getName()) + " ON " +
                SqliteMigrations.doubleQuote(tableName) + " (" + indexColumns + ");";
    }

    public static String deleteAllSql(Integer applicationId, Integer businessObjectTypeId) {
        return "DELETE FROM " + SqliteMigrations.doubleQuote(tableName(applicationId, businessObjectTypeId)) + ";";
    }

}
