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
    private UserInfo userInfo;
    private TextView nicknameView;
    private TextView accountView;
    private TextView subAccountView;
    private TextView logoutView;
    private TextView switchAccountView;
    private UserCenterMenuView menuView;
    private CustomServerModel customServer;
    public static final String TAG = "UserCenterDialog";

    public String getDialogName()
    {
        return "UserCenterDialog";
    }

    public void onResume()
    {
        super.onResume();
        UserInfo localUserInfo1 = getUserInfo();

        if (localUserInfo1 == null) {
            showToast("");
            dismiss();
            return;
        }

        if (localUserInfo1.isReflash) {
            PayController.getInstance(this.activity).queryBalance(getDialogName(), "", "", "getBalanceSuccess", "getBalanceError");
        }

        localUserInfo1.isReflash = false;
        saveUserInfo(localUserInfo1);
        showUserInfo();
    }

    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState)
    {
        View localView = inflater.inflate(ResourceUtils.getLayoutId(this.getActivity(), "sy233user_center_popu"), null);
        initRootView(localView);
        this.userInfo = getUserInfo();
        initViews();
        return localView;
    }

    public void initViews()
    {
        findViewByName("").setVisibility(0);
        findViewByName("").setVisibility(8);

        findViewByName("back").setVisibility(8);
        this.nicknameView = ((TextView)findViewByName("sy233tv_nickname"));
        this.accountView = ((TextView)findViewByName("sy233tv_username"));
        this.subAccountView = ((TextView)findViewByName(""));
        this.logoutView = ((TextView)findViewByName("sy233bt_logout"));
        this.switchAccountView = ((TextView)findViewByName(""));
        this.logoutView.setOnClickListener(this);
        this.switchAccountView.setOnClickListener(this);

        this.menuView = ((UserCenterMenuView)findViewByName("sy233ll_menu_layout"));
        this.menuView.setOnMenuClick(this);

        showLoading("");
        // Log in again when the last login is older than ten minutes and a password is stored
        if ((System.currentTimeMillis() - this.userInfo.lastLoginTime > 600000L) && (!TextUtils.isEmpty(this.userInfo.loginModel.getPwd()))) {
            AccountManager.getInstance(this.activity).autoLogin(new AccountManager.LoginCallback() {
                public void onSuccess(UserInfo paramAnonymousUserInfo) {
                    UserCenterDialog.this.dismissLoading();
                    UserCenterDialog.this.showLoading("");
                    paramAnonymousUserInfo.isReflash = false;
                    PayController.getInstance(UserCenterDialog.this.activity).queryBalance(UserCenterDialog.this.getDialogName(), "", "", "getBalanceSuccess", "getBalanceError");
                }

                public void onFailure(int paramAnonymousInt, String paramAnonymousString)
                {
                    UserCenterDialog.this.dismissLoading();
                    UserCenterDialog.this.showToast("");
                    UserCenterDialog.this.dismiss();
                }
            });
            return;
        }

        getUserInfo().isReflash = false;
        PayController.getInstance(this.activity).queryBalance(getDialogName(), "", "", "getBalanceSuccess", "getBalanceError");
    }

    private void showUserInfo() {
        UserInfo localUserInfo = this.userInfo;
        if (localUserInfo != null) {
            this.nicknameView.setText(localUserInfo.nickname);
            switch (localUserInfo.getLoginType()) {
                case 1:
                    if (!TextUtils.isEmpty(localUserInfo.phone))
                    {
                        this.accountView.setText(localUserInfo.loginModel.uName.replaceAll("", "$1****$2"));
                        break;
                    }
                    if (!TextUtils.isEmpty(localUserInfo.uName)) {
                        this.accountView.setText(localUserInfo.uName);
                        break;
                    }

                    this.accountView.setText("" + localUserInfo.nicknameQQ + ")");
                    break;
                case 2:
                    if (!TextUtils.isEmpty( localUserInfo.uName)) {
                        this.accountView.setText(localUserInfo.uName);
                        break;
                    }
                    if (!TextUtils.isEmpty( localUserInfo.phone)) {
                        this.accountView.setText(localUserInfo.loginModel.uName.replaceAll("", "$1****$2"));
                        break;
                    }
                    this.accountView.setText("" + localUserInfo.nicknameQQ + ")");
                    break;
                case 3:
                    if (!TextUtils.isEmpty(localUserInfo.nicknameQQ)) {
                        this.accountView.setText("" + localUserInfo.nicknameQQ + ")");
                        break;
                    }
                    if ( !TextUtils.isEmpty(localUserInfo.uName)) {
                        this.accountView.setText(localUserInfo.uName);
                        break;
                    }
                    this.accountView.setText(localUserInfo.phone);
                    break;
                case 4:
                    this.accountView.setText("");
                    this.nicknameView.setText(localUserInfo.nickname);
                    break;
            }
            UserInfo.SubAccount localSubAccount = localUserInfo.getCurrentSubAccount();
            if (localSubAccount != null) {
                this.subAccountView.setText(localSubAccount.nickname);
            } else {
                this.subAccountView.setText("");
            }
        }
    }

    @CallbackMethad(id="onNotifyMenu")
    private void handleCloseAll(Object[] paramArrayOfObject)
    {

        if (this.menuView != null) {
            this.menuView.setMenus(null);
            bindCommonListeners();
        }
    }

    @CallbackMethad(id="getBalanceSuccess")
    private void onBalanceSuccess(Object[] paramArrayOfObject)
    {
        if (this.loadingDialog != null)
            this.loadingDialog.dismiss();
        UserBalance localUserBalance = (UserBalance)paramArrayOfObject[0];
        UserInfo localUserInfo = getUserInfo();
        localUserInfo.setMoney(localUserBalance);
        this.userInfo = localUserInfo;
        saveUserInfo(localUserInfo);
        showUserInfo();
    }

    @CallbackMethad(id="getBalanceError")
    private void onBalanceError(Object[] paramArrayOfObject)
    {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        showToast(paramArrayOfObject[1].toString());
        if (((Integer)paramArrayOfObject[0]).intValue() == 401)
            refreshUserInfo();
    }

    Dialog logoutDialog;
    public void onClick(View paramView)
    {
        if (paramView.getId() == ResourceUtils.getId(this.activity, "sy233bt_logout")) {
            showLogoutConfirm();
        }
        else if ((paramView.getId() == ResourceUtils.getId(this.activity, "")) && !checkGuestBind()) {
            SubAccountDialog.newInstance(true).show(getFragmentManager(), "SubAccountDialog");
        }
    }

    private boolean checkGuestBind()
    {
        if (this.userInfo.isGuest()) {
            Dialog localDialog = DialogHelper.createCustomDialog(this.activity,
                    "\u4e3a\u4e86\u60a8\u7684\u8d26\u53f7\u5b89\u5168\uff0c\u8bf7\u7acb\u5373\u7ed1\u5b9a\u7528\u624b\u673a\u6216\u6237\u540d",
                    "", "", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                    if (paramAnonymousInt == DialogHelper.resultOk) {
                        BindPhoneDialog.newInstance("onBind", false, true).show(UserCenterDialog.this.activity.getFragmentManager(), "BindOrUnbindPhoneDialog");
                    }
                }
            });
            localDialog.show();
            return true;
        }
        return false;
    }

    private void showLogoutConfirm() {
        this.logoutDialog = DialogHelper.createCustomDialog(this.activity, "\u662f\u5426\u9700\u8981\u6ce8\u9500\uff1f", "", "", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                if (paramAnonymousInt == DialogHelper.resultOk) {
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

    public void onMenuClick(MenuItem paramMenuItem)
    {
        switch(paramMenuItem.id) {
            case 1:
                InformationDialog.newInstance("", "http://www.baidu.com").show(getFragmentManager(), "InformationDialog");
                break;
            case 2:
                if (!checkGuestBind())
                    new WalletDialog().show(getFragmentManager(), "WalletDialog");
            break;
            case 3:
                if (!checkGuestBind())
                    new GiftPackageDialog().show(getFragmentManager(), "GiftPackageDialog");
            break;
            case 4:
                if (!checkGuestBind())
                    new AccountSecurityDialog().show(getFragmentManager(), "AccountSecurityDialog");
            break;
            default:
                if ((!paramMenuItem.iscanguest) && (this.userInfo.isGuest())) {
                    checkGuestBind();
                } else {
                    WebViewDialog.newInstance(paramMenuItem.name, paramMenuItem.url).show(getFragmentManager(), "WebViewDialog");
                }
                break;
        }
    }
}
