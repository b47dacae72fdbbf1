/*
 * Drives the phone registration dialog through its SMS-code step and submit against the local
 * server. open() shows the dialog, types a phone number and presses the code button. It then waits
 * until the server has received the code request, so the countdown has started before it returns.
 * The test checks the button during the countdown, ends the countdown by calling its handler
 * directly, then fills the code and password and submits.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.widget.TextView;

import cn.sy233.sdk.callback.CallbackManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import testing.SdkTestBase;

/** Register by phone with an SMS code and the 60 s resend countdown. */
public class RegisterByPhoneDialogTest extends SdkTestBase {

    /**
     * Path the code request is posted to. open() polls the server's record of this path before it
     * hands the dialog back.
     */
    private static final String CODE = "/sdk/user/verifycode";

    /** As LoginDialog's register button opens it. */
    private DialogFragment open() {
        initSdk();
        RegisterByPhoneDialog.newInstance("onRegisterByPhone").show(activity.getFragmentManager(), "RegisterByPhone");
        DialogFragment d = dialog("RegisterByPhone");
        ((TextView) view(d, "ed_phone")).setText("13800138000");
        click(d, "bt_msgcode");
        waitFor(() -> !server.requests(CODE).isEmpty());
        idle(100);
        return d;
    }

    @Test
    public void codeStartsTheCountdownAndSubmitRegisters() throws Exception {
        DialogFragment d = open();
        TextView codeButton = view(d, "bt_msgcode");
        assertFalse(codeButton.isEnabled());
        // Sleeping a little over one second lets the first tick fire, so the label reads "resend
        // after 59 s" rather than 60.
        Thread.sleep(1100); // the countdown ticks on a real timer
        idle(100);
        assertEquals("59秒后重发", codeButton.getText().toString());
        // the tick after 0 ends the countdown
        CallbackManager.getInstance().dispatch("updateTime", "RegisterByPhone", true, -1);
        assertTrue(codeButton.isEnabled());
        assertEquals("获取验证码", codeButton.getText().toString());

        ((TextView) view(d, "ed_msgcode")).setText("123456");
        ((TextView) view(d, "ed_pwd")).setText("abc123");
        assertTrue(view(d, "bt_commit").isEnabled());
        click(d, "bt_commit");
        // Success closes the dialog, so its disappearance marks that the register answer has been
        // handled. Only then are the request count and the "registration succeeded" toast checked.
        waitFor(() -> dialog("RegisterByPhone") == null);
        assertEquals(1, server.requests("/sdk/user3rd/registphone").size());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
    }
}
