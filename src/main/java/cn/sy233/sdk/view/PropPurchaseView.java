/*
 * Builds the prop-purchase popup entirely in code. The constructor makes a vertical container,
 * 20dp from the sides and 10dp from top and bottom, adds an inflated header, then calls
 * addContentSection. That method puts a ScrollView holding one vertical section: the prop info
 * from createPropInfoView, the payment icon row from createPaymentMethodRow, and the pay button.
 * createPropInfoView in turn builds three rows with createPaymentRow, giving a switch to the first
 * two. Elements that other code must read or fill get fixed ids from PropPurchaseIds, and no
 * listeners are attached here.
 */
package cn.sy233.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.DensityUtil;
import app.core.ResourceUtils;

/**
 * Popup for buying a prop: a header, then a scrolling section with price rows, payment switches,
 * the payment-method row and the pay button. The two price texts start empty and are filled later
 * through the ids in PropPurchaseIds.
 */
public class PropPurchaseView extends LinearLayout {

    public PropPurchaseView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        // Main content container
        LinearLayout content = new LinearLayout(getContext());
        // Fixed id 3333, the same as the main container of the other popups in this package.
        content.setId(3333);
        content.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "sy233popup_bg"));

        // The height wraps content, unlike the list popups that fill the screen, so this popup is
        // only as tall as what it holds.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Set margins
        int margin = DensityUtil.dpToPx(getContext(), 20.0f);
        // Half the side margin is used top and bottom: with 20dp at the sides, this leaves 10dp
        // above and below.
        contentParams.setMargins(margin, margin / 2, margin, margin / 2);

        content.setLayoutParams(contentParams);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content);

        // Add purchase header
        content.addView(ViewFactory.createHeader(getContext(), UiConstants.purchasePropTitle));

        // Add content section
        addContentSection(content);
    }

    private void addContentSection(ViewGroup layout) {
        // 10dp side inset for the section inside the scroll area.
        int margin = DensityUtil.dpToPx(getContext(), 10.0f);

        // Container for price details and payment options
        LinearLayout section = new LinearLayout(getContext());
        section.setOrientation(LinearLayout.VERTICAL);

        // Scrollable area
        ScrollView scrollView = new ScrollView(getContext());
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "sy233popup_bottom_bg"));
        scrollView.setLayoutParams(scrollParams);

        // These are FrameLayout params because ScrollView is a FrameLayout subclass. The gravity
        // centres the section horizontally.
        FrameLayout.LayoutParams sectionParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        sectionParams.setMargins(margin, 0, margin, 0);
        sectionParams.gravity = Gravity.CENTER_HORIZONTAL;
        section.setLayoutParams(sectionParams);
        // A ScrollView accepts a single direct child, so all scrolling content goes into section
        // rather than straight into the ScrollView.
        scrollView.addView(section);
        layout.addView(scrollView);

        // Add prop info
        section.addView(createPropInfoView());

        // Add payment method selection
        section.addView(createPaymentMethodRow());

        // Add payment button
        Button payButton = new Button(getContext());
        // Fixed id so other code can find the button and attach the payment action. No click
        // listener is set here.
        payButton.setId(PropPurchaseIds.payButtonId);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(getContext(), 40.0f));
        // The button sits 40dp in from each side, with 4dp above and 12dp below.
        buttonParams.setMargins(
                DensityUtil.dpToPx(getContext(), 40.0f),
                DensityUtil.dpToPx(getContext(), 4.0f),
                DensityUtil.dpToPx(getContext(), 40.0f),
                DensityUtil.dpToPx(getContext(), 12.0f));

        payButton.setTextColor(UiConstants.colorWhite);
        payButton.setTextSize(16);
        payButton.setText(UiConstants.payNowLabel);
        payButton.setLayoutParams(buttonParams);

        // Filled rounded rectangle in the accent colour, with a 1dp stroke of the same colour and
        // 6dp corners.
        GradientDrawable buttonBg = new GradientDrawable();
        buttonBg.setStroke(DensityUtil.dpToPx(getContext(), 1.0f), UiConstants.colorAccent);
        buttonBg.setColor(UiConstants.colorAccent);
        buttonBg.setCornerRadius(DensityUtil.dpToPx(getContext(), 6.0f));
        payButton.setBackgroundDrawable(buttonBg);

        section.addView(payButton);
    }

    /**
     * Builds the upper block in order: title line, price row, discount label, an 8dp spacer, a
     * divider, then three payment rows. Only the platform-coin and balance rows get a switch; the
     * last row passes 0 as valueId.
     */
    private View createPropInfoView() {
        int margin = DensityUtil.dpToPx(getContext(), 5.0f);

        // Info container
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);

        LayoutParams containerParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.setMargins(margin, margin, margin, 0);
        container.setLayoutParams(containerParams);

        // Prop title
        TextView propTitle = ViewFactory.createTextView(getContext(), "购买道具：", 15);
        // Padding of 5dp at left, top and right, and none at the bottom, lines the title up with
        // the price row's 5dp left padding.
        propTitle.setPadding(margin, margin, margin, 0);
        propTitle.setId(PropPurchaseIds.propTitleId);
        container.addView(propTitle);

        // Price display row
        LinearLayout priceRow = new LinearLayout(getContext());
        priceRow.setPadding(margin, 0, 0, 0);
        priceRow.setOrientation(LinearLayout.HORIZONTAL);

        priceRow.addView(ViewFactory.createTextView(getContext(), "道具价格：", 15));

        // Original price (strikethrough)
        TextView originalPrice = ViewFactory.createTextView(getContext(), "", 15);
        // setFlags replaces the paint's flags with only the strike-through flag, rather than
        // adding it to those already set.
        originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originalPrice.setId(PropPurchaseIds.priceId);
        originalPrice.setTextColor(Color.parseColor("#666666"));
        priceRow.addView(originalPrice);

        // Discount price
        TextView discountPrice = ViewFactory.createTextView(getContext(), "", 15);
        // The discount price is shown in red, directly after the struck-through original price.
        discountPrice.setTextColor(Color.parseColor("#cd0010"));
        discountPrice.setId(PropPurchaseIds.discountPriceId);
        priceRow.addView(discountPrice);

        // Price details labels
        TextView discountLabel = ViewFactory.createTextView(getContext(), "折后价格:", 15);
        // The top padding is 70 percent of the 5dp margin, cut to an int. For example, a margin of
        // 15px gives 10.5, stored as 10px.
        discountLabel.setPadding(margin, (int) (margin * 0.7), margin, 0);
        discountLabel.setId(PropPurchaseIds.discountLabelId);

        // Added after the price row so it shows below it.
        container.addView(priceRow);
        container.addView(discountLabel);

        // Spacer
        View spacer = new View(getContext());
        // Plain ViewGroup params are enough here: LinearLayout converts them on addView, keeping
        // the width and the 8dp height.
        spacer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(getContext(), 8.0f)));
        container.addView(spacer);

        // Divider
        container.addView(ViewFactory.createDivider(getContext()));

        // Payment method rows
        View platformCoinRow = createPaymentRow("平台币付:", PropPurchaseIds.platformCoinLabelId, PropPurchaseIds.platformCoinValueId);
        // The whole row gets its own id, separate from its label and switch ids, so the row can be
        // found as one unit.
        platformCoinRow.setId(PropPurchaseIds.platformCoinRowId);
        container.addView(platformCoinRow);
        View balanceRow = createPaymentRow("使用余额:", PropPurchaseIds.balanceLabelId, PropPurchaseIds.balanceValueId);
        balanceRow.setId(PropPurchaseIds.balanceRowId);
        container.addView(balanceRow);

        // Remaining-amount row: its label text view takes remainingPayId, and a valueId of 0 means
        // no switch is added.
        container.addView(createPaymentRow("还需支付：", PropPurchaseIds.remainingPayId, 0));

        return container;
    }

    /**
     * Builds one row: a horizontal line holding a label and a value slot, with a 1px divider
     * below, stacked in a vertical wrapper. labelId goes on the label. A non-zero valueId adds a
     * CheckBox with that id, right-aligned in the value slot.
     */
    private View createPaymentRow(String label, int labelId, int valueId) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        int margin = DensityUtil.dpToPx(getContext(), 5.0f);
        int verticalMargin = DensityUtil.dpToPx(getContext(), 5.0f);

        // Inner horizontal layout
        LinearLayout content = new LinearLayout(getContext());
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setOrientation(LinearLayout.HORIZONTAL);

        LayoutParams innerParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        innerParams.setMargins(0, verticalMargin, 0, verticalMargin);
        content.setLayoutParams(innerParams);

        // Label
        TextView labelView = ViewFactory.createTextView(getContext(), label, 15);
        // The label and the value slot share the line by weights 0.7 and 0.5. Because both widths
        // are WRAP_CONTENT, only the space left after measuring them is split in that ratio. For
        // example, 120px spare gives 70px to the label and 50px to the slot.
        labelView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.7f));
        labelView.setPadding(margin, 0, margin, 0);
        labelView.setId(labelId);

        // Value layout with optional checkbox
        FrameLayout valueLayout = new FrameLayout(getContext());
        valueLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.5f));

        // Add checkbox if needed
        if (valueId != 0) {
            // A valueId of 0 marks a row without a switch, so any id meant for a switch must be
            // non-zero.
            CheckBox checkBox = new CheckBox(getContext());
            FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            checkParams.gravity = Gravity.RIGHT;
            checkBox.setLayoutParams(checkParams);
            // The CheckBox's button drawable is replaced by the drawable named sy233switch_bg,
            // resolved by name at run time.
            checkBox.setButtonDrawable(ResourceUtils.getDrawableId(getContext(), "sy233switch_bg"));
            checkBox.setId(valueId);
            valueLayout.addView(checkBox);

        }

        // The label is added first and the value slot second, so the CheckBox sits at the right
        // end of the line.
        content.addView(labelView);
        content.addView(valueLayout);
        row.addView(content);
        // Each row ends with its own divider, so the stacked rows are separated by lines.
        row.addView(ViewFactory.createDivider(getContext()));

        return row;
    }

    /**
     * Builds the payment-method line: an 18dp-indented title, then two icon items from
     * ViewFactory.createIconItem. In each item the container, not the icon, carries the given id.
     */
    private View createPaymentMethodRow() {
        int margin = DensityUtil.dpToPx(getContext(), 18.0f);

        // Payment method title
        TextView methodTitle = ViewFactory.createTextView(getContext(), UiConstants.paymentMethodTitle, 15);
        methodTitle.setTextColor(UiConstants.colorText);
        methodTitle.setPadding(margin, 0, 0, 0);

        // Payment method container
        LinearLayout container = new LinearLayout(getContext());
        container.setId(PropPurchaseIds.paymentRowId);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setBackgroundColor(UiConstants.colorWhite);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Add title and payment icons
        container.addView(methodTitle);
        container.addView(ViewFactory.createIconItem(getContext(),
                ResourceUtils.getMipmapId(getContext(), "sy233wx"),
                PropPurchaseIds.wechatIconId));
        container.addView(ViewFactory.createIconItem(getContext(),
                ResourceUtils.getMipmapId(getContext(), "sy233alipay"),
                PropPurchaseIds.alipayIconId));

        return container;
    }

    // ID constants
    public static class PropPurchaseIds {
        /**
         * Ids for findViewById on this popup. They are not in numeric order and must stay distinct
         * from each other and from 3333.
         */
        public static final int propTitleId = 508;
        public static final int priceId = 509;
        public static final int discountLabelId = 517;
        public static final int discountPriceId = 519;
        public static final int platformCoinLabelId = 520;
        public static final int balanceLabelId = 521;
        public static final int platformCoinValueId = 522;
        public static final int balanceValueId = 523;
        public static final int platformCoinRowId = 525;
        public static final int balanceRowId = 526;
        /**
         * remainingPayId is set on the label text view of the remaining-amount row, not on a
         * separate value view.
         */
        public static final int remainingPayId = 511;
        public static final int wechatIconId = 512;
        public static final int alipayIconId = 513;
        public static final int payButtonId = 516;
        public static final int paymentRowId = 524;
    }
}
