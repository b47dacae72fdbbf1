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

/**
 * Recharge panel: a card with a header and a scrolling body holding the amount choices, a custom
 * amount field, the payment method buttons and the pay button. Callers find the controls through
 * ViewIds.
 */
public class RechargeView extends LinearLayout {

    public RechargeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LinearLayout bl = new LinearLayout(getContext());
        // Fixed id for the outer card. It must stay distinct from the ViewIds values.
        bl.setId(3333);
        bl.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "sy233popup_bg"));
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int dp20 = DensityUtil.dpToPx(getContext(), 20f);
        lp.setMargins(dp20, dp20, dp20, dp20);
        bl.setLayoutParams(lp);
        bl.setOrientation(LinearLayout.VERTICAL);
        addView(bl);
        bl.addView(ViewFactory.createHeader(getContext(), "充值"));
        buildPanel(bl);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void buildPanel(ViewGroup bl) {
        int dp10 = DensityUtil.dpToPx(getContext(), 10f);
        LinearLayout lc = new LinearLayout(getContext());
        lc.setOrientation(LinearLayout.VERTICAL);
        ScrollView lb = new ScrollView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lb.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "sy233popup_bottom_bg"));
        lb.setLayoutParams(lp);
        FrameLayout.LayoutParams lhc = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lhc.setMargins(dp10, 0, dp10, 0);
        lhc.gravity = Gravity.CENTER_HORIZONTAL;
        lc.setLayoutParams(lhc);
        // The content column is the ScrollView's only child. A ScrollView accepts just one direct
        // child.
        lb.addView(lc);
        bl.addView(lb);
        // 充值金额
        final TextView tm = ViewFactory.createTextView(getContext(), "充值金额（单位：元）", 16);
        tm.setTextColor(UiConstants.colorText);
        tm.setPadding(dp10, dp10, 0, 0);
        lc.addView(tm);
        // 充值
        View lr = createAmountInput();
        lc.addView(lr);
        //支付方式
        View pr = createPayMethodRow();
        lc.addView(pr);
        //支付按钮
        final Button br = new Button(getContext());
        br.setId(ViewIds.payButtonId);
        // 45dp tall with 40dp side margins, which keeps the button narrower than the card.
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(getContext(), 45f));
        lp.setMargins(DensityUtil.dpToPx(getContext(), 40f), DensityUtil.dpToPx(getContext(), 5f), DensityUtil.dpToPx(getContext(), 40f), DensityUtil.dpToPx(getContext(), 20f));
        br.setTextColor(UiConstants.colorWhite);
        br.setTextSize(16);
        br.setText("立即支付");
        br.setLayoutParams(lp);
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(DensityUtil.dpToPx(getContext(), 1f), UiConstants.colorAccent);
        gd.setColor(UiConstants.colorAccent);
        gd.setCornerRadius(DensityUtil.dpToPx(getContext(), 6));
        br.setBackgroundDrawable(gd);
        lc.addView(br);
    }

    private View createAmountInput() {
        int dp10 = DensityUtil.dpToPx(getContext(), 10f);

        LinearLayout lr = new LinearLayout(getContext());
        lr.setOrientation(LinearLayout.VERTICAL);
        lr.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        final ButtonGroup bg = new ButtonGroup(getContext());
        bg.setId(ViewIds.groupId);
        LayoutParams lb = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lb.setMargins(0, dp10, 0, dp10);
        bg.setLayoutParams(lb);
        lr.addView(bg);

        final EditText ba = new EditText(getContext());
        // Hides the keyboard on the IME action. Returning false leaves the default action handling
        // in place.
        ba.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(ba.getWindowToken(), 0);
                return false;
            }
        });
        ba.setId(ViewIds.amountInputId);
        LayoutParams lt = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(getContext(), 40f));
        // dp10 / 2 is integer division, so a 10dp value of 25px gives a 12px bottom margin.
        lt.setMargins(dp10, 0, dp10, dp10 / 2);
        ba.setLayoutParams(lt);
        GradientDrawable gtq = new GradientDrawable();
        gtq.setStroke(DensityUtil.dpToPx(getContext(), 1f), UiConstants.colorAccent);
        gtq.setCornerRadius(DensityUtil.dpToPx(getContext(), 3));
        ba.setBackgroundDrawable(gtq);
        ba.setGravity(Gravity.CENTER);
        ba.setTextSize(18);
        // A length of 4 with the plain number input class limits typing to digits, so 9999 is the
        // largest value that can be typed.
        ba.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        ba.setInputType(InputType.TYPE_CLASS_NUMBER);
        ba.setHint("自定义金额(1～9999)");
        ba.setHintTextColor(UiConstants.colorAccent);
        ba.setTextColor(UiConstants.colorAccent);
        // Touching the custom field clears the preset amount selection, so only one source of
        // amount appears chosen. Returning false still lets the field take focus and move the
        // cursor.
        ba.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                bg.clearSelection();
                return false;
            }
        });
        lr.addView(ba);
        return lr;
    }

    private View createPayMethodRow() {
        int dp10 = DensityUtil.dpToPx(getContext(), 10f);
        final TextView tz = ViewFactory.createTextView(getContext(), "支付方式", 16);
        tz.setTextColor(UiConstants.colorText);
        tz.setPadding(dp10, 0, 0, 0);
        LinearLayout pr = new LinearLayout(getContext());
        pr.setGravity(Gravity.CENTER_VERTICAL);
        pr.setBackgroundColor(UiConstants.colorWhite);
        pr.setOrientation(HORIZONTAL);
        pr.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pr.addView(tz);
        pr.addView(ViewFactory.createIconItem(getContext(), ResourceUtils.getMipmapId(getContext(), "sy233wx"), ViewIds.wechatId));
        pr.addView(ViewFactory.createIconItem(getContext(), ResourceUtils.getMipmapId(getContext(), "sy233alipay"), ViewIds.alipayId));
        return pr;
    }

    /**
     * View ids used to look up the panel's controls. They must be unique within this view tree.
     */
    public static class ViewIds {
        public static final int groupId = 500;
        public static final int amountInputId = 501;
        public static final int wechatId = 502;
        public static final int alipayId = 503;
        public static final int payButtonId = 504;
    }
}
