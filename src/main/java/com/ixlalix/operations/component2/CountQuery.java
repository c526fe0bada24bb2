/*
 * Describes a row count over a pool's business-object table. The constructor folds an optional
 * thingId into the selection and its arguments, and buildCountQuery renders the SELECT COUNT(*)
 * text, whose placeholders line up with getSelectionArgs. Instances parsed by Gson pass through
 * the copy constructor so that the thingId condition is applied.
 */
package com.ixlalix.operations.component2;

import com.google.gson.annotations.SerializedName;
import com.ixlalix.operations.storage.schema.BusinessObjectEntryTable;
import com.ixlalix.operations.sqlite.SqliteMigrations;
import com.ixlalix.operations.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CountQuery extends BaseRequest {
    @SerializedName("thingId")
    private final Integer thingId;
    @SerializedName("selection")
    private final String selection;
    @SerializedName("selectionArgs")
    private final String[] selectionArgs;
    @SerializedName("joins")
    private final String[] joins;

    /** Gson skips the constructor, which adds the thingId condition; a parsed query is copied through it. */
    public CountQuery(CountQuery original) {
        this(original.getApplicationName(), original.getPoolName(), original.thingId, original.selection,
                original.selectionArgs, original.joins);
    }

    public CountQuery(String applicationName, String poolName, Integer thingId, String selection, String[] selectionArgs,
            String[] joins) {
        super(applicationName, poolName);

        this.thingId = thingId;

        this.joins = joins;

        if (thingId == null) {
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        } else {
            // The thingId test is always appended last, so its value must be the last argument.
            // For example, selection "a = ?" with args ["x"] and thingId 7 gives "a = ? AND " +
            // doubleQuote("#thingId") + " = ?" with args ["x", "7"].
            if (StringUtil.isEmpty(selection))
                this.selection = new StringBuilder().append(SqliteMigrations.doubleQuote("#thingId")).append(" = ?").toString();
            else
                this.selection = new StringBuilder().append(selection).append(" AND ").append(SqliteMigrations.doubleQuote("#thingId")).append(" = ?").toString();

            if (selectionArgs == null)
                this.selectionArgs = new String[] {String.valueOf(thingId) };
            else {
                List<String> newSelectionArgs = new ArrayList<>();
                // A new array is built, so the caller's selectionArgs array is left unchanged.
                for (String arg : selectionArgs) newSelectionArgs.add(arg);
                newSelectionArgs.add(String.valueOf(thingId));
                this.selectionArgs = newSelectionArgs.toArray(new String[] {});
            }
        }
    }

    public String[] getJoins() {
        return joins;
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    public Integer getThingId() {
        return thingId;
    }

    public boolean hasJoins() {
        return joins != null;
    }

    /**
     * Uses the selection parameter, not the stored field, and adds no arguments. Joins are
     * separated by spaces and placed between the quoted table name and WHERE, and an empty
     * selection drops the WHERE clause.
     */
    public String buildCountQuery(Integer applicationId, Integer poolId, String selection) {
        StringBuilder sb = new StringBuilder();
        // The table name comes from BusinessObjectEntryTable.tableName, called with poolId first
        // and then applicationId.
        sb.append("SELECT COUNT(*) FROM ").append(SqliteMigrations.doubleQuote(BusinessObjectEntryTable.tableName(poolId, applicationId)));
        if (hasJoins()) {
            sb.append(" ");
            StringBuilder sb2 = new StringBuilder();
            for (String join : joins)
                sb2.append(join).append(" ");
            sb.append(sb2.toString());
        }
        if (!StringUtil.isEmpty(selection)) {
            sb.append(" WHERE ").append(selection);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "[applicationname=" + getApplicationName() + "poolname=" + getPoolName() + " thingId=" + getThingId() + ", selection=" + getSelection() + ", selectionArgs=" + getSelectionArgs() + ", joins=" + getJoins() +"]";
    }
}
