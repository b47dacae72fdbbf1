/*
 * Base class for account-screen tests that need a signed-in user. signIn() must run first: it
 * initializes the SDK and stores a UserInfo in AccountManager. The other helpers open screens,
 * read and fill text views, and answer the latest prompt dialog through Robolectric's shadows.
 * Helpers that open a dialog idle the main looper afterwards, so the fragment and its views are in
 * place before a lookup by tag.
 */
package app.dialog;

import android.app.DialogFragment;
import android.widget.TextView;

import app.payment.AccountManager;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.SdkTestBase;

/** The account screens with a signed-in user, opened the way the SDK opens them. */
abstract class SignedInTestBase extends SdkTestBase {

    /** init, then a user signed in by name (loginType 2) with the given bindings; null = unbound. */
    protected UserInfo signIn(String phone, String uName, String qqOpenId) {
        initSdk();
        UserInfo user = new UserInfo();
        user.uid = "10001";
        user.loginType = 2;
        user.phone = phone;
        user.uName = uName;
        user.openIdQQ = qqOpenId;
        // The QQ nickname follows the open id, so a null qqOpenId leaves the account with no QQ
        // binding at all.
        user.nicknameQQ = qqOpenId == null ? null : "qq10001";
        user.isLoginPwd = true;
        user.loginModel = new LoginModel();
        user.loginModel.loginType = 2;
        // The stored login falls back to the phone as its login name when uName is null. For
        // example, signIn("13800138000", null, null) saves a login under 13800138000.
        user.loginModel.uName = uName != null ? uName : phone;
        user.loginModel.setPwd("a1b2c3d4", true);
        AccountManager.getInstance(activity).setUserInfo(user);
        return user;
    }

    protected UserInfo user() {
        return AccountManager.getInstance(activity).getUserInfo();
    }

    /** The account-security screen, as the user center's settings menu opens it. */
    protected DialogFragment openSecurity() {
        new AccountSecurityDialog().show(activity.getFragmentManager(), "AccountSecurityDialog");
        // Idling 200 ms lets the show transaction take effect, so dialog() can find the fragment
        // by its tag.
        idle(200);
        return dialog("AccountSecurityDialog");
    }

    /** Clicks a view and returns the dialog it opened under tag. */
    protected DialogFragment clickOpen(DialogFragment from, String name, String tag) {
        click(from, name);
        idle(100);
        return dialog(tag);
    }

    protected void type(DialogFragment d, String name, String text) {
        ((TextView) view(d, name)).setText(text);
    }

    protected String text(DialogFragment d, String name) {
        return ((TextView) view(d, name)).getText().toString();
    }

    /** The latest prompt's title; answer(true) presses its OK button (reports 0). */
    protected String prompt() {
        // Reads the title of whichever dialog was shown last, so it must be called right after the
        // click that raises the prompt.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id("tiptitle"))).getText().toString();
    }

    protected void answer(boolean ok) {
        // Either button goes through the prompt's own click handling. The idle lets whatever it
        // opens appear, such as the rename form.
        ShadowDialog.getLatestDialog().findViewById(id(ok ? "bt_ok" : "bt_cancel")).performClick();
        idle(100);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the toast the server's answer leads to. */
    protected static void waitToast(String text) {
        // Compares against the latest toast only. An earlier toast with other text keeps the wait
        // going until the answer's toast replaces it.
        waitFor(() -> text.equals(toast()));
    }
}
