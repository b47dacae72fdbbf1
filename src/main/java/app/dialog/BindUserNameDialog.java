/*
 * Lets a user bind a username to the current account, and asks for a login password only when the
 * account has none yet. Submitting first shows a confirm prompt, and confirming calls doBind.
 * doBind sends the request through AccountManager, tagged with this dialog's name and the callback
 * ids bindSuccess and bindError, which lead back to the annotated methods here. On success the
 * cached UserInfo is updated and saved, the dialog closes, and the result key from the arguments
 * is dispatched a moment later.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackManager;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.DialogHelper;
import app.core.PasswordEncoder;
import app.core.ResourceUtils;
import app.payment.AccountManager;

public class BindUserNameDialog extends UsernameInputFragment {

    /**
     * Bundle key that newInstance writes the result key under and initViews reads it back from.
     */
    private static final String ARG_KEY = "data1";

    /**
     * Callback id dispatched after a successful bind; an empty value means nothing is dispatched.
     */
    private String resultKey;


    public static BindUserNameDialog newInstance(String resultKey) {
        BindUserNameDialog fragment = new BindUserNameDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY, resultKey);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The default of "" makes a missing argument read as empty, which the success handler
        // treats as no dispatch.
        resultKey = getArguments().getString(ARG_KEY, "");
        usernameInput.setHint( ResourceUtils.getString(activity, "sy233input_username"));
        setTitle("绑定用户名");
        // 仅在未设置登录密码时显示输入密码部分
        setPwdLayoutVisible(!getUserInfo().isLoginPwd);
    }

    @Override
    protected String getSubmitLabel() {
        return "绑定";
    }

    @Override
    protected void onSubmit() {
        DialogHelper.createCustomDialog(activity, "用户名绑定成功后不能修改， 确定要绑定吗？", "取消", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the confirm button starts the bind; any other button does nothing here.
                if (which == DialogHelper.resultOk) {
                    doBind();
                }
            }
        }).show();
    }

    /**
     * 绑定用户名
     */
    private void doBind() {
        showLoading( ResourceUtils.getString(activity, "sy233binding"));
        String userName = usernameInput.getText().toString().trim();
        String pwd = "";
        // The password is sent only when the account has no login password, the same condition
        // that shows the field in initViews; otherwise an empty string goes out.
        if (!getUserInfo().isLoginPwd) {
            pwd = PasswordEncoder.encode(pwdInput.getText().toString().trim());
        }
        // The username is passed twice and the literal 11 is passed as is; the two callback id
        // strings must match the @CallbackMethad ids below.
        AccountManager.getInstance(activity).bindThirdParty(getDialogName(), userName,
                11, userName, null, getUserInfo().isGuest(), pwd, null,
                "bindSuccess", "bindError");
    }

    @CallbackMethad(id = "bindSuccess")
    private void onBindSuccess(String userName) {
        UserInfo userInfo = getUserInfo();
        LoginModel model = userInfo.loginModel;
        // For login type 4 the saved login model also takes the new name, and auto-login is turned
        // off.
        if (userInfo.getLoginType() == 4) {
            model.isAutoLogin = false;
            model.uName = userName;
        }
        userInfo.uName = userName;
        // After binding, the account counts as having a login password, so the saved user info no
        // longer leads initViews to show the password field.
        userInfo.isLoginPwd = true;
        saveUserInfo(userInfo);
        dismissLoading();
        loadingDialog.dismiss();
        Toast.makeText(activity, "绑定成功", Toast.LENGTH_SHORT).show();
        // Runs at least 100 ms later on the UI thread, so dismiss() below has already been called
        // by then. It dispatches resultKey from the arguments, not the userName parameter.
        usernameInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(BindUserNameDialog.this.resultKey)) {
                    CallbackManager.getInstance().dispatchAllWith(BindUserNameDialog.this.resultKey, true, 1);
                }
            }
        }, 100);
        dismiss();
    }

    @CallbackMethad(id = "bindError")
    private void onBindError(Object... args) {
        dismissLoading();
        // args[1] is cast to String and shown as the error message, so the error callback must
        // pass at least two values.
        Toast.makeText(activity, (String) args[1], Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getDialogName() {
        return "BindUserNameDialog";
    }
}
