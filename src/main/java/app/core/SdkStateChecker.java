/*
 * Inspects the shared cache to tell whether SDK setup has run, and removes the session entries.
 * Both methods use peekInstance and cope with the cache not existing yet.
 */
package app.core;

import app.config.ApiUrls;

import cn.sy233.sdk.publiccache.CacheManager;

public class SdkStateChecker {

    /**
     * Ready once SdkManager.init has created the cache and stored the game info.
     */
    public static boolean isReady() {
        CacheManager cache = CacheManager.peekInstance();
        // Both the cache and the game info entry must exist; if either is missing the SDK counts
        // as not ready and the problem is logged.
        boolean ready = cache != null && cache.get(ApiUrls.GAME_INFO_KEY) != null;
        if (!ready) {
            Logger.log("SDK not initialised: call SdkManager.init first");
        }
        return ready;
    }

    /**
     * Drops the cached session token and user, so the next login starts afresh.
     */
    public static void clearSession() {
        CacheManager cache = CacheManager.peekInstance();
        // Before the cache exists there is no session to clear, so the call does nothing.
        if (cache != null) {
            cache.remove("token");
            cache.remove("UserInfo");
        }
    }
}
