// Stand-in for the SDK's sign-in and billing backend (not the real server): answers by path only.
package server;

import app.http.HttpClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * An HTTP server on 127.0.0.1 (a free port) answering every path the SDK calls with the envelope
 * {"code":200,"msg":"...","data":{...}} that HttpResult parses. Requests are encrypted with a key
 * the SDK cannot send, so nothing is decrypted: each path has one answer, which a test may replace
 * with setAnswer. Billing answers (place order, balance pay, pay status) are "not paid" unless a
 * test sets them. Paths may be given as paths ("/sdk/user/paystatus") or as the SDK's full URLs.
 */
public class StubServer {

    /** the token header sent with every sign-in answer; HttpRequest caches it */
    public static final String TOKEN = "stub-token-10001";

    private static final Charset UTF8 = Charset.forName("utf-8");
    // Held so the level stays set: MockWebServer logs every request at INFO.
    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger(MockWebServer.class.getName());

    static {
        LOG.setLevel(java.util.logging.Level.WARNING);
    }

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private final Map<String, List<RecordedRequest>> received = new ConcurrentHashMap<>();
    private String baseUrl;

    private static class Answer {
        int status;
        String contentType;
        byte[] body;
        boolean signIn;

        Answer(int status, String contentType, byte[] body, boolean signIn) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.signIn = signIn;
        }
    }

    /**
     * Starts the server with the default answers and points the SDK at it. Returns the base URL,
     * http://127.0.0.1:PORT. Set answers after this call.
     */
    public String start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        baseUrl = "http://127.0.0.1:" + server.getPort();
        setDefaults();
        HttpClient.setServer(baseUrl);
        return baseUrl;
    }

    /** Stops the server; the SDK is no longer pointed at it. */
    public void shutdown() throws IOException {
        HttpClient.setServer(null);
        server.shutdown();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** The raw answer of a path, sent with HTTP 200. */
    public void setAnswer(String path, String json) {
        Answer old = answers.get(pathOf(path));
        answers.put(pathOf(path), new Answer(200, "application/json; charset=utf-8", json.getBytes(UTF8), old != null && old.signIn));
    }

    /** The answer of a path as an envelope; data is written by fastjson (a model, a map, or null). */
    public void setAnswer(String path, int code, String msg, Object data) {
        JSONObject envelope = new JSONObject();
        envelope.put("code", code);
        envelope.put("msg", msg);
        envelope.put("data", data);
        setAnswer(path, JSON.toJSONString(envelope));
    }

    /** The request bodies that arrived at a path, oldest first (form text "data=..." as the SDK sent it). */
    public List<String> requests(String path) {
        List<String> bodies = new ArrayList<>();
        for (RecordedRequest request : recorded(path)) {
            bodies.add(request.getBody().clone().readString(UTF8));
        }
        return bodies;
    }

    /** The last request that arrived at a path (method, headers, body), or null. */
    public RecordedRequest lastRequest(String path) {
        List<RecordedRequest> list = recorded(path);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private List<RecordedRequest> recorded(String path) {
        List<RecordedRequest> list = received.get(pathOf(path));
        synchronized (received) {
            return list == null ? new ArrayList<RecordedRequest>() : new ArrayList<>(list);
        }
    }

    /** "/a/b", "a/b" or "https://host/a/b?x=1" all give "/a/b". */
    private static String pathOf(String pathOrUrl) {
        HttpUrl url = HttpUrl.parse(pathOrUrl);
        if (url != null) {
            return url.encodedPath();
        }
        String path = pathOrUrl.startsWith("/") ? pathOrUrl : "/" + pathOrUrl;
        int query = path.indexOf('?');
        return query < 0 ? path : path.substring(0, query);
    }

    private MockResponse answer(RecordedRequest request) {
        String path = pathOf(request.getPath());
        synchronized (received) {
            List<RecordedRequest> list = received.get(path);
            if (list == null) {
                list = new ArrayList<>();
                received.put(path, list);
            }
            list.add(request);
        }
        Answer answer = answers.get(path);
        if (answer == null && path.startsWith("/img/")) {
            answer = new Answer(200, "image/png", png(16, 16, 0x20c2cc), false);
        } else if (answer == null && path.endsWith(".html")) {
            answer = new Answer(200, "text/html; charset=utf-8",
                    ("<html><body><p>" + path + "</p></body></html>").getBytes(UTF8), false);
        } else if (answer == null) {
            answer = new Answer(404, "application/json; charset=utf-8",
                    "{\"code\":404,\"msg\":\"no such path\",\"data\":null}".getBytes(UTF8), false);
        }
        // A fresh response each time: a sent body is used up.
        MockResponse response = new MockResponse().setResponseCode(answer.status)
                .setHeader("Content-Type", answer.contentType)
                .setBody(new Buffer().write(answer.body));
        if (answer.signIn) {
            response.setHeader("token", TOKEN);
        }
        return response;
    }

    // ------------------------------------------------------------------ default answers

    private void ok(String path, Object data) {
        setAnswer(path, 200, "ok", data);
    }

    private void signIn(String path, Object data) {
        ok(path, data);
        answers.get(pathOf(path)).signIn = true;
    }

    private static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private static JSONArray list(Object... items) {
        JSONArray a = new JSONArray();
        for (Object item : items) {
            a.add(item);
        }
        return a;
    }

    private void setDefaults() {
        long now = System.currentTimeMillis();
        long day = 24L * 3600 * 1000;
        String api = "/sdk/";

        // Sign-in: a UserInfo with a uid, two sub accounts (the default one can log in) and no money.
        JSONArray subAccounts = list(
                obj("id", "20001", "nickname", "小号1", "status", 1, "isDefault", true),
                obj("id", "20002", "nickname", "小号2", "status", 1, "isDefault", false));
        JSONObject user = obj("uid", "10001", "nickname", "player10001", "loginType", 2,
                "phone", "13800138000", "uName", "player10001", "isLoginPwd", true, "isPayPwd", false,
                "subAccounts", subAccounts, "balance", 0, "platformMoney", 0, "pGameMoney", 0,
                "totalcoupon", 2, "disVal", 100, "disDec", "", "pVal", 100);
        signIn(api + "user3rd/login", user);
        JSONObject qqUser = (JSONObject) user.clone();
        qqUser.put("loginType", 3);
        qqUser.put("openIdQQ", "QQ-OPENID-10001");
        qqUser.put("nicknameQQ", "qq10001");
        signIn(api + "user3rd/qqLogin", qqUser);
        signIn(api + "user/loginson", subAccounts.get(0));

        // Codes, registration, binding, passwords: success with no data.
        ok(api + "user/verifycode", obj());
        ok(api + "user3rd/registphone", obj("uid", "10002"));
        ok(api + "user3rd/registaccount", obj("uid", "10003"));
        ok(api + "user3rd/getrandomaccount", obj("uName", "sy" + (now % 100000000L), "pwd", "a1b2c3d4"));
        ok(api + "user3rd/bindubind", obj());
        ok(api + "user/pwdupdate", obj());
        ok(api + "user3rd/oppaypwd", obj());
        ok(api + "user/captcha", obj("url", baseUrl + "/img/captcha.png"));

        // Sub accounts
        ok(api + "user/registson", obj("id", "20003", "nickname", "小号3", "status", 1, "isDefault", false));
        ok(api + "user/updateson", obj());

        // User center
        ok(api + "game/csinfo", obj("cQQ", "800012345"));
        ok(api + "user/sdkmenu", obj("menu", list(
                obj("id", 5, "name", "论坛", "url", baseUrl + "/web/forum.html", "isorgmenu", false,
                        "iconpath", baseUrl + "/img/menu_forum.png", "desc", "玩家论坛", "sort", 3,
                        "isnew", true, "iscanguest", true),
                obj("id", 6, "name", "活动", "url", baseUrl + "/web/events.html", "isorgmenu", false,
                        "iconpath", baseUrl + "/img/menu_events.png", "desc", "最新活动", "sort", 4,
                        "isnew", false, "iscanguest", false))));
        ok(api + "user3rd/requestgamenewsurl", obj("url", baseUrl + "/web/news.html"));
        ok(api + "user3rd/requestoauthurl", obj("url", baseUrl + "/web/qq-oauth.html"));
        // The authorization page reports the QQ user through QqAuthDialog's JS bridge.
        answers.put("/web/qq-oauth.html", new Answer(200, "text/html; charset=utf-8", ("<html><body><script>"
                + "jsInterface.onQQLogin('QQ-OPENID-10001','qq10001','" + baseUrl + "/img/qq-avatar.png');"
                + "</script></body></html>").getBytes(UTF8), false));
        ok(api + "game/gifts", obj("gifts", list(
                obj("giftId", "301", "giftName", "新手礼包", "giftDetail", "金币x1000，体力药水x5",
                        "giftUsage", "在游戏设置-兑换码中输入", "expireData", now + 30 * day,
                        "giftCount", 1000, "giftRemain", 650, "isReceive", false),
                obj("giftId", "302", "giftName", "每日礼包", "giftDetail", "钻石x20",
                        "giftUsage", "在游戏设置-兑换码中输入", "expireData", now + 7 * day,
                        "giftCount", 500, "giftRemain", 0, "isReceive", false),
                obj("giftId", "303", "giftName", "首充礼包", "giftDetail", "坐骑x1",
                        "giftUsage", "在游戏设置-兑换码中输入", "expireData", now + 60 * day,
                        "giftCount", 200, "giftRemain", 120, "isReceive", true, "giftCode", "GIFT-303-7K2M"))));
        ok(api + "game/giftreceive", obj("giftCode", "GIFT-" + (now % 1000000L)));
        // Each coupon needs a least amount above what it takes off, so a coupon alone never pays.
        ok(api + "user3rd/couponlist", obj("couponList", list(
                obj("couponId", "401", "couponName", "满10减1", "couponDesc", "本游戏可用",
                        "reduceMoney", 100, "limitMoney", 1000, "limitTime", "2099-12-31", "useTime", ""),
                obj("couponId", "402", "couponName", "满50减5", "couponDesc", "本游戏可用",
                        "reduceMoney", 500, "limitMoney", 5000, "limitTime", "2099-12-31", "useTime", ""))));
        ok(api + "user/balance", obj("balance", 0, "platformMoney", 0, "pGameMoney", 0,
                "totalcoupon", 2, "disVal", 100, "disDec", "", "pVal", 100));
        ok(api + "user3rd/txnlist", obj("itemList", list(
                obj("time", "2024-05-01 10:20:30", "txNumber", "TX202405010001", "txTypes", 1,
                        "txDesc", "余额充值", "amount", 1000, "txPayType", 2),
                obj("time", "2024-05-02 18:05:11", "txNumber", "TX202405020002", "txTypes", 2,
                        "txDesc", "游戏消费", "amount", 600, "txPayType", 1, "gameOrderId", "G-0001",
                        "gameName", "示例游戏", "itemName", "60钻石", "itemId", "diamond60", "txPrice", 600,
                        "txDiscount", "", "mMoney", 500, "vMoney", 0, "pMoney", 0, "yMoney", 100,
                        "pGameMoney", 0),
                obj("time", "2024-05-03 09:00:00", "txNumber", "TX202405030003", "txTypes", 3,
                        "txDesc", "活动赠送", "amount", 50, "txPayType", 0))));

        // Billing: the order is created but not paid; balance pay and pay status say not paid.
        String tradeNo = "T" + now;
        ok(api + "user3rd/placeorder", obj("tradeNo", tradeNo, "status", 1,
                "responseBody", "app_id=stub&out_trade_no=" + tradeNo + "&total_amount=0.00",
                "tradeType", "wx", "url", baseUrl + "/web/wxpay.html"));
        ok(api + "user/placeorder", obj("tradeNo", tradeNo, "status", 1,
                "responseBody", "app_id=stub&out_trade_no=" + tradeNo + "&total_amount=0.00",
                "tradeType", "wx", "url", baseUrl + "/web/wxpay.html"));
        setAnswer(api + "user/paybalance", 400, "余额不足，订单未支付", null);
        ok(api + "user/paystatus", obj("status", 3));

        // Usage reports
        for (String report : new String[]{"device", "launch", "stays", "events", "errors"}) {
            ok(api + "rpt/" + report, obj());
        }
    }

    /** A solid-colour RGB PNG of w x h pixels. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream zip = new DeflaterOutputStream(raw);
            for (int y = 0; y < h; y++) {
                zip.write(0);
                for (int x = 0; x < w; x++) {
                    zip.write(rgb >> 16);
                    zip.write(rgb >> 8);
                    zip.write(rgb);
                }
            }
            zip.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            Buffer header = new Buffer().writeInt(w).writeInt(h)
                    .writeByte(8).writeByte(2).writeByte(0).writeByte(0).writeByte(0);
            chunk(out, "IHDR", header.readByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(UTF8);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(new Buffer().writeInt(data.length).readByteArray());
        out.write(typeBytes);
        out.write(data);
        out.write(new Buffer().writeInt((int) crc.getValue()).readByteArray());
    }
}
