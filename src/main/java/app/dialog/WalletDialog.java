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
    private View privateMoneyLayout;
    private TextView privateMoneyView;
    private TextView privateNameView;
    private TextView couponCountView;

    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
    {
        View localView = View.inflate(this.activity, ResourceUtils.getLayoutId(this.activity, ""), null);
        this.userInfo = getUserInfo();
        this.userInfo.isReflash = true;
        initRootView(localView);
        initViews();
        bindBalance(this.userInfo);
        setTitle("");
        return localView;
    }

    public void initViews()
    {
        this.virtualMoneyView = ((TextView)findViewById(ResourceUtils.getId(this.activity, "tv_vmoney")));
        this.platformMoneyView = ((TextView)findViewById(ResourceUtils.getId(this.activity, "tv_pmoney")));
        this.chargeButton = ((TextView)findViewById(ResourceUtils.getId(this.activity, "tv_charge")));
        this.aboutButton = ((TextView)findViewById(ResourceUtils.getId(this.activity, "tv_about")));
        this.couponCountView = ((TextView)findViewById(ResourceUtils.getId(this.activity, "sy233tv_coupon_count")));
        this.privateMoneyLayout = findViewById(ResourceUtils.getId(this.activity, "ll_private_money"));
        this.privateMoneyView = ((TextView)findViewById(ResourceUtils.getId(this.activity, "tv_private_money")));
        this.privateNameView = ((TextView)findViewById(ResourceUtils.getId(this.activity, "tv_private_name")));
        this.chargeButton.setOnClickListener(this);
        this.aboutButton.setOnClickListener(this);
        findViewById(ResourceUtils.getId(this.activity, "bt_record")).setOnClickListener(this);
        findViewById(ResourceUtils.getId(this.activity, "sy233ll_coupon")).setOnClickListener(this);
    }

    public void onClick(View paramView)
    {
        if (paramView.getId() == ResourceUtils.getId(this.activity, "tv_charge")) {
            ChargeDialog localChargeDialog2 = new ChargeDialog();
            localChargeDialog2.show(getFragmentManager(), "ChargeDialog");
        } else if (paramView.getId() == ResourceUtils.getId(this.activity, "tv_about")) {
            WebViewDialog localWebViewDialog = WebViewDialog.newInstance("", ApiUrls.COIN_GUIDE_URL);
            localWebViewDialog.show(getFragmentManager(), "WebViewDialog");
        } else if (paramView.getId() == ResourceUtils.getId(this.activity, "bt_record")) {
            new RecordDialog().show(getFragmentManager(), "RecordDialog");
        } else if (paramView.getId() == ResourceUtils.getId(this.activity, "sy233ll_coupon")) {
            new CouponDialog().show(getFragmentManager(), "CouponDialog");
        }
    }

    public String getDialogName()
    {
        return "WalletDialog";
    }

    @CallbackMethad(id = "getBalanceSuccess")
    private void onBalanceSuccess(Object[] paramArrayOfObject)
    {
        this.loadingDialog.dismiss();
        UserBalance localUserBalance = (UserBalance)paramArrayOfObject[0];
        UserInfo localUserInfo = getUserInfo();
        localUserInfo.setMoney(localUserBalance);
        this.userInfo = localUserInfo;
        saveUserInfo(localUserInfo);
        bindBalance(localUserInfo);
    }

    private void bindBalance(UserInfo paramUserInfo)
    {
        this.virtualMoneyView.setText(String.format("", PriceFormat.formatPercent((float)paramUserInfo.balance)));
        this.platformMoneyView.setText(String.format("", paramUserInfo.platformMoney + ""));
        this.couponCountView.setText(paramUserInfo.totalcoupon + "");
        if (paramUserInfo.pGameMoney > 0) {
            this.privateMoneyLayout.setVisibility(View.VISIBLE);
            this.privateMoneyView.setText(String.format("", paramUserInfo.pGameMoney + ""));
            try {
                int i = this.activity.getApplicationInfo().labelRes;
                String str = this.activity.getResources().getString(i);
                this.privateNameView.setText(str + "");
            } catch (Exception localException) {
                this.privateNameView.setText("");
                localException.printStackTrace();
            }
        } else {
            this.privateMoneyLayout.setVisibility(View.GONE);
        }
    }

    @CallbackMethad(id = "getBalanceError")
    private void onBalanceError(Object[] paramArrayOfObject)
    {
        this.loadingDialog.dismiss();
        showToast(paramArrayOfObject[1].toString());
        if (((Integer)paramArrayOfObject[0]).intValue() == 401)
            refreshUserInfo();
    }

    public void onResume()
    {
        super.onResume();
        CallbackManager.getInstance().register("WalletDialog", this);
        UserInfo localUserInfo = getUserInfo();
        if ((localUserInfo != null) && (localUserInfo.isReflash)) {
            this.userInfo = localUserInfo;
            if (this.userInfo != null) {
                this.virtualMoneyView.setText(String.format("", PriceFormat.formatPercent((float)this.userInfo.balance)));
                this.platformMoneyView.setText(String.format("", this.userInfo.platformMoney + ""));
                this.couponCountView.setText(localUserInfo.totalcoupon + "");
            }
            PayController.getInstance(this.activity).queryBalance(getDialogName(), "", "", "getBalanceSuccess", "getBalanceError");
            showLoading("");
            localUserInfo.isReflash = false;
            saveUserInfo(localUserInfo);
        }
    }

    public void onUserInfoRefreshed()
    {
        super.onUserInfoRefreshed();
    }
}
