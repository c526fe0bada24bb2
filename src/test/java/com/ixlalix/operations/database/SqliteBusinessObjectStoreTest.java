/*
 * Exercises the business-object store on the synced pool, mostly through DataManager calls that
 * take JSON query strings and answer JSON text, which the tests compare as strings or as key sets.
 * Every test starts from the @Before hook's logged-in state, with the pool holding the synced
 * entries c1 and c2. The keys helper turns a queryBusinessObjects answer into its top-level key
 * set, so membership checks do not depend on value layout or order. The last test skips the API
 * and drives SqliteMigrations.addColumn directly on an in-memory SQLite database.
 */
package com.ixlalix.operations.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.ixlalix.operations.AppTestBase;
import com.ixlalix.operations.component2.DataType;
import com.ixlalix.operations.sqlite.SqliteMigrations;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules of the business-object store, through the DataManager API on the pool "customers" a sync delivered. */
public class SqliteBusinessObjectStoreTest extends AppTestBase {

    @Before
    public void loginSyncAndStartBundle() {
        // Runs before every test, so the counts of 2 below rest on the two synced entries c1 and
        // c2 being present.
        loginSyncAndStartMain();
    }

    /**
     * Wraps POOL and the fragment in braces, so callers pass a fragment that begins with a comma,
     * or an empty string for the whole pool; Gson reads the answer as a Map and only its keys are
     * returned.
     */
    Set<?> keys(String boQuery) {
        return new Gson().fromJson(dm("queryBusinessObjects", "boQuery", "{" + POOL + boQuery + "}"), Map.class).keySet();
    }

    @Test
    public void thingIdNarrowsCountsQueriesAndFunctions() {
        // c3 is stored under thingId 5, so the checks below show thingId as a filter: 5 sees only
        // c3 (count 1), while thingId 0 sees only the synced c1 and c2 (count 2).
        dm("insertOrUpdateBusinessObject", "applicationname", "demo", "poolname", "customers", "thingId", 5, "key", "c3",
                "businessObject", Map.of("name", "Carl"));
        assertEquals("1", dm("countBusinessObjects", "boCountQuery", "{" + POOL + ",\"thingId\":5}"));
        assertEquals("2", dm("countBusinessObjects", "boCountQuery", "{" + POOL + ",\"thingId\":0,\"selection\":\"name <> ?\",\"selectionArgs\":[\"x\"]}"));
        assertEquals(Set.of("c3"), keys(",\"thingId\":5"));
        // A function query answers its scalar as a JSON number, so COUNT(*) over the single
        // thingId-5 entry reads 1.0 rather than 1.
        assertEquals("1.0", dm("functionQueryBusinessObjects", "boFunctionQuery", "{" + POOL + ",\"selectFunction\":\"COUNT(*)\",\"thingId\":5}"));
        // Looking up c3 under thingId 0 does not find it, and the answer is the text null rather
        // than an error.
        assertEquals("null", dm("queryBusinessObject", "boQuery", "{" + POOL + ",\"key\":\"c3\",\"thingId\":0}"));
    }

    @Test
    public void queryBuildingKeysLimitOffsetAndColumnNames() {
        // A key that does not exist, c9, is dropped silently from the keys filter, so only c2
        // comes back.
        assertEquals(Set.of("c2"), keys(",\"keys\":[\"c2\",\"c9\"]"));
        // Ordered by name, limit "1 offset 1" skips the first entry and returns the second, c2;
        // the limit is passed as text, so the offset clause rides along in it, and only the
        // requested name column appears.
        assertEquals("{\"c2\":{\"name\":\"Bob\"}}", dm("queryBusinessObjects", "boQuery",
                "{" + POOL + ",\"columns\":[\"name\"],\"orderBy\":\"name\",\"limit\":\"1 offset 1\"}"));
        // named fields are matched case-sensitively, in columns and in the selection
        assertTrue(callError("DataManager", 2, "queryBusinessObjects", "boQuery", "{" + POOL + ",\"columns\":[\"NAME\"]}")
                .contains("NAME is not a valid column"));
        assertTrue(callError("DataManager", 2, "countBusinessObjects", "boCountQuery", "{" + POOL + ",\"selection\":\"Name = ?\",\"selectionArgs\":[\"Bob\"]}")
                .contains("Name is not a valid column"));
    }

