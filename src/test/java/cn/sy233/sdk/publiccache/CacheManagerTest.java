/*
 * Tests CacheManager's SQLite storage and CacheDao's table mapping. The first test writes values,
 * then clears the static instances of both classes by reflection, so getInstance builds fresh
 * objects over the same database. This shows that values come back from storage and not from
 * memory, and remove and clear are checked the same way. The second test builds a table from the
 * annotations on Scores, inserts a row by column names and reads it back into an object.
 */
package cn.sy233.sdk.publiccache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import testing.SdkTestBase;

/** The cache lives in SQLite, so its values outlive the CacheManager that wrote them. */
public class CacheManagerTest extends SdkTestBase {

    /** A new CacheManager (and CacheDao) over the same database, as after a restart. */
    private CacheManager reopen() throws Exception {
        // Both singletons are cleared, so the next getInstance builds both anew and only the
        // database carries over.
        for (Class<?> c : new Class<?>[]{CacheManager.class, CacheDao.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        return CacheManager.getInstance(activity);
    }

    @Test
    public void valuesSurviveANewInstanceAndRemoveAndClearReachTheDatabase() throws Exception {
        CacheManager cache = CacheManager.getInstance(activity);
        cache.put("token", "t-1");
        // A put on an existing key replaces its value, so t-2 is what comes back after reopening.
        cache.put("token", "t-2");
        cache.put("list", new ArrayList<>(Arrays.asList("a", "b")));
        cache.put("gone", 7);
        // A plain Object cannot be serialized. The put does not throw here, and after reopening
        // get returns null for this key.
        cache.put("unstorable", new Object());

        cache = reopen();
        assertEquals("the last value of a key is kept", "t-2", cache.get("token"));
        assertEquals(Arrays.asList("a", "b"), cache.get("list"));
        assertEquals(7, cache.get("gone"));
        assertNull("a value that cannot be serialized is not brought back", cache.get("unstorable"));
        // getOrDefault falls back to its second argument when the stored value cannot be read
        // back.
        assertEquals("fallback", cache.getOrDefault("unstorable", "fallback"));

        // remove reaches the database: the key stays gone after reopening while the other keys
        // remain.
        cache.remove("gone");
        cache = reopen();
        assertNull(cache.get("gone"));
        assertEquals("t-2", cache.get("token"));

        // clear empties the stored keys themselves, not just what this instance holds in memory.
        cache.clear();
        cache = reopen();
        assertNull(cache.get("token"));
        assertNull(cache.get("list"));
    }

    /** A cached class with a column named apart from its field, and a List field. */
    @Table(name = "Scores")
    public static class Scores {
        /**
         * isId marks this as the id column. The insert below sets no value for it.
         */
        @Column(name = "_id", isId = true)
        public long id;
        @Column(name = "player_name")
        public String player;
        @Column(name = "levels")
        public List<String> levels;
    }

    @Test
    public void aTableIsMadeAndReadByItsColumnNamesWithListsAsBlobs() {
        // An in-memory database, kept apart from the cache's own.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL(CacheDao.buildCreateTableSql(Scores.class));
        ContentValues row = new ContentValues();
        row.put("player_name", "p1");
        row.put("levels", CacheDao.serialize(new ArrayList<>(Arrays.asList("1", "2"))));
        db.insertOrThrow("Scores", null, row);
        Cursor cursor = db.query("Scores", null, null, null, null, null, null);
        cursor.moveToNext();
        // cursorToObject fills fields by their @Column names, so the player_name column sets
        // player.
        Scores read = (Scores) CacheDao.cursorToObject(cursor, Scores.class);
        assertEquals("p1", read.player);
        assertEquals(Arrays.asList("1", "2"), read.levels);
    }
}
