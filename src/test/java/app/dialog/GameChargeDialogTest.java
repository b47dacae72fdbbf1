/*
 * Tests the game pay flow: SdkManager.pay, then GameChargeDialog, then the game's callback.
 * GamePayTestBase's pay(amount) opens the dialog, and results records each callback as a code and
 * a message. The balance stub sets the funds. The dialog then applies the best coupon, private
 * money, coins and balance, in that order, until the price is covered. The tests cover the pay
 * password, order failures, picking a coupon, recreation, early endings and guests.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.payment.AccountManager;
import app.sdk.SdkManager;
import cn.sy233.sdk.usercenter.model.UserInfo;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SdkManager.pay → GameChargeDialog → the game's IPayResultCallback. */
public class GameChargeDialogTest extends GamePayTestBase {

    /**
     * Amounts are in cents. disVal is the percentage of the price paid: 100 gives no discount, and
     * 90 turns 60.00 into 54.00.
     */
    private void balance(int balance, int coins, int privateMoney, int disVal) {
        server.setAnswer("/sdk/user/balance", 200, "ok", Map.of("balance", balance, "platformMoney", coins,
                "pGameMoney", privateMoney, "totalcoupon", 2, "disVal", disVal, "disDec", "9折", "pVal", 100));
    }

    private UserInfo user() {
        return AccountManager.getInstance(activity).getUserInfo();
    }

    @Test
    public void fundsAndBestCouponPayTheItemAfterThePayPassword() {
        signIn();
        UserInfo user = user();
        // With a pay password set, paying first asks for it.
        user.isPayPwd = true;
        AccountManager.getInstance(activity).setUserInfo(user);
        balance(5000, 300, 200, 100);
        GameChargeDialog d = pay(6000);
        // 60.00 - best coupon 5.00 - private 2.00 - 300 coins 3.00 - balance 50.00
        assertEquals("-5.00元", text(d, "sy233tv_coupon_name"));
        assertEquals("-2.00元", text(d, "sy233tv_private_money"));
        // The 300 coins count as 3.00 here.
        assertEquals("-3.00元(300个)", text(d, "sy233tv_platform"));
        assertEquals("-50.00元", text(d, "sy233tv_balance"));
        assertEquals("0.00元", text(d, "sy233tv_need_price"));
        // The third-party pay section is hidden when nothing is left to pay.
        assertEquals(View.GONE, view(d, "sy233ll_thrid_pay").getVisibility());

        click(d, "sy233bt_pay");
        Dialog pwd = ShadowDialog.getLatestDialog();
        EditText input = pwd.findViewById(id("ed_pwd"));
        input.setText("12345");
        pwd.findViewById(id("bt_ok")).performClick();
        // A five-digit password is refused locally, and no order is placed.
        assertEquals("密码长度不够", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests("/sdk/user3rd/placeorder").size());
        input.setText("123456");
        pwd.findViewById(id("bt_ok")).performClick();
        waitFor(() -> !results.isEmpty());
        // A paid order reports code 0 and closes both the password dialog and the pay dialog.
        assertEquals(List.of("0 支付成功"), results);
        assertEquals(1, server.requests("/sdk/user3rd/placeorder").size());
        assertFalse(pwd.isShowing());
        assertNull(dialog("GameChargeDialog"));
    }

