/*
 * Shows the player's sub-accounts in a grid and lets them switch the account that enters the game,
 * rename an account or create a new one. When opened from login, it first logs in with the stored
 * LoginModel. The list is rebuilt from AccountManager on every resume and after that login
 * succeeds. Tapping an available account opens an operator dialog: the OK button stores the
 * account id in the cache under "currentSubId" and reopens the login dialog, while the other
 * button opens CreateSubAccountDialog for that account. Closing the grid when it was not opened
 * from login reports a login cancel with code -2.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ResourceUtils;
import app.payment.AccountManager;
import app.sdk.SdkManager;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择小号界面，切换大小号
 */

public class SubAccountDialog extends BaseDialogFragment
        implements AdapterView.OnItemClickListener {
    private GridView subAccountGrid;
    private BaseAdapter subAccountAdapter;
    private List<UserInfo.SubAccount> subAccounts;
    /**
     * %1$s receives the nickname inside a colored font tag, and onItemClick HTML-escapes the
     * nickname first. A null nickname formats as the text "null".
     */
    private static String TITLE_FORMAT = "操作小号<font color='#20c2cc'> %1$s</font>";
    private boolean fromLogin = false;
    private static final String ARG_KEY = "data1";

    public static SubAccountDialog newInstance(boolean fromLogin) {
        SubAccountDialog dialog = new SubAccountDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_KEY, fromLogin);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // getArguments() must be non-null, so the dialog has to be created through newInstance.
        fromLogin = getArguments().getBoolean(ARG_KEY);
        int layoutId = ResourceUtils.getLayoutId(activity, "sy233activity_sub_account");
        // The list is created before initView builds the adapter, so getCount never sees null.
        subAccounts = new ArrayList<>();
        View view = View.inflate(activity, layoutId, null);
        initRootView(view);
        setTitle("选择小号进入游戏");
        initView();
        return view;
    }

    @Override
    public String getDialogName() {
        return "SubAccountDialog";
    }

    public void initView() {
        this.subAccountGrid = (GridView) findViewById(ResourceUtils.getId(activity, "gv_sub_account"));
        this.subAccountAdapter = new SubAccountAdapter();
        this.subAccountGrid.setAdapter(subAccountAdapter);
        this.subAccountGrid.setOnItemClickListener(this);
        findViewById(ResourceUtils.getId(activity, "about")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewDialog.newInstance("小号规则", "https://api.sdkvendor.example/guide/sub-account-guide.html")
                        .show(getFragmentManager(), "WebViewDialog");

            }
        });
        if (fromLogin) {
            this.showLoading("加载数据中...");
            // The result returns to onLoginSuccess or onLoginError through these ids.
            AccountManager.getInstance(activity).loginWithModel(getDialogName(), getUserInfo().loginModel, "loginSuccess", "loginError");
        }
    }

    @CallbackMethad(id = "loginSuccess")
    private void onLoginSuccess(Object... args) {
        loadingDialog.dismiss();
        refreshList();
    }

    @CallbackMethad(id = "loginError")
    private void onLoginError(Object... args) {
        loadingDialog.dismiss();
        // The error arguments are expected to carry the message at index 1.
        Toast.makeText(activity, args[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up accounts that changed while the dialog was paused.
        this.refreshList();
    }

    private void refreshList() {
        // The same instance is reused; the adapter reads the outer field, so the reference it sees
        // stays current.
        if (this.subAccounts == null) {
            this.subAccounts = new ArrayList<>();
        } else {
            this.subAccounts.clear();
        }
        List<UserInfo.SubAccount> list = AccountManager.getInstance(activity).getSubAccounts();
        // A null list from AccountManager leaves the grid empty, with no add cell.
        if (list != null) {
            for (UserInfo.SubAccount subAccount : list) {
                this.subAccounts.add(subAccount);
            }
            // The add cell is appended only below 10 accounts: 9 accounts give 10 cells including
            // the add cell, while 10 accounts give 10 cells without it.
            if (this.subAccounts.size() < 10) {
                UserInfo.SubAccount account = new UserInfo.SubAccount();
                account.isAddButton = true;
                this.subAccounts.add(account);
            }
        }
        // Invalidating makes the grid rebind every cell, including one whose add cell has just
        // been removed or added.
        this.subAccountAdapter.notifyDataSetInvalidated();
    }

    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        // The grid has no header, so position indexes subAccounts directly, and the add cell, when
        // present, is the last entry.
        final UserInfo.SubAccount subAccount = this.subAccounts.get(position);
        if (!subAccount.isAddButton) {
            if (subAccount.isAvailable()) {
                // 昵称转义后再放入 HTML
                String nickname = subAccount.nickname == null ? null : TextUtils.htmlEncode(subAccount.nickname);
                DialogHelper.createOperatorDialog(
                        activity,
                        Html.fromHtml(String.format(TITLE_FORMAT, nickname)),
                        "修改昵称",
                        "登录游戏",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (which == DialogHelper.resultOk) {
                                    // The default account is already the one logged in, so there
                                    // is nothing to switch to.
                                    if (subAccount.isDefault) {
                                        showToast("小号已是登录状态");
                                        return;
                                    }
                                    // On the login path, the SDK is told the current login has
                                    // ended and all stacked dialogs are closed before the switch.
                                    if (fromLogin) {
                                        SdkManager.getInstance().notifyLogout();
                                        DialogStack.getInstance().dismissAll();
                                    }
                                    // The chosen id is cached before the login dialog is shown.
                                    CacheManager.peekInstance().put("currentSubId", subAccount.id);
                                    AccountManager.getInstance(activity).showLoginDialog(activity, false);
                                    dismiss();
                                } else {
                                    CreateSubAccountDialog.newInstance(false, subAccount).show(getFragmentManager(), "CreateSubAccount");
                                }
                            }
                        }).show();
            } else {
                this.showToast("当前小号正在出售，如需登录请取消出售");
            }
        } else if (this.subAccounts.size() > 10) {
            this.showToast("已超过小号最大限制");
        } else {
            new CreateSubAccountDialog().show(getFragmentManager(), "CreateSubAccount");
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        if (!fromLogin) {
            // Only when the grid was not opened from login is closing it reported as a cancelled
            // login, with code -2.
            SdkManager.getInstance().onLoginError(-2, "取消登录");
        }
    }

    public class SubAccountAdapter extends BaseAdapter {
        public int getCount() {
            return SubAccountDialog.this.subAccounts.size();
        }

        /**
         * Returns the position rather than the account; callers read subAccounts directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * The view holder is cached in the recycled cell's tag. Each branch resets background,
         * name, add layout and badge visibility so that a recycled cell keeps nothing from its
         * previous account.
         */
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = View.inflate(activity,
                        ResourceUtils.getLayoutId(activity, "sy233item_subaccount"), null);
                convertView.setTag(new SubAccountViewHolder(convertView));
            }
            SubAccountViewHolder viewHolder = (SubAccountViewHolder) convertView.getTag();
            UserInfo.SubAccount subAccount = subAccounts.get(position);
            if (!subAccount.isAddButton) {
                if (subAccount.isDefault) {
                    viewHolder.bg.setSelected(true);
                } else {
                    viewHolder.bg.setSelected(false);
                }
                viewHolder.name.setText(subAccount.nickname);
                viewHolder.bg.setBackgroundResource(ResourceUtils.getDrawableId(activity, "sy233sub_account_select"));
                viewHolder.name.setVisibility(View.VISIBLE);
                viewHolder.addLayout.setVisibility(View.GONE);
                viewHolder.stateImage.setVisibility(View.VISIBLE);
                bindStatus(subAccount, viewHolder);
            } else {
                viewHolder.bg.setBackgroundResource(ResourceUtils.getDrawableId(activity, "sy233sub_account_add_bg"));
                viewHolder.name.setVisibility(View.GONE);
                viewHolder.addLayout.setVisibility(View.VISIBLE);
                viewHolder.stateImage.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Status 1 leaves the cell enabled with no badge. Status 2 stays enabled with the
         * sy233buy_account badge. Status 3 is disabled with the sy233selling badge, which getView
         * has already made visible. Any other status is disabled with no badge.
         */
        private void bindStatus(UserInfo.SubAccount subAccount, SubAccountViewHolder viewHolder) {
            switch (subAccount.status) {
                case 1:
                    viewHolder.bg.setEnabled(true);
                    viewHolder.stateImage.setVisibility(View.GONE);
                    break;
                case 2:
                    viewHolder.bg.setEnabled(true);
                    viewHolder.stateImage.setVisibility(View.VISIBLE);
                    viewHolder.stateImage.setImageResource(ResourceUtils.getMipmapId(activity, "sy233buy_account"));
                    break;
                case 3:
                    viewHolder.bg.setEnabled(false);
                    viewHolder.stateImage.setImageResource(ResourceUtils.getMipmapId(activity, "sy233selling"));
                    break;
                default:
                    viewHolder.stateImage.setVisibility(View.GONE);
                    viewHolder.bg.setEnabled(false);
            }
        }

        /**
         * Looks up the four child views once per inflated cell, so later binds reuse them.
         */
        class SubAccountViewHolder {
            public View bg;
            public ImageView stateImage;
            public TextView name;
            public View addLayout;

            public SubAccountViewHolder(View view) {
                this.bg = view.findViewById(ResourceUtils.getId(activity, "fl_bg"));
                this.stateImage = (ImageView) view.findViewById(ResourceUtils.getId(activity, "iv_account_state"));
                this.name = (TextView) view.findViewById(ResourceUtils.getId(activity, "tv_name"));
                this.addLayout = view.findViewById(ResourceUtils.getId(activity, "ll_add"));
            }
        }
    }
}
