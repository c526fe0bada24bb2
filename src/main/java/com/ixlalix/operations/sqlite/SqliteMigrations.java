package com.ixlalix.operations.sqlite;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixlalix.operations.component2.DataType;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Schema helpers that build SQL by concatenation: table, column and default text go into the
 * statement exactly as passed.
 */
public class SqliteMigrations {

    /**
     * Add Column with optional DEFAULT value (mandatory if notNull is true)
     */
    public static void addColumn(SQLiteDatabase db, String tableName, String columnName, DataType fieldType,
                                 boolean notNull, Object defaultValue) throws ClientException {
        // SQLite rejects ADD COLUMN ... NOT NULL without a non-null default, so a NOT NULL column
        // needs both a type and a default. fieldType must not be null in any case, or the switch
        // below throws NullPointerException.
        if (notNull && (fieldType == null || defaultValue == null)) {
            throw new ClientException(ClientExceptionCode.SQCanNotAlterTableError,
                    "Cannot alterTable adding not null column without defaultValue", LogTags.tagFor("SQLiteUtils", "Dataaccess"), new IllegalArgumentException("Cannot alterTable adding not null column without defaultValue"));
        }

        StringBuilder stmt = new StringBuilder();
        stmt.append("ALTER TABLE ").append(tableName).append(" ADD COLUMN ").append(columnName);
        // INT and BOOLEAN map to INTEGER, FLOAT to REAL, BLOB_BASE64 and ANY to BLOB, and every
        // other type to TEXT.
        switch (fieldType) {
            case INT:
            case BOOLEAN:
                stmt.append(" INTEGER");
                // A DEFAULT clause is written only when the default's Java type suits the
                // column: Integer or Boolean here, any Number for REAL and String for TEXT. Any
                // other type leaves the clause out.
                if (notNull && defaultValue != null && defaultValue instanceof Integer) {
                    stmt.append(" DEFAULT ").append((Integer) defaultValue);
                } else if (notNull && defaultValue instanceof Boolean) {
                    stmt.append(" DEFAULT ").append(booleanToInt((Boolean) defaultValue));
                }
                break;
            case FLOAT:
                stmt.append(" REAL");
                if (notNull && defaultValue != null && defaultValue instanceof Number) {
                    stmt.append(" DEFAULT ").append((Number) defaultValue);
                }
                break;
            case BLOB_BASE64:
            case ANY:
                // BLOB columns never get a DEFAULT clause, even when notNull is set.
                stmt.append(" BLOB");
                break;
            default:
                stmt.append(" TEXT");
                if (notNull && defaultValue != null && defaultValue instanceof String) {
                    // The string is inserted verbatim, so a text literal must already carry its
                    // quotes; singleQuote("new") yields 'new'.
                    stmt.append(" DEFAULT ").append((String) defaultValue);
                }
                break;
        }

        // Example: addColumn(db, "T", "C", INT, true, 0) builds "ALTER TABLE T ADD COLUMN C
        // INTEGER DEFAULT 0 NOT NULL;".
        if (notNull) {
            stmt.append(" NOT NULL");
        }
        stmt.append(";");

        // foreign keys are switched off while the table is altered
        executeInTransaction(db, stmt.toString());
    }

    /**
     * Runs the statements in one transaction with foreign keys off. A failing statement rolls the
     * transaction back; foreign keys are switched on again either way.
     */
    private static void executeInTransaction(SQLiteDatabase db, String... statements) {
        db.execSQL("PRAGMA foreign_keys=off;");
        db.execSQL("BEGIN TRANSACTION;");
        try {
            for (String statement : statements) {
                db.execSQL(statement);
            }
            db.execSQL("COMMIT;");
        } catch (SQLException e) {
            db.execSQL("ROLLBACK;");
            throw e;
        } finally {
            db.execSQL("PRAGMA foreign_keys=on;");
        }
    }

    /**
     * Embedded quotes are not doubled: doubleQuote("a") gives "a" with the quotes included.
     */
    public static String doubleQuote(String str) {
        return "\"" + str + "\"";
    }

    public static String singleQuote(String str) {
        return "'" + str + "'";
    }

    /**
     * true stores as 1 and false as 0, matching SQLite's INTEGER-backed booleans.
     */
    public static int booleanToInt(boolean flag) {
        return flag ? 1 : 0;
    }

    public static boolean intToBoolean(int value) {
        // Only exactly 1 reads as true; 2 or -1 read as false.
        return value == 1;
    }

    private static String tempTableName(String tableName) {
        // For example, ORDERS becomes ORDERS_TMP. A table of that name must not already exist, or
        // the rename in rebuildTable fails.
        return tableName + "_TMP";
    }