    @Test
    public void afterAFailedCoveredOrderALeftAmountGoesToTheChosenChannel() {
        signIn();
        balance(6000, 0, 0, 100);
        server.setAnswer("/sdk/user3rd/placeorder", 400, "下单失败", null);
        GameChargeDialog d = pay(6000);
        // 60.00 - 5.00 coupon = 55.00, which the 60.00 balance covers, so nothing is left to pay.
        assertEquals("0.00元", text(d, "sy233tv_need_price"));
        payAnd(d, "bt_ok");
        waitFor(() -> "下单失败".equals(ShadowToast.getTextOfLatestToast()));
        click(d, "sy233cb_balance"); // untick: 55.00 is left to pay, WeChat still chosen
        payAnd(d, "bt_ok");
        // With the balance unticked, 55.00 goes to the preset channel. That channel is not
        // installed, so no second order is placed.
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.requests("/sdk/user3rd/placeorder").size());
    }

    private void pickCoupon(GameChargeDialog d, int position) {
        click(d, "tv_coupon_layout2");
        BaseDialogFragment picker = (BaseDialogFragment) dialog("SelectCouponListDialog");
        // Opens the picker from the coupon row and checks that no loading spinner is covering it.
        assertFalse("no loading dialog covers the picker", picker.loadingDialog.isShowing());
        ListView list = view(picker, "sy233list_view");
        // Picks by position with no row view.
        list.performItemClick(null, position, position);
        idle(100);
    }

    @Test
    @Config(qualifiers = "land")
    public void couponPickerChangesThePriceAndCancelReportsMinusTwo() {
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, activity.getResources().getConfiguration().orientation);
        signIn();
        balance(0, 0, 0, 90);
        GameChargeDialog d = pay(6000);
        // 90% of 60.00, less the better coupon (5.00)
        assertEquals("9折", text(d, "sy233_tv_discount"));
        assertEquals("49.00元", text(d, "sy233tv_need_price"));
        pickCoupon(d, 0); // the "no coupon" row
        assertEquals("未使用", text(d, "sy233tv_coupon_name"));
        // With no coupon only the discount applies: 54.00. The 1.00 coupon gives 53.00.
        assertEquals("54.00元", text(d, "sy233tv_need_price"));
        pickCoupon(d, 1); // 满10减1
        assertEquals("53.00元", text(d, "sy233tv_need_price"));

        payAnd(d, "bt_cancel");
        // Cancelling reports -2 and closes the dialog.
        assertEquals(List.of("-2 取消支付"), results);
        assertNull(dialog("GameChargeDialog"));
    }

    @Test
    public void payScreenAndCouponPickerComeBackWhenTheActivityIsRecreated() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        // A controller is kept so the activity can be recreated; the field is reassigned so the
        // lookups that follow see the recreated activity.
        activity = host.get();
        signIn();
        balance(0, 0, 0, 100);
        click(pay(6000), "tv_coupon_layout2");
        host.recreate(); // a rotation
        activity = host.get();
        GameChargeDialog d = (GameChargeDialog) dialog("GameChargeDialog");
        // The recreated dialog recomputes its price asynchronously: 60.00 - 5.00 = 55.00. With no
        // coupon and disVal 100, the price returns to 60.00.
        waitFor(() -> "55.00元".equals(text(d, "sy233tv_need_price")));
        assertEquals("-5.00元", text(d, "sy233tv_coupon_name"));
        ListView list = view(dialog("SelectCouponListDialog"), "sy233list_view");
        list.performItemClick(null, 0, 0); // "no coupon"
        idle(100);
        assertEquals("60.00元", text(d, "sy233tv_need_price"));
    }

    @Test
    public void payEndsOnBalanceErrorZeroPriceOrCloseAndGuestsAreAskedToBind() {
        signIn();
        server.setAnswer("/sdk/user/balance", 500, "查询失败", null);
        pay(6000);
        // A failed balance query ends the payment with -1 and the server's message, and shows no
        // dialog.
        assertEquals(List.of("-1 查询失败"), results);
        assertNull(dialog("GameChargeDialog"));

        balance(0, 0, 0, 100);
        results.clear();
        pay(0);
        // A zero amount is refused with -1.
        assertEquals(List.of("-1 支付金额太小"), results);

        results.clear();
        click(pay(6000), "close");
        assertEquals(List.of("-2 取消支付"), results);
        assertNull(dialog("GameChargeDialog"));

        UserInfo guest = user();
        // A guest gets a prompt first; confirming it opens the phone binding instead of the pay
        // screen.
        guest.loginType = 4;
        AccountManager.getInstance(activity).setUserInfo(guest);
        SdkManager.getInstance().pay(activity, "S1", "1", "G-2", 600, "diamond", "钻石", null);
        idle(200);
        ShadowDialog.getLatestDialog().findViewById(id("bt_ok")).performClick();
        idle(100);
        assertNotNull(dialog("BindOrUnbindPhoneDialog"));
    }
}
