/*
 * Base for the SDK's dialog fragments. In onCreate it gives each one a BackInterceptDialog,
 * registers it with CallbackManager under getDialogName and pushes it onto DialogStack; onDestroy
 * undoes both. Subclasses build their view in onCreateView and must pass it to initRootView, which
 * finds the content panel, sets the window background and panel width, and wires the back and
 * close buttons. Helpers look up views and ids by name, show toasts and a reusable loading dialog,
 * read and save the user info held by AccountManager, and filter text input. The back and close
 * buttons and the back key call onClose, so subclasses can report a cancel.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.core.DensityUtil;
import app.core.ResourceUtils;
import app.payment.AccountManager;
import app.sdk.SdkManager;
import cn.sy233.sdk.callback.CallbackManager;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.BackInterceptDialog;
import cn.sy233.sdk.view.DialogHelper;
import cn.sy233.sdk.view.UiConstants;

import java.util.regex.Pattern;

/**
 * 对话框基类，提供通用功能和成员变量
 */
public abstract class BaseDialogFragment extends DialogFragment implements BackInterceptDialog.OnBackPressListener {
	/**
	 * Fallback id that initRootView searches when the layout has no view named popu_contentview.
	 */
	public static final int containerId = 3333;// 内容容器的备用 View Id

	/**
	 * Set in onAttach, which Android runs before onCreate, so onCreate and every later helper can
	 * use it.
	 */
	protected Activity activity;
	/**
	 * Created lazily by showLoading and then reused; every dismissal in this class checks it for
	 * null first.
	 */
	public Dialog loadingDialog;
	private TextView titleView;// 标题
	private TextView tipView;// 用户提示文本
	protected View rootView;// 根View
	private ViewGroup contentView;// popu_contentview
	protected PopupWindow popupWindow;// 弹出框
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity is already set at this point because onAttach runs before onCreate.
		setStyle(DialogFragment.STYLE_NORMAL, ResourceUtils.getStyleId(activity, "Mdialog"));
		// AccountManager replies and the onCloseAll callback reach this instance through this
		// name-based registration.
		CallbackManager.getInstance().register(getDialogName(), this);
		// The stack size is what applyWindowBackground later uses to decide whether this dialog
		// draws the shadow.
		DialogStack.getInstance().push(this);
	}


	protected void applyWindowBackground() {
		// 只有在第一个 Fragment 时才有背景
		if (getDialog() != null && DialogStack.getInstance().size() == 1) {
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(UiConstants.colorShadow));
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// BackInterceptDialog reports the back key to interceptBackPress through the listener set
		// below.
		BackInterceptDialog dialog = new BackInterceptDialog(getActivity(), getTheme());
		dialog.setOnBackPressListener(this);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getDialog()!=null) {

		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding the fragment also hides its spinner, so it does not stay over other content.
		if (hidden && this.loadingDialog != null) {
			this.loadingDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering and popping keep callback routing and the stack size correct for later
		// dialogs; without the pop, a new dialog would never see size 1 and would get no shadow.
		CallbackManager.getInstance().unregister(getDialogName());
		DialogStack.getInstance().pop(this);
		if (this.loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Subclasses must call this from onCreateView before any findViewByName or findViewById call,
	 * since both dereference rootView. contentView must be found before the width update and
	 * listener setup below.
	 */
	public void initRootView(View view) {
		if (getDialog() != null) {
			// Runs only when the fragment is shown as a dialog, since otherwise there is no window
			// to animate.
			getDialog().getWindow().setWindowAnimations(ResourceUtils.getStyleId(activity, "sy233popwin_anim_style"));
		}

		this.rootView = view;
		this.contentView = (ViewGroup) findViewById(ResourceUtils.getId(activity, "popu_contentview"));
		// If the layout has no popu_contentview, the panel is looked up by containerId. If neither
		// exists it stays null, and updateContentWidth then does nothing.
		if (this.contentView == null) {
			this.contentView = (ViewGroup) findViewById(containerId);
		}

		applyWindowBackground();
		// Both calls rely on rootView and contentView having been set above.
		updateContentWidth();
		bindCommonListeners();
	}

	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	public int getResId(String name) {
		return ResourceUtils.getId(activity, name);
	}
	public View findViewByName(String name) {
		return rootView.findViewById(ResourceUtils.getId(activity, name));
	}

	/**
	 * Reached through the onCloseAll callback id. It dismisses without calling onClose.
	 */
	@CallbackMethad(id = "onCloseAll")
	private void handleCloseAll(Object... data) {
		dismiss();
	}

	/**
	 * 设置全屏还是窗口模式
	 */
	public void setFullscreen(boolean fullscreen) {
		if (fullscreen) {
			// 设置为全屏
			WindowManager.LayoutParams params = activity.getWindow().getAttributes();
			// Changes the host activity's window flags, not the dialog's own window.
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			activity.getWindow().setAttributes(params);
		} else {
			// 设置为窗口
			WindowManager.LayoutParams params = activity.getWindow().getAttributes();
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().setAttributes(params);
		}
	}

	public boolean isPopupShowing() {
		if (this.popupWindow != null) {
			return this.popupWindow.isShowing();
		} else {
			return false;
		}
	}



	/**
	 * 绑定通用点击事件
	 */
	public void bindCommonListeners() {
		View btnBack = findViewById(ResourceUtils.getId(activity, "back"));
		if (btnBack != null) {
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Back closes only this dialog, while close below dismisses the whole dialog
					// stack.
					onClose();
					dismiss();
				}
			});
		}
		View btnClose = findViewById(ResourceUtils.getId(activity, "close"));
		if (btnClose != null) {
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onClose();
					DialogStack.getInstance().dismissAll();
				}
			});
		}
		// Returning false leaves key events to the dialog's normal handling.
		rootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
	}

	/**
	 * 关闭时的额外处理，子类可重写
	 */
	public void onClose(){
	}

	public void setTitle(String title) {
		// Looks up a view named title on each call; a layout without one simply shows no title.
		this.titleView = (TextView) findViewById(ResourceUtils.getId(activity, "title"));
		if (this.titleView != null) {
			this.titleView.setText(title);
		}
	}


	public void showToast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	public void dismissLoading() {
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
		}
	}
	public void showLoading(String title) {
		// The first call creates the dialog with the title. Later calls reuse it, updating the
		// tipTextView text and restarting its animation before it is shown again.
		if (this.loadingDialog == null) {
			this.loadingDialog = DialogHelper.createLoadingDialog(activity, title);
		} else {
			((TextView) this.loadingDialog.findViewById(ResourceUtils.getId(activity, "tipTextView"))).setText(title);
			DialogHelper.startLoadingAnimation(this.loadingDialog, activity);
		}
		this.loadingDialog.show();

	}
	/**
	 * 加载用户信息
	 */
	public UserInfo getUserInfo() {
		// Each call asks AccountManager again rather than holding a field here, so callers see
		// changes saved by other dialogs.
		return AccountManager.getInstance(activity).getUserInfo();
	}

	/**
	 * 保存用户信息
	 */
	public void saveUserInfo(UserInfo userInfo) {
		AccountManager.getInstance(activity).setUserInfo(userInfo);
	}

	/**
	 * 让软键盘消失
	 */
	public void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 根据横竖屏和是否使用固定宽，决定面板的宽度为固定宽还是包裹内容
	 */
	public void updateContentWidth() {
		if (contentView != null) {
			// 消费面板上的点击事件
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// Any orientation that is neither landscape nor portrait also counts as not landscape.
			boolean isLandscape = false;
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				isLandscape = true;//横屏
			} else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				isLandscape = false;//竖屏
			}
			boolean fixedwidth = isLandscape && allowFixedWidth();
			// Landscape with allowFixedWidth true gives 320dp converted to pixels. Portrait, or a
			// subclass returning false, gives WRAP_CONTENT.
			contentView.getLayoutParams().width = fixedwidth ? DensityUtil.dpToPx(activity, 320.0F) : ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}
	/**
	 * 是否允许在横屏模式下使用固定宽，子类可复写此方法
	 */
	public boolean allowFixedWidth() {
		return true;
	}

	/**
	 * 绑定输入过滤器：不可空格开头、不可输入非ASCII字符，可要求字母开头，最长16位
	 */
	public void applyInputFilter(EditText et, final boolean requireLetterFirst) {
		if (et != null) {
			InputFilter charFilter = new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					// The whole inserted chunk must be ASCII. InputFilter treats the returned
					// empty string as a rejection and the returned source as keeping the text.
					boolean isAscii = Pattern.compile("\\p{ASCII}*").matcher(source).matches();
					boolean spaceFirst = false;
					if (!TextUtils.isEmpty(source)) {
						// Only the first char of each inserted chunk is checked, so a space typed
						// one key at a time is refused wherever the cursor sits.
						spaceFirst = source.charAt(0) == ' ';
					}
					if (spaceFirst) {
						showToast("不可输入空格");
						return "";
					}
					if (!isAscii) {
						showToast("不能输入中文");
						return "";
					}
					// 首位是字母
					if (isAscii && !spaceFirst && requireLetterFirst) {
						// An empty dest means the field is empty, so only the field's first char
						// is tested: typing 1 into an empty field is refused, while typing 1 after
						// a is kept.
						if (!TextUtils.isEmpty(source) && TextUtils.isEmpty(dest)) {
							char first = source.charAt(0);
							if ((first < 'A' || first > 'Z') && (first < 'a' || first > 'z')) {
								showToast("只能输入字母开头");
								return "";
							}
						}
					}

					return source;
				}
			};
			// Runs after charFilter, so accepted text is then cut to fit 16 characters.
			InputFilter lengthFilter = new InputFilter.LengthFilter(16);
			et.setFilters(new InputFilter[]{charFilter, lengthFilter});
		}
	}

	public abstract String getDialogName();

	@Override
	public boolean interceptBackPress() {
		// The back key runs the same onClose hook as the back and close buttons, and the false
		// result is returned to BackInterceptDialog.
		onClose();
		return false;
	}

	/** 用户信息刷新后调用，子类可重写 */
	public void onUserInfoRefreshed() {

	}

	public void refreshUserInfo() {
		// The cached UserInfo entry is dropped before the login dialog opens. On success
		// onUserInfoRefreshed runs; on failure the SDK is logged out and this dialog closes.
		CacheManager.peekInstance().remove("UserInfo");
		SdkManager.getInstance().showLoginDialog(activity, new AccountManager.LoginCallback() {
			@Override
			public void onSuccess(UserInfo data) {
				BaseDialogFragment.this.onUserInfoRefreshed();
			}

			@Override
			public void onFailure(int code, String msg) {
				SdkManager.getInstance().notifyLogout();
				dismiss();
			}
		});
	}
}
