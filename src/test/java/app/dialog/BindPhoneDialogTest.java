/*
 * Tests BindPhoneDialog as opened from the account security dialog. It opens in bind mode for a
 * user without a phone and in unbind mode for a user with one. An SMS code is requested first,
 * then the commit goes to the bind/unbind endpoint. Unbinding asks for confirmation first. Server
 * errors become toasts and leave the dialog open. The parent security dialog comes back when the
 * child closes, even if the child closes at once.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Bind and unbind a phone with an SMS code. */
public class BindPhoneDialogTest extends SignedInTestBase {

    @Test
    public void bindsAPhoneWithTheSmsCodeAndShowsTheSecurityRowsAgain() {
        // No phone, so bind mode opens, and its password row is hidden.
        signIn(null, "player10001", null);
        DialogFragment security = openSecurity();
        DialogFragment bind = clickOpen(security, "sy233bt_bind_phone", "BindOrUnbindPhoneDialog");
        assertEquals("绑定手机", text(bind, "title"));
        assertEquals(View.GONE, view(bind, "sy233ll_pwd_layout").getVisibility());
        type(bind, "ed_phone", "13912345678");
        click(bind, "bt_msgcode");
        waitToast("发送验证码成功");
        // A code request makes exactly one call to the verify-code endpoint.
        assertEquals(1, server.requests("/sdk/user/verifycode").size());

        type(bind, "ed_msgcode", "123456");
        click(bind, "bt_commit");
        waitToast("绑定成功");
        // A successful bind stores the phone on the user and closes the dialog.
        assertEquals("13912345678", user().phone);
        assertNull(dialog("BindOrUnbindPhoneDialog"));
        // The closed child's parent is shown again and has refreshed its phone row.
        assertFalse(security.isHidden());
        assertEquals("139****5678", text(security, "sy233tv_phone"));
    }

    @Test
    public void unbindsTheAccountsPhoneAfterConfirming() {
        signIn("13800138000", "player10001", null);
        DialogFragment unbind = clickOpen(openSecurity(), "sy233bt_bind_phone", "BindOrUnbindPhoneDialog");
        assertEquals("解除手机绑定", text(unbind, "title"));
        // Unbind mode fills in the bound phone and disables its field.
        assertEquals("13800138000", text(unbind, "ed_phone"));
        assertFalse(view(unbind, "ed_phone").isEnabled());
        assertEquals("解绑", text(unbind, "bt_commit"));
        type(unbind, "ed_msgcode", "123456");
        click(unbind, "bt_commit");
        assertEquals("解绑手机后,支付密码将被清空,确认要解绑吗?", prompt());
        // Nothing is sent while the confirmation is open.
        assertTrue(server.requests("/sdk/user3rd/bindubind").isEmpty());
        answer(true);
        waitToast("解绑成功");
        assertFalse(user().isBindPhone());
        // The username survives removing the phone.
        assertEquals("player10001", user().loginModel.uName);
    }

    @Test
    public void decliningTheUnbindPromptTakesItsSpinnerAway() {
        signIn("13800138000", "player10001", null);
        BaseDialogFragment unbind = (BaseDialogFragment) clickOpen(openSecurity(), "sy233bt_bind_phone", "BindOrUnbindPhoneDialog");
        type(unbind, "ed_msgcode", "123456");
        click(unbind, "bt_commit");
        answer(false);
        // Declining the prompt must hide the spinner that the commit showed.
        assertFalse(unbind.loadingDialog.isShowing());
        click(unbind, "bt_commit");
        // Cancelling the prompt, rather than answering it, must also hide the spinner and send
        // nothing.
        ShadowDialog.getLatestDialog().cancel(); // back on the prompt
        idle(100);
        assertFalse(unbind.loadingDialog.isShowing());
        assertTrue(server.requests("/sdk/user3rd/bindubind").isEmpty());
    }

    @Test
    public void aChildClosedAtOnceLeavesItsParentShown() {
        signIn(null, "player10001", null);
        DialogFragment security = openSecurity();
        // The back click follows with no idle, so the child closes before it has finished opening.
        view(security, "sy233bt_bind_phone").performClick();
        view(dialog("BindOrUnbindPhoneDialog"), "back").performClick();
        idle(300);
        assertNull(dialog("BindOrUnbindPhoneDialog"));
        assertFalse(security.isHidden());
    }

    @Test
    public void theOnlyBindingCannotBeRemoved() {
        signIn("13800138000", null, null);
        click(openSecurity(), "sy233bt_bind_phone");
        // A phone-only account cannot remove its phone; only a prompt appears.
        assertEquals("需要绑定用户名或QQ后，才能解绑手机哦!", prompt());
        assertNull(dialog("BindOrUnbindPhoneDialog"));
    }

    @Test
    public void badPhoneAndServerErrorsAreShown() {
        signIn(null, "player10001", null);
        DialogFragment bind = clickOpen(openSecurity(), "sy233bt_bind_phone", "BindOrUnbindPhoneDialog");
        type(bind, "ed_phone", "10800000000");
        click(bind, "bt_msgcode");
        assertEquals("请输入正确的手机号", toast());
        // Idles so that any request would have been recorded; an invalid number sends none.
        idle(200);
        assertTrue(server.requests("/sdk/user/verifycode").isEmpty());

        server.setAnswer("/sdk/user/verifycode", 400, "发送过于频繁", null);
        type(bind, "ed_phone", "13912345678");
        click(bind, "bt_msgcode");
        waitToast("发送过于频繁");
        // After a refused code request the button is enabled again, so the user can retry.
        assertTrue(view(bind, "bt_msgcode").isEnabled());

        server.setAnswer("/sdk/user3rd/bindubind", 400, "手机号已被绑定", null);
        type(bind, "ed_msgcode", "123456");
        click(bind, "bt_commit");
        waitToast("手机号已被绑定");
        // A refused bind leaves the user's phone unset and keeps the dialog open.
        assertNull(user().phone);
        assertNotNull(dialog("BindOrUnbindPhoneDialog"));
    }
}
