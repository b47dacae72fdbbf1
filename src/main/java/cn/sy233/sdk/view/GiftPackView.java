/*
 * Builds, entirely in code, a full-screen popup that lists gift packs. A vertical outer layout
 * centres an inner container with a 20dp margin. That container holds an inflated header and a
 * pull-to-refresh layout wrapping a ListView. No data or refresh handling is attached here: other
 * code finds the list and the refresh layout through the ids in GiftPackIds. The constructor calls
 * createListView once, so the listView field is set once construction ends.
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

public class GiftPackView extends LinearLayout {

    public GiftPackView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        // Main container
        LinearLayout mainContainer = new LinearLayout(getContext());
        // Fixed id 3333, shared with the main container of the other popup views in this package.
        mainContainer.setId(3333);
        mainContainer.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "sy233popup_bg"));

        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Apply margins
        int margin = DensityUtil.dpToPx(getContext(), 20.0f);
        // The 20dp margin is converted to pixels and applied on all four sides of the container.
        containerParams.setMargins(margin, margin, margin, margin);

        mainContainer.setLayoutParams(containerParams);
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mainContainer);

        // Gift pack header
        mainContainer.addView(ViewFactory.createHeader(getContext(), "礼包"));

        // Pull-to-refresh layout
        PullToRefreshLayout refreshLayout = new PullToRefreshLayout(getContext());
        // Fixed id so other code can find the refresh layout and attach its refresh handling.
        refreshLayout.setId(GiftPackIds.refreshLayoutId);
        refreshLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // List view for gift packs
        refreshLayout.addView(createListView());
        mainContainer.addView(refreshLayout);
    }

    private ListView listView;

    /**
     * Creates the ListView, stores it in listView and returns it. A second call would build
     * another list and overwrite the field.
     */
    public View createListView() {
        listView = new ListView(getContext());
        FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        listParams.gravity = Gravity.CENTER_HORIZONTAL;
        listView.setLayoutParams(listParams);
        listView.setClipToPadding(false);
        listView.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "sy233popup_bottom_bg"));
        listView.setId(GiftPackIds.listViewId);
        // One-pixel divider in the same grey as ViewFactory.createDivider. The height is in
        // pixels, not dp.
        listView.setDivider(new ColorDrawable(Color.parseColor("#FFDCDCDC")));
        listView.setDividerHeight(1);
        return listView;

    }

    /**
     * Lookup ids for this popup. The values equal those in ConsumeRecordView.ConsumeRecordIds.
     */
    public static class GiftPackIds {
        public static final int listViewId = 810;
        public static final int refreshLayoutId = 811;
    }
}
