/*
 * Describes a row query over a pool with an optional single key, key list, thingId filter, joins,
 * grouping, ordering and limit. When there are no joins, the constructor prepends the #key column
 * and folds in the thingId condition. addKeyToSelection may then append a single-key test, and
 * buildSelection with getSelectionArgs appends any key list at read time, in matching order so
 * placeholders and values align. When a single key is set, the grouping, having and ordering
 * getters return null.
 */
package com.ixlalix.operations.component2;

import com.google.gson.annotations.SerializedName;
import com.ixlalix.operations.sqlite.SqliteMigrations;
import com.ixlalix.operations.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectQuery extends BaseRequest {
    @SerializedName("thingId")
    private final Integer thingId;
    @SerializedName("key")
    private final String key;
    @SerializedName("distinct")
    private final Boolean distinct;
    @SerializedName("columns")
    private final String[] columns;
    @SerializedName("selection")
    private String selection;
    @SerializedName("selectionArgs")
    private String[] selectionArgs;
    @SerializedName("joins")
    private final String[] joins;
    @SerializedName("groupBy")
    private final String groupBy;
    @SerializedName("having")
    private final String having;
    @SerializedName("orderBy")
    private final String orderBy;
    @SerializedName("limit")
    private final String limit;
    @SerializedName("keys")
    private final String[] keys;

    public SelectQuery(SelectQuery original) {
        this(original.applicationName, original.poolName, original.thingId, original.key,
                original.distinct, original.columns, original.joins,
                original.selection, original.selectionArgs, original.groupBy,
                original.having, original.orderBy, original.limit,
                original.keys);
    }

    public SelectQuery(String applicationName, String poolName, Integer thingId, String key, Boolean distinct,
            String[] columns, String[] joins, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit, String[] keys) {
        super(applicationName, poolName);

        this.thingId = thingId;

        this.key = key;

        this.distinct = distinct;

        // Without joins, the quoted #key column is always the first column; for example, columns
        // ["a"] becomes [<quoted #key>, "a"]. A null columns array is kept as null.
        if (columns != null && joins == null) {
            List<String> newColumns = new ArrayList<>();
            newColumns.add(SqliteMigrations.doubleQuote("#key"));
            for (String column : columns) newColumns.add(column);
            this.columns = newColumns.toArray(new String[] {});
        } else
            this.columns = columns;

        this.joins = joins;

        // With joins, the thingId is ignored for the selection, and the caller's selection and
        // arguments are kept as given.
        if (thingId != null && joins == null) {
            if (StringUtil.isEmpty(selection))
                this.selection = new StringBuilder().append(SqliteMigrations.doubleQuote("#thingId")).append(" = ?").toString();
            else
                this.selection = new StringBuilder().append(selection).append(" AND ").append(SqliteMigrations.doubleQuote("#thingId")).append(" = ?").toString();

            if (selectionArgs == null)
                this.selectionArgs = new String[] { String.valueOf(thingId) };
            else {
                List<String> newSelectionArgs = new ArrayList<>();
                for (String arg : selectionArgs) newSelectionArgs.add(arg);
                newSelectionArgs.add(String.valueOf(thingId));
                this.selectionArgs = newSelectionArgs.toArray(new String[] {});
            }
        } else {
            this.selection = selection;

            this.selectionArgs = selectionArgs;
        }

        this.groupBy = groupBy;

        this.having = having;

        this.orderBy = orderBy;

        this.limit = limit;

        this.keys = keys;
    }

    /**
     * Appends a test on the single key and its value after any existing condition and arguments,
     * and does nothing when key is empty. Each call appends again, so calling it twice adds the
     * test twice.
     */
    public void addKeyToSelection() {
        String sel = this.selection;
        String[] selArgs = this.selectionArgs;
        if (!StringUtil.isEmpty(key))
            if (StringUtil.isEmpty(sel)) {
                this.selection = new StringBuilder().append(SqliteMigrations.doubleQuote("#key")).append(" = ?").toString();

                if (selArgs == null)
                    this.selectionArgs = new String[] { key };
                else {
                    // Copies into an array one element longer so the key binds to the last
                    // placeholder; for example, args ["x"] with key "k" give ["x", "k"].
                    String[] tmp = new String[selArgs.length + 1];
                    for (int i = 0; i < selArgs.length; i++) tmp[i] = selArgs[i];
                    tmp[tmp.length - 1] = key;
                    this.selectionArgs = tmp;
                }
            } else {
                this.selection = new StringBuilder().append(sel).append(" AND ").append(SqliteMigrations.doubleQuote("#key")).append(" = ?").toString();

                if (selArgs == null)
                    this.selectionArgs = new String[] { key };
                else {
                    String[] tmp = new String[selArgs.length + 1];
                    for (int i = 0; i < selArgs.length; i++) tmp[i] = selArgs[i];
                    tmp[tmp.length - 1] = key;
                    this.selectionArgs = tmp;
                }
            }
    }

    public String[] getColumns() {
        return columns;
    }

    public Boolean getDistinct() {
        // A null distinct reads as false.
        return distinct != null ? distinct : false;
    }

    public String getGroupBy() {
        // A non-empty key suppresses grouping; getHaving and getOrderBy follow the same rule.
        return !StringUtil.isEmpty(key) ? null : groupBy;
    }

    public String getHaving() {
        return !StringUtil.isEmpty(key) ? null : having;
    }

    public String[] getJoins() {
        return joins;
    }

    public String getKey() {
        return key;
    }

    public String getLimit() {
        // Rewrites "N OFFSET M" into "M,N". For example, "10 offset 20" uppercases to "10 OFFSET
        // 20", becomes "10,20", splits into ["10", "20"] and returns "20,10". Input without OFFSET
        // is returned unchanged.
        if (StringUtil.isEmpty(limit))
            return null;
        else if (limit.toUpperCase().contains(" OFFSET ")) {
            String[] tmp = limit.toUpperCase().replace(" OFFSET ", ",").split(",");
            // Any other piece count, such as a limit that already held a comma, returns null and
            // drops the limit.
            if (tmp.length == 2) {
                return new StringBuilder().append(tmp[1]).append(",").append(tmp[0]).toString();
            } else
                return null;
        } else
            return limit;
    }

    public String getOrderBy() {
        return !StringUtil.isEmpty(key) ? null : orderBy;
    }

    public String buildSelection() {
        // Extends the selection, which may already carry the thingId and single-key tests, with a
        // key IN list. The matching values come from getSelectionArgs in the same order.
        if (keys != null && keys.length > 0) {
            StringBuilder sb = new StringBuilder();
            if (!StringUtil.isEmpty(selection))
                sb.append(selection);
            // AND is added only when a condition precedes the IN list.
            if (sb.length() > 0)
                sb.append(" AND ");
            sb.append(SqliteMigrations.doubleQuote("#key")).append(" IN (");
            for (int i = 0; i < keys.length; i++) {
                sb.append("?");
                if (i < keys.length - 1)
                    sb.append(", ");
            }
            sb.append(")");
            return sb.toString();
        } else
            return selection;
    }

    public String[] getSelectionArgs() {
        // Key-list values follow the stored arguments so they match the IN placeholders added by
        // buildSelection.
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

    public boolean hasJoins() {
        return joins != null;
    }

    @Override
    public String toString() {
        // Shows the derived values from the getters and buildSelection rather than the raw fields.
        return "[applicationname=" + getApplicationName()+ ", poolname=" + getPoolName() + ", thingId=" + getThingId() + ", key=" + getKey() + ", distinct=" + getDistinct() + ", columns=" + StringUtil.join(getColumns()) +
                ", joins=" + StringUtil.join(getJoins()) + ", selection=" + buildSelection() + ", selectionArgs=" + StringUtil.join(getSelectionArgs()) + ", groupBy=" + getGroupBy() +
                ", having=" + getHaving() + ", orderBy=" + getOrderBy() + ", limit=" + getLimit() + "]";
    }
}
