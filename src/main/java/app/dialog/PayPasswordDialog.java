/*
 * Dialog that sets a first pay password, changes an existing one or clears it, chosen by the
 * isPayPwd flag of the cached user info. With no pay password, only the new-password fields show
 * and submit sends mode 0. With one, the old-password field and the forget and clear buttons
 * appear; submit validates the input and sends mode 1, and clear opens a separate password prompt
 * that sends mode 3. Each request names callback ids. The matching handlers update isPayPwd, save
 * it in the stored user info and then dismiss.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.core.PasswordEncoder;
import app.core.ResourceUtils;
import app.payment.AccountManager;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.DialogHelper;

/**
 * 修改或设置支付密码
 */
public class PayPasswordDialog extends PasswordInputFragment {

    private static final String ARG_DATA = "data1";

    private UserInfo userInfo;
    /**
     * The current clear-password prompt, kept so it can be closed on retry, cancel or success.
     */
    private Dialog clearDialog;

    public static PayPasswordDialog newInstance(String data) {
        PayPasswordDialog fragment = new PayPasswordDialog();
        Bundle args = new Bundle();
        args.putString(ARG_DATA , data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here. initViews, getSubmitLabel, onSubmit and the success toast all branch on
        // its isPayPwd value.
        this.userInfo = getUserInfo();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(userInfo.isPayPwd?"修改支付密码":"设置支付密码");
        oldPwdInput.setHint("请输入6位数字旧密码");
        newPwdInput.setHint("请输入6位数字新密码");
        againPwdInput.setHint("再次输入6位数字新密码");
        setPwdLayoutVisible(userInfo.isPayPwd);
        if (userInfo.isPayPwd){
            forgetPwdButton.setVisibility(View.VISIBLE);
            cleanPwdButton.setVisibility(View.VISIBLE);
        }
        setSecureMode(true);
    }

    @Override
    protected String getSubmitLabel() {
        return userInfo.isPayPwd?"修改":"设置";
    }

    @Override
    protected void onForgetPwd() {
        // The data string equals the id of the onForgetSuccess handler below.
        ForgetPayPwdDialog.newInstance("onForgetSuccess").show(getFragmentManager(),"ForgetPayPwdDialog");
    }

    @Override
    protected void onCleanPwd() {
        // Closes any earlier prompt, so repeated taps leave only one open.
        if(clearDialog!=null){
            clearDialog.dismiss();
        }
        clearDialog = DialogHelper.createPasswordDialog(activity, "清除支付密码", "取消", "确认", new DialogHelper.OnPasswordConfirmListener() {
            @Override
            public void onResult(EditText editText, int which) {
                // resultOk submits the clear request. Any other value just closes the dialog.
                if (which == DialogHelper.resultOk) {
                    String inputPwd = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(inputPwd)) {
                        editText.requestFocus();
                        showToast(ResourceUtils.getString(activity, "sy233input_newpwd"));
                        return;
                    }
                    // Only a minimum of 6 characters is checked here; longer input is accepted.
                    if (inputPwd.length() < 6) {
                        editText.requestFocus();
                        showToast("密码长度不够");
                        return;
                    }
                    inputPwd = PasswordEncoder.encode(inputPwd);
                    // On success the "cleanSuccess" handler closes this prompt as well as the
                    // loading view.
                    AccountManager.getInstance(activity).changePayPassword(getDialogName(), 3, "", inputPwd, "", "", "cleanSuccess", "updateError");
                    showLoading("");
                } else {
                    clearDialog.dismiss();
                }
            }
        });
        clearDialog.show();
    }

    /**
     * 提交修改请求
     */
    @Override
    protected void onSubmit() {
        if (userInfo.isPayPwd) {
            submitChange();
        } else {
            // For a first password, only the confirmation field is read and checked for varied
            // characters before it is sent with mode 0.
            String inputPwd = againPwdInput.getText().toString().trim();
            if (!hasVariedChars(inputPwd)) {
                againPwdInput.requestFocus();
                showToast("密码不能设置重复数字");
                return;
            }
            inputPwd = PasswordEncoder.encode(inputPwd);
            AccountManager.getInstance(activity).changePayPassword(getDialogName(), 0, "", "", inputPwd, "", "updateSuccess", "updateError");
            showLoading("");
        }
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
        newPwd = PasswordEncoder.encode(againPwd);
        // Mode 1 carries the encoded old and new values. "updateSuccess" and "updateError" are the
        // ids of the handlers below.
        AccountManager.getInstance(activity).changePayPassword(getDialogName(),1, "", oldPwd, newPwd,"", "updateSuccess", "updateError");
        showLoading("");
    }

    /**
     * Same rule as the login dialog: "666666" is rejected because all 6 characters equal the
     * first, while "666661" passes.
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
        // userInfo still holds the flag from before the request, so a first setup shows the
        // setting message and a change shows the changing message.
        Toast.makeText(activity, userInfo.isPayPwd?"修改成功":"设置成功", Toast.LENGTH_SHORT).show();
        UserInfo info = getUserInfo();
        // After a successful set or change a pay password exists, so the flag is forced to true
        // before saving.
        info.isPayPwd=true;
        if(info!=null){
            info.isReflash =true;
        }
        saveUserInfo(info);
        dismiss();
    }

    @CallbackMethad(id = "cleanSuccess")
    private void onClearSuccess(Object... args) {
        loadingDialog.dismiss();
        clearDialog.dismiss();
        Toast.makeText(activity, "清除成功", Toast.LENGTH_SHORT).show();
        UserInfo info = getUserInfo();
        if(info!=null){
            info.isReflash =true;
            // Clearing removes the pay password, so the next open shows the set-password form.
            info.isPayPwd=false;
            saveUserInfo(info);
        }
        dismiss();
    }

    @CallbackMethad(id = "updateError")
    private void onUpdateError(Object... args) {
        loadingDialog.dismiss();
        // args[1] is cast to String and shown as the message.
        Toast.makeText(activity, (String) args[1], Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "onForgetSuccess")
    private void onForgetSuccess() {
        dismiss();
    }


    @Override
    public String getDialogName() {
        return "UpdatePayPwd";
    }
}
