/*
 * Sends account requests to the server and keeps the signed-in user and the saved-account list in
 * the shared CacheManager under two keys. Each request method builds a signed POST with
 * HttpRequest.Builder, tags it with its own URL, and reports through a Reporter or its own
 * ResultCallback to CallbackManager ids under the caller's tag; login can also report to a
 * LoginCallback. A successful sign-in stores the user, marks the account for auto sign-in and
 * moves it to the front of the saved list, which showLoginDialog and autoLogin read later. The
 * cache must exist before any of this runs, because peekInstance's result is used without a null
 * check.
 */
package app.payment;

import app.config.ApiUrls;
import app.dialog.PrepareLoginDialog;
import app.http.HttpRequest;
import app.http.HttpResult;
import app.http.ResultCallback;
import app.sdk.SdkManager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.sy233.sdk.callback.CallbackManager;
import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.usercenter.model.CustomServerModel;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.TransactionRecordParse;
import cn.sy233.sdk.usercenter.model.UserInfo;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton for the account: sign-in, registration, binding, passwords, sub accounts and the saved
 * accounts. Requests report through the CallbackManager ids and tag the caller passes in; errors
 * always carry (code, message).
 */
public class AccountManager {

    private static final String USER_INFO_KEY = "UserInfo";
    private static final String LOGIN_HISTORY_KEY = "loginHistory";

    private static AccountManager instance;
    /**
     * Always the application context, so the singleton never holds on to an activity.
     */
    private Context context;

    /**
     * Re-login attempts made by HttpRequest after a 401/402 answer; HttpRequest counts and resets it.
     */
    public int reloginAttempts = 0;

    private AccountManager(Context context) {
        this.context = context;
    }

    /**
     * Keeps only the application context; the context argument is ignored after the first call,
     * so later callers may pass null.
     */
    public static synchronized AccountManager getInstance(Context context) {
        // The context is only dereferenced when the instance is created, so the first call must
        // pass one that is not null.
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null)
                    instance = new AccountManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    public interface LoginCallback {
        void onSuccess(UserInfo userInfo);

        void onFailure(int code, String msg);
    }

    // ---------------------------------------------------------------- signed-in user

    public UserInfo getUserInfo() {
        // Null when no one is signed in or after clearUserInfo.
        return (UserInfo) CacheManager.peekInstance().get(USER_INFO_KEY);
    }

    public void setUserInfo(UserInfo userInfo) {
        CacheManager.peekInstance().put(USER_INFO_KEY, userInfo);
    }

    public void clearUserInfo() {
        CacheManager.peekInstance().remove(USER_INFO_KEY);
    }

    /**
     * Drops the signed-in user, and the saved accounts are no longer signed in automatically, so the
     * next login asks again.
     */
    public void logout() {
        clearUserInfo();
        List<LoginModel> history = getLoginHistory();
        for (LoginModel model : history) {
            // Saved accounts stay listed and only their auto flag is cleared, so showLoginDialog
            // falls back to the normal dialog.
            model.isAutoLogin = false;
        }
        // Put back so the cache holds the changed list; with no saved accounts this stores an
        // empty list.
        CacheManager.peekInstance().put(LOGIN_HISTORY_KEY, history);
    }

    public List<UserInfo.SubAccount> getSubAccounts() {
        UserInfo userInfo = getUserInfo();
        // Null both when signed out and when the user has no sub accounts.
        return userInfo == null ? null : userInfo.subAccounts;
    }

    // ---------------------------------------------------------------- sign-in

    /**
     * The game's sign-in entry. With autoLogin and a saved account marked for auto sign-in it opens
     * PrepareLoginDialog (sign-in after 2 s), otherwise LoginDialog. The result goes to the game.
     */
    public void showLoginDialog(Activity activity, boolean autoLogin) {
        // Forwards the dialog's outcome to SdkManager's success or error call, passing only the
        // uid on success.
        LoginCallback callback = new LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                SdkManager.getInstance().onLoginSuccess(userInfo.uid);
            }

