// Business-object query helpers for service scripts: they build the query objects that DataManager.queryBOs and
// DataManager.countBOs take. The keys are those of the DataManager API's boQuery and boCountQuery JSON; other keys
// (applicationname, key, distinct, joins, groupBy, having, keys) can be set on the result.
function createBOQuery(poolname, thingId, selection, selectionArgs, columns, orderBy, limit) {
    return { poolname: poolname, thingId: thingId, selection: selection, selectionArgs: selectionArgs,
        columns: columns, orderBy: orderBy, limit: limit };
}

function createBOCountQuery(poolname, thingId, selection, selectionArgs) {
    return { poolname: poolname, thingId: thingId, selection: selection, selectionArgs: selectionArgs };
}
