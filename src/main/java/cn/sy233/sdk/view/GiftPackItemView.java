package cn.sy233.sdk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.DensityUtil;

/**
 * One gift pack row: the title on the first line, then the subtitle on the left and the amount on
 * the right on the second line.
 */
public class GiftPackItemView extends RelativeLayout {

    public GiftPackItemView(Context app) {
        super(app);
        addView(createItemView());

    }


    public View createItemView() {
        LinearLayout mainLayout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
        int spaceSize = DensityUtil.dpToPx(getContext(), 10.0f);
        int spaceSize2 = DensityUtil.dpToPx(getContext(), 14.0f);
        // 14dp margins on the sides, 10dp above and below.
        mainLayoutParams.setMargins(spaceSize2, spaceSize, spaceSize2, spaceSize);
        mainLayout.setLayoutParams(mainLayoutParams);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout layout2 = new LinearLayout(getContext());
        LinearLayout.LayoutParams layout2Params = new LinearLayout.LayoutParams(-1, -1);
        layout2.setOrientation(LinearLayout.HORIZONTAL);
        layout2.setLayoutParams(layout2Params);
        TextView txt = ViewFactory.createTextView(getContext(), "旺旺大礼包", 14);
        txt.setId(GiftPackItemIds.titleId);
        layout2.addView(txt);
        // As the only weighted child of its row, it takes all the spare width whatever the weight
        // value. Params set after addView still apply.
        LinearLayout.LayoutParams txtLayoutParams = new LinearLayout.LayoutParams(0, -1, 0.5f);
        txt.setGravity(Gravity.LEFT);
        txt.setLayoutParams(txtLayoutParams);

        mainLayout.addView(layout2);
        LinearLayout layout3 = new LinearLayout(getContext());
        LinearLayout.LayoutParams layout3Params = new LinearLayout.LayoutParams(-1, -1);
        layout3.setOrientation(LinearLayout.HORIZONTAL);
        layout3Params.setMargins(0, DensityUtil.dpToPx(getContext(), 4.0f), 0, 0);
        layout3.setLayoutParams(layout3Params);

        TextView txt2 = ViewFactory.createTextView(getContext(), "", 12);
        txt2.setTextColor(UiConstants.colorSecondaryText);
        txt2.setGravity(Gravity.LEFT);
        txt2.setId(GiftPackItemIds.subtitleId);
        // Width 0 with equal weights of 1 makes the subtitle and the amount split the row in half.
        txt2.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1));
        layout3.addView(txt2);

        TextView txt3 = ViewFactory.createTextView(getContext(), "", 14);
        txt3.setId(GiftPackItemIds.amountId);

        layout3.addView(txt3);
        LinearLayout.LayoutParams txtLayoutParams2 = new LinearLayout.LayoutParams(0, -1, 1);
        txt3.setGravity(Gravity.RIGHT);
        txt3.setLayoutParams(txtLayoutParams2);

        mainLayout.addView(layout3);
        return mainLayout;
    }

    /**
     * Caches the item's text views so they are looked up once per item view. A field stays null if
     * no view in the item carries its id.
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
     * Static constants are allowed in this non-static inner class because they are compile-time
     * constants.
     */
    class GiftPackItemIds {
        public static final int titleId = 800;
        public static final int amountId = 801;
        public static final int extraId = 802;
        public static final int subtitleId = 803;
    }


}
