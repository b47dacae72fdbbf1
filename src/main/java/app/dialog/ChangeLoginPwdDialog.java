/*
 * Dialog for changing the login password, reusing the old, new and confirm input form from
 * PasswordInputFragment. On submit it checks that the two new entries match and are not one
 * repeated character. It then encodes the old and new values with PasswordEncoder and asks
 * AccountManager to change the password. The result arrives at the handlers annotated
 * "updateSuccess" or "updateError". On success the handler closes the loading view, marks the
 * stored user info for refresh and dismisses the dialog; on error it shows the message it
 * receives.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.core.PasswordEncoder;
import app.payment.AccountManager;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.UserInfo;

/**
 * 修改登录密码
 */
public class ChangeLoginPwdDialog extends PasswordInputFragment {

    private static final String ARG_DATA = "data1";

    private UserInfo userInfo;
    public static ChangeLoginPwdDialog newInstance(String data) {
        ChangeLoginPwdDialog fragment = new ChangeLoginPwdDialog();
        Bundle args = new Bundle();
        args.putString(ARG_DATA , data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once here; submitChange reads the account name from it.
        this.userInfo = getUserInfo();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("修改登录密码");
        oldPwdInput.setHint("请输入6-16位旧密码");
        newPwdInput.setHint("请输入6-16位新密码");
        againPwdInput.setHint("再次请输入6-16位新密码");
        setPwdLayoutVisible(true);
        forgetPwdButton.setVisibility(View.VISIBLE);
        setSecureMode(false);
    }

    @Override
    protected String getSubmitLabel() {
        return "修改";
    }


    @Override
    protected void onForgetPwd() {
        ForgetLoginPwdDialog.newInstance("").show(getFragmentManager(),"ForgetPayPwdDialog");
    }

    @Override
    protected void onCleanPwd() {

    }

    /**
     * 提交修改请求
     */
    @Override
    protected void onSubmit() {
        submitChange();
    }

    /**
     * 验证两次密码是否一致后向服务器请求修改
     */
    private void submitChange() {
        String oldPwd = oldPwdInput.getText().toString().trim();
        String newPwd = newPwdInput.getText().toString().trim();
        String againPwd = againPwdInput.getText().toString().trim();
        if (!newPwd.equals(againPwd)) {
            showToast("两次密码不一致");
            againPwdInput.requestFocus();
            return;
        }
        if(!hasVariedChars(againPwd)){
            againPwdInput.requestFocus();
            showToast("密码不能设置重复数字");
            return;
        }
        oldPwd = PasswordEncoder.encode(oldPwd);
        // againPwd equals newPwd at this point, so either value could be encoded.
        newPwd = PasswordEncoder.encode(againPwd);
        // The last two strings must match the @CallbackMethad ids below for the result to reach
        // those handlers.
        AccountManager.getInstance(activity).changePassword(getDialogName(),userInfo.loginModel.uName
                , oldPwd, newPwd,"", "updateSuccess", "updateError");
        showLoading("");
    }

    /**
     * True unless every character equals the first. For example, "111111" counts 6 of 6 and is
     * rejected, while "112111" counts 5 of 6 and passes.
     */
    private boolean hasVariedChars(String password){
        char firstChar=password.charAt(0);
        int sameCount=0;
        for(char ch:password.toCharArray()){
            if(firstChar==ch)sameCount++;
        }
        return sameCount!=password.length();
    }
    @CallbackMethad(id = "updateSuccess")
    private void onUpdateSuccess(Object... args) {
        loadingDialog.dismiss();
        Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
        UserInfo info = getUserInfo();
        if(info!=null){
            // The refresh flag is saved with the user info before the dialog closes.
            info.isReflash =true;
            saveUserInfo(info);
        }
        dismiss();
    }

    @CallbackMethad(id = "updateError")
    private void onUpdateError(Object... args) {
        loadingDialog.dismiss();
        // Expects the message text in the second callback argument.
        Toast.makeText(activity, (String) args[1], Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getDialogName() {
        return "UpdateLoginPwd";
    }
}
