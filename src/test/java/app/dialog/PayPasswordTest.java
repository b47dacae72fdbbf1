/*
 * Tests the pay-password dialog, whose form follows the signed-in user's `isPayPwd` flag.
 * `openPayPwd` sets that flag on the `UserInfo` returned by `signIn`, then opens the dialog from
 * the security dialog. Without a pay password, only the new-password field shows; with one, the
 * dialog asks for the old password and offers clearing and reset. All changes go to `oppaypwd`,
 * whose request log shows which commits were sent. Success is checked on the in-memory user and,
 * after clearing, on the cached `UserInfo`.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import cn.sy233.sdk.publiccache.CacheDao;
import cn.sy233.sdk.publiccache.PublicCache;
import cn.sy233.sdk.usercenter.model.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Set, change, clear and reset the pay password. */
public class PayPasswordTest extends SignedInTestBase {

    private DialogFragment openPayPwd(boolean isPayPwd) {
        // The flag is set before the dialog opens, because the dialog picks its title and fields
        // from it.
        signIn("13800138000", "player10001", null).isPayPwd = isPayPwd;
        return clickOpen(openSecurity(), "sy233ll_pay_pwd", "UpdatePayPwd");
    }

    @Test
    public void setsAFirstPayPassword() {
        DialogFragment pay = openPayPwd(false);
        assertEquals("设置支付密码", text(pay, "title"));
        // In set mode the old-password row and the clear button are hidden.
        assertEquals(View.GONE, view(pay, "sy233rl_pwd_layout").getVisibility());
        assertEquals(View.GONE, view(pay, "bt_clean_pwd").getVisibility());
        type(pay, "ed_again_pwd", "1357902");
        // The field keeps at most six characters: "1357902" is cut to "135790".
        assertEquals("135790", text(pay, "ed_again_pwd"));
        click(pay, "bt_commit");
        waitToast("设置成功");
        assertTrue(user().isPayPwd);
        assertNull(dialog("UpdatePayPwd"));
    }

    @Test
    public void changesThePayPassword() {
        DialogFragment pay = openPayPwd(true);
        assertEquals("修改支付密码", text(pay, "title"));
        type(pay, "ed_old_pwd", "135790");
        type(pay, "ed_new_pwd", "246801");
        type(pay, "ed_again_pwd", "246810");
        click(pay, "bt_commit");
        assertEquals("两次密码不一致", toast());
        type(pay, "ed_again_pwd", "246801");
        click(pay, "bt_commit");
        waitToast("修改成功");
        // The mismatched attempt sent nothing, so one request means only the corrected commit
        // reached the server.
        assertEquals(1, server.requests("/sdk/user3rd/oppaypwd").size());
        assertNull(dialog("UpdatePayPwd"));
    }

    @Test
    public void clearsThePayPasswordAfterAskingForIt() {
        DialogFragment pay = openPayPwd(true);
        click(pay, "bt_clean_pwd");
        // The clear prompt is a plain `Dialog`, so it is taken from `ShadowDialog` and its views
        // are found by id.
        Dialog ask = ShadowDialog.getLatestDialog();
        EditText pwd = ask.findViewById(id("ed_pwd"));
        pwd.setText("123");
        ask.findViewById(id("bt_ok")).performClick();
        // "123" is rejected for length before any request is made.
        assertEquals("密码长度不够", toast());
        idle(200);
        assertTrue(server.requests("/sdk/user3rd/oppaypwd").isEmpty());

        pwd.setText("135790");
        ask.findViewById(id("bt_ok")).performClick();
        waitToast("清除成功");
        assertFalse(user().isPayPwd);
        // Each cached row keyed `UserInfo` must also show no pay password, proving the cleared
        // state was saved and not only held in memory.
        for (PublicCache row : CacheDao.getInstance(activity).queryAll(PublicCache.class)) {
            if ("UserInfo".equals(row.key)) {
                assertFalse("the saved user has no pay password", ((UserInfo) row.publicObj).isPayPwd);
            }
        }
        // Success closes both the prompt and the pay-password dialog.
        assertFalse(ask.isShowing());
        assertNull(dialog("UpdatePayPwd"));
    }

    @Test
    public void resetsItBySmsAndClosesThePayPasswordDialog() {
        DialogFragment reset = clickOpen(openPayPwd(true), "bt_forget_pwd", "ForgetPayPwdDialog");
        // The reset is prefilled with the signed-in phone, and the field cannot be edited.
        assertEquals("13800138000", text(reset, "ed_phone"));
        assertFalse(view(reset, "ed_phone").isEnabled());
        click(reset, "bt_msgcode");
        waitToast("发送验证码成功");
        type(reset, "ed_msgcode", "123456");
        type(reset, "ed_pwd", "864202");
        click(reset, "bt_commit");
        waitToast("重置成功");
        assertNull(dialog("ForgetPayPwdDialog"));
        // Unlike the login-password reset, a successful pay-password reset also closes the dialog
        // it was opened from.
        assertNull(dialog("UpdatePayPwd"));
    }

    @Test
    public void repeatedDigitsAndServerErrorsLeaveItUnset() {
        DialogFragment pay = openPayPwd(false);
        // "000000" fails the repeated-digits check without a request.
        type(pay, "ed_again_pwd", "000000");
        click(pay, "bt_commit");
        assertEquals("密码不能设置重复数字", toast());
        idle(200);
        assertTrue(server.requests("/sdk/user3rd/oppaypwd").isEmpty());

        // A server refusal leaves `isPayPwd` false and keeps the dialog open.
        server.setAnswer("/sdk/user3rd/oppaypwd", 400, "请先绑定手机", null);
        type(pay, "ed_again_pwd", "135790");
        click(pay, "bt_commit");
        waitToast("请先绑定手机");
        assertFalse(user().isPayPwd);
        assertNotNull(dialog("UpdatePayPwd"));
    }
}