    /**
     * Checks if table exists in sqlite database.
     *
     * @param db sqlite database
     * @param table name of table to be checked for existence
     * @return boolean value indicating table exists
     */
    public static boolean tableExists(SQLiteDatabase db, String table) {
        Cursor c = null;
        boolean ret = false;
        try {
            // The name is bound as a parameter and matched exactly. Any SQLException yields false,
            // so false can also mean the lookup failed.
            c = db.rawQuery("SELECT * FROM sqlite_master WHERE name = ? AND type='table'", new String[]{table});
            ret = c.moveToFirst();
            return ret;
        } catch (SQLException e) {
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * check sqlite table for column names
     *
     * @param db sqlite database
     * @param table name of table to look for columns
     * @param columns columns to be checked for existence
     * @return true if the table exists and its CREATE statement is empty or contains every column
     */
    public static boolean tableHasColumns(SQLiteDatabase db, String table, String[] columns) {
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT * FROM sqlite_master WHERE name = ? AND type='table'", new String[]{table});
            // A column counts as present when its name appears anywhere in the CREATE text, so
            // "ID" also matches inside "USER_ID". An empty columns array returns true for any
            // existing table.
            if (c.moveToFirst()) {
                int sqlIndex = c.getColumnIndexOrThrow("sql");
                String statement = c.getString(sqlIndex);
                if (!StringUtil.isEmpty(statement)) {
                    for (String column : columns) {
                        if (!statement.contains(column)) {
                            return false;
                        }

                    }
                }
                return true;
            }
            return false;
        } catch (SQLException e) {
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Renames the table to a temp table, creates the new table with the new structure,
     * copies the data from the temp table to the new table and drops the temp table.
     *
     * @param db Reference to SQLiteDatabase
     * @param tableName Name of the table to be modified
     * @param createNewTable String with CREATE TABLE sql statement for new table target structure
     * @param columnNames Names of the columns to copy
     */
    public static void rebuildTable(SQLiteDatabase db, String tableName, String createNewTable, String[] columnNames) {
        // rename current table to temp table
        String sql = "ALTER TABLE " + tableName + " RENAME TO " + tempTableName(tableName) + ";";
        // copy data from temp to new table
        String copyQuery = buildCopyQuery(tableName, tempTableName(tableName), columnNames);
        // Only the listed columns are copied, so each must exist in both tables. Columns of the
        // new table that are not listed get their defaults.
        executeInTransaction(db,
                sql,
                // create new table with new structure
                createNewTable,
                copyQuery,
                // drop temp table
                "DROP TABLE " + tempTableName(tableName) + ";");
    }


    /**
     * Drops table from db
     *
     * @param db SQLiteDatabase instance
     * @param tableName Name of the table to drop
     */
    public static void dropTable(SQLiteDatabase db, String tableName) {
        // Without IF EXISTS, a missing table makes the DROP throw. Foreign keys are off, so rows
        // that reference the dropped table stay in place.
        String sql = "DROP TABLE " + tableName + ";";
        executeInTransaction(db, sql);
    }

    /**
     * Example: ("T", "T_TMP", {"A", "B"}) gives "INSERT INTO T(A, B) SELECT A, B FROM T_TMP;". An
     * empty array produces "T()", which SQLite rejects.
     */
    private static String buildCopyQuery(String targetTable, String sourceTable, String[] columnNames) {
        StringBuilder query = new StringBuilder();
        query.append("INSERT INTO ").append(targetTable);
        query.append("(");
        for (int i = 0; i < columnNames.length; i++) {
            String column = columnNames[i];
            query.append(column);
            if (i + 1 < columnNames.length) {
                query.append(", ");
            }
        }
        query.append(")");

        query.append(" SELECT ");
        for (int i = 0; i < columnNames.length; i++) {
            String column = columnNames[i];
            query.append(column);
            if (i + 1 < columnNames.length) {
                query.append(", ");
            }
        }
        query.append(" FROM ").append(sourceTable).append(";");

        return query.toString();
    }


    /**
     * Return the sql statement for table
     */
    public static String getTableSql(SQLiteDatabase db, String tableName) {
        Cursor c = null;
        String name = null;
        try {
            // Matches on tbl_name with the name quoted into the text rather than bound. Returns
            // null when the table is missing or the query fails.
            String query = "SELECT sql FROM sqlite_master WHERE tbl_name="
                    + singleQuote(tableName)
                    + " AND type='table'";
            c = db.rawQuery(query, new String[0]);
            while (c.moveToNext()) {
                name = c.getString(0);
                // Only the first matching row is read.
                break;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return name;
    }

    /**
     * List all table names starting with name, or all table names if name is empty.
     */
    public static List<String> listTableNames(SQLiteDatabase db, String name) {
        // LIKE treats % and _ in name as wildcards and is case-insensitive for ASCII, so "ord"
        // matches ORDERS and ORDERS_TMP. Internal tables such as sqlite_sequence are included when
        // present. On an SQLException, the names read so far are returned.
        List<String> names = new ArrayList<>();
        Cursor c = null;
        try {
            String query;
            if (StringUtil.isEmpty(name)) {
                query = "SELECT name FROM sqlite_master WHERE type='table'";
                c = db.rawQuery(query, new String[0]);
            } else {
                query = "SELECT name FROM sqlite_master WHERE name LIKE " + singleQuote(name + "%") + " AND type='table'";
                c = db.rawQuery(query, new String[0]);
            }
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return names;
    }

    public static List<String> listIndexSql(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        Cursor c = null;
        try {
            String query = "SELECT sql FROM sqlite_master WHERE tbl_name=" + singleQuote(table) + " AND type='index'";
            c = db.rawQuery(query, new String[0]);
            while (c.moveToNext()) {
                // Indexes SQLite creates for UNIQUE or PRIMARY KEY constraints have NULL sql and
                // are skipped, so only explicit CREATE INDEX statements are returned.
                if (!c.isNull(0)) {
                    names.add(c.getString(0));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return names;
    }
}
