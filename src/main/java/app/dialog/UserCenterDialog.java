/*
 * Shows the signed-in user's account panel: nickname, an account label chosen by login type, the
 * current sub-account, a menu, and logout and switch actions. On view creation it refreshes the
 * balance, first logging in again through AccountManager.autoLogin when the session is stale. The
 * balance result arrives later in the methods tagged @CallbackMethad with the ids
 * "getBalanceSuccess" and "getBalanceError", which queryBalance names together with
 * getDialogName() as the target. The success path merges the balance into stored UserInfo, saves
 * it and redraws through showUserInfo. Guest accounts are held back from most actions by
 * checkGuestBind, which offers to bind an account instead.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.ResourceUtils;
import app.payment.AccountManager;
import app.payment.PayController;
import app.sdk.SdkManager;
import cn.sy233.sdk.callback.CallbackManager;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.usercenter.model.CustomServerModel;
import cn.sy233.sdk.usercenter.model.MenuItem;
import cn.sy233.sdk.usercenter.model.UserBalance;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.DialogHelper;
import cn.sy233.sdk.view.UserCenterMenuView;
import report.ReportManager;

public class UserCenterDialog
    extends BaseDialogFragment
    implements View.OnClickListener, UserCenterMenuView.OnMenuClickListener
{
    private static String STRIKE_FORMAT = "<font color='#20c2cc'  style='TEXT-DECORATION: line-through'> %1$s<font>";
    /**
     * Loaded in onCreateView and replaced by onBalanceSuccess; showUserInfo draws from this field,
     * not from a fresh getUserInfo call.
     */
    private UserInfo userInfo;
    private TextView nicknameView;
    private TextView accountView;
    private TextView subAccountView;
    private TextView logoutView;
    private TextView switchAccountView;
    private UserCenterMenuView menuView;
    private CustomServerModel customServer;
    /**
     * Also returned by getDialogName, so queryBalance results are routed back to this dialog under
     * this name.
     */
    public static final String TAG = "UserCenterDialog";

    public String getDialogName()
    {
        return TAG;
    }

    /**
     * Reloads stored user info on every resume; with no stored info the dialog cannot show
     * anything, so it closes.
     */
    public void onResume()
    {
        super.onResume();
        UserInfo latest = getUserInfo();

        if (latest == null) {
            showToast("");
            dismiss();
            return;
        }

        // The isReflash flag asks for a new balance query; the result is handled by
        // onBalanceSuccess or onBalanceError.
        if (latest.isReflash) {
            PayController.getInstance(this.activity).queryBalance(getDialogName(), "", "", "getBalanceSuccess", "getBalanceError");
        }

        // The flag is cleared and saved before the query answers, so a later resume does not start
        // a second query.
        latest.isReflash = false;
        saveUserInfo(latest);
        showUserInfo();
    }

    /**
     * userInfo must be loaded before initViews, which reads lastLoginTime and loginModel from it.
     */
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(ResourceUtils.getLayoutId(this.getActivity(), "sy233user_center_popu"), null);
        initRootView(view);
        this.userInfo = getUserInfo();
        initViews();
        return view;
    }

    /**
     * Binds the views and click listeners, then starts one of two refresh paths: autoLogin
     * followed by a balance query, or a direct balance query.
     */
    public void initViews()
    {
        findViewByName("").setVisibility(View.VISIBLE);
        findViewByName("").setVisibility(View.GONE);

        findViewByName("back").setVisibility(View.GONE);
        this.nicknameView = ((TextView)findViewByName("sy233tv_nickname"));
        this.accountView = ((TextView)findViewByName("sy233tv_username"));
        this.subAccountView = ((TextView)findViewByName(""));
        this.logoutView = ((TextView)findViewByName("sy233bt_logout"));
        this.switchAccountView = ((TextView)findViewByName(""));
        this.logoutView.setOnClickListener(this);
        this.switchAccountView.setOnClickListener(this);

        this.menuView = ((UserCenterMenuView)findViewByName("sy233ll_menu_layout"));
        this.menuView.setOnMenuClick(this);

        // This loading indicator is dismissed by the balance callbacks or by the autoLogin failure
        // handler.
        showLoading("");
        // Log in again when the last login is older than ten minutes and a password is stored
        if ((System.currentTimeMillis() - this.userInfo.lastLoginTime > 600000L) && (!TextUtils.isEmpty(this.userInfo.loginModel.getPwd()))) {
            AccountManager.getInstance(this.activity).autoLogin(new AccountManager.LoginCallback() {
                // Swaps the first loading indicator for a new one that the balance callbacks will
                // dismiss. The flag is cleared on the returned info but not saved here.
                public void onSuccess(UserInfo info) {
                    UserCenterDialog.this.dismissLoading();
                    UserCenterDialog.this.showLoading("");
                    info.isReflash = false;
                    PayController.getInstance(UserCenterDialog.this.activity).queryBalance(UserCenterDialog.this.getDialogName(), "", "", "getBalanceSuccess", "getBalanceError");
                }

                // A failed re-login leaves no usable session, so the dialog closes.
                public void onFailure(int code, String message)
                {
                    UserCenterDialog.this.dismissLoading();
                    UserCenterDialog.this.showToast("");
                    UserCenterDialog.this.dismiss();
                }
            });
            // Returning here keeps the direct query below from also running, so each path issues
            // exactly one balance query.
            return;
        }

        // Clears the flag on the object returned by getUserInfo; nothing is saved at this point.
        getUserInfo().isReflash = false;
        PayController.getInstance(this.activity).queryBalance(getDialogName(), "", "", "getBalanceSuccess", "getBalanceError");
    }

    /**
     * Picks the account label by login type, with fallbacks. Type 1 tries phone, then uName, then
     * the QQ nickname. Type 2 tries uName, then phone, then the QQ nickname. Type 3 tries the QQ
     * nickname, then uName, then the raw phone. Type 4 clears the label. Any other type leaves the
     * label as it was. Nothing is drawn while userInfo is null.
     */
    private void showUserInfo() {
        if (userInfo != null) {
            this.nicknameView.setText(userInfo.nickname);
            switch (userInfo.getLoginType()) {
                case 1:
                    if (!TextUtils.isEmpty(userInfo.phone))
                    {
                        this.accountView.setText(userInfo.loginModel.uName.replaceAll("", "$1****$2"));
                        break;
                    }
                    if (!TextUtils.isEmpty(userInfo.uName)) {
                        this.accountView.setText(userInfo.uName);
                        break;
                    }

                    this.accountView.setText("" + userInfo.nicknameQQ + ")");
                    break;
                case 2:
                    if (!TextUtils.isEmpty( userInfo.uName)) {
                        this.accountView.setText(userInfo.uName);
                        break;
                    }
                    if (!TextUtils.isEmpty( userInfo.phone)) {
                        this.accountView.setText(userInfo.loginModel.uName.replaceAll("", "$1****$2"));
                        break;
                    }
                    this.accountView.setText("" + userInfo.nicknameQQ + ")");
                    break;
                case 3:
                    if (!TextUtils.isEmpty(userInfo.nicknameQQ)) {
                        this.accountView.setText("" + userInfo.nicknameQQ + ")");
                        break;
                    }
                    if ( !TextUtils.isEmpty(userInfo.uName)) {
                        this.accountView.setText(userInfo.uName);
                        break;
                    }
                    this.accountView.setText(userInfo.phone);
                    break;
                case 4:
                    this.accountView.setText("");
                    this.nicknameView.setText(userInfo.nickname);
                    break;
            }
            // The sub-account label is set to empty when there is no current sub-account, so a
            // stale name does not stay on screen.
            UserInfo.SubAccount subAccount = userInfo.getCurrentSubAccount();
            if (subAccount != null) {
                this.subAccountView.setText(subAccount.nickname);
            } else {
                this.subAccountView.setText("");
            }
        }
    }

    /**
     * Runs when a callback with this id fires. It resets the menu view with null menus and then
     * rebinds the shared listeners.
     */
    @CallbackMethad(id="onNotifyMenu")
    private void onNotifyMenu(Object[] args)
    {

        if (this.menuView != null) {
            this.menuView.setMenus(null);
            bindCommonListeners();
        }
    }

    /**
     * args[0] must be a UserBalance. It is merged into freshly loaded info, which then becomes the
     * field, is saved, and is redrawn.
     */
    @CallbackMethad(id="getBalanceSuccess")
    private void onBalanceSuccess(Object[] args)
    {
        if (this.loadingDialog != null)
            this.loadingDialog.dismiss();
        UserInfo info = getUserInfo();
        info.setMoney((UserBalance) args[0]);
        this.userInfo = info;
        saveUserInfo(info);
        showUserInfo();
    }

    /**
     * args[0] is an Integer status and args[1] the message to show. Only status 401 also calls
     * refreshUserInfo; any other code just shows the toast.
     */
    @CallbackMethad(id="getBalanceError")
    private void onBalanceError(Object[] args)
    {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        showToast(args[1].toString());
        if ((Integer) args[0] == 401)
            refreshUserInfo();
    }

    /**
     * Holds the confirmation dialog built by showLogoutConfirm.
     */
    Dialog logoutDialog;
    /**
     * The logout button asks for confirmation first. The other button opens SubAccountDialog only
     * when checkGuestBind shows no prompt.
     */
    public void onClick(View v)
    {
        if (v.getId() == ResourceUtils.getId(this.activity, "sy233bt_logout")) {
            showLogoutConfirm();
        }
        else if ((v.getId() == ResourceUtils.getId(this.activity, "")) && !checkGuestBind()) {
            SubAccountDialog.newInstance(true).show(getFragmentManager(), "SubAccountDialog");
        }
    }

    /**
     * Returns true, after showing a prompt, when the user is a guest; its OK button opens
     * BindPhoneDialog. Callers open their target only when this returns false.
     */
    private boolean checkGuestBind()
    {
        if (this.userInfo.isGuest()) {
            DialogHelper.createCustomDialog(this.activity,
                    "\u4e3a\u4e86\u60a8\u7684\u8d26\u53f7\u5b89\u5168\uff0c\u8bf7\u7acb\u5373\u7ed1\u5b9a\u7528\u624b\u673a\u6216\u6237\u540d",
                    "", "", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogHelper.resultOk) {
                        BindPhoneDialog.newInstance("onBind", false, true).show(UserCenterDialog.this.activity.getFragmentManager(), "BindOrUnbindPhoneDialog");
                    }
                }
            }).show();
            return true;
        }
        return false;
    }

    /**
     * On OK the steps run in this order. The login report is sent with the current userInfo before
     * logout. The account is logged out, and the cached "token" is removed; WebViewDialog reads
     * that token when it signs page URLs. The SDK is then notified, and finally the dialog and the
     * callback activities are closed.
     */
    private void showLogoutConfirm() {
        this.logoutDialog = DialogHelper.createCustomDialog(this.activity, "\u662f\u5426\u9700\u8981\u6ce8\u9500\uff1f", "", "", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogHelper.resultOk) {
                    ReportManager.getInstance(UserCenterDialog.this.activity).reportLogin(UserCenterDialog.this.userInfo);

                    AccountManager.getInstance(UserCenterDialog.this.activity).logout();

                    CacheManager.peekInstance().remove("token");

                    SdkManager.getInstance().notifyLogout();
                    UserCenterDialog.this.dismiss();
                    CallbackManager
                        .getInstance()
                        .finishActivities();
                }
            }
        });
        this.logoutDialog.show();
    }

    /**
     * Information opens without a guest check. Wallet, gift and setting are gated by
     * checkGuestBind. Any other item opens its url in a WebViewDialog titled with its name, unless
     * the item is not allowed for guests and the user is a guest.
     */
    public void onMenuClick(MenuItem menuItem)
    {
        switch(menuItem.id) {
            case UserCenterMenuView.tabInformation:
                InformationDialog.newInstance("", "http://www.baidu.com").show(getFragmentManager(), "InformationDialog");
                break;
            case UserCenterMenuView.tabWallet:
                if (!checkGuestBind())
                    new WalletDialog().show(getFragmentManager(), "WalletDialog");
            break;
            case UserCenterMenuView.tabGift:
                if (!checkGuestBind())
                    new GiftPackageDialog().show(getFragmentManager(), "GiftPackageDialog");
            break;
            case UserCenterMenuView.tabSetting:
                if (!checkGuestBind())
                    new AccountSecurityDialog().show(getFragmentManager(), "AccountSecurityDialog");
            break;
            default:
                if ((!menuItem.iscanguest) && (this.userInfo.isGuest())) {
                    checkGuestBind();
                } else {
                    WebViewDialog.newInstance(menuItem.name, menuItem.url).show(getFragmentManager(), "WebViewDialog");
                }
                break;
        }
    }
}
