/*
 * Binds a phone number to the account, or unbinds it, using the phone and SMS-code form from
 * PhoneInputFragment. newInstance stores a dispatch key and two mode flags as arguments. initViews
 * reads them and sets the title, a locked or editable phone field, the optional agreement row and
 * whether a password is asked for. onSubmit checks the input and calls
 * AccountManager.bindThirdParty, after a confirm prompt when unbinding. The bindSuccess and
 * bindError callbacks then update the saved user info and, if a dispatch key was given, report the
 * result to CallbackManager listeners.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.core.PasswordEncoder;
import app.core.ResourceUtils;
import app.payment.AccountManager;
import cn.sy233.sdk.callback.CallbackManager;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.DialogHelper;

/**
 * 绑定/解绑手机
 */
public class BindPhoneDialog extends PhoneInputFragment {
	private boolean unbindMode;
	private boolean showAgreement;
	/**
	 * Bundle keys for the three arguments that newInstance stores.
	 */
	private static final String KEY_RESULT = "data1";
	private static final String KEY_UNBIND = "data2";
	private static final String KEY_AGREEMENT = "data3";
	/**
	 * When non-empty, results are dispatched under this key: 1 after a successful bind or unbind,
	 * and -1 from onClose.
	 */
	private String resultKey;

	public static BindPhoneDialog newInstance(String dispatchKey, boolean unbind, boolean showAgreement) {
		BindPhoneDialog dialog = new BindPhoneDialog();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_RESULT, dispatchKey);
		bundle.putBoolean(KEY_UNBIND, unbind);
		bundle.putBoolean(KEY_AGREEMENT, showAgreement);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	protected void initViews() {
		// Read before super.initViews so the mode fields are already set if the parent's setup
		// calls getActionType or getSubmitLabel.
		resultKey = getArguments().getString(KEY_RESULT, "");
		unbindMode = getArguments().getBoolean(KEY_UNBIND, false);
		showAgreement = getArguments().getBoolean(KEY_AGREEMENT, false);

		super.initViews();

		UserInfo userInfo = getUserInfo();

		if (unbindMode) {

			// 不显示密码栏
			setPwdLayoutVisible(false);

			setTitle("解除手机绑定");

			// In unbind mode the number being removed is shown, but it cannot be edited or
			// cleared.
			clearButton.setEnabled(false);

			phoneInput.setText(userInfo.phone);

			phoneInput.setEnabled(false);

			clearButton.setVisibility(View.GONE);

		} else {
			setTitle("绑定手机");

			if (showAgreement) {

				registerLink.setText("绑定用户");
				clauseText.setText("绑定即同意");
				registerLink.setVisibility(View.VISIBLE);
				clauseLayout.setVisibility(View.VISIBLE);
				clauseLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WebViewDialog.newInstance("服务条款", "http://docs.example/doc/agreement.html").show(getFragmentManager(), "WebViewDialog");
					}
				});
				registerLink.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes resultKey on to the username dialog it opens.
						BindUserNameDialog.newInstance(resultKey).show(getFragmentManager(), "BindUserNameDialog");
					}
				});
			}
			// 是否是首次设置登录密码
			setPwdLayoutVisible(!userInfo.isLoginPwd);

		}

	}

	@Override
	protected String getActionType() {
		return unbindMode ? "6" : "5";// 6为解除手机绑定 5为绑定手机
	}

	@Override
	protected String getSubmitLabel() {
		return unbindMode ? "解绑" : "绑定";
	}

	@Override
	protected void onSubmit() {
		// validatePhone and the phone field both come from PhoneInputFragment.
		if (!validatePhone()) {
			return;
		}
		final String msgCodeStr = msgCodeInput.getText().toString().trim();
		if (TextUtils.isEmpty(msgCodeStr)) {
			msgCodeInput.requestFocus();
			showToast(ResourceUtils.getString(activity, "sy233alert_input_verify_code"));
			return;
		}
		// sdk api 走起
		showLoading(ResourceUtils.getString(activity, "sy233binding"));
		// The confirm prompt guards the unbind, which clears the pay password. The loading dialog
		// is already showing when it opens; declining the prompt takes it away again.
		if (unbindMode) {
			Dialog confirmDialog = DialogHelper.createCustomDialog(activity, "解绑手机后,支付密码将被清空,确认要解绑吗?", "取消", "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogHelper.resultOk) {
						// Inside this branch unbindMode is true, so 22 is passed, and no password
						// is sent for an unbind.
						AccountManager.getInstance(activity).bindThirdParty(getDialogName(), phone, unbindMode ? 22 : 21, phone, null, getUserInfo().isGuest(), null, msgCodeStr, "bindSuccess", "bindError");
					} else {
						dismissLoading();
					}
				}
			});
			// Back or a touch outside closes the prompt without calling the listener above.
			confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dismissLoading();
				}
			});
			confirmDialog.show();

		} else {
			// The password is encoded only when the parent marks it as required; otherwise an
			// empty string is sent.
			String pwdStr = passwordRequired ? PasswordEncoder.encode(passwordInput.getText().toString().trim()) : "";
			AccountManager.getInstance(activity).bindThirdParty(getDialogName(), phone, unbindMode ? 22 : 21, phone, null, getUserInfo().isGuest(), pwdStr, msgCodeStr, "bindSuccess", "bindError");
		}

	}

	@Override
	public String getDialogName() {
		return "BindOrUnbindPhoneDialog";
	}



	@CallbackMethad(id = "bindSuccess")
	private void onBindSuccess(String phone) {
		// loadingDialog was created by showLoading in onSubmit, before this reply arrives.
		loadingDialog.dismiss();
		if (unbindMode) {
			// The unbind changes the shared user info in place and saves it. The saved login name
			// falls back to the account username.
			getUserInfo().phone = "";
			getUserInfo().loginModel.uName = getUserInfo().uName;
			saveUserInfo(getUserInfo());
			showToast("解绑成功");
			if (getUserInfo().getLoginType() == 1) {
				//删除登录记录
				AccountManager.getInstance(activity).removeLoginHistory(getUserInfo().loginModel);
			}
		} else {
			UserInfo info = getUserInfo();
			LoginModel loginModel = info.loginModel;
			if (info.getLoginType() == 4) {
				// 登录类型为4时，以手机号作为用户名并关闭自动登录
				loginModel.isAutoLogin = false;
				loginModel.uName = phone;
			}

			// Stores the phone parameter delivered by the callback, which shadows the parent's
			// phone field here.
			info.phone = phone;
			// 设置了登陆密码
			info.isLoginPwd = true;
			saveUserInfo(info);
			showToast("绑定成功");
		}

		if (!TextUtils.isEmpty(resultKey)) {
			CallbackManager.getInstance().dispatchAllWith(resultKey, true, 1);
		}
		dismiss();
	}

	@CallbackMethad(id = "bindError")
	private void onBindError(Object... data) {
		loadingDialog.dismiss();
		// data[1] is cast to String and shown as the error message; data[0] is not used here.
		Toast.makeText(activity, (String) data[1], Toast.LENGTH_SHORT).show();
	}

	/**
	 * An onBind callback addressed to this dialog just closes it, without dispatching any result.
	 */
	@CallbackMethad(id = "onBind")
	private void handleOnBind(int result) {
		dismiss();
	}

	@Override
	public void onClose() {
		if (!TextUtils.isEmpty(resultKey)) {
			CallbackManager.getInstance().dispatchAllWith(resultKey, true, -1);
		}
	}
}
