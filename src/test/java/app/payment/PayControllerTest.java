/*
 * Drives third-party payments from the charge dialog and checks when PayController reports success
 * to the game. Each test signs in, opens a GameChargeDialog for 6000, picks a channel and presses
 * OK, and the stub server answers order placement. A pay counts as done only once the pay-status
 * poll returns status 2. Between attempts on the same dialog, the tests switch the answers of
 * PayTask, the bound WXPayService and the server. They then read the outcome from toasts, the
 * collected results and the requests the server recorded.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.dialog.GameChargeDialog;
import app.dialog.GamePayTestBase;
import cn.sy233.pay.wxpay.WXPayService;
import cn.sy233.sdk.WebviewActivity;

import com.alipay.sdk.app.PayTask;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Third-party payments from the pay dialog and the pay-status poll. */
public class PayControllerTest extends GamePayTestBase {

    /**
     * Registers bare PackageInfo entries with Robolectric's package manager, so any check for an
     * installed app finds these packages.
     */
    private void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
    }

    private void paid() {
        // Makes the pay-status endpoint answer with status 2, the value these tests treat as paid.
        server.setAnswer("/sdk/user/paystatus", 200, "ok", Map.of("status", 2));
    }

    private void toast(String text) {
        // A toast may appear only after a network answer has been handled, so the helper waits for
        // the text first. The assert then gives a readable failure if the toast never came.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayIsNotPaidUntilBothAlipayAndThePayStatusSayPaid() {
        signIn();
        GameChargeDialog d = pay(6000);
        click(d, "sy233iv_alipay");
        payAnd(d, "bt_ok");
        toast("用户取消支付");
        // The first attempt ends on the PayTask result alone; the status endpoint has not been
        // asked yet.
        assertEquals(0, server.requests("/sdk/user/paystatus").size());

        // From now on PayTask answers 9000. The pay still needs the status poll to agree, which is
        // what the next attempt shows.
        PayTask.setResult("9000", "");
        payAnd(d, "bt_ok");
        toast("交易失败"); // the server's status stays "not paid"
        assertTrue(results.isEmpty());

        paid();
        payAnd(d, "bt_ok");
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of("0 支付成功"), results);
        // Each of the three presses placed its own order, which gives three placeorder requests.
        assertEquals(3, server.requests("/sdk/user3rd/placeorder").size());
    }

    @Test
    public void wechatCashierServiceAnswersThroughOnRecode() {
        install("com.tencent.mm", "cn.sy233.pay");
        Intent bind = new Intent("cn.sy233.pay.action").setPackage("cn.sy233.pay")
                .setComponent(new ComponentName("cn.sy233.pay", "cn.sy233.pay.wxpay.WXPayService"));
        WXPayService service = Robolectric.setupService(WXPayService.class);
        // Binding an intent for that component now returns the Robolectric service's binder, so
        // PayController talks to WXPayService in the same process.
        shadowOf(activity.getApplication())
                .setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        signIn();
        GameChargeDialog d = pay(6000);
        // The service answers -4 on this attempt. The test expects the toast below, and afterwards
        // one service connection that has been unbound.
        WXPayService.setRecode(-4);
        payAnd(d, "bt_ok"); // WeChat is the preset channel
        toast("请打开微信");
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());

        // Even with PAY_SUCCESS from the service, the pay goes through the status poll, hence
        // paid() before pressing OK.
        WXPayService.setRecode(PayController.PAY_SUCCESS);
        paid();
        payAnd(d, "bt_ok");
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of("0 支付成功"), results);
    }

    /** Places a WeChat H5 order and opens the page PayController starts. */
    private ActivityController<WebviewActivity> h5Page(GameChargeDialog d) {
        payAnd(d, "bt_ok");
        // peek waits without taking the intent; the get below takes it off the queue, so a second
        // h5Page call sees only its own started activity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        ActivityController<WebviewActivity> page = Robolectric.buildActivity(WebviewActivity.class, started).setup();
        // The page's WebView is the first child of the content view. It must have loaded the url
        // given in the placeorder answer.
        WebView web = (WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.getBaseUrl() + "/web/wxpay.html", shadowOf(web).getLastLoadedUrl());
        return page;
    }

    @Test
    public void wechatH5PageReportsBackAndThePollFinishesThePay() {
        install("com.tencent.mm");
        signIn();
        // The wxh5 trade type carrying a url makes PayController open that url in WebviewActivity.
        server.setAnswer("/sdk/user3rd/placeorder", 200, "ok", Map.of("tradeNo", "T1", "status", 1,
                "tradeType", "wxh5", "url", server.getBaseUrl() + "/web/wxpay.html"));
        GameChargeDialog d = pay(6000);
        ActivityController<WebviewActivity> page = h5Page(d);
        // Leaving by back without any report from the page makes the pay fail and finishes the
        // page.
        page.get().onBackPressed(); // left without paying
        toast("支付失败");
        assertTrue(page.get().isFinishing());

        paid();
        page = h5Page(d);
        // Stopping and restarting the page stands for returning from the other app. The restart
        // leads to the status poll, which now says paid. The back press earlier made no poll, so
        // exactly one status request exists.
        page.pause().stop().restart(); // back from WeChat
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of("0 支付成功"), results);
        assertEquals(1, server.requests("/sdk/user/paystatus").size());
    }
}
