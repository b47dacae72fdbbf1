/*
 * Tests changing the login password and resetting it by SMS, both reached from the security dialog
 * of a signed-in account. `openChange` signs in as player10001 and opens the change dialog, and
 * `fill` types its three fields before each commit. Client-side rejections are proved by an empty
 * `pwdupdate` request log. Server failures come from a set error answer. Success is checked on the
 * stored, encoded password.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;

import app.core.PasswordEncoder;

import org.junit.Test;

/** Change the login password, and reset it by SMS. */
public class LoginPasswordTest extends SignedInTestBase {

    private DialogFragment openChange() {
        signIn("13800138000", "player10001", null);
        return clickOpen(openSecurity(), "sy233ll_login_pwd", "UpdateLoginPwd");
    }

    private void fill(DialogFragment change, String oldPwd, String newPwd, String againPwd) {
        type(change, "ed_old_pwd", oldPwd);
        type(change, "ed_new_pwd", newPwd);
        type(change, "ed_again_pwd", againPwd);
    }

    @Test
    public void changesThePasswordTheAccountSignsInWith() {
        DialogFragment change = openChange();
        assertEquals("修改登录密码", text(change, "title"));
        fill(change, "a1b2c3d4", "b2c3d4e5", "b2c3d4e5");
        click(change, "bt_commit");
        waitToast("修改成功");
        // On success the user is flagged `isReflash`, and the saved login model holds the new
        // password in the form `PasswordEncoder` produces.
        assertTrue(user().isReflash);
        assertEquals(PasswordEncoder.encode("b2c3d4e5"), user().loginModel.getPwd());
        assertNull(dialog("UpdateLoginPwd"));
    }

    @Test
    public void mismatchedOrRepeatedPasswordsAreNotSent() {
        DialogFragment change = openChange();
        fill(change, "a1b2c3d4", "b2c3d4e5", "b2c3d4e6");
        click(change, "bt_commit");
        // Both rejections show their message right after the click, with no server round trip.
        assertEquals("两次密码不一致", toast());
        fill(change, "a1b2c3d4", "111111", "111111");
        click(change, "bt_commit");
        assertEquals("密码不能设置重复数字", toast());
        idle(200);
        // The idle gives any request time to go out, so the empty log shows neither commit reached
        // `pwdupdate`.
        assertTrue(server.requests("/sdk/user/pwdupdate").isEmpty());
    }

    @Test
    public void aWrongOldPasswordIsShownAndKept() {
        server.setAnswer("/sdk/user/pwdupdate", 400, "旧密码错误", null);
        DialogFragment change = openChange();
        fill(change, "wrong123", "b2c3d4e5", "b2c3d4e5");
        click(change, "bt_commit");
        waitToast("旧密码错误");
        // After the 400 answer, the stored password is still the encoded original, and the dialog
        // stays open for another try.
        assertEquals(PasswordEncoder.encode("a1b2c3d4"), user().loginModel.getPwd());
        assertNotNull(dialog("UpdateLoginPwd"));
    }

    @Test
    public void resetsThePasswordByPhoneAndSmsCode() {
        // The change dialog shows "forget password", which opens the reset (under the tag it passes).
        DialogFragment change = openChange();
        assertEquals(View.VISIBLE, view(change, "bt_forget_pwd").getVisibility());
        // The reset dialog is opened under the `ForgetPayPwdDialog` tag, so the `instanceof` check
        // confirms it is the login-password reset.
        DialogFragment reset = clickOpen(change, "bt_forget_pwd", "ForgetPayPwdDialog");
        assertTrue(reset instanceof ForgetLoginPwdDialog);
        type(reset, "ed_phone", "13800138000");
        click(reset, "bt_msgcode");
        waitToast("发送验证码成功");
        type(reset, "ed_msgcode", "123456");
        type(reset, "ed_pwd", "aaaaaa");
        click(reset, "bt_commit");
        // "aaaaaa" is refused with the same message as "111111", before any request is sent.
        assertEquals("密码不能设置重复数字", toast());
        idle(200);
        assertTrue(server.requests("/sdk/user/pwdupdate").isEmpty());

        type(reset, "ed_pwd", "c3d4e5f6");
        click(reset, "bt_commit");
        waitToast("重置成功");
        assertNull(dialog("ForgetPayPwdDialog"));
        // A successful reset closes only itself; the change dialog beneath it stays.
        assertNotNull(dialog("UpdateLoginPwd"));
    }
}
