/*
 * Holds the shared colours, UI strings and format patterns that the popup views in this package
 * use to style and fill their views. Each colour is parsed into an ARGB int once, when the class
 * loads. The format strings use positional %1$s and %2$s specifiers for String.format.
 */
package cn.sy233.sdk.view;

import android.graphics.Color;

public class UiConstants {
    // Color constants
    public static final int colorAccent = Color.parseColor("#20c2cc");
    public static final int colorWhite = Color.parseColor("#ffffff");
    public static final int colorDivider = Color.parseColor("#FFEDEDED");
    public static final int colorShadow = Color.parseColor("#B4000000");
    /**
     * Same value as colorText.
     */
    public static final int colorSecondaryText = Color.parseColor("#303030");
    public static final int colorText = Color.parseColor("#303030");
    public static final int colorHint = Color.parseColor("#C9C9C9");

    // String resources
    public static final String rechargeTitle = "充值";
    public static final String rechargeAmountLabel = "充值金额（单位：元）";

    public static final String customAmountHint = "自定义金额(1～9999)";
    public static final String rechargeAmountPrompt = "请输入充值金额";

    public static final String paymentMethodTitle = "支付方式";
    public static final String wechatPayRecommended = "微信支付（推荐）";
    public static final String alipayLabel = "支付宝";
    public static final String payNowLabel = "立即支付";
    public static final String generatingOrderText = "生成订单中...";

    public static final String purchasePropTitle = "购买道具";
    public static final String valueFormat = "%1$s";
    public static final String priceYuanFormat = "%1$s元";
    public static final String balanceYuanFormat = "%1$s元";
    /**
     * Takes two arguments: the first fills the amount before 元 and the second the count in
     * brackets. For example, format with "5" and "2" gives -5元(2个).
     */
    public static final String discountFormat = "-%1$s元(%2$s个)";
    public static final String discountPriceFormat = "-%1$s元";
    public static final String yuanAmountFormat = "%1$s元";
    /**
     * The font tag colours the amount #666666 only when the string is rendered as HTML.
     */
    public static final String propCostHtmlFormat = "道具需花费: <font color='#666666'>%1$s元<font>";
    public static final String walletBalanceConfirmFormat = "钱包所剩余额%1$s元,确定购买吗?";

    public static final String remainingCountFormat = "剩余数量：%1$s";
    public static final String expireTimeFormat = "过期时间：%1$s";

    public static final String giftPackTitle = "领取礼包";
    public static final String claimNowLabel = "立即领取";
    public static final String copyGiftPackLabel = "复制礼包";

    /**
     * The preset amounts are kept as strings in one shared array, so a write to any element is
     * seen by every user of the class.
     */
    public static final String[] rechargeAmountOptions = new String[]{"10", "100", "500"};
}
