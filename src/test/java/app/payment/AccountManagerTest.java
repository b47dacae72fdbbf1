/*
 * Exercises AccountManager's account-and-password sign-in through the callback bus, the same way
 * the sign-in dialog drives it. Each test calls initSdk. The login helper then registers a
 * LoginScreen under the "LoginDialog" tag, passes AccountManager a LoginModel holding the encoded
 * password and the two handler ids, and waits until one handler has fired. The tests then read
 * back three things: the user AccountManager keeps, the token cached in CacheManager, and the
 * saved login history.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.core.PasswordEncoder;
import cn.sy233.sdk.callback.CallbackManager;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

import org.junit.Test;

import server.StubServer;
import testing.SdkTestBase;

/** Sign-in with account and password, as LoginDialog calls AccountManager (LoginDialog itself cannot open). */
public class AccountManagerTest extends SdkTestBase {

    /** Takes the results the way LoginDialog's handlers do. */
    static class LoginScreen {
        /**
         * Each array holds the whole argument list of the last dispatch to its handler. The login
         * helper resets both to null so waitFor can tell a new answer from an old one.
         */
        Object[] success, error;

        @CallbackMethad(id = "loginSuccess")
        private void onLoginSuccess(Object... args) { success = args; }

        @CallbackMethad(id = "loginError")
        private void onLoginError(Object... args) { error = args; }
    }

    private final LoginScreen screen = new LoginScreen();

    /** LoginDialog.login: the typed name, the encoded password, the dialog's ids. */
    private void login(String name, String password) {
        // The screen is registered before every call, so the bus can always reach it under the tag
        // given to loginWithModel. Handlers are found by that tag together with the ids.
        CallbackManager.getInstance().register("LoginDialog", screen);
        LoginModel model = new LoginModel();
        model.uName = name;
        // The password is encoded before it reaches the model. That is why saved passwords are
        // compared with PasswordEncoder.encode of the typed text rather than the text itself.
        model.setPwd(PasswordEncoder.encode(password), false);
        // Without this reset, the second login in a test would still see the first one's result
        // and return at once.
        screen.success = screen.error = null;
        AccountManager.getInstance(activity).loginWithModel("LoginDialog", model, "loginSuccess", "loginError");
        waitFor(() -> screen.success != null || screen.error != null);
    }

    @Test
    public void signInStoresUserTokenAndSavedAccount() {
        initSdk();
        login("player10001", "secret1");
        UserInfo user = (UserInfo) screen.success[0];
        assertEquals("10001", user.uid);
        assertEquals("the server tells a name login its type", 2, user.loginType);
        AccountManager accounts = AccountManager.getInstance(null);
        assertEquals("10001", accounts.getUserInfo().uid);
        assertEquals("player10001", accounts.getUserInfo().loginModel.uName);
        assertTrue(accounts.getUserInfo().lastLoginTime > 0);
        // The token is the stub server's answer, and it lands in the shared cache under the key
        // "token".
        assertEquals(StubServer.TOKEN, CacheManager.peekInstance().get("token"));
        LoginModel saved = accounts.getLatestLoginModel();
        assertEquals("player10001", saved.uName);
        assertEquals(PasswordEncoder.encode("secret1"), saved.getPwd());
        assertTrue(saved.isAutoLogin);
    }

    @Test
    public void serverErrorReachesTheDialogsErrorHandler() {
        initSdk();
        // The sign-in endpoint now replies with code 403 and a message. The asserts expect the
        // error handler to receive those two values in that order, and expect no user or history
        // to be kept.
        server.setAnswer("/sdk/user3rd/login", 403, "密码错误", null);
        login("player10001", "wrong1");
        assertEquals(403, screen.error[0]);
        assertEquals("密码错误", screen.error[1]);
        assertNull(screen.success);
        assertNull(AccountManager.getInstance(null).getUserInfo());
        assertTrue(AccountManager.getInstance(null).isLoginHistoryEmpty());
    }

    @Test
    public void savedAccountsKeepOneEntryEachLatestFirst() {
        initSdk();
        login("player10001", "secret1");
        login("player10002", "secret2");
        // Signing player10001 in again replaces its entry and moves it to the front instead of
        // adding a third one. The history ends as [player10001 with secret3, player10002].
        login("player10001", "secret3");
        AccountManager accounts = AccountManager.getInstance(null);
        assertEquals(2, accounts.getLoginHistory().size());
        assertEquals("player10001", accounts.getLoginHistory().get(0).uName);
        assertEquals(PasswordEncoder.encode("secret3"), accounts.getLoginHistory().get(0).getPwd());
        assertEquals("player10002", accounts.getLoginHistory().get(1).uName);
    }
}
