/*
 * Shared pay-flow helpers for the dialog tests. `pay` starts a purchase through `SdkManager` and
 * collects each callback outcome into `results`. `payAnd` taps pay and then a button of the
 * confirm dialog that tap raises. After every test, the Alipay and WeChat results are put back to
 * a cancel outcome, so a result one test configures never reaches the next.
 */
package app.dialog;

import android.app.DialogFragment;
import android.widget.TextView;

import app.payment.PayController;
import app.sdk.SdkManager;
import cn.sy233.pay.wxpay.WXPayService;

import com.alipay.sdk.app.PayTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import testing.SdkTestBase;

/** The steps a game and its player take before and while paying. */
public abstract class GamePayTestBase extends SdkTestBase {

    /** What the game's IPayResultCallback got, as "code msg". */
    protected final List<String> results = new ArrayList<>();

    @After
    public void resetBillingStandIns() {
        PayTask.setResult("6001", "用户取消支付");
        WXPayService.setRecode(PayController.PAY_CANCELLED);
    }

    /** SdkManager.pay as the game calls it; the pay dialog once its balance and coupons are in (or it ended). */
    protected GameChargeDialog pay(int price) {
        SdkManager.getInstance().pay(activity, "S1", "1", "G-1", price, "diamond", "钻石",
                (code, msg) -> results.add(code + " " + msg));
        GameChargeDialog d = (GameChargeDialog) dialog("GameChargeDialog");
        // Returns once the flow has already reported to the game, or once loading is gone and the
        // coupon line has text. `&&` binds tighter than `||`, so the two dialog checks form one
        // condition.
        waitFor(() -> !results.isEmpty() || !d.loadingDialog.isShowing()
                && text(d, "sy233tv_select_coupon").length() > 0);
        return d;
    }

    protected String text(DialogFragment d, String name) {
        return ((TextView) view(d, name)).getText().toString();
    }

    /** Taps pay, then the named button of the dialog it brings up (bt_ok / bt_cancel). */
    protected void payAnd(DialogFragment d, String button) {
        click(d, "sy233bt_pay");
        // The confirm dialog is a plain `Dialog`, not a fragment, so it is taken from
        // `ShadowDialog`. The 100 ms idle lets the click's work run.
        ShadowDialog.getLatestDialog().findViewById(id(button)).performClick();
        idle(100);
    }
}
