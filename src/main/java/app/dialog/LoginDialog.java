/*
 * Runs the account and password login form. A login taken from history, either the latest one in
 * onResume or one chosen in AccountSwitchList, fills the password field with a star placeholder
 * tagged PLACEHOLDER_PWD_TAG and keeps the stored password in savedPassword. Any later edit to
 * either field clears that placeholder. login() sends a LoginModel to
 * AccountManager.loginWithModel, whose answers reach the methods annotated "loginSuccess" and
 * "loginError" because the dialog registers itself with CallbackManager under TAG. Other buttons
 * hand the same loginListener to a QQ, register, password reset or PrepareLoginDialog flow, and
 * onClose reports onFailure(-2) to it.
 */
package app.dialog;

import android.os.Bundle;
import android.text.Editable;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.core.PasswordEncoder;
import app.core.ResourceUtils;
import app.payment.AccountManager;

import cn.sy233.sdk.callback.CallbackManager;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

public class LoginDialog extends BaseDialogFragment implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener, AccountSwitchList.OnAccountSelectedListener {
    public static final String TAG = "LoginDialog";

    private EditText phoneEdit;

    private EditText passwordEdit;

    private TextView registerView;

    private View firstGameView;

    private CheckBox passwordVisibleBox;

    private CheckBox accountHistoryToggle;

    private Button loginButton;

    private ImageButton clearPhoneButton;

    /**
     * qq登录
     */
    private TextView qqLoginView;


    private AccountSwitchList accountHistoryList;

    /**
     * 密码占位符的TAG
     */
    private int PLACEHOLDER_PWD_TAG = 11111;

    /**
     * 历史账号密码
     */
    private String savedPassword;

    private boolean isLoginFlow;

    /**
     * Gets onSuccess after a login here, or onFailure when the dialog closes, and is passed on to
     * the QQ and PrepareLoginDialog flows.
     */
    private AccountManager.LoginCallback loginListener;

    private boolean historyEnabled = true;

    /**
     * 登陆窗口
     *
     */
    public LoginDialog(AccountManager.LoginCallback loginListener, boolean isLoginFlow) {
        this.loginListener = loginListener;
        this.isLoginFlow = isLoginFlow;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration is repeated in onResume and setLoginListener, so callbacks by this name
        // reach the current instance.
        CallbackManager.getInstance().register(getDialogName(), this);

        View view = View.inflate(activity, ResourceUtils.getLayoutId(activity, ""), null);

        initRootView(view);

        initViews();

        isLoginFlow = false;

        findViewByName("").setVisibility(View.VISIBLE);
        findViewByName("").setVisibility(View.GONE);

        return view;
    }

    @Override
    public String getDialogName() {
        return TAG;
    }

    public void initViews() {
        phoneEdit = (EditText) findViewById(ResourceUtils.getId(activity, "ed_phone"));
        phoneEdit.addTextChangedListener(this);
        passwordEdit = (EditText) findViewById(ResourceUtils.getId(activity, ""));
        passwordEdit.addTextChangedListener(this);

        phoneEdit.addTextChangedListener(new LoginButtonWatcher());
        passwordEdit.addTextChangedListener(new LoginButtonWatcher());

        loginButton = (Button) findViewById(ResourceUtils.getId(activity, "bt_login"));
        passwordVisibleBox = (CheckBox) findViewById(ResourceUtils.getId(activity, ""));
        passwordVisibleBox.setOnCheckedChangeListener(this);
        // setChecked notifies only on a change, so setting true then false makes the listener run
        // whatever the starting state, and the box ends unchecked.
        passwordVisibleBox.setChecked(true);
        passwordVisibleBox.setChecked(false);

        accountHistoryToggle = (CheckBox) findViewById(ResourceUtils.getId(activity, "ib_acco_history"));
        accountHistoryToggle.setOnCheckedChangeListener(this);
        // Already unchecked, so no listener call happens and accountHistoryList stays null until
        // the first check.
        accountHistoryToggle.setChecked(false);

        clearPhoneButton = (ImageButton) findViewById(ResourceUtils.getId(activity, "ib_phone_clean"));

        registerView = (TextView) findViewById(ResourceUtils.getId(activity, "bt_regster"));
        registerView.setOnClickListener(this);

        firstGameView = findViewById(ResourceUtils.getId(activity, "bt_first_game"));
        firstGameView.setOnClickListener(this);

        qqLoginView = (TextView) findViewById(ResourceUtils.getId(activity, ""));
        qqLoginView.setOnClickListener(this);

        loginButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);

