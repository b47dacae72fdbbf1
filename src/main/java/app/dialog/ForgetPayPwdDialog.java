/*
 * Resets the payment password using the account's bound phone, which is prefilled and locked. The
 * flow follows the login-password reset, except that the phone cannot be edited, the password
 * field uses secure mode, and changePayPassword is called with 2. On success, a callback id from
 * the arguments is dispatched with true before the dialog closes, if one was given.
 */
package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.sy233.sdk.callback.CallbackManager;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.UserInfo;
import app.core.PasswordEncoder;
import app.core.ResourceUtils;
import app.payment.AccountManager;

public class ForgetPayPwdDialog extends PhoneInputFragment{


    private static final String ARG_KEY = "data1";

    /**
     * Callback id from the arguments; null or empty skips the dispatch.
     */
    private String callbackId;
    private UserInfo userInfo;

    public static ForgetPayPwdDialog newInstance(String callbackId) {
        ForgetPayPwdDialog fragment = new ForgetPayPwdDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY, callbackId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("忘记支付密码");
        callbackId = getArguments().getString(ARG_KEY);
        userInfo = getUserInfo();
        phoneInput.setHint("请输入已邦定手机号");
        passwordInput.setHint("请输入6位数字新密码");
        // The clear button is disabled and hidden so the prefilled phone cannot be cleared.
        clearButton.setEnabled(false);
        // Needs getUserInfo to return a user; its phone becomes the fixed input.
        phoneInput.setText(userInfo.phone);
        phoneInput.setEnabled(false);
        clearButton.setVisibility(View.GONE);
        setSecureMode(true);
    }

    @Override
    protected String getActionType() {
        // Value handed to PhoneInputFragment for this flow; the login reset uses "2".
        return "4";
    }

    @Override
    protected String getSubmitLabel() {
        return "重置";
    }

    @Override
    protected void onSubmit() {
        String pwd;
        if (validatePhone()) {
            String msgCode = msgCodeInput.getText().toString().trim();
            if (TextUtils.isEmpty(msgCode)) {
                msgCodeInput.requestFocus();
                showToast(ResourceUtils.getString(activity, "sy233alert_input_verify_code"));
                return;
            }
            pwd = passwordInput.getText().toString().trim();
            if (!hasVariedChars(pwd)) {
                passwordInput.requestFocus();
                showToast("密码不能设置重复数字");
            } else {
                pwd = PasswordEncoder.encode(pwd);
                // 2 and null are passed as is; the success and error ids must match the annotated
                // methods below.
                AccountManager.getInstance(activity).changePayPassword(getDialogName(), 2, phone, null, pwd, msgCode,
                        "updateSuccess", "updateError");
                showLoading("");
            }
        }
    }

    /**
     * Same rule as the login reset: "222222" counts 6 of 6 and is refused, while "222223" passes.
     * Expects a non-empty string.
     */
    private boolean hasVariedChars(String password) {
        char firstChar = password.charAt(0);
        int count = 0;
        for (char ch : password.toCharArray()) {
            if (firstChar == ch) {
                count++;
            }
        }
        return count != password.length();
    }

    @CallbackMethad(id = "updateSuccess")
    private void onResetSuccess(Object... results) {
        dismissLoading();
        showToast("重置成功");
        if (!TextUtils.isEmpty(callbackId)) {
            // Dispatches only when a callback id was passed in.
            CallbackManager.getInstance().dispatchAll(callbackId, true);
        }
        dismiss();
    }

    @CallbackMethad(id = "updateError")
    private void onResetError(Object... results) {
        dismissLoading();
        // results[1] must be a String message, because it is cast before showing.
        showToast((String) results[1]);
    }

    @Override
    public String getDialogName() {
        return "ForgetPayPwdDialog";
    }
}
