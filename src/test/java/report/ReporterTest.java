/*
 * Checks that Reporter's page, event and error reports, and the device report sent at init, each
 * reach their /sdk/rpt/ path exactly once, by reading back what the SDK sent. The KnownKey shadow
 * makes the SDK encrypt with KEY. sent() then undoes the request encoding (form field, URL,
 * Base64, 3DES) and parses the JSON. Each report is checked before the next call is made, so every
 * path holds a single request when it is read. The closing counts show that earlier reports are
 * not sent again.
 */
package report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.TripleDesUtils;
import app.sdk.SdkManager;
import cn.sy233.sdk.publiccache.CacheManager;
import device.DeviceIdHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import testing.SdkTestBase;

/**
 * What a game reports through Reporter reaches its report path. Requests are
 * encrypted with a fresh 3DES key; the key is fixed here so the test can read what was sent.
 */
@Config(shadows = ReporterTest.KnownKey.class)
public class ReporterTest extends SdkTestBase {

    /**
     * 24 bytes, the length of a 3DES key; the shadow hands it to the SDK, and sent() decrypts with
     * this same array.
     */
    private static final byte[] KEY = "test-key-0123456789abcde".getBytes();

    @Implements(TripleDesUtils.class)
    public static class KnownKey {
        @Implementation
        public static byte[] generateKey() {
            return KEY;
        }
    }

    /** The parameters of the only request that reached the report path. */
    private JSONObject sent(String report) throws Exception {
        String path = "/sdk/rpt/" + report;
        // Waiting for the first request and then idling 100 ms more lets a late duplicate arrive,
        // so the count assertion below can catch it.
        waitFor(() -> server.requests(path).size() > 0);
        idle(100);
        assertEquals("one request at " + path, 1, server.requests(path).size());
        // Only the first form field is read; anything after the first & is ignored.
        String data = server.requests(path).get(0).split("&")[0];
        assertTrue(data.startsWith("data="));
        // substring(5) drops "data=". The value is decoded in the reverse order of its encoding:
        // URL decoding, then Base64, then 3DES under KEY.
        byte[] encrypted = Base64.getDecoder().decode(URLDecoder.decode(data.substring(5), "utf-8"));
        return JSON.parseObject(new String(TripleDesUtils.decrypt(encrypted, KEY), "utf-8"));
    }

    @Test
    public void pageEnterLeaveEventAndErrorEachReachTheirReportPath() throws Exception {
        initSdk();
        String pkg = activity.getPackageName();

        // The calls run in the order a game makes them: markPageStart, the page enter, then the
        // leave after at least 30 ms.
        Reporter.markPageStart(activity);
        Reporter.reportPageEnter(activity, "MainPage");
        JSONObject open = sent("launch").getJSONArray("opens").getJSONObject(0);
        assertEquals("MainPage", open.getString("activityName"));
        assertEquals(pkg, open.getString("packageName"));
        assertEquals(1, open.getIntValue("action"));
        assertTrue(open.getLongValue("time") > 0);

        // The sleep gives the stay a lower bound, so its duration is asserted to be at least 30.
        Thread.sleep(30);
        Reporter.reportPageLeave(activity);
        JSONObject stay = sent("stays").getJSONArray("activitys").getJSONObject(0);
        // The stay carries the Activity's class name, not the "MainPage" given to reportPageEnter.
        assertEquals(activity.getClass().getSimpleName(), stay.getString("activityName"));
        assertTrue(stay.getLongValue("duration") >= 30);
        assertEquals(pkg, stay.getString("packageName"));

        Map<String, Object> params = new HashMap<>();
        params.put("level", 3);
        // The params map and the duration of 15 are expected back as eventParams.level = 3 and
        // eventDuration = 15.
        Reporter.reportEventWithDuration(activity, "1001", params, 15);
        JSONObject event = sent("events").getJSONArray("events").getJSONObject(0);
        assertEquals("1001", event.getString("eventId"));
        assertEquals(3, event.getJSONObject("eventParams").getIntValue("level"));
        assertEquals(15, event.getIntValue("eventDuration"));

        Reporter.reportError(activity, "crash in level 3");
        JSONObject error = sent("errors").getJSONArray("errors").getJSONObject(0);
        assertEquals("crash in level 3", error.getString("errorMsg"));
        assertTrue(error.getLongValue("time") > 0);

        // what was sent left the queue: nothing goes out twice
        Reporter.reportEvent(activity, "1002");
        // Waits for the second events request, then idles 200 ms so that any re-send of launch,
        // stays or errors would be counted.
        waitFor(() -> server.requests("/sdk/rpt/events").size() == 2);
        idle(200);
        assertEquals(1, server.requests("/sdk/rpt/launch").size());
        assertEquals(1, server.requests("/sdk/rpt/stays").size());
        assertEquals(1, server.requests("/sdk/rpt/errors").size());
        assertEquals(2, server.requests("/sdk/rpt/events").size());
    }

    @Test
    public void deviceIsReportedOnceAndItsIdCachedAfter() throws Exception {
        // Only init runs here; no Reporter call is needed for the device report.
        initSdk();
        JSONObject device = sent("device");
        String id = DeviceIdHelper.getDeviceId(activity);
        assertEquals(id, device.getString("uuid"));
        assertEquals(activity.getPackageName(), device.getString("packageName"));
        // Form width*height in digits, e.g. "480*800".
        assertTrue(device.getString("resolution").matches("\\d+\\*\\d+"));
        // Polls the cache instead of reading it once, then requires the cached value to equal the
        // uuid that was sent.
        waitFor(() -> CacheManager.peekInstance().get("UUID") != null);
        assertEquals(id, CacheManager.peekInstance().get("UUID"));

        // A second init with the same appkey and channel; after 300 ms of idling, the device path
        // must still have only its first request.
        SdkManager.getInstance().init(activity, "appkey-1", "channel-1");
        idle(300);
        assertEquals(1, server.requests("/sdk/rpt/device").size());
    }
}
