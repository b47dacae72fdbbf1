/*
 * Builds a recharge panel entirely in code: a vertical layout centring a card that holds a header
 * and a scrollable body. The body has an amount label, a ButtonGroup above a custom-amount field,
 * a payment row with two icon items, and a pay button. No click handling is attached to the pay
 * button or the payment icons here; those views get fixed ids from ViewIds so other code can find
 * them. Touching the custom-amount field clears the ButtonGroup's selection.
 */
package cn.sy233.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.DensityUtil;
import app.core.ResourceUtils;

public class RechargeView extends LinearLayout {

    public RechargeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LinearLayout card = new LinearLayout(getContext());
        // Fixed id 3333 on the card, outside the 500–504 range used by ViewIds.
        card.setId(3333);
        card.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "sy233popup_bg"));
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A 20 dp margin on all four sides insets the card from this layout's edges.
        int dp20 = DensityUtil.dpToPx(getContext(), 20f);
        lp.setMargins(dp20, dp20, dp20, dp20);
        card.setLayoutParams(lp);
        card.setOrientation(LinearLayout.VERTICAL);
        addView(card);
        // The header is added first and buildPanel then appends the scrollable body, so the order
        // of these two calls sets the card's top-to-bottom order.
        card.addView(ViewFactory.createHeader(getContext(), UiConstants.rechargeTitle));
        buildPanel(card);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void buildPanel(ViewGroup card) {
        int dp10 = DensityUtil.dpToPx(getContext(), 10f);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView takes a single child, so every form row goes into the content column, which
        // lets the body scroll when it is taller than the space under the header.
        ScrollView scrollView = new ScrollView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollView.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "sy233popup_bottom_bg"));
        scrollView.setLayoutParams(lp);
        // FrameLayout params are used because the parent is a ScrollView, which extends
        // FrameLayout; 10 dp side margins inset the form inside the scroll area.
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.setMargins(dp10, 0, dp10, 0);
        contentParams.gravity = Gravity.CENTER_HORIZONTAL;
        content.setLayoutParams(contentParams);
        scrollView.addView(content);
        card.addView(scrollView);
        // 充值金额
        final TextView amountLabel = ViewFactory.createTextView(getContext(), UiConstants.rechargeAmountLabel, 16);
        amountLabel.setTextColor(UiConstants.colorText);
        amountLabel.setPadding(dp10, dp10, 0, 0);
        content.addView(amountLabel);
        // 充值
        View amountInput = createAmountInput();
        content.addView(amountInput);
        //支付方式
        View payMethodRow = createPayMethodRow();
        content.addView(payMethodRow);
        //支付按钮
        final Button payButton = new Button(getContext());
        payButton.setId(ViewIds.payButtonId);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(getContext(), 45f));
        lp.setMargins(DensityUtil.dpToPx(getContext(), 40f), DensityUtil.dpToPx(getContext(), 5f), DensityUtil.dpToPx(getContext(), 40f), DensityUtil.dpToPx(getContext(), 20f));
        payButton.setTextColor(UiConstants.colorWhite);
        payButton.setTextSize(16);
        payButton.setText(UiConstants.payNowLabel);
        payButton.setLayoutParams(lp);
        // Stroke and fill use the same accent colour, so the 1 dp border blends into a solid
        // button with 6 dp corners.
        GradientDrawable payButtonBg = new GradientDrawable();
        payButtonBg.setStroke(DensityUtil.dpToPx(getContext(), 1f), UiConstants.colorAccent);
        payButtonBg.setColor(UiConstants.colorAccent);
        payButtonBg.setCornerRadius(DensityUtil.dpToPx(getContext(), 6));
        payButton.setBackgroundDrawable(payButtonBg);
        content.addView(payButton);
    }

    private View createAmountInput() {
        int dp10 = DensityUtil.dpToPx(getContext(), 10f);

        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The ButtonGroup sits above the custom field with 10 dp above and below it; the field's
        // touch listener clears its selection.
        final ButtonGroup amountGroup = new ButtonGroup(getContext());
        amountGroup.setId(ViewIds.groupId);
        LayoutParams groupParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        groupParams.setMargins(0, dp10, 0, dp10);
        amountGroup.setLayoutParams(groupParams);
        column.addView(amountGroup);

        final EditText amountInput = new EditText(getContext());
        // Any editor action, such as Done on the keyboard, hides the soft keyboard; returning
        // false lets the field's default action handling still run.
        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                return false;
            }
        });
        amountInput.setId(ViewIds.amountInputId);
        LayoutParams inputParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(getContext(), 40f));
        // The bottom margin is half of dp10 by integer division, so 25 px becomes 12 px.
        inputParams.setMargins(dp10, 0, dp10, dp10 / 2);
        amountInput.setLayoutParams(inputParams);
        GradientDrawable inputBg = new GradientDrawable();
        inputBg.setStroke(DensityUtil.dpToPx(getContext(), 1f), UiConstants.colorAccent);
        inputBg.setCornerRadius(DensityUtil.dpToPx(getContext(), 3));
        amountInput.setBackgroundDrawable(inputBg);
        amountInput.setGravity(Gravity.CENTER);
        amountInput.setTextSize(18);
        // The four-character limit plus the plain number input type cap custom amounts at four
        // digits, so the largest value that can be entered is 9999.
        amountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountInput.setHint(UiConstants.customAmountHint);
        amountInput.setHintTextColor(UiConstants.colorAccent);
        amountInput.setTextColor(UiConstants.colorAccent);
        // Touching the field clears the ButtonGroup selection; returning false lets the touch go
        // on to focus the field.
        amountInput.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                amountGroup.clearSelection();
                return false;
            }
        });
        column.addView(amountInput);
        return column;
    }

    /**
     * Builds the horizontal payment row: the title on the left, then two icon items whose ids,
     * wechatId and alipayId, let other code find them.
     */
    private View createPayMethodRow() {
        int dp10 = DensityUtil.dpToPx(getContext(), 10f);
        final TextView methodTitle = ViewFactory.createTextView(getContext(), UiConstants.paymentMethodTitle, 16);
        methodTitle.setTextColor(UiConstants.colorText);
        methodTitle.setPadding(dp10, 0, 0, 0);
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(UiConstants.colorWhite);
        row.setOrientation(HORIZONTAL);
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row.addView(methodTitle);
        row.addView(ViewFactory.createIconItem(getContext(), ResourceUtils.getMipmapId(getContext(), "sy233wx"), ViewIds.wechatId));
        row.addView(ViewFactory.createIconItem(getContext(), ResourceUtils.getMipmapId(getContext(), "sy233alipay"), ViewIds.alipayId));
        return row;
    }

    /**
     * Fixed ids for the views that other code looks up in this panel; they must not collide with
     * other ids set in the same view hierarchy.
     */
    public static class ViewIds {
        public static final int groupId = 500;
        public static final int amountInputId = 501;
        public static final int wechatId = 502;
        public static final int alipayId = 503;
        public static final int payButtonId = 504;
    }
}
