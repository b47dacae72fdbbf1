/*
 * Follows registration by username, reached from the phone dialog's link. The server's
 * random-account answer is set first, so the new dialog fills its name and password fields from
 * it. Submit then registers the account. The bind button on the success prompt opens the phone
 * binding dialog. Finally the test checks that the account manager holds the sign-in of the
 * generated account.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.DialogFragment;
import android.widget.TextView;

import app.payment.AccountManager;
import cn.sy233.sdk.usercenter.model.LoginModel;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.SdkTestBase;

/** Register by username with the server's suggested account, then bind a phone. */
public class RegisterByUserNameDialogTest extends SdkTestBase {

    @Test
    public void suggestedAccountRegistersSignsInAndOffersPhoneBinding() {
        initSdk();
        JSONObject random = new JSONObject();
        random.put("uName", "sy12345678");
        random.put("pwd", "a1b2c3d4");
        // This must be set before the username dialog opens, because the fields are filled from
        // this answer. The waitFor below polls the username field until it is no longer empty.
        server.setAnswer("/sdk/user3rd/getrandomaccount", 200, "ok", random);
        // reached from the phone registration's "register by username" link
        RegisterByPhoneDialog.newInstance("onRegisterByPhone").show(activity.getFragmentManager(), "RegisterByPhone");
        click(dialog("RegisterByPhone"), "bt_regster_by_username");
        DialogFragment d = dialog("RegisterByUserName");
        waitFor(() -> ((TextView) view(d, "ed_username")).length() > 0);
        assertEquals("sy12345678", ((TextView) view(d, "ed_username")).getText().toString());
        assertEquals("a1b2c3d4", ((TextView) view(d, "ed_pwd")).getText().toString());
        assertEquals("已为你自动生成用户名和密码", ShadowToast.getTextOfLatestToast());

        click(d, "bt_commit");
        // Waiting for the registaccount request and then idling 200 ms lets its answer be handled.
        // This way the success toast and the binding prompt exist before they are checked.
        waitFor(() -> !server.requests("/sdk/user3rd/registaccount").isEmpty());
        idle(200);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(id("bt_ok")).performClick(); // "绑定" on the binding offer
        waitFor(() -> dialog("BindOrUnbindPhoneDialog") != null);
        assertNotNull(dialog("BindOrUnbindPhoneDialog"));
        // The saved login model carries the generated name with loginType 2. The user info holds
        // uid 10001, the one the register answer leads to.
        LoginModel saved = AccountManager.getInstance(null).getLatestLoginModel();
        assertEquals("sy12345678", saved.uName);
        assertEquals(2, saved.loginType);
        assertEquals("10001", AccountManager.getInstance(null).getUserInfo().uid);
    }
}
