/*
 * Tests of AccountSecurityDialog through SignedInTestBase. There, signIn takes a phone, a username
 * and a QQ open id (any may be null), and openSecurity shows the dialog. The rows are read and
 * clicked by resource name. The tests cover row texts for bound and unbound items and the
 * customer-service row, which uses server data cached under customServerKey. They also cover the
 * prompts that block removing the only binding or setting a password without the binding it needs.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.view.View;

import app.payment.AccountManager;
import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.usercenter.model.LoginModel;

import org.junit.Test;

/** Account security rows and the customer-service QQ. */
public class AccountSecurityDialogTest extends SignedInTestBase {

    @Test
    public void rowsShowTheBindingsAndServiceOpensTheServersQq() {
        // With a phone and a username, the username bind button is hidden and the phone is masked
        // to its first three and last four digits.
        signIn("13800138000", "player10001", null);
        DialogFragment security = openSecurity();
        assertEquals("player10001", text(security, "sy233tv_username"));
        assertEquals(View.GONE, view(security, "sy233bt_bind_username").getVisibility());
        assertEquals("138****8000", text(security, "sy233tv_phone"));
        assertEquals("解除", text(security, "sy233bt_bind_phone"));
        assertEquals("(未绑定)", text(security, "sy233tv_qq"));
        assertEquals("绑定", text(security, "sy233bt_bindqq"));

        // The service contact is fetched asynchronously; the click waits for it to be cached,
        // since without it the row only toasts, as the next test shows.
        waitFor(() -> CacheManager.peekInstance().get(AccountSecurityDialog.customServerKey) != null);
        click(security, "sy233ll_c_server");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void serviceWithoutAnAnswerAsksToTryLater() {
        // A 500 answer leaves nothing cached for the service row.
        server.setAnswer("/sdk/game/csinfo", 500, "服务器繁忙", null);
        signIn("13800138000", null, null);
        DialogFragment security = openSecurity();
        waitFor(() -> server.requests("/sdk/game/csinfo").size() > 0);
        // Waits for the request and then idles, so the failed answer is handled before the click.
        idle(300);
        click(security, "sy233ll_c_server");
        assertEquals("请稍后再试", toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void passwordRowsAndUnbindingNeedAnotherBinding() {
        signIn(null, null, "QQ-OPENID-10001");
        DialogFragment security = openSecurity();
        // A QQ-only account shows the QQ nickname in its row.
        assertEquals("QQ(qq10001)", text(security, "sy233tv_qq"));

        click(security, "sy233ll_login_pwd");
        // Without a username or phone, the login-password row only prompts and opens no dialog.
        assertEquals("需要绑定用户名或手机后，才能设置登录密码", prompt());
        assertNull(dialog("UpdateLoginPwd"));
        click(security, "sy233bt_bindqq");
        assertEquals("需要绑定用户名或手机后，才能解绑QQ哦!", prompt());

        // The pay password needs a phone: confirming the prompt opens the phone binding.
        click(security, "sy233ll_pay_pwd");
        assertEquals("请绑定手机后再设置支付密码", prompt());
        assertNull(dialog("UpdatePayPwd"));
        // Confirming opens the phone binding in bind mode; no bind request is sent until that
        // dialog commits.
        answer(true);
        DialogFragment bind = dialog("BindOrUnbindPhoneDialog");
        assertEquals("绑定手机", text(bind, "title"));
        assertTrue(server.requests("/sdk/user3rd/bindubind").isEmpty());
    }

    @Test
    public void unbindingQqClearsItsRowAndTheSavedQqAccount() {
        initSdk();
        LoginModel qq = new LoginModel();
        qq.loginType = 3;
        qq.openId = "QQ-OPENID-10001";
        qq.nickname = "qq10001";
        // Signs in through AccountManager with a QQ-type LoginModel, so the account is also put in
        // the login history that the last assertion checks.
        AccountManager.getInstance(activity).loginWithModel("test", qq, null, null);
        waitFor(() -> user() != null);
        DialogFragment security = openSecurity();
        assertEquals("QQ(qq10001)", text(security, "sy233tv_qq"));

        click(security, "sy233bt_bindqq");
        assertEquals("确定解除QQ绑定吗?", prompt());
        answer(true);
        waitToast("解绑成功");
        assertEquals("(未绑定)", text(security, "sy233tv_qq"));
        assertEquals("绑定", text(security, "sy233bt_bindqq"));
        // The unbind clears the user's QQ flag and empties the saved history that held only the QQ
        // account.
        assertFalse(user().isBindQQ());
        assertTrue(AccountManager.getInstance(activity).isLoginHistoryEmpty());
    }
}
