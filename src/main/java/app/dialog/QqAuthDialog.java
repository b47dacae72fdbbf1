/*
 * Runs QQ login or QQ binding inside a web page. onCreateView reads bindMode from the arguments,
 * asks AccountManager for the auth URL and loads it when "onSuccess" arrives. The page then calls
 * into QqLoginBridge with the QQ openid, nickname and icon. The bridge either binds that identity
 * to the current user or logs in with it. The matching success or error handler then closes the
 * dialog and reports to the optional LoginCallback.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import app.payment.AccountManager;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.WebPageView;

public class QqAuthDialog extends BaseDialogFragment {
    private static String ARG_TITLE = "title";
    private static String ARG_URL = "url";
    private static String ARG_BIND_MODE = "bindMode";
    private boolean bindMode;
    private boolean loginFlag;
    private AccountManager.LoginCallback callback;
    /**
     * Taken from the WebPageView by id in onCreateView; the lifecycle methods forward resume,
     * pause and destroy to it.
     */
    protected WebView webView;

    /**
     * Used when the system recreates the dialog; the mode comes back from the arguments, the
     * caller's callback does not.
     */
    public QqAuthDialog() {
    }

    public QqAuthDialog(AccountManager.LoginCallback callback, boolean loginFlag, boolean bindMode) {
        this.callback = callback;
        this.loginFlag = loginFlag;
        this.bindMode = bindMode;
    }

    /**
     * Only bindMode goes into the arguments, so it is the only setting kept in them; callback and
     * loginFlag live only on this object.
     */
    public static QqAuthDialog newInstance(AccountManager.LoginCallback callback, boolean loginFlag, boolean bindMode) {
        QqAuthDialog fragment = new QqAuthDialog(callback, loginFlag, bindMode);
        Bundle args = new Bundle();
        args.putBoolean(ARG_BIND_MODE, bindMode);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final WebPageView webpageView = new WebPageView(activity);
        initRootView(webpageView);
        String url = getArguments().getString(ARG_URL);
        String title = getArguments().getString(ARG_TITLE);
        // Replaces the constructor's value with the argument, so a dialog built with the
        // no-argument constructor still gets its mode.
        bindMode = getArguments().getBoolean(ARG_BIND_MODE);
        if(bindMode){
            setTitle("绑定QQ");
        }else {
            setTitle("QQ登录");
        }
        webView = (WebView) findViewById(6001);
        // Mode 1 asks for a bind URL and 0 for a login URL; the reply comes back through the
        // "onSuccess" or "onError" handlers below.
        AccountManager.getInstance(activity).fetchOAuthUrl(getDialogName(), bindMode ? 1 : 0, "onSuccess", "onError");
        // 设置JS接口
        webView.addJavascriptInterface(new QqLoginBridge(), "jsInterface");
        return webpageView;
    }

    class QqLoginBridge {
        @JavascriptInterface
        public void onQQLogin(String openid, String nickname, String usericon) {
            // Builds a login model from the values the page passes; loginType 3 is also the QQ
            // case in PrepareLoginDialog's switch.
            LoginModel model = new LoginModel();
            // QQ login type
            model.loginType = 3;
            model.openId = openid;
            model.nickname = nickname;
            model.usericon = usericon;
            showLoading("");
            if(bindMode){
                // Binding attaches the QQ openid and nickname to the current user and passes
                // whether that user is a guest; results arrive at "bindSuccess" or "bindError".
                AccountManager.getInstance(activity)
                        .bindThirdParty(getDialogName(), model, 31,
                                nickname, openid, getUserInfo().isGuest(),
                                null, null,
                                "bindSuccess", "bindError"
                        );
                showLoading("");
            }else{
                // Login uses the model alone; results arrive at "loginSuccess" or "loginError".
                AccountManager.getInstance(activity).loginWithModel(getDialogName(),model,"loginSuccess","loginError");
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.destroy();
    }

    @CallbackMethad(id = "onSuccess")
    private void loadAuthUrl(String url) {
        webView.loadUrl(url);
    }

    @CallbackMethad(id = "onError")
    private void onAuthError(int code, String msg) {
        showToast(msg);
        dismiss();
    }

    @Override
    public String getDialogName() {
        return "QQAuthDialog";
    }

    /**
     * callback is null for a dialog made with the no-argument constructor, hence the check; -2 is
     * the same cancel code that PrepareLoginDialog uses.
     */
    @Override
    public void onClose() {
        if (callback != null) {
            callback.onFailure(-2, "取消登录");
        }
    }

    @CallbackMethad(id = "loginSuccess")
    private void onLoginSuccess(Object... args) {
        loadingDialog.dismiss();
        if (callback != null) {
            // Hands the caller the cached user from getUserInfo and ignores the dispatch
            // arguments.
            callback.onSuccess(getUserInfo());
        }
        dismiss();
    }

    @CallbackMethad(id = "loginError")
    private void onLoginFailed(int code, String msg) {
        loadingDialog.dismiss();
        if (callback != null) {
            callback.onFailure(code, msg);
        }
        dismiss();
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "bindSuccess")
    private void onBindSuccess(LoginModel loginModel) {
        loadingDialog.dismiss();
        showToast("绑定成功");
        // Copies the bound QQ openid and nickname into the cached user and saves it before the
        // callback runs, so the caller sees the new binding.
        UserInfo userInfo = getUserInfo();
        userInfo.openIdQQ = loginModel.openId;
        userInfo.nicknameQQ = loginModel.nickname;
        saveUserInfo(userInfo);
        if (callback != null) {
            callback.onSuccess(getUserInfo());
        }
        dismiss();

    }

    @CallbackMethad(id = "bindError")
    private void onBindFailed(Object... args) {
        loadingDialog.dismiss();
        dismiss();
        // The second dispatch argument is taken as the message text.
        Toast.makeText(activity, args[1].toString(), Toast.LENGTH_SHORT).show();
    }
}
