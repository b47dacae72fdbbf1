/*
 * Shows the account security screen. It reads the shared UserInfo, shows whether a username, phone
 * and QQ are bound, and routes taps to the bind, unbind, password and customer-service flows. Each
 * flow either opens another dialog or calls AccountManager with this dialog's name and a pair of
 * callback ids; the matching @CallbackMethad methods below then update the shared user info and
 * redraw. refreshBindStatus runs once the views are built and again on each resume.
 * Customer-service details come from the public cache first and are then refreshed by a background
 * query.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.ResourceUtils;
import app.payment.AccountManager;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.usercenter.model.CustomServerModel;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.DialogHelper;

/**
 * 账号安全中心，提供绑定相关功能入口
 */
public class AccountSecurityDialog extends BaseDialogFragment implements View.OnClickListener {
	private View loginPwdLayout;// 登陆密码设置
	private View payPwdLayout;// 支付密码设置
	private View customServerLayout;// 客服中心

	private TextView usernameText;// 显示用户名
	private TextView bindUserNameButton;// 绑定用户名按钮
	private TextView bindPhoneButton;// 绑定手机按钮
	private TextView bindQqButton;// 绑定QQ按钮

	private TextView phoneText;// 绑定手机
	private TextView qqText;// 绑定QQ

	private UserInfo userInfo;// 用户信息

