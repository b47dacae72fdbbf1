/*
 * Builds a horizontal row of equal-width text buttons from UiConstants.rechargeAmountOptions, and
 * tags each button with its index. A click moves checkedIndex, restyles the old and new buttons
 * through updateButton, and then calls the listener. clearSelection resets the row without any
 * callback. A checkedIndex of -1 means nothing is checked, which is also the starting state.
 */
package cn.sy233.sdk.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of amount buttons, one per UiConstants.rechargeAmountOptions, of which at most one is
 * checked. Checking a button reports its index to the listener.
 */
public class ButtonGroup extends LinearLayout implements View.OnClickListener {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ButtonGroup group, int index);
    }

    /**
     * A button's position in this list equals its tag, so the tag can be used directly as a list
     * index.
     */
    private final List<TextView> buttons = new ArrayList<TextView>();
    /**
     * -1 means no button is checked; onClick and clearSelection test for old >= 0 before
     * restyling.
     */
    private int checkedIndex = -1;
    private OnCheckedChangeListener listener;

    public ButtonGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        int dp10 = DensityUtil.dpToPx(context, 10f);
        for (int i = 0; i < UiConstants.rechargeAmountOptions.length; i++) {
            TextView button = new TextView(context);
            button.setTag(i);
            button.setText(UiConstants.rechargeAmountOptions[i]);
            button.setTextSize(16);
            button.setGravity(Gravity.CENTER);
            // A width of 0 with weight 1 splits the row equally among the buttons, whatever their
            // text.
            LayoutParams lp = new LayoutParams(0, DensityUtil.dpToPx(context, 40f), 1);
            lp.setMargins(dp10, 0, dp10, 0);
            button.setLayoutParams(lp);
            button.setOnClickListener(this);
            buttons.add(button);
            addView(button);
            // Each button is drawn unchecked at first, because checkedIndex is still -1.
            updateButton(i);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Unchecks every button without telling the listener.
     */
    public void clearSelection() {
        int old = checkedIndex;
        checkedIndex = -1;
        if (old >= 0) {
            updateButton(old);
        }
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        // Clicking the checked button does nothing, so a button never unchecks itself and the
        // listener fires only on a real change.
        if (index == checkedIndex) {
            return;
        }
        int old = checkedIndex;
        checkedIndex = index;
        // This step is skipped on the first pick, when old is -1 and there is no previous button
        // to restyle.
        if (old >= 0) {
            updateButton(old);
        }
        updateButton(index);
        if (listener != null) {
            listener.onCheckedChanged(this, index);
        }
    }

    // Checked: accent fill and white text; unchecked: accent outline and accent text.
    private void updateButton(int index) {
        TextView button = buttons.get(index);
        boolean checked = index == checkedIndex;
        // A new drawable is made each time, because one shared drawable would make every button
        // follow the last change.
        GradientDrawable bg = new GradientDrawable();
        bg.setStroke(DensityUtil.dpToPx(getContext(), 1f), UiConstants.colorAccent);
        bg.setColor(checked ? UiConstants.colorAccent : UiConstants.colorWhite);
        bg.setCornerRadius(DensityUtil.dpToPx(getContext(), 3));
        button.setBackgroundDrawable(bg);
        button.setTextColor(checked ? UiConstants.colorWhite : UiConstants.colorAccent);
        button.setSelected(checked);
    }
}
