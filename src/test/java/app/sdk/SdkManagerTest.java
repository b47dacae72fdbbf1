/*
 * Checks what SdkManager init leaves in CacheManager: game info with the app key, a value under
 * "HeaderUUID", a non-empty user-center menu and the floating button's dot value. It also checks
 * that the server saw exactly one device report.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import app.config.ApiUrls;
import app.core.FloatingButtonHelper;
import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.usercenter.model.GameInfo;
import cn.sy233.sdk.usercenter.model.MenuItem;

import java.util.List;

import org.junit.Test;

import testing.SdkTestBase;

public class SdkManagerTest extends SdkTestBase {

    @Test
    public void initCachesGameInfoAndDeviceAndLoadsTheMenu() {
        initSdk();
        // The menu comes from a network answer after init returns, so the test waits for it before
        // reading any of the cached values.
        waitFor(() -> CacheManager.peekInstance().get("menuKey") != null);
        GameInfo info = (GameInfo) CacheManager.peekInstance().get(ApiUrls.GAME_INFO_KEY);
        assertEquals("appkey-1", info.appKey);
        assertNotNull(CacheManager.peekInstance().get("HeaderUUID"));
        // The cache returns Object, and the menu is stored as a List of MenuItem, hence the
        // unchecked cast.
        List<MenuItem> menu = (List<MenuItem>) CacheManager.peekInstance().get("menuKey");
        assertFalse(menu.isEmpty());
        assertNotNull(CacheManager.peekInstance().get(FloatingButtonHelper.DOT_KEY));
        assertEquals(1, server.requests("/sdk/rpt/device").size());
    }
}
