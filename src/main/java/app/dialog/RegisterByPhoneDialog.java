/*
 * Registers an account with a phone number, an SMS code and a password, reusing the phone input
 * form of PhoneInputFragment. initViews sets the title and hint, reads the caller's callback tag
 * from the arguments, and links to username registration and the terms page. A successful
 * registration, here or through the username dialog, dispatches that tag to all listeners and
 * closes the dialog. An error only shows its message and leaves the dialog open.
 */
package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.core.PasswordEncoder;
import app.core.ResourceUtils;
import app.payment.AccountManager;
import cn.sy233.sdk.callback.CallbackManager;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

/*手机号注册*/
public class RegisterByPhoneDialog extends PhoneInputFragment {
    private String callbackTag;
    /**
     * Argument key for the tag dispatched after a successful registration; a missing value becomes
     * "" in initViews, and an empty tag turns the dispatch off.
     */
    private static final String ARG_DATA = "data1";

    public static RegisterByPhoneDialog newInstance(String callbackTag) {
        RegisterByPhoneDialog fragment = new RegisterByPhoneDialog();
        Bundle args = new Bundle();
        args.putString(ARG_DATA, callbackTag);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void initViews() {
        super.initViews();
        setSecureMode(false);
        setTitle("手机号注册");
        phoneInput.setHint("请输入手机号");
        callbackTag = getArguments().getString(ARG_DATA, "");

        // Username registration reports back through "onRegisterUserName", which
        // onUsernameRegistered below handles.
        findViewByName("bt_regster_by_username").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterByUserNameDialog.newInstance("onRegisterUserName")
                        .show(getFragmentManager(), "RegisterByUserName");
            }
        });
        registerLink.setVisibility(View.VISIBLE);
        clauseLayout.setVisibility(View.VISIBLE);

        clauseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewDialog.newInstance("服务条款", "http://docs.example/doc/agreement.html")
                        .show(getFragmentManager(), "WebViewDialog");
            }
        });
    }


    @Override
    protected String getSubmitLabel() {
        return "注册";
    }

    @Override
    protected void onSubmit() {
        // validatePhone runs first; only after it passes must the SMS code be non-empty, and focus
        // moves to the code field when it is missing.
        if (validatePhone()) {
            String msgCode = msgCodeInput.getText().toString().trim();
            if (TextUtils.isEmpty(msgCode)) {
                msgCodeInput.requestFocus();
                showToast(ResourceUtils.getString(activity, "sy233alert_input_verify_code"));
                return;
            }
            String password = passwordInput.getText().toString().trim();
            // The trimmed password goes through PasswordEncoder.encode, and only the encoded value
            // is sent along with the phone and code.
            password = PasswordEncoder.encode(password);
            showLoading(ResourceUtils.getString(activity, "sy233registing"));
            AccountManager.getInstance(activity).registerAccount(getDialogName(), true, phone, password, msgCode, "registerSuccess", "registerError");
        }
    }

    @CallbackMethad(id = "onRegisterUserName")
    private void onUsernameRegistered() {
        // Treats username registration like phone registration: it forwards the caller's tag, then
        // closes.
        if(!TextUtils.isEmpty(callbackTag)){
            CallbackManager.getInstance().dispatchAll(callbackTag, true);
        }
        dismiss();
    }

    @CallbackMethad(id = "registerSuccess")
    private void onRegisterSuccess(LoginModel loginModel) {
        loadingDialog.dismiss();
        Toast.makeText(activity, "注册成功", Toast.LENGTH_SHORT).show();
        if(!TextUtils.isEmpty(callbackTag)){
            CallbackManager.getInstance().dispatchAll(callbackTag, true);
        }
        dismiss();

    }

    @CallbackMethad(id = "registerError")
    private void onRegisterError(Object... args) {
        loadingDialog.dismiss();
        // The cast requires the second dispatch argument to be a String; it is shown as the
        // message, and the dialog stays open for another try.
        Toast.makeText(activity, (String) args[1], Toast.LENGTH_SHORT).show();
    }

    @Override
    protected String getActionType() {
        return "1";
    }

    @Override
    public String getDialogName() {
        return "RegisterByPhone";
    }

    protected String requestVeriCode() {
        return "注册";
    }

    protected String getConfirmLabel() {
        return "确定";
    }

    protected String getHintText() {
        return "亲，请输入您的手机号";
    }

    public interface UserInfoCallback {
        void onUserReady(UserInfo userInfo);
    }

}
