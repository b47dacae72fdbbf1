/*
 * Static helpers that create the small styled pieces the popup views share: divider lines,
 * spacers, text views, text-styled buttons, the inflated header and icon boxes. Each helper builds
 * a new view for the given context and sets only plain ViewGroup or LinearLayout params. Callers
 * that need weights, gravity or margins replace those params after creation, as the popup views
 * here do. Sizes given in dp are converted to pixels with DensityUtil.dpToPx.
 */
package cn.sy233.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.DensityUtil;
import app.core.ResourceUtils;

public class ViewFactory {

    // Creates a simple divider line
    public static View createDivider(Context context) {
        // The height of 1 is in pixels, not dp, so the line stays one pixel thin on any density.
        // Its grey matches the ListView dividers.
        View divider = new View(context);
        divider.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(Color.parseColor("#FFDCDCDC"));
        return divider;
    }

    // Creates a spacer view with specified height
    public static View createSpacer(Context context, float heightDp) {
        View spacer = new View(context);
        spacer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                DensityUtil.dpToPx(context, heightDp)));
        // Unlike the divider, the spacer is filled with colorDivider, so it shows as a light band
        // rather than blank space.
        spacer.setBackgroundColor(UiConstants.colorDivider);
        return spacer;
    }

    // Creates a styled TextView
    public static TextView createTextView(Context context, String text, float textSize) {
        TextView textView = new TextView(context);
        // The single-argument setTextSize takes sp, so the text scales with the user's font size
        // setting.
        textView.setTextSize(textSize);
        textView.setText(text);
        textView.setTextColor(UiConstants.colorText);
        // These WRAP_CONTENT params are plain ViewGroup ones: a LinearLayout parent converts them
        // on addView, and several callers override them with weighted params.
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    // Creates a styled button
    public static TextView createButton(Context context, String text, int id) {
        // A TextView styled to look like a button. Its rounded accent background has 3dp corners,
        // against 6dp on the pay button in PropPurchaseView.
        TextView button = new TextView(context);
        button.setId(id);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT);

        button.setPadding(DensityUtil.dpToPx(context, 8.0f), DensityUtil.dpToPx(context, 2.0f),
                DensityUtil.dpToPx(context, 8.0f), DensityUtil.dpToPx(context, 2.0f));
        button.setTextColor(UiConstants.colorWhite);
        button.setTextSize(16);
        button.setText(text);
        button.setLayoutParams(params);

        GradientDrawable buttonBg = new GradientDrawable();
        buttonBg.setStroke(DensityUtil.dpToPx(context, 1.0f), UiConstants.colorAccent);
        buttonBg.setColor(UiConstants.colorAccent);
        buttonBg.setCornerRadius(DensityUtil.dpToPx(context, 3.0f));
        button.setBackgroundDrawable(buttonBg);

        return button;
    }

    // Creates a header view with title
    public static View createHeader(Context context, String title) {
        // Inflates the layout named sy233activity_header with no parent, so its root layout_
        // attributes are ignored and the container it is added to supplies default params. The
        // title view is then found by the id named title; if the layout had no such view, setText
        // would throw a NullPointerException.
        View header = View.inflate(context, 
                ResourceUtils.getLayoutId(context, "sy233activity_header"), 
                null);

        TextView titleView = (TextView) header.findViewById(ResourceUtils.getId(context, "title"));
        titleView.setText(title);
        return header;
    }

    // Creates a padded container holding a single icon
    public static View createIconItem(Context context, int iconResId, int id) {
        // Margins are 14dp at the sides and 8dp above and below, plus 5dp of padding, around a
        // 34dp square icon. At 2x density, the icon is 68px, the box is 88px wide, and the side
        // margins add another 56px.
        int sideMargin = DensityUtil.dpToPx(context, 14.0f);
        int verticalMargin = DensityUtil.dpToPx(context, 8.0f);
        LinearLayout iconContainer = new LinearLayout(context);
        iconContainer.setId(id);
        iconContainer.setGravity(Gravity.CENTER_VERTICAL);
        iconContainer.setBackgroundColor(UiConstants.colorWhite);
        iconContainer.setOrientation(LinearLayout.HORIZONTAL);
        int innerPadding = DensityUtil.dpToPx(context, 5f);
        iconContainer.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);

        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        containerParams.setMargins(sideMargin, verticalMargin, sideMargin, verticalMargin);
        iconContainer.setLayoutParams(containerParams);

        ImageView icon = new ImageView(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                DensityUtil.dpToPx(context, 34.0f),
                DensityUtil.dpToPx(context, 34.0f));
        icon.setLayoutParams(iconParams);
        icon.setImageResource(iconResId);
        // FIT_XY stretches the image to fill the whole 34dp square without keeping its aspect
        // ratio.
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        iconContainer.addView(icon);

        return iconContainer;
    }

}
