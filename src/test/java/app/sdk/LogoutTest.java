/*
 * Checks three effects of SdkManager.logout: it calls the game's onLogout once, getUid afterwards
 * returns an empty string, and the saved account loses auto sign-in. The uid and logouts fields
 * record what the login callback was told.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.payment.AccountManager;
import cn.sy233.sdk.sdkcallback.ILoginCallback;

import org.junit.Test;

import testing.SdkTestBase;

/** Sign out and the uid. */
public class LogoutTest extends SdkTestBase {

    private String uid;
    private int logouts;

    @Test
    public void logoutTellsTheGameAndClearsTheUid() {
        // An earlier session saved player10001 for auto sign-in; the game signs in with it.
        signIn();
        SdkManager.getInstance().login(activity, new ILoginCallback() {
            public void loginSuccess(String id) { uid = id; }
            public void loginError(int code, String msg) { }
            public void onLogout() { logouts++; }
        });
        // 2100 ms of looper clock covers the 2 s delay before the saved account is signed in
        // automatically, with 100 ms to spare.
        idle(2100);
        waitFor(() -> uid != null);
        assertEquals("10001", SdkManager.getInstance().getUid(activity));

        SdkManager.getInstance().logout();
        // logout calls onLogout synchronously, since the count is checked straight after with no
        // waiting.
        assertEquals(1, logouts);
        assertEquals("", SdkManager.getInstance().getUid(activity));
        assertFalse("the next login asks again", AccountManager.getInstance(null).getLatestLoginModel().isAutoLogin);
    }
}
