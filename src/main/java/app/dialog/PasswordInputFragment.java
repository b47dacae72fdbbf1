/*
 * Base dialog for password entry with up to three fields (old, new and confirmation), each with a
 * checkbox that shows or hides its text. onCreateView inflates the layout and initViews wires
 * every field. Subclasses supply the button label and the submit action, and may override the
 * forget and clear actions. The submit button starts disabled and is re-evaluated on every edit by
 * SubmitEnableWatcher, which reads passwordRequired. setSecureMode chooses the pair of input
 * types, text or numeric, that the fields and the toggle listeners share.
 */
package app.dialog;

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

import app.core.ResourceUtils;

public abstract class PasswordInputFragment extends BaseDialogFragment implements View.OnClickListener {

    protected EditText oldPwdInput;
    protected EditText newPwdInput;
    protected EditText againPwdInput;
    private CheckBox oldPwdToggle;
    private CheckBox newPwdToggle;
    private CheckBox againPwdToggle;
    protected View forgetPwdButton;
    protected View cleanPwdButton;

    protected Button submitButton;
    private View clauseLayout;

    protected View pwdLayout;
    protected View newPwdLayout;
    protected View againPwdLayout;
    //是否需要填写旧密码和新密码
    private boolean passwordRequired = true;

    /**
     * The types the toggles switch between. setSecureMode fills them, and initViews calls it, so
     * they hold the text variants until a subclass switches mode.
     */
    private int visibleInputType;
    private int hiddenInputType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(),"sy233input_by_pwd"), null);
        initRootView(view);
        initViews();
        return view;
    }

    protected void initViews() {
        findViewByName("sy233line").setVisibility(View.GONE);
        clauseLayout = findViewByName("sy233ll_clause");
        oldPwdInput = (EditText) findViewByName("ed_old_pwd");
        newPwdInput = (EditText) findViewByName("ed_new_pwd");
        againPwdInput = (EditText) findViewByName("ed_again_pwd");

        // 输入框输入限制
        super.applyInputFilter(oldPwdInput,false);
        super.applyInputFilter(newPwdInput,false);
        super.applyInputFilter(againPwdInput,false);

        // Each field gets its own watcher, but every watcher checks all three fields, so an edit
        // in any one updates the button.
        oldPwdInput.addTextChangedListener(new SubmitEnableWatcher());
        newPwdInput.addTextChangedListener(new SubmitEnableWatcher());
        againPwdInput.addTextChangedListener(new SubmitEnableWatcher());

        oldPwdToggle = (CheckBox) findViewByName("ib_old_pwd_show");
        newPwdToggle = (CheckBox) findViewByName("ib_new_pwd_show");
        againPwdToggle = (CheckBox) findViewByName("ib_again_pwd_show");
        pwdLayout = findViewByName("sy233rl_pwd_layout");
        newPwdLayout = findViewByName("sy233rl_new_pwd_layout");
        againPwdLayout = findViewByName("sy233rl_again_pwd_layout");
        forgetPwdButton = findViewByName("bt_forget_pwd");
        cleanPwdButton = findViewByName("bt_clean_pwd");

        forgetPwdButton.setOnClickListener(this);
        cleanPwdButton.setOnClickListener(this);

        // 按钮点击事件监听
        oldPwdToggle.setOnCheckedChangeListener(new PasswordToggleListener(oldPwdInput));
        newPwdToggle.setOnCheckedChangeListener(new PasswordToggleListener(newPwdInput));
        againPwdToggle.setOnCheckedChangeListener(new PasswordToggleListener(againPwdInput));


        submitButton = (Button) findViewByName("bt_commit");
        submitButton.setText(getSubmitLabel());
        // Starts disabled; only SubmitEnableWatcher enables it, once the lengths pass.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);

        //设置为普通模式
        setSecureMode(false);
    }

    protected abstract String getSubmitLabel();

    /**
     * 点击提交按钮时调用
     */
    protected abstract void onSubmit();

    /**
     * Call only after onCreateView, since it uses the layouts found in initViews. It does not
     * re-run the watcher, so the button state changes at the next edit.
     */
    public void setPwdLayoutVisible(boolean visible){
        passwordRequired = visible;
        pwdLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        newPwdLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        againPwdLayout.setVisibility(visible ? View.VISIBLE : View.VISIBLE);
    }

    private boolean secureMode = false;

    /**
     * In secure mode the fields become numeric password fields, and each gets a filter array
     * holding only a six-character limit. That array replaces any filters set earlier. Normal mode
     * changes the types but leaves the filters as they are.
     */
    public void setSecureMode(boolean isSecure) {
        secureMode = isSecure;
        if(isSecure){
            visibleInputType = InputType.TYPE_CLASS_NUMBER;
            hiddenInputType = InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER;
            oldPwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            newPwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            againPwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        }else{
            visibleInputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |  InputType.TYPE_CLASS_TEXT;
            hiddenInputType =InputType.TYPE_TEXT_VARIATION_PASSWORD|  InputType.TYPE_CLASS_TEXT;
        }

        // Every field returns to the hidden type, whatever its checkbox currently shows.
        oldPwdInput.setInputType(hiddenInputType);
        newPwdInput.setInputType(hiddenInputType);
        againPwdInput.setInputType(hiddenInputType);
    }

    /**
     * Shows clearView only while the watched field has text. It hides with INVISIBLE, so the
     * layout keeps the space.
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

    /**
     * Switches one field between the fragment's current visible and hidden types. The types are
     * read when the box is toggled, so a later setSecureMode applies from the next toggle.
     */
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
            // Puts the cursor after the last character once the input type has changed.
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
            String oldPwd = oldPwdInput.getText().toString().trim();
            String newPwd = newPwdInput.getText().toString().trim();
            String againPwd = againPwdInput.getText().toString().trim();
            // Disabled when any required field has fewer than 6 characters after trimming. For
            // example, with passwordRequired false, old and new are ignored and a 6-character
            // confirmation alone enables submit. With it true, old "abc123", new "abc12" and
            // confirmation "abc123" keep it disabled.
            if ((passwordRequired && oldPwd.length() < 6)
                    || (passwordRequired && newPwd.length() < 6)
                    || againPwd.length() < 6) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        }
    }

    /**
     * Empty hook for subclasses, called from onClick for the forget button; onCleanPwd below plays
     * the same role for the clear button.
     */
    protected void onForgetPwd(){

    }

    protected void onCleanPwd(){

    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == getResId("ib_clean_username")) {//清除按钮

        } else if (id == getResId("bt_commit")) {//提交按钮
            onSubmit();
        }else if (id == getResId("bt_forget_pwd")) {//忘记密码
            onForgetPwd();
        }else if (id == getResId("bt_clean_pwd")) {//清除密码
            onCleanPwd();
        }
    }
}
