/*
 * Tests `PrepareLoginDialog`, the wait before a guest or saved account is signed in. `Game`
 * records what `SdkManager.login` reports to the game, and `Result` records what `AccountManager`
 * reports to the dialog's caller. `savedAutoLoginAccount` signs in once and then drops the token
 * and user, so only the saved login model remains for `SdkManager.login` to use. The tests idle
 * past the two-second delay to see whether the login request went out. Request counts prove when a
 * tap replaced the timed sign-in.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.payment.AccountManager;
import app.sdk.SdkManager;
import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.sdkcallback.ILoginCallback;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

import java.util.Arrays;

import org.junit.Test;

import server.StubServer;
import testing.SdkTestBase;

/** Guest quick start and auto sign-in, both through PrepareLoginDialog. */
public class PrepareLoginDialogTest extends SdkTestBase {

    private static final String LOGIN = "/sdk/user3rd/login";

    /** What the game hears through its ILoginCallback. */
    static class Game implements ILoginCallback {
        String uid, error;
        int logouts;

        public void loginSuccess(String uid) { this.uid = uid; }
        public void loginError(int code, String msg) { error = code + " " + msg; }
        public void onLogout() { logouts++; }
    }

    /**
     * Records the `AccountManager` outcome: the user, or the error as "code msg".
     */
    static class Result implements AccountManager.LoginCallback {
        UserInfo user;
        String error;

        public void onSuccess(UserInfo userInfo) { user = userInfo; }
        public void onFailure(int code, String msg) { error = code + " " + msg; }
    }

    private AccountManager accounts() {
        return AccountManager.getInstance(activity);
    }

    /** A guest as LoginDialog's "first game" button builds it. */
    private PrepareLoginDialog showGuest(Result result) {
        UserInfo guest = new UserInfo();
        // Both the user and its model carry `loginType` 4, the value `guestSignsInAfterTwoSeconds`
        // later reads back from the saved model.
        guest.loginType = 4;
        guest.loginModel = new LoginModel();
        guest.loginModel.loginType = 4;
        new PrepareLoginDialog(result, guest).show(activity.getFragmentManager(), PrepareLoginDialog.TAG);
        idle(100);
        return (PrepareLoginDialog) dialog(PrepareLoginDialog.TAG);
    }

    /** A sign-in in an earlier session left player10001 saved for auto sign-in. */
    private void savedAutoLoginAccount() {
        LoginModel model = new LoginModel();
        model.uName = "player10001";
        model.setPwd("secret1", true);
        accounts().loginWithModel("earlier", model, null, null);
        // Waiting for the signed-in user ensures the login model is saved before the session is
        // cleared below.
        waitFor(() -> accounts().getUserInfo() != null);
        // With the token and user gone, only the saved model is left, so the next
        // `SdkManager.login` must sign in again from it.
        CacheManager.peekInstance().remove("token");
        accounts().clearUserInfo();
    }

    @Test
    public void guestSignsInAfterTwoSeconds() {
        initSdk();
        Result result = new Result();
        showGuest(result);
        // At 1.5 s no login request has gone out; after another 0.6 s, 2.1 s in total, the guest
        // sign-in runs.
        idle(1500);
        assertTrue(server.requests(LOGIN).isEmpty());
        idle(600);
        waitFor(() -> result.user != null);
        assertTrue(result.user.isGuest());
        assertEquals(4, accounts().getLatestLoginModel().loginType);
        // The dialog closes itself once the sign-in has succeeded.
        assertNull(dialog(PrepareLoginDialog.TAG));
    }

    @Test
    public void guestBindsPhoneFirstInsteadOfTheTimedSignIn() {
        initSdk();
        Result result = new Result();
        PrepareLoginDialog prepare = showGuest(result);
        click(prepare, "bt_bind_phone");
        waitFor(() -> dialog("BindOrUnbindPhoneDialog") != null);
        assertNotNull(dialog("BindOrUnbindPhoneDialog"));
        // The tap signs the guest in at once, so binding has a user. That is the one request
        // counted below.
        assertTrue(accounts().getUserInfo().isGuest());
        idle(2500);
        // One request after 2.5 s shows the timed sign-in was cancelled by the tap, and the
        // caller's `Result` never hears of a user.
        assertEquals("the timed sign-in must not run after the click", 1, server.requests(LOGIN).size());
        assertNull(result.user);
    }

    @Test
    public void loginWithSavedAutoAccountSignsInAndTellsTheGame() {
        initSdk();
        savedAutoLoginAccount();
        Game game = new Game();
        SdkManager.getInstance().login(activity, game);
        idle(100);
        assertNotNull(dialog(PrepareLoginDialog.TAG));
        // 2.1 s passes the delay; the request then goes out and its answer reaches the game.
        idle(2100);
        waitFor(() -> game.uid != null);
        assertEquals("10001", game.uid);
        assertEquals("10001", accounts().getUserInfo().uid);
        // The stub server's token is cached, the saved model keeps its auto sign-in flag, and the
        // history holds the one account.
        assertEquals(StubServer.TOKEN, CacheManager.peekInstance().get("token"));
        LoginModel saved = accounts().getLatestLoginModel();
        assertEquals("player10001", saved.uName);
        assertTrue(saved.isAutoLogin);
        assertEquals(1, accounts().getLoginHistory().size());
    }

    @Test
    public void serverErrorReachesTheGameWithItsMessage() {
        initSdk();
        savedAutoLoginAccount();
        // A 403 answer reaches the game as "403 密码错误" and leaves no signed-in user.
        server.setAnswer(LOGIN, 403, "密码错误", null);
        Game game = new Game();
        SdkManager.getInstance().login(activity, game);
        idle(2100);
        waitFor(() -> game.error != null);
        assertEquals("403 密码错误", game.error);
        assertNull(game.uid);
        assertNull(accounts().getUserInfo());
    }

    @Test
    public void switchAccountLogsOutAndAsksAgain() {
        initSdk();
        savedAutoLoginAccount();
        SdkManager.getInstance().login(activity, new Game());
        idle(100);
        PrepareLoginDialog prepare = (PrepareLoginDialog) dialog(PrepareLoginDialog.TAG);
        // Asking again opens LoginDialog, which cannot build its view (its names are hidden).
        Throwable asked = assertThrows(NullPointerException.class, () -> click(prepare, "bt_bind_phone"));
        // The stack trace shows the exception was thrown inside `LoginDialog`, so the tap did get
        // as far as asking again.
        assertTrue(Arrays.stream(asked.getStackTrace()).anyMatch(f -> f.getClassName().equals(LoginDialog.class.getName())));
        // Taken off the stack first, so that closing PrepareLoginDialog does not show it again.
        LoginDialog login = (LoginDialog) dialog(LoginDialog.TAG);
        DialogStack.getInstance().remove(login);
        // Removing the fragment at once, allowing state loss, keeps it off screen during the idle
        // that follows.
        activity.getFragmentManager().beginTransaction().remove(login).commitNowAllowingStateLoss();
        idle(2500);
        // One login request means only the earlier saved sign-in ran. Switching cancelled the
        // timed sign-in, left no user and cleared auto sign-in on the saved model.
        assertEquals("no sign-in after switching", 1, server.requests(LOGIN).size());
        assertNull(accounts().getUserInfo());
        assertFalse(accounts().getLatestLoginModel().isAutoLogin);
    }
}
