package cn.sy233.sdk.publiccache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import testing.SdkTestBase;

/** Job 28: the cache lives in SQLite, so its values outlive the CacheManager that wrote them. */
public class CacheManagerTest extends SdkTestBase {

    /** A new CacheManager (and CacheDao) over the same database, as after a restart. */
    private CacheManager reopen() throws Exception {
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
        cache.put("token", "t-2");
        cache.put("list", new ArrayList<>(Arrays.asList("a", "b")));
        cache.put("gone", 7);
        cache.put("unstorable", new Object());

        cache = reopen();
        assertEquals("the last value of a key is kept", "t-2", cache.get("token"));
        assertEquals(Arrays.asList("a", "b"), cache.get("list"));
        assertEquals(7, cache.get("gone"));
        assertNull("a value that cannot be serialized is not brought back", cache.get("unstorable"));
        assertEquals("fallback", cache.getOrDefault("unstorable", "fallback"));

        cache.remove("gone");
        cache = reopen();
        assertNull(cache.get("gone"));
        assertEquals("t-2", cache.get("token"));

        cache.clear();
        cache = reopen();
        assertNull(cache.get("token"));
        assertNull(cache.get("list"));
    }
}
