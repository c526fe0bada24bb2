/*
 * Describes an aggregate query over a pool. The constructor folds an optional thingId into the
 * stored selection, and the getters then add a key IN list on each read without changing the
 * fields. The selection text and the argument array are built from the same parts in the same
 * order, so their placeholders and values stay aligned. Gson-parsed instances go through the copy
 * constructor to get the thingId condition.
 */
package com.ixlalix.operations.component2;

import com.google.gson.annotations.SerializedName;
import com.ixlalix.operations.sqlite.SqliteMigrations;
import com.ixlalix.operations.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FunctionQuery extends BaseRequest {
    @SerializedName("thingId")
    private final Integer thingId;
    @SerializedName("selectFunction")
    private final String selectFunction;
    @SerializedName("selection")
    private final String selection;
    @SerializedName("selectionArgs")
    private final String[] selectionArgs;
    @SerializedName("keys")
    private final String[] keys;

    public FunctionQuery(FunctionQuery original) {
        this(original.applicationName, original.poolName, original.thingId, original.selectFunction, original.selection, original.selectionArgs, original.keys);
    }

    public FunctionQuery(String applicationName, String poolName, Integer thingId, String selectFunction, String selection, String[] selectionArgs, String[] keys) {
        super(applicationName, poolName);

        this.thingId = thingId;
        this.selectFunction = selectFunction;

        if (thingId == null) {
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        } else {
            // The thingId condition is appended after any given selection, and its value after any
            // given arguments.
            if (StringUtil.isEmpty(selection))
                this.selection = new StringBuilder().append(SqliteMigrations.doubleQuote("#thingId")).append(" = ?").toString();
            else
                this.selection = new StringBuilder().append(selection).append(" AND ").append(SqliteMigrations.doubleQuote("#thingId")).append(" = ?").toString();

            if (selectionArgs == null)
                this.selectionArgs = new String[] {String.valueOf(thingId) };
            else {
                List<String> newSelectionArgs = new ArrayList<>();
                for (String arg : selectionArgs) newSelectionArgs.add(arg);
                newSelectionArgs.add(String.valueOf(thingId));
                this.selectionArgs = newSelectionArgs.toArray(new String[] {});
            }
        }

        this.keys = keys;
    }

    public String[] getKeys() {
        return keys;
    }

    public String getSelectFunction() {
        return selectFunction;
    }

    public String getSelection() {
        // The key list is appended at read time, after the thingId condition. For example, a
        // stored selection "x = ? AND <thingId test> = ?" with args ["1", "5"] and keys ["a", "b"]
        // reads as "... AND <quoted #key> IN (?, ?)" with args ["1", "5", "a", "b"].
        if (keys != null && keys.length > 0)
        {
            StringBuilder sb = new StringBuilder();
            if (!StringUtil.isEmpty(selection))
                sb.append(selection);
            // AND is added only when a selection precedes it, so keys alone give just the IN
            // clause.
            if (sb.length() > 0)
                sb.append(" AND ");
            sb.append(SqliteMigrations.doubleQuote("#key")).append(" IN (");
            for (int i = 0; i < keys.length; i++)
            {
                sb.append("?");
                if (i < keys.length - 1)
                    sb.append(", ");
            }
            sb.append(")");
            return sb.toString();
        }
        else
            return selection;
    }

    public String[] getSelectionArgs() {
        // Keys follow the stored arguments so that they bind to the IN placeholders. A null or
        // empty keys array returns the stored arguments unchanged.
        if (keys != null && keys.length > 0) {
            List<String> args = new ArrayList<>();
            if (selectionArgs != null)
                for (String arg : selectionArgs) args.add(arg);
            for (String k : keys) args.add(k);
            return args.toArray(new String[] {});
        }
        return selectionArgs;
    }

    public Integer getThingId() {
        return thingId;
    }

    @Override
    public String toString() {
        return "[applicationname=" + getApplicationName() + "poolname=" + getPoolName() + " thingId=" + getThingId() + ", selectFunction=" + getSelectFunction() + ", selection=" + getSelection() + ", selectionArgs=" + getSelectionArgs() + ", keys=" + getKeys() +"]";
    }
}
