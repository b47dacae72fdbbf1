/*
 * Recharge dialog where the user picks or types a whole-number amount and a payment method, then
 * places an order through PayController. A preset button writes its amount into the input, and the
 * text watcher keeps the amount field in step with the text. The two method views set payType to 1
 * or 2. When SdkStateChecker reports ready, tapping pay checks the amount, may launch the pay
 * app's proxy activity, shows a loading dialog and hands a PayRequest to PayController. The result
 * comes back through the paySuccess and payError callback ids.
 */
package app.dialog;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.ButtonGroup;
import cn.sy233.sdk.view.RechargeView;
import cn.sy233.sdk.view.UiConstants;
import app.core.PackageUtils;
import app.core.ResourceUtils;
import app.core.SdkStateChecker;
import app.payment.PayController;

public class ChargeDialog extends BaseDialogFragment implements TextWatcher, View.OnClickListener, ButtonGroup.OnCheckedChangeListener {


    private ButtonGroup buttonGroup;
    private EditText amountInput;
    private Button payButton;
    private View wxOption;
    private View aliOption;

    /**
     * Whole-number amount parsed from the input; 0 means nothing has been entered and blocks
     * payment.
     */
    private int amount;
    /**
     * 1 for the wx option (view 502), 2 for the ali option (view 503).
     */
    private int payType = 1;  // 默认微信

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the keyboard hidden when the dialog opens and resizes the window when the keyboard
        // appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        RechargeView rootView = new RechargeView(activity);
        initRootView(rootView);
        initViews();
        return rootView;
    }

    @Override
    public String getDialogName() {
        return "ChargeDialog";
    }

    public void initViews() {
        // Views are found by the numeric ids 500 to 504 from RechargeView, and these must match
        // the cases in onClick.
        buttonGroup = (ButtonGroup) findViewById(500);
        buttonGroup.setOnCheckedChangeListener(this);
        amountInput = (EditText) findViewById(501);
        amountInput.addTextChangedListener(this);
        payButton = (Button) findViewById(504);
        payButton.setOnClickListener(this);

        wxOption = findViewById(502);
        aliOption = findViewById(503);
        wxOption.setOnClickListener(this);
        aliOption.setOnClickListener(this);

        // Starts with the wx option highlighted, which matches the default payType of 1.
        updateOptionSelection(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 502:
                updateOptionSelection(true);
                break;
            case 503:
                updateOptionSelection(false);
                break;
            case 504:
                // Pay taps are ignored until SdkStateChecker reports ready.
                if (SdkStateChecker.isReady()) {
                    submitPay();
                }
                break;
        }
    }

    /**
     * Highlights the chosen method with the selection drawable, clears the other option's
     * background and records payType.
     */
    private void updateOptionSelection(boolean isWxSelected) {
        if (isWxSelected) {
            wxOption.setBackgroundResource(ResourceUtils.getDrawableId(activity, "sy233wxselect_bg"));
            aliOption.setBackgroundColor(Color.TRANSPARENT);
        } else {
            wxOption.setBackgroundColor(Color.TRANSPARENT);
            aliOption.setBackgroundResource(ResourceUtils.getDrawableId(activity, "sy233wxselect_bg"));
        }
        this.payType = isWxSelected ? 1 : 2;
    }

    private void submitPay() {
        if (amount == 0) {
            showToast(UiConstants.rechargeAmountPrompt);
        } else {
            // If the pay app is installed, its proxy activity is launched first; NEW_TASK is set
            // so it starts in its own task. The order is placed in either case.
            if (PackageUtils.isPayAppInstalled(activity)) {
                //启动对应的支付app
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName(PackageUtils.PAY_APP_PACKAGE, "cn.sy233.pay.ProxyActivity"));
                activity.startActivity(intent);
            }
            showLoading(UiConstants.generatingOrderText);
            PayController.PayRequest request = new PayController.PayRequest();
            request.activity = activity;
            // The dialog name serves as the callback tag, so the success and error ids below
            // resolve to this dialog's annotated methods.
            request.callbackTag = getDialogName();
            request.type = 1;
            request.payType = payType;

            request.txAmount = amount * 100;
            request.txAmount = amount;
            // When there is a current sub-account, its id goes into request.id; otherwise id stays
            // unset.
            UserInfo.SubAccount subAccount = getUserInfo().getCurrentSubAccount();
            if (subAccount != null) {
                request.id = subAccount.id;
            }
            request.successCallbackId = "paySuccess";
            request.errorCallbackId = "payError";
            // The loading dialog shown above is handed to PayController before the order is
            // placed.
            PayController.getInstance(activity).setDialog(loadingDialog);
            PayController.getInstance(activity).placeOrder(request);

        }
    }

    @CallbackMethad(id = "paySuccess")
    private void onPaySuccess(Object... results) {
        loadingDialog.dismiss();
        showToast("支付成功");
        UserInfo userInfo = getUserInfo();
        // isReflash is set and saved so the stored user info carries that flag after a payment.
        userInfo.isReflash = true;
        saveUserInfo(userInfo);
        dismiss();
    }

    @CallbackMethad(id = "payError")
    private void onPayError(Object... results) {
        loadingDialog.dismiss();
        // results[1] is shown as the error message, and results[0] is then read as an int status
        // code.
        showToast((String) results[1]);
        if ((int) results[0] == 401) {
        }
    }

    @Override
    public void onCheckedChanged(ButtonGroup group, int checkedIndex) {
        hideKeyboard(amountInput);
        // Writing the preset amount fires onTextChanged, which updates amount; the cursor is then
        // moved to the end.
        amountInput.setText(UiConstants.rechargeAmountOptions[checkedIndex]);
        amountInput.setSelection(UiConstants.rechargeAmountOptions[checkedIndex].length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A change that leaves the field empty resets amount to 0.
        if (s.length() == 0) {
            amount = 0;
        } else {
            try {
                // Text that fails to parse, such as "99999999999", which is too large for an int,
                // leaves amount at its previous value.
                amount = Integer.parseInt(amountInput.getText().toString());
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