            @Override
            public void onFailure(int code, String msg) {
                SdkManager.getInstance().onLoginError(code, msg);
            }
        };
        LoginModel latest = getLatestLoginModel();
        // Auto sign-in needs all three: the caller asking for it, a saved account, and that
        // account not cleared by logout.
        if (autoLogin && latest != null && latest.isAutoLogin) {
            UserInfo userInfo = getUserInfo();
            // A cached user that has its LoginModel is shown as it is; otherwise a temporary
            // UserInfo is built from the latest saved account.
            if (userInfo == null || userInfo.loginModel == null) {
                // Only the saved account is known: show it by its name until the server answers.
                userInfo = new UserInfo();
                userInfo.loginType = latest.loginType;
                // QQ accounts (type 3) are shown by their QQ nickname and all others by username,
                // so a type 1 account shows its uName.
                userInfo.nickname = latest.loginType == 3 ? latest.nickname : latest.uName;
                if (userInfo.nickname == null) {
                    // Replaced with an empty string so the dialog is never given a null name.
                    userInfo.nickname = "";
                }
                userInfo.loginModel = latest;
            }
            new PrepareLoginDialog(callback, userInfo).show(activity.getFragmentManager(), "PrepareLoginDialog");
        } else {
            SdkManager.getInstance().showLoginDialog(activity, callback);
        }
    }

    /**
     * Signs in again with the current user's account (or the latest saved one).
     */
    public void autoLogin(LoginCallback callback) {
        UserInfo userInfo = getUserInfo();
        // Prefers the signed-in user's own model, so the same account signs in again; otherwise it
        // falls back to the newest saved account.
        LoginModel model = userInfo != null && userInfo.loginModel != null ? userInfo.loginModel : getLatestLoginModel();
        if (model == null) {
            // With nothing to sign in with, this fails at once with 401 and sends no request.
            callback.onFailure(401, "需要重新登录");
            return;
        }
        // No tag or ids are given, so only the callback hears the result.
        login(null, model, null, null, callback);
    }

    public void loginWithModel(String callbackTag, LoginModel loginModel, String successCallbackId, String errorCallbackId) {
        // No LoginCallback is given; the result goes only to the two ids.
        login(callbackTag, loginModel, successCallbackId, errorCallbackId, null);
    }

    /**
     * QQ accounts (loginType 3) sign in by openId, every other one by name and encoded password;
     * a guest (4) sends only its type. On success the user is stored with its LoginModel and
     * sign-in time, the account is saved for auto sign-in, then the success id gets the UserInfo.
     */
    public void login(final String callbackTag, final LoginModel loginModel, final String successCallbackId, final String errorCallbackId, final LoginCallback callback) {
        // Type 3 uses the QQ endpoint. Every other type, including 4, sends uName and the stored
        // password as the model holds them.
        String url = loginModel.loginType == 3 ? ApiUrls.QQ_LOGIN_URL : ApiUrls.LOGIN_URL;
        HttpRequest.Builder builder = new HttpRequest.Builder().postSigned()
                .setUrl(url).setTag(url);
        builder.addParam("loginType", loginModel.loginType);
        if (loginModel.loginType == 3) {
            builder.addParam("openId", loginModel.openId);
            builder.addParam("nickname", loginModel.nickname);
            builder.addParam("usericon", loginModel.usericon);
        } else {
            builder.addParam("uName", loginModel.uName);
            builder.addParam("pwd", loginModel.getPwd());
        }
        builder.build().enqueue(new ResultCallback() {
            @Override
            public void onResult(int code, String errorMsg) {
                // Either reporting path may be missing: the ids are null when called from
                // autoLogin, and the callback is null when called from loginWithModel.
                if (errorCallbackId != null) {
                    CallbackManager.getInstance().dispatch(errorCallbackId, callbackTag, true, code, errorMsg);
                }
                if (callback != null) {
                    callback.onFailure(code, errorMsg);
                }
            }

            @Override
            public void onResult(int code, HttpResult result) {
                // result is a UserInfo because UserInfo.class is passed to enqueue below.
                UserInfo userInfo = (UserInfo) result.result;
                // The model knows how the user signed in; a plain name login learns it from the server.
                if (loginModel.loginType == 0) {
                    // A type 0 model takes the server's type, so isSameAccount and the login
                    // dialog later treat the saved account by that type.
                    loginModel.loginType = userInfo.loginType;
                } else {
                    userInfo.loginType = loginModel.loginType;
                }
                // Set before saving, so the next showLoginDialog with autoLogin goes to
                // PrepareLoginDialog for this account.
                loginModel.isAutoLogin = true;
                userInfo.loginModel = loginModel;
                // Device clock time, in milliseconds.
                userInfo.lastLoginTime = System.currentTimeMillis();
                setUserInfo(userInfo);
                // Removes any saved entry for the same account and puts this model first.
                addLoginHistory(loginModel);
                if (successCallbackId != null) {
                    CallbackManager.getInstance().dispatch(successCallbackId, callbackTag, true, userInfo);
                }
                if (callback != null) {
                    callback.onSuccess(userInfo);
                }
            }
        }, UserInfo.class);
    }

    // ---------------------------------------------------------------- saved accounts

    /**
     * The saved accounts, latest first; never null.
     */
    @SuppressWarnings("unchecked")
    public List<LoginModel> getLoginHistory() {
        // The cast is unchecked; the cache must hold a list of LoginModel under this key.
        List<LoginModel> history = (List<LoginModel>) CacheManager.peekInstance().get(LOGIN_HISTORY_KEY);
        // An empty list that is not stored, so callers can always iterate but additions to it are
        // not kept.
        return history == null ? new ArrayList<LoginModel>() : history;
    }

    public boolean isLoginHistoryEmpty() {
        return getLoginHistory().isEmpty();
    }

    public LoginModel getLatestLoginModel() {
        List<LoginModel> history = getLoginHistory();
        // Index 0 is the latest because addLoginHistory inserts at the front.
        return history.isEmpty() ? null : history.get(0);
    }

    public void removeLoginHistory(LoginModel loginModel) {
        // Stores a filtered copy and leaves lists already handed out unchanged.
        CacheManager.peekInstance().put(LOGIN_HISTORY_KEY, historyWithout(loginModel));
    }

    private void addLoginHistory(LoginModel loginModel) {
        List<LoginModel> history = historyWithout(loginModel);
        // Front insertion keeps the newest first: history [B, A] becomes [A, B] after signing in
        // as A.
        history.add(0, loginModel);
        CacheManager.peekInstance().put(LOGIN_HISTORY_KEY, history);
    }

    /**
     * A copy of the saved accounts without the one loginModel names.
     */
    private List<LoginModel> historyWithout(LoginModel loginModel) {
        // Copied so that removing entries never changes the list the cache returned.
        List<LoginModel> history = new ArrayList<>(getLoginHistory());
        // Walking backwards keeps the indexes valid while removing; every match is removed, not
        // only the first.
        for (int i = history.size() - 1; i >= 0; i--) {
            if (isSameAccount(history.get(i), loginModel)) {
                history.remove(i);
            }
        }
        return history;
    }

    /**
     * QQ accounts match by openId, the guest by type, the others by name.
     */
    private static boolean isSameAccount(LoginModel a, LoginModel b) {
        // A QQ account never matches a non-QQ one, even if the names are equal.
        if (a.loginType == 3 || b.loginType == 3) {
            return a.loginType == b.loginType && TextUtils.equals(a.openId, b.openId);
        }
        if (a.loginType == 4 || b.loginType == 4) {
            // Any two guests match, so the history keeps at most one guest entry.
            return a.loginType == b.loginType;
        }
        // Other types match by name whatever their type, so a type 1 and a type 2 model with the
        // same uName count as one entry.
        return TextUtils.equals(a.uName, b.uName);
    }

    // ---------------------------------------------------------------- registration

    /**
     * type: the SMS purpose the dialog gives (1 register, 2 reset login password, 4 reset pay
     * password, 5 bind phone, 6 unbind phone).
     */
    public void sendVerifyCode(final String callbackTag, String phone, String type, final String successCallbackId, final String errorCallbackId) {
        HttpRequest.Builder builder = new HttpRequest.Builder().postSigned()
                .setUrl(ApiUrls.VERIFY_CODE_URL).setTag(ApiUrls.VERIFY_CODE_URL);
        builder.addParam("phone", phone);
        builder.addParam("type", type);
        // No result class is given, so success dispatches with no arguments.
        builder.build().enqueue(new Reporter(callbackTag, successCallbackId, errorCallbackId));
    }

    /**
     * Registers by phone (with the SMS code) or by username; pwd is already encoded. The success id
     * gets the LoginModel that signs in to the new account.
     */
    public void registerAccount(final String callbackTag, final boolean byPhone, final String account, final String pwd, String msgCode, final String successCallbackId, final String errorCallbackId) {
        // Phone registration sends phone and code, username registration sends uName, and both
        // send pwd.
        String url = byPhone ? ApiUrls.REGISTER_PHONE_URL : ApiUrls.REGISTER_ACCOUNT_URL;
        HttpRequest.Builder builder = new HttpRequest.Builder().postSigned()
                .setUrl(url).setTag(url);
        if (byPhone) {
            builder.addParam("phone", account);
            builder.addParam("code", msgCode);
        } else {
            builder.addParam("uName", account);
        }
        builder.addParam("pwd", pwd);
        builder.build().enqueue(new Reporter(callbackTag, successCallbackId, errorCallbackId) {
            @Override
            public void onResult(int code, HttpResult result) {
                LoginModel loginModel = new LoginModel();
                loginModel.uName = account;
                // Type 1 for a phone account, where uName holds the phone number, and type 2 for a
                // username account.
                loginModel.loginType = byPhone ? 1 : 2;
                loginModel.setPwd(pwd, false);
                // Overrides Reporter's default so the id gets the new model rather than the
                // answer's data.
                success(loginModel);
            }
        });
    }

    /**
     * The success id gets the suggested username and its plain password.
     */
    public void fetchRandomAccount(final String callbackTag, final String successCallbackId, final String errorCallbackId) {
        new HttpRequest.Builder().postSigned()
                .setUrl(ApiUrls.RANDOM_ACCOUNT_URL).setTag(ApiUrls.RANDOM_ACCOUNT_URL)
                .build()
                .enqueue(new Reporter(callbackTag, successCallbackId, errorCallbackId) {
                    @Override
                    public void onResult(int code, HttpResult result) {
                        // Parsed as a JSONObject because of the class passed to enqueue.
                        JSONObject data = (JSONObject) result.result;
                        // Dispatched as two separate arguments, username first and then password.
                        success(data.getString("uName"), data.getString("pwd"));
                    }
                }, JSONObject.class);
    }

    // ---------------------------------------------------------------- binding

    /**
     * Binds or unbinds a username (11), phone (21 bind, 22 unbind) or QQ (31 bind, 32 unbind). The
     * success id gets back the bound account string.
     */
    public void bindThirdParty(String callbackTag, String bindAccount, int type, String account, String openId, boolean isGuest, String pwd, String msgCode, String successCallbackId, String errorCallbackId) {
        bind(callbackTag, bindAccount, type, account, openId, isGuest, pwd, msgCode, successCallbackId, errorCallbackId);
    }

    /**
     * QQ form: the success id gets back the QQ LoginModel.
     */
    public void bindThirdParty(String callbackTag, LoginModel loginModel, int type, String account, String openId, boolean isGuest, String pwd, String msgCode, String successCallbackId, String errorCallbackId) {
        bind(callbackTag, loginModel, type, account, openId, isGuest, pwd, msgCode, successCallbackId, errorCallbackId);
    }

    /**
     * bound is only echoed back on success, so the two public forms differ only in what the caller
     * receives. Every other parameter is sent as given, whatever the bind type.
     */
    private void bind(final String callbackTag, final Object bound, int type, String account, String openId, boolean isGuest, String pwd, String msgCode, final String successCallbackId, final String errorCallbackId) {
        HttpRequest.Builder builder = new HttpRequest.Builder().postSigned()
                .setUrl(ApiUrls.BIND_UBIND_URL).setTag(ApiUrls.BIND_UBIND_URL);
        builder.addParam("type", type);
        builder.addParam("account", account);
        builder.addParam("openId", openId);
        builder.addParam("isGuest", isGuest);
        builder.addParam("pwd", pwd);
        builder.addParam("code", msgCode);
        builder.build().enqueue(new Reporter(callbackTag, successCallbackId, errorCallbackId) {
            @Override
            public void onResult(int code, HttpResult result) {
                // The data in the answer is ignored.
                success(bound);
            }
        });
    }

    // ---------------------------------------------------------------- passwords

    /**
     * Changes the login password with the old one, or resets it with an SMS code (oldPwd empty).
     * Passwords are already encoded. The signed-in account keeps the new password for its next
     * sign-in.
     */
    public void changePassword(final String callbackTag, final String account, String oldPwd, final String newPwd, String msgCode, final String successCallbackId, final String errorCallbackId) {
        HttpRequest.Builder builder = new HttpRequest.Builder().postSigned()
                .setUrl(ApiUrls.PWD_UPDATE_URL).setTag(ApiUrls.PWD_UPDATE_URL);
        builder.addParam("account", account);
        builder.addParam("oldPwd", oldPwd);
        builder.addParam("newPwd", newPwd);
        builder.addParam("code", msgCode);
        builder.build().enqueue(new Reporter(callbackTag, successCallbackId, errorCallbackId) {
            @Override
            public void onResult(int code, HttpResult result) {
                UserInfo userInfo = getUserInfo();
                // Local state changes only when the changed account is the signed-in one, matched
                // by uName.
                if (userInfo != null && userInfo.loginModel != null && TextUtils.equals(account, userInfo.loginModel.uName)) {
                    // Keeps auto sign-in working, because login sends the model's stored password.
                    userInfo.loginModel.setPwd(newPwd, false);
                    setUserInfo(userInfo);
                    // Also refreshes the saved entry for this account and moves it to the front.
                    addLoginHistory(userInfo.loginModel);
                }
                success();
            }
        });
    }

    /**
     * type: 0 set, 1 change (old and new), 2 reset by SMS (phone, new, code), 3 clear (current
     * password in oldPwd). Passwords are already encoded.
     */
    public void changePayPassword(final String callbackTag, int type, String phone, String oldPwd, String newPwd, String msgCode, final String successCallbackId, final String errorCallbackId) {
        HttpRequest.Builder builder = new HttpRequest.Builder().postSigned()
                .setUrl(ApiUrls.OPPAY_PWD_URL).setTag(ApiUrls.OPPAY_PWD_URL);
        builder.addParam("type", type);
        builder.addParam("phone", phone);
        builder.addParam("oldPwd", oldPwd);
        builder.addParam("newPwd", newPwd);
        builder.addParam("code", msgCode);
        // All five fields are sent as given for every type.
        builder.build().enqueue(new Reporter(callbackTag, successCallbackId, errorCallbackId));
    }

    // ---------------------------------------------------------------- customer service

    public void queryCustomerService(final String callbackTag, final String successCallbackId, final String errorCallbackId) {
        // The success id gets the CustomServerModel, or no argument when the answer has no data.
        new HttpRequest.Builder().postSigned()
                .setUrl(ApiUrls.CS_INFO_URL).setTag(ApiUrls.CS_INFO_URL)
                .build()
                .enqueue(new Reporter(callbackTag, successCallbackId, errorCallbackId), CustomServerModel.class);
    }

    // ---------------------------------------------------------------- sub accounts

    /**
     * The new sub account is added to the signed-in user's list and handed to the success id.
     */
    public void registerSubAccount(String uid, String nickname, final String callbackTag, final String successCallbackId, final String errorCallbackId) {
        HttpRequest.Builder builder = new HttpRequest.Builder().postSigned()
                .setUrl(ApiUrls.REGISTER_SON_URL).setTag(ApiUrls.REGISTER_SON_URL);
        builder.addParam("uid", uid);
        builder.addParam("nickname", nickname);
        builder.build().enqueue(new Reporter(callbackTag, successCallbackId, errorCallbackId) {
            @Override
            public void onResult(int code, HttpResult result) {
                // Parsed as a SubAccount because of the class passed to enqueue below.
                UserInfo.SubAccount subAccount = (UserInfo.SubAccount) result.result;
                UserInfo userInfo = getUserInfo();
                // If the user signed out in the meantime nothing is stored, but the success id is
                // still called.
                if (userInfo != null) {
                    // Creates the list for a user with no sub accounts yet; the user is then saved
                    // back to the cache.
                    if (userInfo.subAccounts == null) {
                        userInfo.subAccounts = new ArrayList<>();
                    }
                    userInfo.subAccounts.add(subAccount);
                    setUserInfo(userInfo);
                }
                success(subAccount);
            }
        }, UserInfo.SubAccount.class);
    }

    /**
     * The new nickname is written to the sub account and to the signed-in user's list.
     */
    public void renameSubAccount(final UserInfo.SubAccount subAccount, final String nickname, final String callbackTag, final String successCallbackId, final String errorCallbackId) {
        HttpRequest.Builder builder = new HttpRequest.Builder().postSigned()
                .setUrl(ApiUrls.UPDATE_SON_URL).setTag(ApiUrls.UPDATE_SON_URL);
        builder.addParam("id", subAccount.id);
        builder.addParam("nickname", nickname);
        builder.build().enqueue(new Reporter(callbackTag, successCallbackId, errorCallbackId) {
            @Override
            public void onResult(int code, HttpResult result) {
                // The caller's object and the entries in the cached list may be different
                // instances, so both are updated, the list entries matched by id.
                subAccount.nickname = nickname;
                UserInfo userInfo = getUserInfo();
                if (userInfo != null && userInfo.subAccounts != null) {
                    for (UserInfo.SubAccount account : userInfo.subAccounts) {
                        if (TextUtils.equals(account.id, subAccount.id)) {
                            account.nickname = nickname;
                        }
                    }
                    setUserInfo(userInfo);
                }
                success(subAccount);
            }
        });
    }

    // ---------------------------------------------------------------- records and pages

    public void queryTransactionList(final String callbackTag, int pageSize, int pageNumber, final String successCallbackId, final String errorCallbackId) {
        HttpRequest.Builder builder = new HttpRequest.Builder().postSigned()
                .setUrl(ApiUrls.TXN_LIST_URL).setTag(ApiUrls.TXN_LIST_URL);
        builder.addParam("pageSize", pageSize);
        builder.addParam("pageNumber", pageNumber);
        // The paging values are passed through unchanged; the success id gets a
        // TransactionRecordParse.
        builder.build().enqueue(new Reporter(callbackTag, successCallbackId, errorCallbackId), TransactionRecordParse.class);
    }

    /**
     * The success id gets the news page URL.
     */
    public void fetchGameNewsUrl(final String callbackTag, final String successCallbackId, final String errorCallbackId) {
        new HttpRequest.Builder().postSigned()
                .setUrl(ApiUrls.GAME_NEWS_URL).setTag(ApiUrls.GAME_NEWS_URL)
                .build()
                .enqueue(new Reporter(callbackTag, successCallbackId, errorCallbackId) {
                    @Override
                    public void onResult(int code, HttpResult result) {
                        // Only the url field of the data is passed on.
                        success(((JSONObject) result.result).getString("url"));
                    }
                }, JSONObject.class);
    }

    /**
     * type 0 signs in with QQ, 1 binds QQ. The success id gets the authorization page URL.
     */
    public void fetchOAuthUrl(final String callbackTag, int type, final String successCallbackId, final String errorCallbackId) {
        HttpRequest.Builder builder = new HttpRequest.Builder().postSigned()
                .setUrl(ApiUrls.REQUEST_OAUTH_URL).setTag(ApiUrls.REQUEST_OAUTH_URL);
        builder.addParam("type", type);
        builder.build().enqueue(new Reporter(callbackTag, successCallbackId, errorCallbackId) {
            @Override
            public void onResult(int code, HttpResult result) {
                success(((JSONObject) result.result).getString("url"));
            }
        }, JSONObject.class);
    }

    /**
     * Reports an answer to the caller's ids: an error as (code, message), a success with the parsed
     * data, if any.
     */
    private static class Reporter implements ResultCallback {
        private final String callbackTag, successCallbackId, errorCallbackId;

        Reporter(String callbackTag, String successCallbackId, String errorCallbackId) {
            this.callbackTag = callbackTag;
            this.successCallbackId = successCallbackId;
            this.errorCallbackId = errorCallbackId;
        }

        @Override
        public void onResult(int code, String errorMsg) {
            CallbackManager.getInstance().dispatch(errorCallbackId, callbackTag, true, code, errorMsg);
        }

        @Override
        public void onResult(int code, HttpResult result) {
            // An answer without data calls the id with no arguments, so handlers that take no
            // parameters fit.
            if (result.result == null) {
                success();
            } else {
                success(result.result);
            }
        }

        /**
         * Subclasses call this with their own values to replace the default shape of the success
         * report.
         */
        void success(Object... args) {
            CallbackManager.getInstance().dispatch(successCallbackId, callbackTag, true, args);
        }
    }
}
