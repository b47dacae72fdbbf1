/*
 * Sends signed requests through HttpRequest to the local server and checks what reaches
 * ResultCallback. send() enqueues a request parsed into UserBalance and polls until Outcome
 * records an answer. The tests cover a parsed 200 answer delivered on the main thread and the
 * error form for non-200 codes, unknown paths and bodies that do not parse. They also cover a 401,
 * which makes the request sign in again with the stored login and then repeat itself.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import app.config.ApiUrls;
import app.payment.AccountManager;
import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserBalance;
import cn.sy233.sdk.usercenter.model.UserInfo;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;

import server.StubServer;
import testing.SdkTestBase;

/** HttpRequest through the server setting, the envelope, the error form and re-login. */
public class HttpRequestTest extends SdkTestBase {

    private static final String BALANCE = "/sdk/user/balance";

    /** Records the one outcome of a request and the thread it arrived on. */
    static class Outcome implements ResultCallback {
        /**
         * Both flags are volatile because the test thread polls them while the callback sets them
         * on another thread.
         */
        volatile boolean done, onMain;
        int code;
        String msg;
        HttpResult result;

        public void onResult(int code, String msg) {
            arrive(code);
            this.msg = msg;
        }

        public void onResult(int code, HttpResult result) {
            arrive(code);
            this.result = result;
        }

        /**
         * Shared by both callback forms. It records the code and whether the calling thread is
         * running the main looper.
         */
        private void arrive(int code) {
            this.code = code;
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }
    }

    private Outcome send(String url) {
        Outcome outcome = new Outcome();
        // postSigned sends the parameters as a signed form body, which the first test checks on
        // the server side.
        new HttpRequest.Builder().setUrl(url).postSigned().build().enqueue(outcome, UserBalance.class);
        waitFor(() -> outcome.done);
        return outcome;
    }

    @Before
    public void init() {
        initSdk();
    }

    @Test
    public void requestReachesTheLocalServerAndItsAnswerArrivesParsedOnTheMainThread() {
        JSONObject data = new JSONObject();
        data.put("balance", 1234);
        data.put("disDec", "9折");
        server.setAnswer(BALANCE, 200, "ok", data);

        Outcome outcome = send(ApiUrls.BALANCE_URL);
        assertEquals(1, server.requests(BALANCE).size());
        // The received body starts with data=, so the signed parameters travel as a single form
        // field.
        assertTrue(server.requests(BALANCE).get(0).startsWith("data="));
        assertTrue(outcome.onMain);
        assertEquals(200, outcome.code);
        assertEquals("ok", outcome.result.msg);
        assertTrue(outcome.result.rawJson.contains("9折"));
        UserBalance balance = (UserBalance) outcome.result.result;
        assertEquals(1234, balance.balance);
        assertEquals("9折", balance.disDec);
    }

    @Test
    public void answersOtherThan200ArriveInTheErrorForm() {
        // A 500 envelope's msg arrives through the (code, msg) form, still on the main thread.
        server.setAnswer(BALANCE, 500, "服务器繁忙", null);
        Outcome outcome = send(ApiUrls.BALANCE_URL);
        assertEquals(500, outcome.code);
        assertEquals("服务器繁忙", outcome.msg);
        assertTrue(outcome.onMain);

        // A path the server does not know yields 404 with the server's own message.
        outcome = send(ApiUrls.BASE_URL + "sdk/no/such/path");
        assertEquals(404, outcome.code);
        assertEquals("no such path", outcome.msg);

        // A body that is not an envelope ends as code 1000 with no result. So does an envelope
        // whose data is an array rather than a UserBalance object.
        server.setAnswer(BALANCE, "<html>gateway</html>");
        outcome = send(ApiUrls.BALANCE_URL);
        assertEquals("a body that is not an envelope", 1000, outcome.code);
        assertEquals(null, outcome.result);

        server.setAnswer(BALANCE, "{\"code\":200,\"msg\":\"ok\",\"data\":[1]}");
        outcome = send(ApiUrls.BALANCE_URL);
        assertEquals("data that does not parse", 1000, outcome.code);
    }

    @Test
    public void answer401SignsInAgainAndRetriesTheRequest() throws Exception {
        UserInfo user = new UserInfo();
        user.uid = "10001";
        user.loginModel = new LoginModel();
        user.loginModel.uName = "player10001";
        user.loginModel.loginType = 2;
        // This stored login is what the 401 handling signs in with again.
        user.loginModel.setPwd("secret1", true);
        AccountManager.getInstance(activity).setUserInfo(user);
        // Every balance request answers 401 until the answer is changed below, so the first
        // attempt always fails.
        server.setAnswer(BALANCE, 401, "token expired", null);

        Outcome outcome = new Outcome();
        new HttpRequest.Builder().setUrl(ApiUrls.BALANCE_URL).postSigned().build().enqueue(outcome, UserBalance.class);
        // The sign-in's answer waits for the main looper, so the retry cannot start before this.
        for (int i = 0; i < 400 && server.requests("/sdk/user3rd/login").isEmpty(); i++) {
            Thread.sleep(25);
        }
        server.setAnswer(BALANCE, 200, "ok", new JSONObject());
        waitFor(() -> outcome.done);

        // There is exactly one sign-in and two balance requests: the failed one and its single
        // retry. The token and the user's two sub-accounts come from the sign-in answer.
        assertEquals(1, server.requests("/sdk/user3rd/login").size());
        assertEquals(2, server.requests(BALANCE).size());
        assertEquals(200, outcome.code);
        assertTrue(outcome.result.result instanceof UserBalance);
        assertEquals(StubServer.TOKEN, CacheManager.peekInstance().get("token"));
        assertEquals(2, AccountManager.getInstance(activity).getUserInfo().subAccounts.size());
    }
}
