/*
 * Shows the user's balances and opens the charge, guide, record and coupon dialogs. The balances
 * are virtual money, platform money, the coupon count, and a per-game private balance when it is
 * above zero. On creation it draws the stored values and sets isReflash on the UserInfo from
 * getUserInfo. When onResume finds that flag set, it redraws and starts a balance query targeted
 * at "WalletDialog". It then shows loading and clears and saves the flag. The result returns
 * through the @CallbackMethad methods, which save the merged balance and redraw through
 * bindBalance.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.config.ApiUrls;
import app.core.PriceFormat;
import app.core.ResourceUtils;
import app.payment.PayController;
import cn.sy233.sdk.callback.CallbackManager;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.UserBalance;
import cn.sy233.sdk.usercenter.model.UserInfo;

public class WalletDialog extends BaseDialogFragment
    implements View.OnClickListener
{
    private TextView virtualMoneyView;
    private TextView platformMoneyView;
    private TextView chargeButton;
    private TextView aboutButton;
    private UserInfo userInfo;
    /**
     * Shown only while pGameMoney is above zero; bindBalance toggles it.
     */
    private View privateMoneyLayout;
    private TextView privateMoneyView;
    private TextView privateNameView;
    private TextView couponCountView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // initViews has to run before bindBalance, because bindBalance writes into the views it
        // looks up.
        View view = View.inflate(this.activity, ResourceUtils.getLayoutId(this.activity, ""), null);
        this.userInfo = getUserInfo();
        this.userInfo.isReflash = true;
        initRootView(view);
        initViews();
        bindBalance(this.userInfo);
        setTitle("");
        return view;
    }

    public void initViews()
    {
        this.virtualMoneyView = (TextView) findViewById(ResourceUtils.getId(this.activity, "tv_vmoney"));
        this.platformMoneyView = (TextView) findViewById(ResourceUtils.getId(this.activity, "tv_pmoney"));
        this.chargeButton = (TextView) findViewById(ResourceUtils.getId(this.activity, "tv_charge"));
        this.aboutButton = (TextView) findViewById(ResourceUtils.getId(this.activity, "tv_about"));
        this.couponCountView = (TextView) findViewById(ResourceUtils.getId(this.activity, "sy233tv_coupon_count"));
        this.privateMoneyLayout = findViewById(ResourceUtils.getId(this.activity, "ll_private_money"));
        this.privateMoneyView = (TextView) findViewById(ResourceUtils.getId(this.activity, "tv_private_money"));
        this.privateNameView = (TextView) findViewById(ResourceUtils.getId(this.activity, "tv_private_name"));
        this.chargeButton.setOnClickListener(this);
        this.aboutButton.setOnClickListener(this);
        // The record and coupon rows have no field; their listeners are bound only by id, and
        // onClick tells them apart by id.
        findViewById(ResourceUtils.getId(this.activity, "bt_record")).setOnClickListener(this);
        findViewById(ResourceUtils.getId(this.activity, "sy233ll_coupon")).setOnClickListener(this);
    }

    /**
     * Each click resolves the resource ids by name again and compares them with the clicked view's
     * id.
     */
    public void onClick(View v)
    {
        if (v.getId() == ResourceUtils.getId(this.activity, "tv_charge")) {
            new ChargeDialog().show(getFragmentManager(), "ChargeDialog");
        } else if (v.getId() == ResourceUtils.getId(this.activity, "tv_about")) {
            WebViewDialog.newInstance("", ApiUrls.COIN_GUIDE_URL).show(getFragmentManager(), "WebViewDialog");
        } else if (v.getId() == ResourceUtils.getId(this.activity, "bt_record")) {
            new RecordDialog().show(getFragmentManager(), "RecordDialog");
        } else if (v.getId() == ResourceUtils.getId(this.activity, "sy233ll_coupon")) {
            new CouponDialog().show(getFragmentManager(), "CouponDialog");
        }
    }

    /**
     * Must match the name registered in onResume and passed to queryBalance, or the balance
     * callbacks will not reach this dialog.
     */
    public String getDialogName()
    {
        return "WalletDialog";
    }

    /**
     * Expects loadingDialog to have been set by the showLoading call in onResume before the result
     * arrives.
     */
    @CallbackMethad(id = "getBalanceSuccess")
    private void onBalanceSuccess(Object[] args)
    {
        this.loadingDialog.dismiss();
        UserBalance balance = (UserBalance)args[0];
        UserInfo info = getUserInfo();
        info.setMoney(balance);
        this.userInfo = info;
        saveUserInfo(info);
        bindBalance(info);
    }

    /**
     * Virtual money goes through PriceFormat.formatPercent, and the other amounts are shown as
     * plain numbers. For a positive pGameMoney, for example 5, the private row is shown and
     * labelled with the app name; for 0 or a negative value the row is hidden.
     */
    private void bindBalance(UserInfo info)
    {
        this.virtualMoneyView.setText(String.format("", PriceFormat.formatPercent(info.balance)));
        this.platformMoneyView.setText(String.format("", info.platformMoney + ""));
        this.couponCountView.setText(info.totalcoupon + "");
        if (info.pGameMoney > 0) {
            this.privateMoneyLayout.setVisibility(View.VISIBLE);
            this.privateMoneyView.setText(String.format("", info.pGameMoney + ""));
            try {
                // The app name comes from the application's label resource. Any exception while
                // reading it leaves the label empty, and the amount is still shown.
                int labelRes = this.activity.getApplicationInfo().labelRes;
                String appName = this.activity.getResources().getString(labelRes);
                this.privateNameView.setText(appName + "");
            } catch (Exception e) {
                this.privateNameView.setText("");
                e.printStackTrace();
            }
        } else {
            this.privateMoneyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * args[0] is an Integer status and args[1] the message; only status 401 triggers
     * refreshUserInfo.
     */
    @CallbackMethad(id = "getBalanceError")
    private void onBalanceError(Object[] args)
    {
        this.loadingDialog.dismiss();
        showToast(args[1].toString());
        if ((Integer) args[0] == 401)
            refreshUserInfo();
    }

    /**
     * Registers with CallbackManager on every resume. A query runs only when the stored info
     * carries isReflash, which onCreateView sets.
     */
    public void onResume()
    {
        super.onResume();
        CallbackManager.getInstance().register("WalletDialog", this);
        UserInfo info = getUserInfo();
        if ((info != null) && (info.isReflash)) {
            this.userInfo = info;
            if (this.userInfo != null) {
                this.virtualMoneyView.setText(String.format("", PriceFormat.formatPercent(this.userInfo.balance)));
                this.platformMoneyView.setText(String.format("", this.userInfo.platformMoney + ""));
                this.couponCountView.setText(info.totalcoupon + "");
            }
            // The query is started before the loading indicator is shown, and the callbacks
            // dismiss that indicator.
            PayController.getInstance(this.activity).queryBalance(getDialogName(), "", "", "getBalanceSuccess", "getBalanceError");
            showLoading("");
            // Clearing and saving the flag keeps later resumes from querying again until something
            // sets it once more.
            info.isReflash = false;
            saveUserInfo(info);
        }
    }

    public void onUserInfoRefreshed()
    {
        super.onUserInfoRefreshed();
    }
}
