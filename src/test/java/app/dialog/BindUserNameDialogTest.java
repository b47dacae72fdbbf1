/*
 * Tests BindUserNameDialog both from the account security dialog and from a guest's phone binding.
 * A confirmation prompt always comes before the request. A success updates the signed-in user and
 * closes the dialog. A server refusal is toasted and changes nothing.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;

import cn.sy233.sdk.usercenter.model.UserInfo;

import org.junit.Test;

/** Bind a username. */
public class BindUserNameDialogTest extends SignedInTestBase {

    @Test
    public void bindsTheUsernameFromAccountSecurity() {
        signIn("13800138000", null, null);
        DialogFragment bind = clickOpen(openSecurity(), "sy233bt_bind_username", "BindUserNameDialog");
        assertEquals(View.GONE, view(bind, "sy233ll_pwd_layout").getVisibility());
        type(bind, "ed_username", "newname01");
        click(bind, "bt_commit");
        // The confirmation comes before any request is sent.
        assertEquals("用户名绑定成功后不能修改， 确定要绑定吗？", prompt());
        answer(true);
        waitToast("绑定成功");
        assertEquals("newname01", user().uName);
        assertNull(dialog("BindUserNameDialog"));
    }

    @Test
    public void guestSetsAPasswordAndSignsInByTheNameAfterwards() {
        // The returned UserInfo is changed in place into a guest with auto-login and no login
        // password before any dialog opens.
        UserInfo guest = signIn(null, null, null);
        guest.loginType = 4;
        guest.isLoginPwd = false;
        guest.loginModel.loginType = 4;
        guest.loginModel.isAutoLogin = true;
        // A guest is offered the phone binding first, which links to the username binding.
        BindPhoneDialog.newInstance("onBind", false, true).show(activity.getFragmentManager(), "BindOrUnbindPhoneDialog");
        idle(200);
        DialogFragment bind = clickOpen(dialog("BindOrUnbindPhoneDialog"), "bt_regster_by_username", "BindUserNameDialog");
        // For this guest the password row is shown, unlike for the phone user above.
        assertEquals(View.VISIBLE, view(bind, "sy233ll_pwd_layout").getVisibility());

        type(bind, "ed_username", "1abcdefg");
        // A name starting with a digit is cleared at once, with a toast.
        assertEquals("", text(bind, "ed_username"));
        assertEquals("只能输入字母开头", toast());
        type(bind, "ed_username", "guestname");
        // Commit stays disabled until a password is typed as well.
        assertFalse(view(bind, "bt_commit").isEnabled());
        type(bind, "ed_pwd", "g1h2j3k4");
        assertTrue(view(bind, "bt_commit").isEnabled());
        click(bind, "bt_commit");
        answer(true);
        waitToast("绑定成功");
        assertEquals("guestname", user().loginModel.uName);
        // After the bind, the guest signs in by the new name with a password, and auto-login is
        // off.
        assertFalse(user().loginModel.isAutoLogin);
        assertTrue(user().isLoginPwd);
        // The phone binding it came from hears "onBind" and closes too.
        waitFor(() -> dialog("BindOrUnbindPhoneDialog") == null);
        assertNull(dialog("BindOrUnbindPhoneDialog"));
    }

    @Test
    public void aRefusedNameIsShownAndNothingChanges() {
        // The refusal is set before sign-in, so the bind request gets it.
        server.setAnswer("/sdk/user3rd/bindubind", 400, "用户名已存在", null);
        signIn("13800138000", null, null);
        DialogFragment bind = clickOpen(openSecurity(), "sy233bt_bind_username", "BindUserNameDialog");
        type(bind, "ed_username", "taken01");
        click(bind, "bt_commit");
        answer(true);
        waitToast("用户名已存在");
        assertNull(user().uName);
        assertNotNull(dialog("BindUserNameDialog"));
    }
}
