/*
 * Shows a payment dialog for a game item taken from a shared cache, and splits its discounted
 * price across a coupon, private game money, platform coins and balance before any third-party
 * channel is charged. onCreateView picks a layout and binds the views, then either prompts a guest
 * to bind a phone or queries the balance and coupons. Replies come back through callback-id
 * methods registered under TAG in onResume; each reply sets the use flags and calls refreshPrices.
 * refreshPrices runs PaymentAllocator and redraws every amount, and the pay button leads through a
 * confirmation or password dialog to submitOrder. Every outcome is reported to
 * SdkManager.onPayResult as success, failure or cancellation.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.PackageUtils;
import app.core.PasswordEncoder;
import app.core.PriceFormat;
import app.core.ResourceUtils;
import app.core.SdkStateChecker;
import app.payment.PayController;
import app.sdk.SdkManager;

import cn.sy233.sdk.callback.CallbackManager;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.usercenter.model.CouponModel;
import cn.sy233.sdk.usercenter.model.CouponParser;
import cn.sy233.sdk.usercenter.model.GameItem;
import cn.sy233.sdk.usercenter.model.UserBalance;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.DialogHelper;
import cn.sy233.sdk.view.UiConstants;

import java.util.List;

public class GameChargeDialog extends BaseDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private ImageView wxPayIcon;

	private ImageView alipayIcon;
	
	/**
	 * Created in onCreate; used here only to delay the guest bind prompt by 100 ms after the view
	 * is built.
	 */
	private Handler handler;

	/**
	 * 支付类型
	 */
	private int payType = 1;

	private Button payButton;

	public static final String ITEM_KEY = "payitem";

	public static final String TAG = "GameChargeDialog";

	/**
	 * Every query and order field reads from this item, so the flow depends on the cache entry
	 * being present when the view is created.
	 */
	private GameItem gameItem;

	private UserInfo userInfo;

	private TextView remainBalanceView;

	private TextView remainPlatformView;

	private TextView platformDeductView;

	private TextView balanceDeductView;

	private TextView privateMoneyView;

	private TextView remainPrivateMoneyView;

	private TextView itemNameView;

	private TextView itemPriceView;

	private TextView discountView;

	private TextView afterDiscountView;

	private TextView needPriceView;

	private TextView couponNameView;

	/**
	 * This flag and the next one hold the user's request to use platform coins or balance.
	 * PaymentAllocator clears them when that source is empty or nothing is left to pay.
	 */
	private boolean usePlatform;

	private boolean useBalance;

	private View thirdPayLayout;

	private View privateMoneyLayout;

	private View thirdPayLayout2;

	private View privateMoneyLayout2;

	/**
	 * Turned on by onBalanceLoaded only when the user has private game money and no discount
	 * applies. It is also cleared by PaymentAllocator like the other two flags.
	 */
	private boolean usePrivateMoney;

	/**
	 * Created on the first refreshPrices and reused after that; onClick and submitOrder read its
	 * results from the latest refresh.
	 */
	private PaymentAllocator allocator;

	private CheckBox platformCheck;

	private CheckBox balanceCheck;

	private CheckBox privateMoneyCheck;

	private boolean ready = true;

	private TextView selectCouponView;

	private View rootView2;

	private View couponLayout2;

	private View couponLayout;

	/**
	 * Stays null until getCouponSuccess arrives; refreshPrices shows an empty count text while it
	 * is null.
	 */
	private List<CouponModel> couponList;

	/**
	 * Null means no coupon. Only coupons with a positive reduceMoney are kept here, so submitOrder
	 * sends an empty couponId otherwise.
	 */
	private CouponModel selectedCoupon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Landscape gets the horizontal layout. bindViews looks up the same view names in either
		// layout.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){
			rootView2 = inflater.inflate(ResourceUtils.getLayoutId(activity, "sy233game_charge_horizontal"), null);
		}else{
			rootView2 = inflater.inflate(ResourceUtils.getLayoutId(activity, "sy233game_charge_vertical"), null);
		}
		// The item is handed over through the cache under ITEM_KEY. It is removed on success, on
		// cancel and in onDestroy, except while the activity is recreated.
		gameItem = (GameItem) CacheManager.peekInstance().get(ITEM_KEY);
		initRootView(rootView2);
		setTitle("支付");
		userInfo = getUserInfo();
		userInfo.getCurrentSubAccount();
		bindViews();
		// Guests are asked to bind first instead of loading data. A successful bind returns
		// through the "onBind" callback id to onBindResult; refusing it reports a cancellation.
		if (userInfo.isGuest()) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					DialogHelper.createCustomDialog(activity, "为了您的账号安全，请立即绑定用手机或户名", "取消", "绑定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which == DialogHelper.resultOk) {
										BindPhoneDialog.newInstance("onBind",false,true).show(activity.getFragmentManager(), "BindOrUnbindPhoneDialog");
									} else {
										SdkManager.getInstance().onPayResult(PayController.PAY_CANCELLED, "取消支付");
										dismiss();
									}
								}
							}).show();
				}
			},100);
		} else {
			showLoading("加载数据中...");
			// The last two arguments are callback ids. The reply is dispatched to the method
			// annotated with that id through the TAG registration made in onResume.
			PayController.getInstance(activity).queryBalance(TAG, gameItem.serverId, gameItem.serverName, "getBalanceSuccess", "getBalanceError");
			loadCoupons();
		}
		return rootView2;
	}

	@Override
	public boolean allowFixedWidth() {
		return false;
	}

	/**
	 * Looks views up by resource name. It ends by preselecting the wx icon, so payType starts at
	 * 1.
	 */
	public void bindViews() {
		findViewByName("back").setVisibility(View.GONE);
		payButton = (Button) findViewByName("sy233bt_pay");
		payButton.setOnClickListener(this);
		wxPayIcon = (ImageView) findViewByName("sy233iv_wxpay");
		alipayIcon = (ImageView) findViewByName("sy233iv_alipay");
		wxPayIcon.setOnClickListener(this);
		alipayIcon.setOnClickListener(this);
		platformCheck = (CheckBox) findViewByName("sy233cb_platform");
		balanceCheck = (CheckBox) findViewByName("sy233cb_balance");
		privateMoneyCheck = (CheckBox) findViewByName("sy233cb_private_money");
		remainBalanceView = (TextView) findViewByName("sy233tv_remain_balance");
		remainPlatformView = (TextView) findViewByName("sy233tv_remain_platform");
		privateMoneyView = (TextView) findViewByName("sy233tv_private_money");

		remainPrivateMoneyView = (TextView) findViewByName("sy233tv_remain_private_money");
		couponNameView = (TextView) findViewByName("sy233tv_coupon_name");
		selectCouponView = (TextView) findViewByName("sy233tv_select_coupon");
		platformCheck.setOnCheckedChangeListener(this);
		balanceCheck.setOnCheckedChangeListener(this);
		privateMoneyCheck.setOnCheckedChangeListener(this);
		//第三方支付布局
		thirdPayLayout = findViewByName("sy233ll_thrid_pay");
		thirdPayLayout2 = findViewByName("sy233ll_thrid_pay2");
		couponLayout = findViewByName("tv_coupon_layout");
		couponLayout2 = findViewByName("tv_coupon_layout2");
		// Only the second coupon row is clickable; it opens the coupon picker handled in onClick.
		couponLayout2.setOnClickListener(this);

		privateMoneyLayout = findViewByName("sy233ll_private_money");
		privateMoneyLayout2 = findViewByName("sy233ll_private_money2");

		//支付项目信息
		itemNameView = (TextView) findViewByName("sy233tv_item_name");
		itemPriceView = (TextView) findViewByName("sy233tv_item_price");
		discountView = (TextView) findViewByName("sy233_tv_discount");
		afterDiscountView = (TextView) findViewByName("sy233_tv_after_discount_price");
		platformDeductView = (TextView) findViewByName("sy233tv_platform");
		balanceDeductView = (TextView) findViewByName("sy233tv_balance");
		needPriceView = (TextView) findViewByName("sy233tv_need_price");
		selectPayType(true);
	}

	/**
	 * Sends the item's list price with the query. The reply goes to onCouponLoaded, and errors go
	 * to onCouponError, which ignores them.
	 */
	private void loadCoupons() {
		showLoading("加载数据中...");
		PayController.getInstance(activity).queryCoupons(TAG, 0, gameItem.price, 100, 1, "getCouponSuccess", "getCouponError");
	}

	@CallbackMethad(id = "onBind")
	private void onBindResult(int result) {
		// A positive result means the bind succeeded, and the dialog then loads the same data as
		// the non-guest path in onCreateView. Any other result closes the dialog.
		if (result > 0) {
			showLoading("加载数据中...");
			PayController.getInstance(activity).queryBalance(TAG, gameItem.serverId, gameItem.serverName, "getBalanceSuccess", "getBalanceError");
			loadCoupons();
		} else {
			showToast("绑定失败");
			dismiss();
		}
	}

	@CallbackMethad(id = "getCouponSuccess")
	private void onCouponLoaded(CouponParser parser) {
		couponList = parser.couponList;
		if(parser.couponList.size()>0){
			if (parser.couponList.size() <= 0) {
				couponLayout.setVisibility(View.GONE);
				couponLayout2.setVisibility(View.GONE);
			} else {
				couponLayout.setVisibility(View.VISIBLE);
				couponLayout2.setVisibility(View.VISIBLE);
				selectCouponView.setText(parser.couponList.size() + "张可用");
			}
			autoSelectCoupon(parser.couponList);
		}
	}

	@CallbackMethad(id = "getCouponError")
	private void onCouponError(Object... args) {

	}

	@CallbackMethad(id = "onCouponSelect")
	private void onCouponSelected(CouponModel couponModel) {
		for (CouponModel coupon : couponList) {
			coupon.isSelect = false;
		}
		if (!couponModel.isNull && couponModel.reduceMoney > 0) {
			couponModel.isSelect = true;
			selectedCoupon = couponModel;
		} else {
			selectedCoupon = null;
		}
		refreshPrices();
	}

	/**
	 * 找出最优惠的卡卷
	 */
	private void autoSelectCoupon(List<CouponModel> couponList) {
		// Copies reduceMoney into couponPrice, which PaymentAllocator reads, and keeps the largest
		// coupon; on a tie the first one wins. Example: reductions 300, 500, 500 pick the first
		// 500. It is only called with a non-empty list, so optimalCoupon is never null below.
		CouponModel optimalCoupon = null;
		for (CouponModel couponModel : couponList) {
			couponModel.couponPrice = couponModel.reduceMoney;
			if (optimalCoupon == null || optimalCoupon.couponPrice < couponModel.couponPrice) {
				optimalCoupon = couponModel;
			}
		}
		// A zero-value coupon is neither marked selected nor kept as selectedCoupon, the same rule
		// as onCouponSelected, so its id is not sent with the order.
		optimalCoupon.isSelect = optimalCoupon.reduceMoney > 0;
		selectedCoupon = optimalCoupon.isSelect ? optimalCoupon : null;
		refreshPrices();
	}

	private int discountedPrice(float price, int discount) {
		return Math.round(price * (discount / 100f) + 0.4f);
	}

	/**
	 * Applies the user's discount percent, then adds 0.4 before rounding, so any fraction of 0.1
	 * or more rounds up. Example: 999 at disVal 85 gives 849.15 + 0.4 = 849.55, which becomes 850.
	 * A disVal of 100 leaves the price unchanged.
	 */
	private int discountPrice(float price) {
		return Math.round(price * (userInfo.disVal / 100f) + 0.4f);
	}

	/**
	 * Converts a coin count to an amount using the pVal percent, with the same rounding. Example:
	 * 50 coins at pVal 10 gives 5.0 + 0.4, which rounds to 5.
	 */
	private String formatPlatformMoney(int coins) {
		return PriceFormat.formatPercent(Math.round(coins * (userInfo.pVal / 100f) + 0.4f));
	}

	/**
	 * Guards against reentry. refreshPrices calls setChecked, which fires onCheckedChanged, which
	 * calls refreshPrices again; those nested calls return at once.
	 */
	private boolean updating = false;

	private void refreshPrices() {
		if (updating) {
			return;
		}
		updating = true;
		int itemPrice = gameItem.price;
		// The discounted price, not the list price, is the total that the allocator splits.
		int actualPrice = discountPrice(itemPrice);
		itemNameView.setText(gameItem.itemName);
		itemPriceView.setText(Html.fromHtml(String.format("%1$s元", PriceFormat.formatPercent(itemPrice))));
		// The private money rows appear only under the same condition onBalanceLoaded uses to turn
		// usePrivateMoney on: money present and disVal exactly 100.
		privateMoneyLayout.setVisibility((userInfo.pGameMoney > 0 && userInfo.disVal == 100) ? View.VISIBLE : View.GONE);
		privateMoneyLayout2.setVisibility((userInfo.pGameMoney > 0&& userInfo.disVal == 100) ? View.VISIBLE : View.GONE);
		remainPrivateMoneyView.setText(Html.fromHtml(String.format("%1$s元", PriceFormat.formatPercent(userInfo.pGameMoney))));
		if(userInfo.balance<=0){
			remainBalanceView.setText("无");
		}else{
			remainBalanceView.setText(String.format("%1$s元", PriceFormat.formatPercent(userInfo.balance)) +"可用");
		}
		if(userInfo.platformMoney<=0){
			remainPlatformView.setText("无");
		}else{
			remainPlatformView.setText(userInfo.platformMoney + "个可用");
		}

		// Discount text is shown only for a disVal strictly between 0 and 100.
		if(userInfo.disVal<100&userInfo.disVal>0){
			discountView.setText(userInfo.disDec);
		}else{
			discountView.setText("暂无");
		}

		afterDiscountView.setText(Html.fromHtml(String.format("%1$s元", PriceFormat.formatPercent(actualPrice))));

		if (allocator == null) {
			allocator = new PaymentAllocator();
		}
		// setup resets all deductions, so repeated refreshes never add to earlier results.
		allocator.setup(actualPrice, userInfo.platformMoney, userInfo.balance, userInfo.pGameMoney, selectedCoupon);
		allocator.applyDeductions();
		// Writes back any flags the allocator cleared, so an empty source unchecks itself.
		balanceCheck.setChecked(useBalance);
		platformCheck.setChecked(usePlatform);
		privateMoneyCheck.setChecked(usePrivateMoney);
		// The third-party channel rows are shown only while the internal funds leave an amount
		// unpaid.
		thirdPayLayout.setVisibility(allocator.remaining > 0 ? View.VISIBLE : View.GONE);
		thirdPayLayout2.setVisibility(allocator.remaining > 0 ? View.VISIBLE : View.GONE);
		platformDeductView.setText(Html.fromHtml(String.format(UiConstants.discountFormat, formatPlatformMoney(allocator.platformDeduct), allocator.platformDeduct + "")));
		balanceDeductView.setText(Html.fromHtml(String.format(UiConstants.discountPriceFormat, PriceFormat.formatPercent(allocator.balanceDeduct))));
		privateMoneyView.setText(Html.fromHtml(String.format(UiConstants.discountPriceFormat, PriceFormat.formatPercent(allocator.privateDeduct))));
		// This is the coupon's full value, not the part actually used when the coupon exceeds the
		// total.
		if(allocator.couponPrice>0){
			couponNameView.setText(Html.fromHtml(String.format(UiConstants.discountPriceFormat, PriceFormat.formatPercent(allocator.couponPrice))));
			selectCouponView.setText("已选择");
		}else{
			couponNameView.setText("未使用");
			selectCouponView.setText(couponList==null?"":couponList.size()+"张可用");
		}
		needPriceView.setText(Html.fromHtml(String.format("%1$s元", PriceFormat.formatPercent(allocator.remaining))));
		updating = false;
	}

	private int minusNonNegative(int a, int b) {
		int result;
		if (a == b) {
			result = 0;
		} else {
			result = a - b;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtils.getId(activity, "sy233iv_wxpay")) {
			selectPayType(true);
		} else if (id == ResourceUtils.getId(activity, "sy233iv_alipay")) {
			selectPayType(false);
		} else if (id == ResourceUtils.getId(activity, "tv_coupon_layout2")) {
			SelectCouponDialog.newInstance(0, couponList).show(getFragmentManager(), "SelectCouponListDialog");
		} else if (id == ResourceUtils.getId(activity, "sy233bt_pay")) {
			// If the SDK is not ready, the click is ignored without any message.
			if (!SdkStateChecker.isReady()) {
				return;
			}
			// This is the amount left by the last refreshPrices, not a new calculation.
			final int remaining = allocator.remaining;
			// A fully covered order with a pay password set goes through the password dialog;
			// every other case goes through a plain confirmation, where resultOk submits with an
			// empty password.
			if (remaining == 0 && userInfo.isPayPwd) {
				showPasswordDialog();
			} else {
				DialogHelper.createCustomDialog(activity, "确定要支付吗?", "取消", "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogHelper.resultOk) {
									submitOrder("");
								} else {
									// Cancelling clears the cached item as well as reporting the
									// cancellation.
									dismiss();
									CacheManager.peekInstance().remove(ITEM_KEY);
									SdkManager.getInstance().onPayResult(PayController.PAY_CANCELLED, "取消支付");
								}
							}
						}).show();
			}
		}

	}

	/**
	 * Highlights the chosen icon with the same drawable and clears the other one. wx maps to
	 * payType 1 and the other icon to 2.
	 */
	private void selectPayType(boolean wx) {
		if (wx) {
			wxPayIcon.setBackgroundResource(ResourceUtils.getDrawableId(activity, "sy233wxselect_bg"));
			alipayIcon.setBackgroundColor(Color.TRANSPARENT);
		} else {
			wxPayIcon.setBackgroundColor(Color.TRANSPARENT);
			alipayIcon.setBackgroundResource(ResourceUtils.getDrawableId(activity, "sy233wxselect_bg"));
		}
		payType = wx ? 1 : 2;
	}

	private void submitOrder(String paypwd) {
		// When the pay app is installed, its proxy activity is started in a new task before the
		// order is built.
		if(PackageUtils.isPayAppInstalled(activity)){
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ComponentName componentName=new ComponentName("cn.sy233.pay", "cn.sy233.pay.ProxyActivity");
			intent.setComponent(componentName);
			activity.startActivity(intent);
		}
		showLoading(UiConstants.generatingOrderText);
		// Example: price 1000, disVal 100, a coupon of 200, 300 platform coins and a balance of
		// 1000. The coupon leaves 800, coins leave 500, and balance takes 500, so mMoney is 0 and
		// payType is 0.
		PayController.PayRequest payRequest = new PayController.PayRequest();
		// When internal funds cover everything, payType is sent as 0 instead of the selected
		// channel (1 or 2). The selected channel itself is kept for a later order.
		int orderPayType = payType;
		if (allocator.remaining == 0) {
			orderPayType = 0;
		}
		payRequest.callbackTag = getDialogName();
		payRequest.activity = activity;
		payRequest.itemCode = gameItem.itemCode;
		payRequest.type = 2;
		payRequest.payType = orderPayType;
		payRequest.txAmount = gameItem.price;
		payRequest.mMoney = allocator.remaining;
		// Each deduction is sent only while its flag is still set, so a source the allocator
		// cleared is sent as 0.
		payRequest.vMoney = useBalance ? allocator.balanceDeduct : 0;
		payRequest.pMoney = usePlatform ? allocator.platformDeduct : 0;
		payRequest.pGameMoney = usePrivateMoney ? allocator.privateDeduct : 0;
		// amountPay is the discounted total; txAmount above is the list price.
		payRequest.amountPay = discountPrice(gameItem.price);
		payRequest.couponId =selectedCoupon==null?"":selectedCoupon.couponId;
		payRequest.yMoney = selectedCoupon==null?0:selectedCoupon.reduceMoney;
		UserInfo.SubAccount currentSubAccount = userInfo.getCurrentSubAccount();
		// Without a current sub-account, no order is placed; the loading dialog closes and the
		// user is told to log in again.
		if (currentSubAccount != null) {

			payRequest.id = currentSubAccount.id;
			payRequest.serverName = gameItem.serverName;
			payRequest.payPwd = paypwd;

			payRequest.gameOrderId = gameItem.gameOrderId;
			payRequest.itemName = gameItem.itemName;
			payRequest.serverId = gameItem.serverId;
			payRequest.successCallbackId = "paySuccess";
			payRequest.errorCallbackId = "payError";

			PayController.getInstance(activity).placeOrder(payRequest);
			// The loading dialog is handed to the controller after the order is placed.
			PayController.getInstance(activity).setDialog(loadingDialog);
		} else {
			showToast("请重新登录游戏");
			loadingDialog.dismiss();
		}
	}

	/**
	 * Returns true when at least one character differs from the first one. An empty string throws
	 * at charAt(0).
	 */
	private boolean isAllSameChar(String param) {
		char f = param.charAt(0);
		int count = 0;
		char[] chars = param.toCharArray();
		for (char c : chars) {
			if (f == c) {
				count++;
			}
		}
		return !(count == param.length());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	Dialog passwordDialog;

	/**
	 * The input is trimmed, and an empty or shorter-than-6 password keeps the dialog open with a
	 * toast. A valid one is encoded and sent through submitOrder, and cancelling acts like
	 * cancelling the plain confirmation.
	 */
	private void showPasswordDialog() {
		passwordDialog = DialogHelper.createPasswordDialog(activity, "输入支付密码", "取消", "确认", new DialogHelper.OnPasswordConfirmListener() {
			@Override
			public void onResult(EditText root, int which) {
				if (which == DialogHelper.resultOk) {
					String password = root.getText().toString().trim();
					if (TextUtils.isEmpty(password)) {
						root.requestFocus();
						showToast(ResourceUtils.getString(activity, "sy233input_newpwd"));
						return;
					}
					if (password.length() < 6) {
						root.requestFocus();
						showToast("密码长度不够");
						return;
					}
					String encoded = PasswordEncoder.encode(password);
					submitOrder(encoded);
				} else {
					dismiss();
					CacheManager.peekInstance().remove(ITEM_KEY);
					SdkManager.getInstance().onPayResult(PayController.PAY_CANCELLED, "取消支付");
				}
			}
		});
		passwordDialog.show();
	}

	/**
	 * An inner class, so it reads and clears the outer use flags directly. It deducts in a fixed
	 * order: coupon, private money, platform coins, then balance. Each deduction is capped at the
	 * amount still remaining.
	 */
	private class PaymentAllocator {

		private int privateMoney;

		private int balanceMoney;

		private int platformMoney;

		public int totalPrice;

		public int couponPrice = 0;

		public int remaining;

		public boolean hasPlatformFlag;

		public boolean hasBalanceFlag;

		public int platformDeduct;

		public int balanceDeduct;

		public boolean hasPrivateFlag = true;

		public int privateDeduct;

		/**
		 * Must run before each applyDeductions call; it resets the three deductions and sets
		 * remaining to the total.
		 */
		public void setup(int totalPrice, int platformMoney, int balance, int privateMoney, final CouponModel curCoupon) {
			platformDeduct = 0;
			balanceDeduct = 0;
			privateDeduct = 0;
			this.totalPrice = totalPrice;
			remaining = totalPrice;
			couponPrice = curCoupon == null ? 0 : curCoupon.couponPrice;
			this.platformMoney = platformMoney;
			balanceMoney = balance;
			this.privateMoney = privateMoney;
		}

		/**
		 * Example: total 500 with a coupon of 800 uses only 500, leaving 0. Private money and
		 * coins, if enabled, then find nothing left and are switched off. The dirty flag lets the
		 * "enough to pay" toast appear once per pass; the balance step checks it but does not set
		 * it.
		 */
		public void applyDeductions() {
			boolean dirty = false;
			int couponSub = couponPrice;
			if (couponPrice > 0) {
				couponSub = totalPrice >= couponPrice ? couponPrice : totalPrice;
				remaining -= couponSub;
			}
			// A requested source that holds no money has its flag cleared, and refreshPrices then
			// unchecks its box.
			if (usePrivateMoney && privateMoney > 0) {
				if (remaining > 0) {
					privateDeduct = remaining >= privateMoney ? privateMoney : remaining;
					remaining -= privateDeduct;
				} else {
					usePrivateMoney = false;
					if (!dirty) {
						dirty = true;
						showToast("已足够支付");
					}
				}
			} else {
				usePrivateMoney = false;
			}
			if (usePlatform && platformMoney > 0) {
				if (remaining > 0) {
					platformDeduct = remaining >= platformMoney ? platformMoney : remaining;
					remaining -= platformDeduct;
				} else {
					usePlatform = false;
					if (!dirty) {
						dirty = true;
						showToast("已足够支付");
					}
				}
			} else {
				usePlatform = false;
			}
			if (useBalance && balanceMoney > 0) {
				if (remaining > 0) {
					balanceDeduct = remaining >= balanceMoney ? balanceMoney : remaining;
					remaining -= balanceDeduct;
				} else {
					useBalance = false;
					if (!dirty) {
						showToast("已足够支付");
					}
				}
			} else {
				useBalance = false;
			}
		}
	}

	@CallbackMethad(id = "getBalanceSuccess")
	private void onBalanceLoaded(UserBalance userBalance) {
		loadingDialog.dismiss();
		if (userInfo == null) {
			userInfo = getUserInfo();
		}
		userInfo.setMoney(userBalance);
		saveUserInfo(userInfo);
		int actualPrice = discountPrice(gameItem.price);
		if (actualPrice <= 0) {
			abortTooSmall("支付金额太小");
			return;
		}
		ready = true;
		usePlatform = true;
		useBalance = true;
		if (userInfo.pGameMoney > 0
				&& userInfo.disVal == 100) {
			usePrivateMoney = true;
		}
		refreshPrices();
	}

	/**
	 * The toast shows the caller's message, but the reported failure text is fixed.
	 */
	private void abortTooSmall(String message) {
		showToast(message);
		SdkManager.getInstance().onPayResult(PayController.PAY_FAILED, "支付金额太小");
		dismiss();
	}

	@CallbackMethad(id = "getBalanceError")
	private void onBalanceError(Object... result) {
		loadingDialog.dismiss();
		showToast(result[1] + "");
		int stateCode = (int) result[0];
		if (stateCode == 401) {
			refreshUserInfo();
		} else {
			SdkManager.getInstance().onPayResult(PayController.PAY_FAILED, result[1].toString());
			dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		CallbackManager.getInstance().register(TAG, this);
	}

	@Override
	public void onUserInfoRefreshed() {
		showLoading("加载数据中...");
		PayController.getInstance(activity).queryBalance(TAG, gameItem.serverId, gameItem.serverName, "getBalanceSuccess", "getBalanceError");
	}

	@Override
	public String getDialogName() {
		return TAG;
	}

	@CallbackMethad(id = "paySuccess")
	private void onPaySuccess(Object... res) {
		loadingDialog.dismiss();
		userInfo.isReflash = true;
		saveUserInfo(userInfo);
		if (passwordDialog != null && passwordDialog.isShowing()) {
			passwordDialog.dismiss();
		}
		CacheManager.peekInstance().remove(ITEM_KEY);
		SdkManager.getInstance().onPayResult(PayController.PAY_SUCCESS, "支付成功");
		dismiss();
	}

	@CallbackMethad(id = "payError")
	private void onPayError(Object... res) {
		loadingDialog.dismiss();
		String data = (String) res[1];
		showToast(data + "");
		int stateCode = (int) res[0];
		if (stateCode == 502) {
			return;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CallbackManager.getInstance().unregister(TAG);
		if (!activity.isChangingConfigurations()) {
			CacheManager.peekInstance().remove(ITEM_KEY);
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (passwordDialog != null && passwordDialog.isShowing()) {
			passwordDialog.dismiss();
		}
	}

	@Override
	public void onClose() {
		super.onClose();
		SdkManager.getInstance().onPayResult(PayController.PAY_CANCELLED, "取消支付");

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		if (id == ResourceUtils.getId(activity, "sy233cb_platform")) {
			usePlatform = isChecked;
			refreshPrices();
			if (isChecked && userInfo.platformMoney == 0) {
				showToast("没有平台币可用");
			}
		} else if (id == ResourceUtils.getId(activity, "sy233cb_balance")) {
			useBalance = isChecked;
			refreshPrices();
			if (isChecked && userInfo.balance == 0) {
				showToast("没有余额可用");
			}
		} else if (id == ResourceUtils.getId(activity, "sy233cb_private_money")) {
			usePrivateMoney = isChecked;
			refreshPrices();
		}

	}
}
