/*
 * Checks SdkManager.pay with a signed-in user. When a default sub account exists, pay fetches the
 * balance, copies every field of the answer into AccountManager's UserInfo, and opens
 * GameChargeDialog showing the values. When no sub account is the default, it opens
 * PrepareLoginDialog instead. The text helper reads a view of a dialog fragment by resource name.
 */
package cn.sy233.sdk.usercenter.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.DialogFragment;
import android.widget.TextView;

import app.dialog.PrepareLoginDialog;
import app.payment.AccountManager;
import app.sdk.SdkManager;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import org.junit.Test;

import testing.SdkTestBase;

/** The model logic that SdkManager.pay and GameChargeDialog rest on. */
public class UserInfoTest extends SdkTestBase {

    private String text(DialogFragment dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }

    @Test
    public void payOpensTheChargeDialogOnlyWithASubAccountAndItCopiesTheBalance() {
        signIn();
        AccountManager accounts = AccountManager.getInstance(activity);

        // Each key of this balance answer lands in the UserInfo field of the same name, checked in
        // order below.
        JSONObject money = new JSONObject();
        money.put("balance", 1234);
        money.put("platformMoney", 50);
        money.put("pGameMoney", 300);
        money.put("totalcoupon", 2);
        money.put("disVal", 85);
        money.put("disDec", "8.5折");
        money.put("pVal", 90);
        server.setAnswer("/sdk/user/balance", 200, "ok", money);
        SdkManager.getInstance().pay(activity, "Server 1", "s1", "order-1", 1000, "diamond100", "100钻石", null);
        waitFor(() -> server.requests("/sdk/user/balance").size() > 0);
        // The request is recorded before its answer is handled. The idle gives the main looper
        // time to apply the answer and show the dialog.
        idle(300);
        DialogFragment charge = dialog("GameChargeDialog");
        assertNotNull("the default sub account may pay", charge);
        UserInfo user = accounts.getUserInfo();
        assertEquals(Arrays.asList(1234, 50, 300, 2, 85, "8.5折", 90), Arrays.asList(user.balance,
                user.platformMoney, user.pGameMoney, user.totalcoupon, user.disVal, user.disDec, user.pVal));
        // The balance 1234 is shown divided by 100 with two decimals as 12.34, while platform
        // money 50 is shown as a plain count.
        assertEquals("12.34元可用", text(charge, "sy233tv_remain_balance"));
        assertEquals("50个可用", text(charge, "sy233tv_remain_platform"));
        assertEquals("8.5折", text(charge, "sy233_tv_discount"));
        charge.dismiss();
        // Dismissing and then idling removes the fragment, so the lookup after the second pay
        // cannot find the old dialog.
        idle(100);

        for (UserInfo.SubAccount account : user.subAccounts) {
            // Clearing isDefault on every sub account leaves none to pay with. setUserInfo stores
            // the changed user, which the next pay reads.
            account.isDefault = false;
        }
        accounts.setUserInfo(user);
        SdkManager.getInstance().pay(activity, "Server 1", "s1", "order-2", 1000, "diamond100", "100钻石", null);
        idle(100);
        assertNull("no sub account: no charge dialog", dialog("GameChargeDialog"));
        assertNotNull("sign-in is asked for instead", dialog(PrepareLoginDialog.TAG));
    }
}
