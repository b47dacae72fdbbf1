/*
 * Builds, entirely in code, a full-screen popup that lists consume records. A vertical outer
 * layout centres an inner container with a 20dp margin. That container holds an inflated header
 * and, below it, a pull-to-refresh layout wrapping a ListView. No data is bound here: other code
 * finds the list and the refresh layout through the ids in ConsumeRecordIds and fills them. The
 * constructor does all the building and calls createListView once, so the listView field is set by
 * the time it returns.
 */
package cn.sy233.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import app.core.DensityUtil;
import app.core.ResourceUtils;

public class ConsumeRecordView extends LinearLayout {

    public ConsumeRecordView(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        // Main container
        LinearLayout mainContainer = new LinearLayout(getContext());
        // Fixed id 3333, the same id the other popup views in this package give their main
        // container.
        mainContainer.setId(3333);
        mainContainer.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "sy233popup_bg"));

        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Apply margins
        int margin = DensityUtil.dpToPx(getContext(), 20.0f);
        // dpToPx turns the 20dp into pixels for the current screen density, so the gap around the
        // popup scales with density.
        containerParams.setMargins(margin, margin, margin, margin);

        mainContainer.setLayoutParams(containerParams);
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mainContainer);

        // Consume record header
        mainContainer.addView(ViewFactory.createHeader(getContext(), "消费记录"));

        // Pull-to-refresh layout
        PullToRefreshLayout refreshLayout = new PullToRefreshLayout(getContext());
        // Gets a fixed id from ConsumeRecordIds so that other code can look the refresh layout up
        // and attach refresh handling.
        refreshLayout.setId(ConsumeRecordIds.refreshLayoutId);
        refreshLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // List view for consume records
        refreshLayout.addView(createListView());
        mainContainer.addView(refreshLayout);
    }

    private ListView listView;

    /**
     * Creates the ListView, stores it in listView and returns it. Each call makes a new list and
     * replaces the stored reference, so only the constructor should call it.
     */
    public View createListView() {
        listView = new ListView(getContext());
        FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        listParams.gravity = Gravity.CENTER_HORIZONTAL;
        listView.setLayoutParams(listParams);
        listView.setClipToPadding(false);
        listView.setPadding(0, 0, 0, 0);
        listView.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "sy233popup_bottom_bg"));
        listView.setId(ConsumeRecordIds.listViewId);
        // The divider is the same light grey that ViewFactory.createDivider uses. setDividerHeight
        // takes pixels, not dp, so the line is one pixel on any density.
        listView.setDivider(new ColorDrawable(Color.parseColor("#FFDCDCDC")));
        listView.setDividerHeight(1);
        return listView;
    }


    /**
     * Ids for looking up the list and the refresh layout. The values equal those in
     * GiftPackView.GiftPackIds.
     */
    public static class ConsumeRecordIds {
        public static final int listViewId = 810;
        public static final int refreshLayoutId = 811;
    }
}
