/*
 * Helps with queries on business object tables whose columns are resource groups. Timestamps are
 * kept in a three-level map keyed by application id, pool id and binary id: putNestedValue fills
 * it, mergeNestedValues copies one map into another, and isValidUpdate rejects older writes.
 * bindQueryParams inlines "?" parameters as quoted literals and turns values compared with boolean
 * columns into 0 or 1. The validate methods check column names against the table's columns.
 */
package com.ixlalix.operations.utils;

import com.ixlalix.operations.component2.DataType;
import com.ixlalix.operations.component2.ResourceGroup;
import com.ixlalix.operations.sqlite.SqliteMigrations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QueryUtils {

    /**
     * Creates the missing inner maps on the way down and replaces any existing value for the same
     * key. If any argument is null, nothing is stored.
     */
    public static void putNestedValue(Map<Integer, Map<Integer, Map<Integer, Long>>> map, Integer applicationId, Integer poolId, Integer key, Long value) {
        if (map != null && applicationId != null && poolId != null && key != null && value != null) {
            Map<Integer, Map<Integer, Long>> applicationMap = map.get(applicationId);
            if (applicationMap == null) {
                applicationMap = new HashMap<>();
                map.put(applicationId, applicationMap);
            }
            Map<Integer, Long> poolMap = applicationMap.get(poolId);
            if (poolMap == null) {
                poolMap = new HashMap<>();
                applicationMap.put(poolId, poolMap);
            }
            poolMap.put(key, value);
        }
    }

    /**
     * Wraps the text in double quotes and doubles any embedded quote, so a"b becomes "a""b". A
     * null value becomes the text null inside quotes.
     */
    private static String quoteLiteral(String value) {
        return "\"" + String.valueOf(value).replace("\"", "\"\"") + "\"";
    }

    /**
     * Accepts the listed spellings of true and false, bare or in double quotes. The true spellings
     * give 1; everything else gives 0, including unknown text such as "yes".
     */
    private static int parseBooleanFlag(String value) {
        if (value.equals("T") || value.equals("\"T\"") || value.equals("\"True\"") || value.equals("True") || value.equals("\"true\"") || value.equals("true") || value.equals("\"TRUE\"") || value.equals("TRUE") || value.equals("\"t\"") || value.equals("t") || value.equals("\"1\"") || value.equals("1")) {
            return 1;
        }
        if (value.equals("F") || value.equals("\"F\"") || value.equals("\"False\"") || value.equals("False") || value.equals("\"false\"") || value.equals("false") || value.equals("\"FALSE\"") || value.equals("FALSE") || value.equals("\"f\"") || value.equals("f") || value.equals("\"0\"") || value.equals("0")) {
            return 0;
        }
        return 0;
    }

    /**
     * The three fixed columns come first, double-quoted by SqliteMigrations. Resource group names
     * follow as they are, without quotes.
     */
    public static List<String> getColumnNames(List<ResourceGroup> resourceGroups) {
        List<String> result = new ArrayList<>();
        result.add(SqliteMigrations.doubleQuote("#key"));
        result.add(SqliteMigrations.doubleQuote("#value"));
        result.add(SqliteMigrations.doubleQuote("#lastChange"));
        if (resourceGroups != null) {
            Iterator<ResourceGroup> it = resourceGroups.iterator();
            while (it.hasNext()) {
                result.add(it.next().getName());
            }
        }
        return result;
    }

    /**
     * Rejects only a positive timestamp that is strictly older than a positive stored one. Null
     * arguments return false. Missing entries, timestamps of zero or below, and equal times return
     * true. For example, with 200 stored, 150 gives false and 200 gives true.
     */
    public static boolean isValidUpdate(Map<Integer, Map<Integer, Map<Integer, Long>>> boMap, Integer applicationId, Integer poolId, Integer businessObjectBinaryId, Long currentTimeStamp) {
        if (applicationId == null || poolId == null || businessObjectBinaryId == null || currentTimeStamp == null) {
            return false;
        }
        if (boMap != null && !boMap.isEmpty()) {
            Map<Integer, Map<Integer, Long>> appMap = boMap.get(applicationId);
            if (appMap != null) {
                Map<Integer, Long> poolMap = appMap.get(poolId);
                if (poolMap != null) {
                    Long storedTimestamp = poolMap.get(businessObjectBinaryId);
                    if (storedTimestamp != null && currentTimeStamp.longValue() > 0 && storedTimestamp.longValue() > 0 && currentTimeStamp.longValue() < storedTimestamp.longValue()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Copies every leaf of get into returnMap through putNestedValue, so entries from get replace
     * matching ones and null timestamps are skipped.
     */
    public static void mergeNestedValues(Map<Integer, Map<Integer, Map<Integer, Long>>> returnMap, Map<Integer, Map<Integer, Map<Integer, Long>>> get) {
        for (Integer applicationId : get.keySet()) {
            Map<Integer, Map<Integer, Long>> poolMap = get.get(applicationId);
            for (Integer poolId : poolMap.keySet()) {
                Map<Integer, Long> poolData = poolMap.get(poolId);
                int m = 0;
                while (true) {
                    if (m >= poolData.size()) {
                        break;
                    }
                    // The key set is turned into an array on every step and indexed by m, so each
                    // binary id is visited once, in the map's iteration order.
                    Integer businessObjectBinaryId = (Integer) poolData.keySet().toArray()[m];
                    Long ts = poolData.get(businessObjectBinaryId);
                    putNestedValue(returnMap, applicationId, poolId, businessObjectBinaryId, ts);
                    m++;
                }
            }
        }
    }

    /**
     * Returns null for an empty query, and resourceGroupList must not be null. The names of
     * boolean columns are collected first, so that both the parameter pass and the rewriting pass
     * know which comparisons to turn into 0 or 1.
     */
    public static String bindQueryParams(String query, String[] queryParams, List<ResourceGroup> resourceGroupList) {
        int prev;
        int prev2;
        if (StringUtil.isEmpty(query)) {
            return null;
        }
        List<String> booleanColumns = new ArrayList<>();
        if (resourceGroupList.size() > 0) {
            Iterator<ResourceGroup> it = resourceGroupList.iterator();
            while (it.hasNext()) {
                ResourceGroup rg = it.next();
                if (rg.getAccess() == DataType.BOOLEAN) {
                    booleanColumns.add(rg.getName());
                }
            }
        }
        // normalize quotes and the spacing around "=" and "<>"
        String queryWhere = query.replace("'", "\"").replace("  =  ", "=").replace("=  ", "=").replace("  =", "=").replace(" =  ", "=").replace("  = ", "=").replace(" = ", "=").replace("= ", "=").replace(" =", "=").replace("  <>  ", "<>").replace("<>  ", "<>").replace("  <>", "<>").replace(" <>  ", "<>").replace("  <> ", "<>").replace(" <> ", "<>").replace("<> ", "<>").replace(" <>", "<>");
        if (queryParams != null && queryParams.length > 0) {
            int from = 0;
            int i = 0;
            while (i < queryParams.length) {
                String param = queryParams[i];
                int pos = queryWhere.indexOf("?", from);
                if (pos != -1) {
                    String[] elements = queryWhere.substring(0, pos).split(" ");
                    // The word just before the placeholder, with <, > and = stripped, names the
                    // column. In "flag=?" the word "flag=" becomes "flag"; if that is a boolean
                    // column, a parameter "true" is inlined as "1".
                    if (booleanColumns.contains(elements[elements.length - 1].replaceAll("[<>[>=][<=][=][<][>]]", ""))) {
                        param = "" + parseBooleanFlag(param);
                    }
                    String literal = quoteLiteral(param);
                    queryWhere = queryWhere.substring(0, pos) + literal + queryWhere.substring(pos + 1);
                    // The search resumes after the inserted literal, so a "?" inside a value is
                    // never replaced. Parameters beyond the number of placeholders are ignored.
                    from = pos + literal.length();
                }
                i++;
            }
        }
        // rewrite the values compared against boolean columns to 0 or 1
        if (booleanColumns.size() > 0) {
            for (String column : booleanColumns) {
                // Visits each occurrence of the column name in turn, including the quoted 0 or 1
                // left by the parameter pass.
                int p = queryWhere.indexOf(column, 0);
                while (p != -1) {
                    String sub = queryWhere.substring(column.length() + p);
                    String token = sub;
                    if (sub.contains(" ")) {
                        token = sub.split(" ")[0];
                    }
                    // shift is the offset just past "=" or "<>" in the text after the column name.
                    // For sub = "=\"True\" AND x", the token is "=\"True\"" and shift is 1.
                    int shift = token.indexOf("=");
                    if (shift == -1) {
                        shift = token.indexOf("<>") + 2;
                    } else {
                        shift++;
                    }
                    // The value ends at the first space, at a ")" that comes before that space, or
                    // at the end of the query, so "=\"t\")" stops before the parenthesis.
                    int separator = sub.indexOf(" ");
                    int closing = sub.indexOf(")");
                    if (separator != -1 && closing > separator) {
                        closing = -1;
                    }
                    if (closing != -1) {
                        separator = closing;
                    }
                    if (separator == -1) {
                        separator = sub.length();
                    }
                    // When a value is found it is replaced by 0 or 1 and the search resumes after
                    // it; otherwise the search resumes after the column name. For example,
                    // flag="1" from the parameter pass becomes flag=1.
                    if (separator > shift) {
                        String value = "" + parseBooleanFlag(sub.substring(shift, separator));
                        queryWhere = queryWhere.substring(0, column.length() + p + shift) + value;
                        prev2 = queryWhere.length();
                        queryWhere = queryWhere + sub.substring(separator);
                        prev = prev2;
                    } else {
                        prev = column.length() + p;
                    }
                    p = queryWhere.indexOf(column, prev);
                }
            }
            return queryWhere;
        }
        return queryWhere;
    }

    /**
     * Needs an exact, case-sensitive match with the names from getColumnNames. On a mismatch it
     * throws BOUtilsInvalidColumnNameError, with the application and pool ids in the message.
     */
    public static void validateColumn(String column, List<String> columnNames, Integer applicationId, Integer poolId) throws ClientException {
        if (!columnNames.contains(column)) {
            throw new ClientException(ClientExceptionCode.BOUtilsInvalidColumnNameError, column + " is not a valid column of the BusinessObjectEntry table. (ApplicationId: " + applicationId + ", poolId: " + poolId + ")", LogTags.of("BOUtils"), null);
        }
    }

    /**
     * A null array passes, and the first unknown name throws.
     */
    public static void validateColumns(String[] columns, List<String> columnNames, Integer applicationId, Integer poolId) throws ClientException {
        if (columns != null) {
            for (String column : columns) {
                validateColumn(column, columnNames, applicationId, poolId);
            }
        }
    }

    /**
     * Finds each resource group name ignoring case, and throws when the text in the query differs
     * only in case. For example, group "Name" with a query containing "name=1" throws. After a
     * match with the right case, the search continues from the next space and stops when no space
     * follows.
     */
    public static void validateQueryColumns(String query, List<ResourceGroup> resourceGroupList, Integer applicationId, Integer poolId) throws ClientException {
        if (!StringUtil.isEmpty(query) && resourceGroupList != null) {
            String queryLC = query.toLowerCase();
            Iterator<ResourceGroup> it = resourceGroupList.iterator();
            while (it.hasNext()) {
                ResourceGroup rg = it.next();
                String name = rg.getName().toLowerCase();
                int i = 0;
                int p = queryLC.indexOf(name, i);
                while (true) {
                    if (p == -1) {
                        break;
                    }
                    String queryProperty = query.substring(p, name.length() + p);
                    if (rg.getName().equals(queryProperty)) {
                        i = queryLC.indexOf(" ", p + name.length());
                        if (i == -1) {
                            break;
                        }
                        p = queryLC.indexOf(name, i);
                    } else {
                        throw new ClientException(ClientExceptionCode.BOUtilsInvalidColumnNameError, queryProperty + " is not a valid column of the BusinessObjectEntry table. (ApplicationId: " + applicationId + ", poolId: " + poolId + ")", LogTags.of("BOUtils"), null);
                    }
                }
            }
        }
    }
}
