/*
 * Tells the game about a login with its uid, a login error with a code and message, or a logout.
 */
package cn.sy233.sdk.sdkcallback;

/**
 * Implemented by the game and handed to SdkManager.login.
 */
public interface ILoginCallback {
    void loginSuccess(String uid);

    void loginError(int code, String msg);

    void onLogout();
}
