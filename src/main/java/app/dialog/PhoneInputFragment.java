/*
 * Base dialog for phone-number forms: phone, SMS code and an optional password, plus a button that
 * requests the code and then counts down 60 seconds. Tapping the code button validates the number,
 * asks AccountManager to send the code and shows a loading dialog. The success handler then starts
 * a Timer. Its ticks come back through CallbackManager to updateCountdown, which relabels the
 * button and re-enables it when the count runs out. Subclasses give the action type sent with the
 * request, the button label and the submit action.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ResourceUtils;
import app.payment.AccountManager;
import cn.sy233.sdk.callback.CallbackManager;
import cn.sy233.sdk.callback.CallbackMethad;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PhoneInputFragment extends BaseDialogFragment implements View.OnClickListener{

    protected TextView getCodeButton;
    protected EditText phoneInput;
    protected EditText msgCodeInput;
    protected EditText passwordInput;
    protected View clauseLayout;
    protected TextView clauseText;
    protected View pwdLayout;
    protected ImageButton clearButton;
    protected TextView bindAlert;
    protected Button submitButton;
    protected TextView registerLink;
    protected Timer countdownTimer;
    protected CheckBox pwdToggle;

    /**
     * Filled by validatePhone with the trimmed input; requestVeriCode sends this value, and
     * subclasses can read it after validation.
     */
    protected String phone;
    /**
     * True from the constructor; setPwdLayoutVisible(false) removes the password from the submit
     * check.
     */
    protected boolean passwordRequired;

    private int visibleInputType;
    private int hiddenInputType;
    public PhoneInputFragment() {
        this.passwordRequired = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(),"sy233input_by_phone"), null);
        initRootView(view);
        initViews();
        return view;
    }

    protected void initViews() {
        findViewByName("sy233line").setVisibility(View.GONE);
        clauseLayout = findViewByName("sy233ll_clause");
        clauseText = (TextView) findViewByName("sy233tv_clause");
        phoneInput = (EditText) findViewByName("ed_phone");
        passwordInput = (EditText) findViewByName("ed_pwd");
        pwdLayout = findViewByName("sy233ll_pwd_layout");

        msgCodeInput = (EditText) findViewById( ResourceUtils.getId(activity,"ed_msgcode"));
        getCodeButton = (TextView) findViewById(ResourceUtils.getId(activity,"bt_msgcode"));

        phoneInput.addTextChangedListener(new SubmitEnableWatcher());
        passwordInput.addTextChangedListener(new SubmitEnableWatcher());
        msgCodeInput.addTextChangedListener(new SubmitEnableWatcher());

        // The code button's text colours come from a colour state list, so they follow its enabled
        // state as the countdown disables and re-enables it.
        ColorStateList codeButtonColors = activity.getResources().getColorStateList(ResourceUtils.getDrawableId(activity,"sy233scode_bg"));

        getCodeButton.setTextColor(codeButtonColors);
        getCodeButton.setOnClickListener(this);

        clearButton = (ImageButton) findViewByName("ib_clean");
        registerLink = (TextView) findViewByName("bt_regster_by_username");
        bindAlert = (TextView) findViewByName("tv_bind_alert");
        pwdToggle = (CheckBox) findViewByName("ib_pwd_show");
        submitButton = (Button) findViewByName("bt_commit");
        submitButton.setText(getSubmitLabel());
        submitButton.setOnClickListener(this);
        // 默认提交按钮不可用
        submitButton.setEnabled(false);

        // 手机号为空时隐藏清除按钮，否则显示
        phoneInput.addTextChangedListener(new ClearButtonWatcher(phoneInput, clearButton));
        pwdToggle.setOnCheckedChangeListener(new PasswordToggleListener(passwordInput));
        clearButton.setOnClickListener(this);
        // 输入框输入限制
        super.applyInputFilter(passwordInput,false);
        //设置为普通模式
        setSecureMode(false);
    }

    /**
     * Passed to sendVerifyCode along with the phone number.
     */
    protected abstract String getActionType();

    protected abstract String getSubmitLabel();

    /**
     * 点击提交按钮时调用
     */
    protected abstract void onSubmit();

    /**
     * Only hides the password row and sets the flag; the submit state is rechecked at the next
     * edit, not here.
     */
    protected void setPwdLayoutVisible(boolean visible) {
        this.passwordRequired = visible;
        pwdLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    private boolean secureMode = false;

    /**
     * Secure mode makes the password numeric and gives it a single six-character filter, replacing
     * the filter set by applyInputFilter. The chosen pair is what the toggle listener switches
     * between.
     */
    public void setSecureMode(boolean isSecure) {
        secureMode = isSecure;
        if(isSecure){
            visibleInputType = InputType.TYPE_CLASS_NUMBER;
            hiddenInputType = InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER;
            passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        }else{
            visibleInputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |  InputType.TYPE_CLASS_TEXT;
            hiddenInputType =InputType.TYPE_TEXT_VARIATION_PASSWORD|  InputType.TYPE_CLASS_TEXT;
        }

        passwordInput.setInputType(hiddenInputType);
    }

    class PasswordToggleListener implements CompoundButton.OnCheckedChangeListener {
        private EditText input;

        public PasswordToggleListener(EditText editText) {
            this.input = editText;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            input.setInputType(isChecked ?
                    visibleInputType:
                    hiddenInputType);
            // Puts the cursor after the last character once the type has changed.
            input.setSelection(input.getEditableText().length());
        }
    }

    class SubmitEnableWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone = phoneInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            String msgcode = msgCodeInput.getText().toString().trim();

            // For example, phone "13800000000" (11 characters), an empty password with
            // passwordRequired false and code "123456" enable submit; a 5-digit code keeps it
            // disabled. The phone is only length-checked here; the pattern is checked by
            // validatePhone when a code is requested.
            if (phone.length() >= 11
                    && (!passwordRequired || password.length() >= 6)
                    && msgcode.length() == 6 ) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
    }

    @CallbackMethad(id = "getVeriCodeSuccess")
    protected void onVeriCodeSuccess(Object... args) {
        // Closes the loading dialog opened by requestVeriCode.
        loadingDialog.dismiss();
        Toast.makeText(activity, "发送验证码成功", Toast.LENGTH_SHORT).show();
        getCodeButton.setEnabled(false);
        // Cancels a previous countdown so two timers never send ticks at once.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        countdownTimer = new Timer();
        // The first tick comes after one second, then one every second. The counter lives in the
        // new task, so each success restarts it from 60. The first tick sends 59 and the 61st
        // sends -1, which makes updateCountdown stop the timer. The task runs on the Timer's
        // background thread and touches no views itself; it passes the count through
        // CallbackManager with this dialog's name.
        countdownTimer.schedule(new TimerTask() {
            int count = 60;
            @Override
            public void run() {
                count--;
                CallbackManager.getInstance().dispatch("updateTime",getDialogName(),true, count);
            }
        }, 1000, 1000);
    }

    @CallbackMethad(id = "getVeriCodeError")
    protected void onVeriCodeError(Object... args) {
        // Re-enabled because requestVeriCode disabled it before sending; the error text is read
        // from args[1].
        getCodeButton.setEnabled(true);
        loadingDialog.dismiss();
        String msg = (String) args[1];
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id="updateTime")
    private void updateCountdown(Object... args){
        // count is the value sent by the timer tick. Below zero the countdown has ended and the
        // button gets its normal label back; otherwise it shows the remaining seconds through a
        // format string from resources.
        int count = (Integer)args[0];
        if(count < 0){
            countdownTimer.cancel();
            getCodeButton.setEnabled(true);
            getCodeButton.setText(ResourceUtils.getString(activity,"sy233input_get_msgcode"));
        }else{
            getCodeButton.setEnabled(false);
            getCodeButton.setText(String.format(ResourceUtils.getString(activity,"sy233waite_date"), count + ""));
        }
    }

    private void requestVeriCode() {
        // Nothing is sent for an invalid number. validatePhone shows the error itself, and on
        // success it stores the number in phone.
        if(validatePhone()){
            AccountManager.getInstance(activity).sendVerifyCode(
                    getDialogName(), phone, getActionType(), "getVeriCodeSuccess", "getVeriCodeError");
            // Disabled while waiting so the code cannot be requested twice. The error handler
            // re-enables it and the success handler keeps it off for the countdown.
            getCodeButton.setEnabled(false);
            showLoading(ResourceUtils.getString(activity,"sy233input_get_msgcode"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer with the dialog so no more ticks are dispatched after it is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Hides clearView with INVISIBLE while the field is empty and shows it otherwise; here it is
     * used for the phone field and its clear button.
     */
    class ClearButtonWatcher implements TextWatcher {
        private EditText input;
        private View clearView;

        public ClearButtonWatcher(EditText editText, View clearView) {
            this.input = editText;
            this.clearView = clearView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String text = input.getText().toString();
            boolean isEmpty = TextUtils.isEmpty(text);
            // 如果文本框为空，则隐藏清除按钮，否则显示
            clearView.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public boolean validatePhone(){
        phone = phoneInput.getText().toString().trim();
        // Accepts exactly 11 digits: a 1, then a digit from 2 to 9, then nine more. For example,
        // "13912345678" passes, while "11912345678" and "1391234567" fail.
        Pattern pattern = Pattern.compile("^1[2-9][0-9]\\d{8}$");
        Matcher matcher = pattern.matcher(phone);

        if (!matcher.matches()) {
            // Moves focus to the phone field so the number can be corrected.
            phoneInput.requestFocus();
            showToast(ResourceUtils.getString(activity, "sy233alert_phone"));
            return false;
        }else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == getResId("ib_clean")) {//清除按钮
            // Clearing the text fires the watchers, which hide the clear button and disable
            // submit.
            phoneInput.setText("");
        } else if (id == getResId("bt_msgcode")) {//验证码
            requestVeriCode();
        }else if (id == getResId("bt_commit")) {//提交按钮
            onSubmit();
        }
    }
}
