package com.ixlalix.operations.jsengine.v8.utils;

import com.eclipsesource.v8.V8Object;
import com.google.gson.Gson;
import com.ixlalix.operations.component2.CountQuery;
import com.ixlalix.operations.component2.SelectQuery;

/**
 * Reads the query objects that scripts pass to DataManager.queryBOs and countBOs. Their keys are the JSON names
 * of SelectQuery and CountQuery (the same JSON the DataManager API takes as boQuery and boCountQuery).
 */
public class V8DomainObjectUtils {

    /** Both are copied through the constructor, which adds the thingId condition, as DataManagerApi does. */
    public static SelectQuery convertV8Object2BOQuery(V8Object query) {
        Gson gson = new Gson();
        SelectQuery parsed = query == null ? null : gson.fromJson(gson.toJsonTree(V8Utils.optV8Object2NativeObject(query)), SelectQuery.class);
        return parsed == null ? null : new SelectQuery(parsed);
    }

    public static CountQuery convertV8Object2BOCountQuery(V8Object query) {
        Gson gson = new Gson();
        CountQuery parsed = query == null ? null : gson.fromJson(gson.toJsonTree(V8Utils.optV8Object2NativeObject(query)), CountQuery.class);
        return parsed == null ? null : new CountQuery(parsed);
    }
}