        findViewById(ResourceUtils.getId(activity, "")).setOnClickListener(this);

        applyInputFilter(phoneEdit, false);
        applyInputFilter(passwordEdit, false);

        // Called directly so history fills the form when the view is built. The lifecycle onResume
        // repeats this later.
        onResume();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The history toggle is hidden when there is no saved login; otherwise the latest login
        // fills the form.
        if (AccountManager.getInstance(activity).isLoginHistoryEmpty()) {
            accountHistoryToggle.setVisibility(View.GONE);
        } else {
            accountHistoryToggle.setVisibility(View.VISIBLE);

            LoginModel loginModel = AccountManager.getInstance(activity).getLatestLoginModel();
            if (loginModel != null) {
                fillLoginModel(loginModel);
            }
        }

        CallbackManager.getInstance().register(getDialogName(), this);
    }

    public void setLoginListener(AccountManager.LoginCallback loginListener) {
        this.loginListener = loginListener;
        CallbackManager.getInstance().register(getDialogName(), this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == ResourceUtils.getId(activity, "")) {// 设置密码是否可见
            // The tag is an Integer or null; null counts as 0.
            int editTag = passwordEdit.getTag() == null ? 0 : (Integer) passwordEdit.getTag();
            // A placeholder holds only stars, not the real password, so revealing it is refused
            // and the box is unchecked again.
            if (editTag == PLACEHOLDER_PWD_TAG) {
                buttonView.setChecked(false);
                showToast("不可查看密码");
                return;
            }

            if (isChecked) {
                // setInputType moves the cursor, so the selection is put back at the end after
                // each change.
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordEdit.setSelection(passwordEdit.getEditableText().length());
            } else {
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEdit.setSelection(passwordEdit.getEditableText().length());
            }
        } else if (buttonView.getId() == ResourceUtils.getId(activity, "ib_acco_history")) {
            // The history list is created the first time the toggle is checked, from the ListView
            // found in the layout.
            if (accountHistoryList == null) {
                ListView listView = (ListView) findViewById(ResourceUtils.getId(activity, "lv_acco_history"));
                accountHistoryList = new AccountSwitchList(activity,  listView);

                accountHistoryList.setListener(this);
            }

            if (isChecked) {
                accountHistoryList.show();
            } else {
                // 隐藏切换列表
                accountHistoryList.hide();
            }
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == ResourceUtils.getId(activity, "bt_login")) {// 登录按钮
            login();
        } else if (v.getId() == ResourceUtils.getId(activity, "")) {

            // The QQ dialog takes over loginListener, and this dialog is dismissed.
            QqAuthDialog qqAuthDialog = QqAuthDialog.newInstance(loginListener, false, false);
            qqAuthDialog.show(activity.getFragmentManager(), "QQAuthDialog");

            dismiss();

        } else if (v.getId() == ResourceUtils.getId(activity, "ib_phone_clean")) {// 清除手机号码按钮
            phoneEdit.setText("");
        }  else if (v.getId() == ResourceUtils.getId(activity, "bt_regster")) { // 注册按钮

            RegisterByPhoneDialog registerByPhoneDialog = RegisterByPhoneDialog.
                    newInstance("onRegisterByPhone");

            registerByPhoneDialog.show(activity.getFragmentManager(), "RegisterByPhone");
        } else if (v.getId() == ResourceUtils.getId(activity, "")) { //忘记密码

            ForgetPayPwdDialog.newInstance("").show(getFragmentManager(), "ForgetPayPwdDialog");

        } else if (v.getId() == ResourceUtils.getId(activity, "bt_first_game")) {
            // loginType 4 is set on both UserInfo and its LoginModel before they go to
            // PrepareLoginDialog, which also takes the listener.
            UserInfo userInfo = new UserInfo();
            userInfo.loginType = 4;

            LoginModel loginModel = new LoginModel();
            loginModel.loginType = 4;

            userInfo.loginModel = loginModel;

            PrepareLoginDialog prepareLoginDialog = new PrepareLoginDialog(loginListener, userInfo);

            prepareLoginDialog.show(activity.getFragmentManager(), "PrepareLoginDialog");

            dismiss();
        }
    }

    /**
     * Password checks depend on the tag. An empty password is refused. A typed password must be at
     * least 6 characters after trimming, so "12345" is refused, and is then encoded with
     * PasswordEncoder. A placeholder sends savedPassword as stored. The phone is not checked here;
     * LoginButtonWatcher only enables the button.
     */
    private void login() {
        int editTag = passwordEdit.getTag() == null ? 0 : (Integer) passwordEdit.getTag();
        String phone = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();

        if (TextUtils.isEmpty(password)) {
            passwordEdit.requestFocus();
            showToast(ResourceUtils.getString(activity, ""));
            return;
        }

        LoginModel loginModel = new LoginModel();
        loginModel.uName = phone;

        // 如果不是占位符式的密码，表示用户手动输入了密码
        if (editTag != PLACEHOLDER_PWD_TAG) {
            if (password.length() < 6) {
                passwordEdit.requestFocus();
                showToast("密码长度不够");
                return;
            }

            loginModel.setPwd(PasswordEncoder.encode(password), false);
        } else { // 占位符式的密码
            loginModel.setPwd(savedPassword, false);
        }

        // The answer arrives in onLoginSuccess or onLoginError; the spinner shown next is
        // dismissed in both.
        AccountManager.getInstance(activity).loginWithModel(getDialogName(), loginModel, "loginSuccess", "loginError");

        hideKeyboard(passwordEdit);

        showLoading(ResourceUtils.getString(activity, ""));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit to either field while the placeholder is present wipes it. The tag is reset
        // before setText(""), so the nested afterTextChanged from that setText finds tag 0 and
        // does not repeat the wipe.
        int editPasswdTag = passwordEdit.getTag() == null ? 0 : (Integer) passwordEdit.getTag();
        if (editPasswdTag == PLACEHOLDER_PWD_TAG) {
            passwordEdit.setTag(0);
            passwordEdit.setText("");
        }

        // Identity comparison of the Editable tells which field changed.
        if (s == phoneEdit.getText()) {
            boolean noInput = TextUtils.isEmpty(phoneEdit.getText().toString());
            clearPhoneButton.setVisibility(noInput ? View.INVISIBLE : View.VISIBLE);

            // Typing an account closes an open history list and unchecks its toggle.
            if (accountHistoryList != null) {
                accountHistoryList.hide();
                accountHistoryToggle.setChecked(false);
            }

        } else if (s == passwordEdit.getText()) {

        }
    }

    @CallbackMethad(id = "loginSuccess")
    private void onLoginSuccess(Object... args) {
        loadingDialog.dismiss();
        // Clearing the fields fires afterTextChanged, which also wipes any placeholder;
        // getUserInfo() supplies the user passed to the listener.
        phoneEdit.setText("");
        passwordEdit.setText("");

        if (loginListener != null) {
            loginListener.onSuccess(getUserInfo());
        }

        dismiss();
    }

    @CallbackMethad(id = "loginError")
    private void onLoginError(Object ... args) {
        loadingDialog.dismiss();

        // Expects the message in args[1].
        Toast.makeText(activity, args[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClose()
    {
        super.onClose();

        // 关闭窗口后执行回调，取消登陆
        if (loginListener != null)
        {
            // Closing is reported as failure code -2 with an empty message.
            loginListener.onFailure(-2, "");
        }
    }

    @Override
    public void onAccountSelected(LoginModel loginModel) {
        fillLoginModel(loginModel);
    }

    private void fillLoginModel(LoginModel loginModel) {
        // This setText fires afterTextChanged, so a placeholder from an earlier pick is wiped and
        // the history list is hidden first.
        phoneEdit.setText(loginModel.uName);
        accountHistoryToggle.setChecked(false);

        savedPassword = loginModel.getPwd();
        // The stars are set before the tag, so the afterTextChanged from this setText still sees
        // the old tag and leaves the placeholder in place.
        passwordEdit.setText("**********");
        passwordEdit.setTag(PLACEHOLDER_PWD_TAG);// 设置tag
    }

    /**
     * Enables login only when both trimmed fields have at least 6 characters. For example, a
     * 5-character account keeps the button disabled, while the 10-star placeholder counts as a
     * long enough password.
     */
    class LoginButtonWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone = phoneEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();

            if (phone.length() >= 6 && password.length() >= 6) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }

        }
    }
}
