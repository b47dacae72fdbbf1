/*
 * Shows a short confirmation screen for a remembered account, then logs in automatically unless
 * the user acts first. onCreateView fills the views from the UserInfo given to the constructor. It
 * also posts a two-second delayed auto-login and starts a 400 ms timer whose "textProgress"
 * dispatches animate trailing dots. A tap on either button, or closing the dialog, sets
 * loginHandled, and that stops the delayed login from running. The caller's LoginCallback gets the
 * result of autoLogin, or failure code -2 on close; instead of waiting, guests can bind a phone
 * and other users can switch accounts.
 */
package app.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.core.ResourceUtils;
import app.core.SdkStateChecker;
import app.image.ImageLoader;
import app.payment.AccountManager;
import app.sdk.SdkManager;
import cn.sy233.sdk.callback.CallbackManager;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.CircleImageView;

import java.util.Timer;
import java.util.TimerTask;

public class PrepareLoginDialog extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = "PrepareLoginDialog";
    private UserInfo userInfo;
    private TextView usernameView;
    private Button bindPhoneButton;
    private TextView bindAlertView;
    private TextView switchLoginView;
    private TextView usernameAnimView;
    private TextView usernameAnimView2;
    /**
     * Set by onClick and onClose; the delayed runnable in onCreateView skips auto-login when it is
     * true. It is never reset, so one tap cancels the auto-login for the lifetime of the dialog.
     */
    private boolean loginHandled = false;
    private AccountManager.LoginCallback callback;
    private Handler handler;
    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onCreateView posts the delayed auto-login, since
        // onCreate runs first in the fragment lifecycle.
        handler = new Handler();
    }

    /**
     * The callback receives the final login result; userInfo supplies both the account shown on
     * screen and the loginModel that autoLogin sends.
     */
    public PrepareLoginDialog(AccountManager.LoginCallback callback, UserInfo userInfo) {
        this.callback = callback;
        this.userInfo = userInfo;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtils.getLayoutId(activity, "sy233activity_prepare_login"), null);
        initRootView(rootView);
        bindViews();
        // After 2000 ms, unless a click or close has already set loginHandled, this shows a
        // loading view, starts the login and dismisses this dialog; the result arrives later
        // through autoLogin's callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!loginHandled) {
                    showLoading("请稍等...");
                    autoLogin();
                    dismiss();
                }
            }
        }, 2000);
        timer = new Timer();
        // Every 400 ms, starting after the first 400 ms, broadcasts "textProgress" to all
        // registered receivers so onTextProgress advances the dot frame; onDestroy cancels the
        // timer.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                CallbackManager.getInstance().dispatchAll("textProgress", true);
            }
        }, 400, 400);
        return rootView;
    }

    private void autoLogin() {
        // Logs in again with the stored loginModel and no extra credentials. It dismisses the
        // loading view shown by the delayed runnable and passes the result to the caller's
        // callback unchanged.
        AccountManager.getInstance(activity).login(getDialogName(), userInfo.loginModel, null, null, new AccountManager.LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                loadingDialog.dismiss();
                callback.onSuccess(userInfo);
            }

            @Override
            public void onFailure(int code, String message) {
                loadingDialog.dismiss();
                callback.onFailure(code, message);
            }
        });
    }

    /**
     * Frame counter for the dot animation; it only grows, and the modulo in onTextProgress keeps
     * the index within the four frames.
     */
    int animStep = 0;
    String[] dotFrames = {"", ".", "..", "..."};

    @CallbackMethad(id = "textProgress")
    private void onTextProgress(Object... args) {
        // Step 1 shows ".", step 2 "..", step 3 "...", and step 4 the empty first frame, then the
        // cycle repeats. Guests use the first anim view and everyone else the second, matching the
        // views bindViews makes visible for type 4 and for types 1 to 3.
        animStep++;
        if (userInfo.isGuest()) {
            usernameAnimView.setText(dotFrames[animStep % dotFrames.length]);
        } else {
            usernameAnimView2.setText(dotFrames[animStep % dotFrames.length]);
        }

    }


    public void bindViews() {
        usernameAnimView = (TextView) findViewById(ResourceUtils.getId(activity, "tv_username_anim"));
        usernameAnimView2 = (TextView) findViewById(ResourceUtils.getId(activity, "tv_username_anim2"));
        usernameView = (TextView) findViewById(ResourceUtils.getId(activity, "tv_username"));
        bindAlertView = (TextView) findViewById(ResourceUtils.getId(activity, "tv_bind_alert"));
        bindPhoneButton = (Button) findViewById(ResourceUtils.getId(activity, "bt_bind_phone"));
        switchLoginView = (TextView) findViewById(ResourceUtils.getId(activity, "bt_switch_login"));
        bindPhoneButton.setOnClickListener(this);
        switchLoginView.setOnClickListener(this);

        CircleImageView avatar = (CircleImageView) findViewById(ResourceUtils.getId(activity, "avatar"));
        avatar.setImageResource(ResourceUtils.getMipmapId(activity, "sy233default_icon"));
        // The default icon is set first so the avatar is never blank; a non-empty usericon then
        // loads over it through a LIFO-ordered loader.
        if (!TextUtils.isEmpty(userInfo.loginModel.usericon)) {
            ImageLoader.newLoader(1, ImageLoader.QueueOrder.LIFO).display(userInfo.loginModel.usericon, avatar, true);
        }
        UserInfo.SubAccount subAccount = userInfo.getCurrentSubAccount();
        String subAccountSuffix = "";
        // sb builds the final header text: the greeting, then the name for the login type, then
        // the sub-account nickname in parentheses when one is selected.
        StringBuilder sb = new StringBuilder("欢迎, ");
        if (subAccount != null) {
            subAccountSuffix = " (" + subAccount.nickname + ")";
        }

        switch (userInfo.getLoginType()) {
            case 1:
            case 2:
                // Types 1 and 2 mask the middle four digits of every run of eleven digits, so
                // "12345678901" becomes "123****8901"; other text is left as it is.
                sb.append(userInfo.nickname
                        .replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                usernameView.setText(userInfo.nickname
                        .replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                bindPhoneButton.setText(ResourceUtils.getString(activity, "sy233switch_account"));
                usernameAnimView.setVisibility(View.GONE);
                usernameAnimView2.setVisibility(View.VISIBLE);
                switchLoginView.setVisibility(View.INVISIBLE);
                bindAlertView.setText("正在登录");
                break;
            // QQ login
            case 3:
                sb.append(userInfo.nickname);
                usernameView.setText(userInfo.nickname);
                bindPhoneButton.setText(ResourceUtils.getString(activity, "sy233switch_account"));
                usernameAnimView.setVisibility(View.GONE);
                usernameAnimView2.setVisibility(View.VISIBLE);
                switchLoginView.setVisibility(View.INVISIBLE);
                bindAlertView.setText("正在使用QQ登录");
                break;
            // guest login
            case 4:
                sb.append("游客登录");
                usernameView.setText("游客登录");
                bindAlertView.setText(ResourceUtils.getString(activity, "sy233bind_alert"));
                bindPhoneButton.setText(ResourceUtils.getString(activity, "sy233bind_phone"));
                usernameAnimView.setVisibility(View.VISIBLE);
                usernameAnimView2.setVisibility(View.GONE);
                break;
            // Any other type adds no name, so the header is only the greeting plus any sub-account
            // suffix.
            default:
                break;
        }
        sb.append(subAccountSuffix);
        // This replaces every setText on usernameView inside the switch, so the combined text in
        // sb is what the user sees.
        usernameView.setText(sb);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registers this instance under TAG so that the @CallbackMethad handlers here,
        // "textProgress" and "onBind", can receive dispatches.
        CallbackManager.getInstance().register(TAG, this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the dot timer; without this call it would keep dispatching after the dialog is
        // gone.
        timer.cancel();
    }

    @Override
    public String getDialogName() {
        return TAG;
    }

    @Override
    public void onClose() {
        // Marks the login as handled so the pending auto-login does nothing, then reports the
        // cancellation to the caller with code -2.
        super.onClose();
        loginHandled = true;
        if (callback != null) {
            callback.onFailure(-2, "取消登录");
        }
    }

    /**
     * Runs for "onBind", the tag given to BindPhoneDialog in onClick. Whatever result arrives, the
     * saved user is cleared and the full login dialog is shown again before this one closes.
     */
    @CallbackMethad(id = "onBind")
    private void onBindComplete(int result) {
        AccountManager.getInstance(activity).clearUserInfo();
        AccountManager.getInstance(activity).showLoginDialog(activity, false);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Set before branching, so any tap, including one on the switch link, cancels the pending
        // auto-login.
        loginHandled = true;
        if (v.getId() == ResourceUtils.getId(activity, "bt_bind_phone")) {
            if (userInfo.isGuest()) {
                showLoading("...");
                // A guest must be logged in before binding, so the login runs first and only its
                // success opens BindPhoneDialog. On failure the message is shown and the guest
                // stays on this screen.
                AccountManager.getInstance(activity).login(getDialogName(), userInfo.loginModel, null, null, new AccountManager.LoginCallback() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        dismissLoading();
                        BindPhoneDialog.newInstance("onBind", false, true).show(activity.getFragmentManager(), "BindOrUnbindPhoneDialog");
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        dismissLoading();
                        showToast(message);
                    }
                });
            } else {
                // For non-guests, bindViews has given this button the switch-account label, so it
                // takes the same path as the switch link.
                switchAccount();
            }

        } else if (v.getId() == ResourceUtils.getId(activity, "bt_switch_login")) {
            switchAccount();
        }

    }

    /**
     * Clears the session and the logged-in account before SdkManager starts a new login with no
     * callback; this dialog then closes.
     */
    private void switchAccount() {
        SdkStateChecker.clearSession();
        AccountManager.getInstance(activity).logout();
        SdkManager.getInstance().login(activity, null);
        dismiss();
    }

}