    @Test
    public void syncedEntriesAreImmutableUnlessDeletionIsForced() {
        // An entry delivered by the sync, c1, refuses an ordinary delete by key.
        assertTrue(callError("DataManager", 2, "deleteBusinessObject", "applicationname", "demo", "poolname", "customers", "key", "c1")
                .contains("Entry is marked as immutable"));
        // Updating the synced c1 still succeeds, and a locally inserted entry mine is added, so
        // the bulk delete below has immutable entries and one local entry to act on.
        dm("insertOrUpdateBusinessObject", "applicationname", "demo", "poolname", "customers", "key", "c1", "businessObject", "changed");
        dm("insertOrUpdateBusinessObject", "applicationname", "demo", "poolname", "customers", "key", "mine", "businessObject", "own");
        // The selection matches every row, yet only mine is deleted, leaving c1 and c2; the key
        // column is quoted because of its # sign.
        dm("deleteBusinessObjects", "applicationname", "demo", "poolname", "customers", "selection", "\"#key\" <> ?", "selectionArgs", new String[]{"x"});
        assertEquals(Set.of("c1", "c2"), keys(""));
        // forceDelete overrides the immutability mark, so c1 is removed by its key.
        dm("deleteBusinessObjects", "applicationname", "demo", "poolname", "customers", "keys", new String[]{"c1"}, "forceDelete", true);
        assertEquals(Set.of("c2"), keys(""));
    }

    @Test
    public void aMoveToWhereThePoolIsFailsAndKeepsThePool() {
        // The pool starts at type 0, so a move to type 0 fails with a type mismatch and the count
        // stays at 2.
        String error = callError("DataManager", 2, "moveBusinessObjectPool", "pool", "{" + POOL + "}", "targetPoolType", 0);
        assertTrue(error, error.contains("DABOPoolTypeMismatchError"));
        assertEquals("2", dm("countBusinessObjects", "boCountQuery", "{" + POOL + "}"));
        // The move to type 1 succeeds; repeating it then fails the same way, and the listing and
        // the count show the pool and both entries unchanged.
        dm("moveBusinessObjectPool", "pool", "{" + POOL + "}", "targetPoolType", 1);
        callError("DataManager", 2, "moveBusinessObjectPool", "pool", "{" + POOL + "}", "targetPoolType", 1);
        assertEquals("[{\"poolname\":\"customers\",\"applicationname\":\"demo\",\"pooltype\":1}]", dm("listBusinessObjectPools"));
        assertEquals("2", dm("countBusinessObjects", "boCountQuery", "{" + POOL + "}"));
    }

    @Test
    public void notNullColumnsAddedWithABooleanOrFloatDefaultTakeIt() throws Exception {
        // A null path gives an in-memory database, so addColumn is checked without the app's
        // stores.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE T (k TEXT)");
        db.execSQL("INSERT INTO T VALUES ('a')");
        // Each column is added NOT NULL with a default while row 'a' already exists, so that row
        // must take the default: true reads back as 1, the float 1.5 as 1.5, and the integer 2
        // given for a FLOAT column as 2.0.
        SqliteMigrations.addColumn(db, "T", "flag", DataType.BOOLEAN, true, true);
        SqliteMigrations.addColumn(db, "T", "rate", DataType.FLOAT, true, 1.5f);
        SqliteMigrations.addColumn(db, "T", "weight", DataType.FLOAT, true, 2);
        try (Cursor c = db.rawQuery("SELECT flag, rate, weight FROM T", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertEquals(1.5, c.getDouble(1), 0);
            assertEquals(2.0, c.getDouble(2), 0);
        }
    }
}
