/*
 * Creates a new sub-account or renames an existing one, depending on a boolean argument.
 * newInstance stores the mode in the Bundle and puts the sub-account into CacheManager. In rename
 * mode onCreateView reads it back to prefill the nickname, and onClose removes it. Commit checks
 * the nickname and calls AccountManager to register or rename. Both actions report back through
 * the shared getSuccess and getError callback ids.
 */
package app.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.publiccache.CacheManager;
import app.core.ResourceUtils;
import app.payment.AccountManager;

public class CreateSubAccountDialog extends BaseDialogFragment implements TextWatcher, View.OnClickListener {

    /**
     * true creates a sub-account and false renames one; it stays true when there are no arguments.
     */
    private boolean createMode = true;
    private static final String ARG_KEY = "data1";
    private static final String SUB_ACCOUNT_CACHE_KEY = "nickName";
    protected EditText nameInput;
    protected Button commitButton;
    private ImageButton cleanButton;
    private UserInfo.SubAccount subAccount;

    /**
     * Only rename mode reads subAccount back, so create mode never uses the cached value.
     */
    public static CreateSubAccountDialog newInstance(boolean createMode, UserInfo.SubAccount subAccount) {
        CreateSubAccountDialog fragment = new CreateSubAccountDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_KEY, createMode);
        fragment.setArguments(bundle);
        // The sub-account is stored in CacheManager under SUB_ACCOUNT_CACHE_KEY rather than in the Bundle.
        // onClose removes it.
        CacheManager.peekInstance().put(SUB_ACCOUNT_CACHE_KEY, subAccount);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(activity, ResourceUtils.getLayoutId(activity, "sy233activity_create_subaccount"), null);
        initRootView(rootView);
        if (getArguments() != null) {
            createMode = getArguments().getBoolean(ARG_KEY);
        }
        initViews();
        if (createMode) {
            setTitle("创建小号");
            commitButton.setText("创建");
        } else {
            setTitle("修改小号昵称");
            commitButton.setText("提交");
            // Rename mode needs a non-null sub-account in the cache; its nickname fills the field
            // with the cursor at the end.
            subAccount = (UserInfo.SubAccount) CacheManager.peekInstance().get(SUB_ACCOUNT_CACHE_KEY);
            nameInput.setText(subAccount.nickname);
            nameInput.setSelection(subAccount.nickname.length());
        }
        return rootView;
    }

    @Override
    public String getDialogName() {
        return "CreateSubAccount";
    }

    public void initViews() {
        nameInput = (EditText) findViewById(ResourceUtils.getId(activity, "et_name"));
        nameInput.addTextChangedListener(this);
        commitButton = (Button) findViewById(ResourceUtils.getId(activity, "bt_commit"));
        cleanButton = (ImageButton) findViewById(ResourceUtils.getId(activity, "ib_clean"));
        cleanButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by name, the same lookups initViews used, so the comparisons match the
        // wired views.
        if (v.getId() == ResourceUtils.getId(activity, "ib_clean")) {
            nameInput.setText("");
        } else if (v.getId() == ResourceUtils.getId(activity, "bt_commit")) {
            String nickname = nameInput.getText().toString().trim();
            // The input is trimmed first, so a name made only of spaces is rejected.
            if (TextUtils.isEmpty(nickname)) {
                showToast("请输入小号名称");
                return;
            }
            UserInfo userInfo = getUserInfo();
            // A null user sends no request and the user is asked to log in again.
            if (userInfo != null) {
                if (createMode) {
                    showLoading("创建中...");
                    AccountManager.getInstance(activity).registerSubAccount(userInfo.uid, nickname, getDialogName(), "getSuccess", "getError");
                } else {
                    showLoading("提交中...");
                    // Rename passes the sub-account read from the cache in onCreateView, so this
                    // path relies on that read having happened.
                    AccountManager.getInstance(activity).renameSubAccount(subAccount, nickname, getDialogName(), "getSuccess", "getError");
                }
            } else {
                showToast("请重新登录");
            }
        }
    }

    @CallbackMethad(id = "getSuccess")
    private void onCreateSuccess(Object... results) {
        loadingDialog.dismiss();
        // createMode picks the success message, and both modes then close the dialog.
        if (createMode) {
            showToast("恭喜！创建小号成功");
        } else {
            showToast("修改成功");
        }
        dismiss();
    }

    @CallbackMethad(id = "getError")
    private void onCreateError(Object... results) {
        loadingDialog.dismiss();
        // results[1] is shown through toString, so any non-null object works as the message.
        showToast(results[1].toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear button is visible only while there is text; INVISIBLE keeps its space in the
        // layout.
        boolean isEmpty = TextUtils.isEmpty(nameInput.getText().toString());
        cleanButton.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClose() {
        super.onClose();
        CacheManager.peekInstance().remove(SUB_ACCOUNT_CACHE_KEY);
    }
}
