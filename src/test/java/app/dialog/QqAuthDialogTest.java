/*
 * Tests QQ sign-in and binding, both driven through the dialog's web page. `authorize` shows the
 * dialog and waits for the `WebView` to load the server's OAuth page. It then calls the registered
 * `jsInterface` bridge as the page would, with a fixed openId, nickname and avatar. The sign-in
 * tests read the outcome through `callback`, which fills `user` or `error`. The binding tests pass
 * no callback and check the signed-in user instead, and the last test recreates the activity to
 * see the dialog's mode survive.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import app.payment.AccountManager;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testing.SdkTestBase;

/** QQ sign-in and QQ binding through the authorization page's JS bridge. */
public class QqAuthDialogTest extends SdkTestBase {

    private UserInfo user;
    private String error;

    private final AccountManager.LoginCallback callback = new AccountManager.LoginCallback() {
        public void onSuccess(UserInfo userInfo) { user = userInfo; }
        public void onFailure(int code, String msg) { error = code + " " + msg; }
    };

    /** Opens the dialog, waits for the server's OAuth page to load, then lets the page report the QQ user. */
    private QqAuthDialog authorize(AccountManager.LoginCallback cb, boolean bind) {
        QqAuthDialog.newInstance(cb, false, bind).show(activity.getFragmentManager(), "QQAuthDialog");
        QqAuthDialog qq = (QqAuthDialog) dialog("QQAuthDialog");
        // The page loads asynchronously, so the bridge is used only after the expected URL is
        // confirmed.
        waitFor(() -> shadowOf(qq.webView).getLastLoadedUrl() != null);
        assertEquals(server.getBaseUrl() + "/web/qq-oauth.html", shadowOf(qq.webView).getLastLoadedUrl());
        QqAuthDialog.QqLoginBridge page = (QqAuthDialog.QqLoginBridge) shadowOf(qq.webView).getJavascriptInterface("jsInterface");
        // Calling the bridge directly from Java sends what the page's script would send after QQ
        // authorizes.
        page.onQQLogin("QQ-OPENID-10001", "qq10001", server.getBaseUrl() + "/img/qq-avatar.png");
        return qq;
    }

    @Test
    public void qqSignInStoresTheQqUserAndSavesTheAccount() {
        initSdk();
        authorize(callback, false);
        waitFor(() -> user != null);
        assertEquals("10001", user.uid);
        // `loginType` 3 is stored on both the user and the saved model, and the model keeps the QQ
        // openId for later sign-ins.
        assertEquals(3, AccountManager.getInstance(null).getUserInfo().loginType);
        LoginModel saved = AccountManager.getInstance(null).getLatestLoginModel();
        assertEquals(3, saved.loginType);
        assertEquals("QQ-OPENID-10001", saved.openId);
        assertNull(dialog("QQAuthDialog"));
    }

    @Test
    public void qqSignInErrorReachesTheCallerWithItsMessage() {
        initSdk();
        server.setAnswer("/sdk/user3rd/qqLogin", 500, "QQ授权失败", null);
        authorize(callback, false);
        waitFor(() -> error != null);
        assertEquals("500 QQ授权失败", error);
        // The failure reaches both the caller and a toast, and no user is kept.
        assertEquals("QQ授权失败", ShadowToast.getTextOfLatestToast());
        assertNull(AccountManager.getInstance(null).getUserInfo());
    }

    @Test
    public void bindingQqWritesItToTheSignedInUser() {
        signIn();
        // as AccountSecurityDialog opens it
        authorize(null, true);
        waitFor(() -> dialog("QQAuthDialog") == null);
        // The bind goes once to `bindubind`, and on success the openId and nickname are written
        // onto the current user.
        assertEquals(1, server.requests("/sdk/user3rd/bindubind").size());
        UserInfo bound = AccountManager.getInstance(null).getUserInfo();
        assertEquals("QQ-OPENID-10001", bound.openIdQQ);
        assertEquals("qq10001", bound.nicknameQQ);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBindDialogComesBackAsABindDialogWhenTheActivityIsRecreated() {
        // The test builds its own controllable activity so it can recreate it; `activity` is
        // reassigned so that `dialog()` and `view()` search the live one.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
        signIn();
        QqAuthDialog.newInstance(null, false, true).show(activity.getFragmentManager(), "QQAuthDialog");
        dialog("QQAuthDialog");
        host.recreate(); // a rotation
        activity = host.get();
        // The restored dialog's title is 绑定QQ, showing it came back in bind mode rather than
        // sign-in mode.
        assertEquals("绑定QQ", ((TextView) view(dialog("QQAuthDialog"), "title")).getText().toString());
    }
}
