/*
 * Base dialog for username forms with an optional password, a clear button for the username and a
 * checkbox that shows or hides the password. onCreateView sets the two password input types before
 * initViews, because initViews applies the hidden type at once, and the fragment itself handles
 * the checkbox through onCheckedChanged. SubmitEnableWatcher keeps submit disabled until the
 * username, and the password when required, reach six characters. Subclasses give the label and
 * the submit action.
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

import app.core.ResourceUtils;

public abstract class UsernameInputFragment extends BaseDialogFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    protected EditText usernameInput;
    protected EditText pwdInput;
    protected ImageButton cleanUsernameButton;

    protected View pwdLayout;
    protected View clauseLayout;
    protected Button submitButton;

    protected CheckBox pwdToggle;
    protected boolean passwordRequired;

    private int visibleInputType;
    private int hiddenInputType;
    public UsernameInputFragment() {
        super();
        this.passwordRequired = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(),"sy233input_by_username"), null);
        visibleInputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |  InputType.TYPE_CLASS_TEXT;
        hiddenInputType =InputType.TYPE_TEXT_VARIATION_PASSWORD|  InputType.TYPE_CLASS_TEXT;

        initRootView(view);
        initViews();
        return view;
    }

    protected void initViews() {
        findViewByName("sy233line").setVisibility(View.GONE);
        clauseLayout = findViewByName("sy233ll_clause");
        usernameInput = (EditText) findViewByName("ed_username");
        pwdInput = (EditText) findViewByName("ed_pwd");
        pwdLayout = findViewByName("sy233ll_pwd_layout");

        usernameInput.addTextChangedListener(new SubmitEnableWatcher());
        pwdInput.addTextChangedListener(new SubmitEnableWatcher());
        cleanUsernameButton = (ImageButton) findViewByName("ib_clean_username");
        pwdToggle = (CheckBox) findViewByName("ib_pwd_show");
        submitButton = (Button) findViewByName("bt_commit");
        submitButton.setText(getSubmitLabel());
        submitButton.setOnClickListener(this);
        // 禁用提交按钮
        submitButton.setEnabled(false);

        // 输入框为空时隐藏清除按钮
        usernameInput.addTextChangedListener(new ClearButtonWatcher(usernameInput, cleanUsernameButton));
        // The password watcher drives the show/hide checkbox instead of a clear button, so the
        // checkbox is hidden while the password is empty.
        pwdInput.addTextChangedListener(new ClearButtonWatcher(pwdInput, pwdToggle));
        pwdToggle.setOnCheckedChangeListener(this);
        cleanUsernameButton.setOnClickListener(this);

        // 输入框输入限制
        pwdInput.setInputType(hiddenInputType);
        super.applyInputFilter(usernameInput,true);
        super.applyInputFilter(pwdInput,false);
    }

    protected abstract String getSubmitLabel();
    /**
     * 点击提交按钮时调用
     */
    protected abstract void onSubmit();

    /**
     * Only the row and the flag change; the submit state follows at the next edit.
     */
    protected void setPwdLayoutVisible(boolean visible){
        this.passwordRequired = visible;
        pwdLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 根据选中状态设置文本输入框类型
        pwdInput.setInputType(isChecked ?
                visibleInputType:
                hiddenInputType);
        // Keeps the cursor after the last character once the type has changed.
        pwdInput.setSelection(pwdInput.getEditableText().length());
    }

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
        public void afterTextChanged(Editable s) {
            // Every edit resets the field's tag to 0, replacing any tag stored on it before.
            input.setTag(0);
            String text = input.getText().toString();
            boolean isEmpty = TextUtils.isEmpty(text);
            // 如果文本框为空，则隐藏清除按钮，否则显示
            if(clearView.isEnabled()) clearView.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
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
            String username = usernameInput.getText().toString().trim();
            String password = pwdInput.getText().toString().trim();

            // For example, username "player1" (7 characters) with password "abc" keeps submit
            // disabled while passwordRequired is true, and enables it when it is false.
            if (username.length() < 6 || (passwordRequired && password.length() < 6)) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == getResId("ib_clean_username")) {//清除按钮
            // Clears both fields; the watchers then disable submit and hide the clear button and
            // the checkbox, for any of them that are enabled.
            usernameInput.setText("");
            pwdInput .setText("");
        } else if (id == getResId("bt_commit")) {//提交按钮
            onSubmit();
        }
    }
}
