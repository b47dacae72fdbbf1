/*
 * Resets the login password using the phone number and an SMS code, on top of PhoneInputFragment's
 * phone, code and password fields. onSubmit checks the phone and the code, and checks that the new
 * password is not one character repeated. It then encodes the password and calls
 * AccountManager.changePassword with the callback ids updateSuccess and updateError.
 */
package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.UserInfo;
import app.core.PasswordEncoder;
import app.core.ResourceUtils;
import app.payment.AccountManager;

/**
 * 忘记密码
 */
public class ForgetLoginPwdDialog extends PhoneInputFragment{

    private static final String ARG_KEY = "data1";

    private UserInfo userInfo;

    public static ForgetLoginPwdDialog newInstance(String arg) {
        ForgetLoginPwdDialog fragment = new ForgetLoginPwdDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY, arg);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("忘记密码");
        phoneInput.setHint("请输入已邦定手机号");
        setSecureMode(false);
    }

    @Override
    protected String getActionType() {
        // Value handed to PhoneInputFragment for this flow; the pay-password dialog uses "4".
        return "2";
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
                // The old password is sent as an empty string, and the SMS code goes with the
                // encoded new password.
                AccountManager.getInstance(activity).changePassword(getDialogName(), phone, "", pwd, msgCode, "updateSuccess", "updateError");
                showLoading("");
            }
        }
    }

    /**
     * Returns false when every character equals the first: "111111" counts 6 of 6 and is refused,
     * while "111112" counts 5 and passes. Expects a non-empty string, since it reads charAt(0).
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
        return "ForgetLoginPwdDialog";
    }
}
