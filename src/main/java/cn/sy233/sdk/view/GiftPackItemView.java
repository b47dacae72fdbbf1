/*
 * Builds one row of a gift-pack list. The row is a vertical layout, inset 14dp at the sides and
 * 10dp top and bottom, with a title row and, under it, a detail row. The detail row splits its
 * width evenly between a left-aligned subtitle and a right-aligned amount. The texts are filled
 * later: GiftPackItemHolder looks the views up by the ids in GiftPackItemIds once per row view, so
 * code that keeps the holder can set texts without another lookup.
 */
package cn.sy233.sdk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.DensityUtil;

public class GiftPackItemView extends RelativeLayout {

    public GiftPackItemView(Context context) {
        super(context);
        // createItemView builds the row content and adds it as the only child of this
        // RelativeLayout. This is why its params are RelativeLayout ones carrying the margins.
        addView(createItemView());

    }


    public View createItemView() {
        LinearLayout mainLayout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int verticalMargin = DensityUtil.dpToPx(getContext(), 10.0f);
        int sideMargin = DensityUtil.dpToPx(getContext(), 14.0f);
        mainLayoutParams.setMargins(sideMargin, verticalMargin, sideMargin, verticalMargin);
        mainLayout.setLayoutParams(mainLayoutParams);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleRow = new LinearLayout(getContext());
        LinearLayout.LayoutParams titleRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setLayoutParams(titleRowParams);
        // The title starts with fixed placeholder text at size 14. Callers replace it through the
        // titleId lookup.
        TextView titleText = ViewFactory.createTextView(getContext(), "旺旺大礼包", 14);
        titleText.setId(GiftPackItemIds.titleId);
        titleRow.addView(titleText);
        // As the only weighted child of its row, it takes all the spare width whatever the weight
        // value.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
        titleText.setGravity(Gravity.LEFT);
        titleText.setLayoutParams(titleParams);

        mainLayout.addView(titleRow);
        LinearLayout detailRow = new LinearLayout(getContext());
        LinearLayout.LayoutParams detailRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        detailRow.setOrientation(LinearLayout.HORIZONTAL);
        // A 4dp top margin separates the detail row from the title row.
        detailRowParams.setMargins(0, DensityUtil.dpToPx(getContext(), 4.0f), 0, 0);
        detailRow.setLayoutParams(detailRowParams);

        TextView subtitleText = ViewFactory.createTextView(getContext(), "", 12);
        // colorSecondaryText has the same value as colorText, so the subtitle differs from the
        // title only in its smaller size of 12.
        subtitleText.setTextColor(UiConstants.colorSecondaryText);
        subtitleText.setGravity(Gravity.LEFT);
        subtitleText.setId(GiftPackItemIds.subtitleId);
        // Width 0 with weight 1, matching the amount's weight, gives the subtitle and the amount
        // half the row each. For example, a 300px row gives 150px to each.
        subtitleText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        detailRow.addView(subtitleText);

        TextView amountText = ViewFactory.createTextView(getContext(), "", 14);
        amountText.setId(GiftPackItemIds.amountId);

        // The params are set after addView. The row still uses them, because setLayoutParams
        // requests a new layout.
        detailRow.addView(amountText);
        LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        amountText.setGravity(Gravity.RIGHT);
        amountText.setLayoutParams(amountParams);

        mainLayout.addView(detailRow);
        return mainLayout;
    }

    /**
     * Holds the four text views of one row, each found by id under the given view. A field is null
     * if no view under that view carries its id.
     */
    public static class GiftPackItemHolder {
        public TextView title;
        public TextView amount;
        public TextView extra;
        public TextView subtitle;

        public GiftPackItemHolder(final View giftPackItemView) {
            title = (TextView) giftPackItemView.findViewById(GiftPackItemIds.titleId);
            amount = (TextView) giftPackItemView.findViewById(GiftPackItemIds.amountId);
            extra = (TextView) giftPackItemView.findViewById(GiftPackItemIds.extraId);
            subtitle = (TextView) giftPackItemView.findViewById(GiftPackItemIds.subtitleId);
        }
    }


    /**
     * Ids set on the row's text views. They must stay distinct within one row, since the holder
     * finds each view by id.
     */
    class GiftPackItemIds {
        public static final int titleId = 800;
        public static final int amountId = 801;
        public static final int extraId = 802;
        public static final int subtitleId = 803;
    }


}