	private CustomServerModel customServerModel;// 客服信息
	/**
	 * Cache key under which onCustomServerSuccess stores the customer-service model and from which
	 * initViews reads it back.
	 */
	public static final String customServerKey = "customserver";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read here so click handlers have user info before the first refreshBindStatus, which
		// reads it again each time it runs.
		userInfo = getUserInfo();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the bind state on each resume, not only when the views are first built.
		refreshBindStatus();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "sy233activity_account_securityr"), null);
		// initRootView must run before initViews, because every findViewByName call there reads
		// the root view that initRootView stores.
		initRootView(view);
		initViews();
		setTitle("设置");
		return view;
	}

	@Override
	public String getDialogName() {
		return "AccountSecurityDialog";
	}

	private void initViews() {
		findViewByName("sy233line").setVisibility(View.GONE);

		bindUserNameButton = (TextView) findViewByName("sy233bt_bind_username");
		bindPhoneButton = (TextView) findViewByName("sy233bt_bind_phone");
		bindQqButton = (TextView) findViewByName("sy233bt_bindqq");

		usernameText = (TextView) findViewByName("sy233tv_username");
		phoneText = (TextView) findViewByName("sy233tv_phone");
		qqText = (TextView) findViewByName("sy233tv_qq");

		loginPwdLayout = findViewByName("sy233ll_login_pwd");
		payPwdLayout = findViewByName("sy233ll_pay_pwd");
		customServerLayout = findViewByName("sy233ll_c_server");

		bindUserNameButton.setOnClickListener(this);
		bindPhoneButton.setOnClickListener(this);
		bindQqButton.setOnClickListener(this);

		loginPwdLayout.setOnClickListener(this);
		payPwdLayout.setOnClickListener(this);
		customServerLayout.setOnClickListener(this);

		// The cached model is used until the query below answers. It is null if nothing was cached
		// yet, and the customer-service click handles that case.
		customServerModel = (CustomServerModel) CacheManager.peekInstance().get(customServerKey);
		// The two ids match onCustomServerSuccess and onCustomServerError below; replies reach
		// this instance through the registration made under getDialogName.
		AccountManager.getInstance(activity).queryCustomerService(getDialogName(), "getCinfoSuccess", "getCinfoError");

		refreshBindStatus();
	}

	/**
	 * Re-reads user info, then sets each row's text and button label. Only the bound-username case
	 * touches the username views, so an unbound username keeps the layout's defaults.
	 */
	private void refreshBindStatus() {
		userInfo = getUserInfo();
		if (userInfo.isBindUser()) {
			usernameText.setText(userInfo.uName);

			//绑定用户名的隐藏，不显示 解绑
			bindUserNameButton.setVisibility(View.GONE);
		}
		if (userInfo.isBindPhone()) {
			// Masks the middle four digits of an 11-digit run, so 13812345678 becomes 138****5678;
			// text with no such run is shown unchanged.
			phoneText.setText(userInfo.phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
			bindPhoneButton.setText("解除");
		} else {
			phoneText.setText("(未绑定)");
			bindPhoneButton.setText("绑定");
		}

		if (userInfo.isBindQQ()) {
			qqText.setText("QQ(" + userInfo.nicknameQQ + ")");
			bindQqButton.setText("解除");
		} else {
			qqText.setText("(未绑定)");
			bindQqButton.setText("绑定");
		}
	}

	@Override
	public void onClick(View view) {
		int clickId = view.getId();
		// Ids are resolved by name at runtime and are not compile-time constants, so they are
		// compared in an if chain rather than a switch.
		if (clickId == getResId("sy233bt_bind_username")) {
			BindUserNameDialog.newInstance("").show(getFragmentManager(), "BindUserNameDialog");
		} else if (clickId == getResId("sy233bt_bind_phone")) {
			bindOrUnbindPhone();
		} else if (clickId == getResId("sy233bt_bindqq")) {
			bindOrUnbindQq();
		} else if (clickId == getResId("sy233ll_login_pwd")) {
			// A login password can only be set once a username or a phone is bound.
			if (!userInfo.isBindPhone() && !userInfo.isBindUser()) {
				DialogHelper.createCustomDialog(activity, "需要绑定用户名或手机后，才能设置登录密码", "", "我知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			} else {
				ChangeLoginPwdDialog.newInstance("").show(getFragmentManager(), "UpdateLoginPwd");
			}
		} else if (clickId == getResId("sy233ll_pay_pwd")) {
			updatePayPassword();
		} else if (clickId == getResId("sy233ll_c_server")) {
			try {
				// If customServerModel is still null, this line throws. The catch below therefore
				// covers both that case and a device where no app handles the QQ chat link.
				String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + customServerModel.cQQ;
				// 打开QQ聊天窗口
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
				if (customServerModel == null) {
					showToast("请稍后再试");
					return;
				}
				// Without a QQ app, the support QQ number is shown in a dialog instead.
				DialogHelper.createCustomDialog(activity, "客服QQ:" + customServerModel.cQQ, "", "确定", null).show();
				showToast("没有安装QQ");
			}
		}
	}

	/**
	 * 绑定/解绑QQ
	 */
	private void bindOrUnbindQq() {
		// QQ may be unbound only while a phone or a username stays bound; when QQ is not bound,
		// QqAuthDialog opens instead.
		if (userInfo.isBindQQ()) {
			if (!userInfo.isBindPhone() && !userInfo.isBindUser()) {
				DialogHelper.createCustomDialog(activity, "需要绑定用户名或手机后，才能解绑QQ哦!", "", "我知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
				return;
			}

			DialogHelper.createCustomDialog(activity, "确定解除QQ绑定吗?", "取消", "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only resultOk starts the unbind; any other button just closes the prompt.
					if (which == DialogHelper.resultOk) {
						//解绑
						showLoading("");
						// The reply arrives at onUnbindQqSuccess or onUnbindQqError, and both
						// dismiss the loading dialog shown above.
						AccountManager.getInstance(activity)
								.bindThirdParty(getDialogName(), userInfo.openIdQQ, 32, userInfo.openIdQQ, null, userInfo.isGuest(), null, null, "onUnBindQQSuccess", "onUnBindQQError");
					}
				}
			}).show();
		} else {
			QqAuthDialog.newInstance(null, false, true).show(activity.getFragmentManager(), "QQAuthDialog");
		}
	}

	@CallbackMethad(id = "onUnBindQQSuccess")
	private void onUnbindQqSuccess(String openId) {
		dismissLoading();
		showToast("解绑成功");
		// Updates the shared user info first so that refreshBindStatus, which re-reads it, draws
		// QQ as unbound.
		getUserInfo().unBindQQ();
		refreshBindStatus();

		if (getUserInfo().getLoginType() == 3) {
			//删除登录记录
			AccountManager.getInstance(activity).removeLoginHistory(getUserInfo().loginModel);
		}
	}

	@CallbackMethad(id = "onUnBindQQError")
	private void onUnbindQqError(int code, String message) {
		dismissLoading();
		showToast(message);
	}

	/**
	 * 解绑/绑定手机
	 */
	private void bindOrUnbindPhone() {
		// A phone may be unbound only while QQ or a username stays bound. Both branches open
		// BindPhoneDialog, and its second argument picks unbind (true) or bind (false).
		if (userInfo.isBindPhone()) {
			if (!userInfo.isBindQQ() && !userInfo.isBindUser()) {
				DialogHelper.createCustomDialog(activity, "需要绑定用户名或QQ后，才能解绑手机哦!", "", "我知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
				return;
			}
			BindPhoneDialog.newInstance("", true, false).show(getFragmentManager(), "BindOrUnbindPhoneDialog");
		} else {
			BindPhoneDialog.newInstance("", false, false).show(getFragmentManager(), "BindOrUnbindPhoneDialog");
		}

	}

	/**
	 * 修改支付密码
	 */
	private void updatePayPassword() {
		// A pay password needs a bound phone. Without one, pressing OK in the prompt opens the
		// phone binding dialog.
		if (userInfo.isBindPhone()) {
			PayPasswordDialog.newInstance("").show(getFragmentManager(), "UpdatePayPwd");
		} else {
			// 该手机是否绑定？没有绑定不能进入
			DialogHelper.createCustomDialog(activity, "请绑定手机后再设置支付密码", "取消", "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogHelper.resultOk) {
						BindPhoneDialog.newInstance("", false, false).show(getFragmentManager(), "BindOrUnbindPhoneDialog");
					}
				}
			}).show();

		}
	}

	@CallbackMethad(id = "getCinfoSuccess")
	private void onCustomServerSuccess(Object... data) {
		// data[0] carries the model. Caching it lets the next open of this screen use it before
		// its own query returns.
		customServerModel = (CustomServerModel) data[0];
		CacheManager.peekInstance().put(customServerKey, customServerModel);
	}

	/**
	 * Errors are ignored, so the cached or null model stays in place.
	 */
	@CallbackMethad(id = "getCinfoError")
	private void onCustomServerError(Object... data) {

	}
}
