/*
 * Shows the user-centre menu as a grid of four cells per row, each cell an icon with a title and a
 * red dot that is visible while the item is new. setMenus merges four built-in entries keyed by
 * the tab constants with the entries of a given or cached list whose isorgmenu is false. It then
 * stores the merged list in CacheManager, sorts it by sort value and lays out the rows. A click
 * clears the item's new flag, updates the dots, publishes whether any item is still new, saves the
 * menu again and then notifies the OnMenuClickListener.
 */
package cn.sy233.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sy233.sdk.callback.CallbackManager;
import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.usercenter.model.MenuItem;

import app.image.ImageLoader;
import app.core.DensityUtil;
import app.core.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class UserCenterMenuView extends LinearLayout implements View.OnClickListener {

    public interface OnMenuClickListener {
        void onMenuClick(MenuItem menuItem);
    }

    class ViewHolder {
        public RelativeLayout root;
        public ImageView icon;
        public TextView title;
        public String name;
        public String iconPath;
        public int id = 0;

        public ViewHolder(String name, String iconPath, int id) {
            this.name = name;
            this.iconPath = iconPath;
            this.id = id;
        }
    }

    public float itemHeightDp = 43;
    public float paddingDp = 15;

    public float marginDp = 15;

    private OnMenuClickListener onMenuClickListener;

    private List<MenuItem> menuItems;
    private final String menuCacheKey = "menuKey";
    private Map<Integer, MenuItem> menuById;
    private static final AtomicInteger nextId = new AtomicInteger(1);
    /**
     * Ids of the four built-in entries; each is also the view id of its cell, and its dot's id is
     * this value times 11.
     */
    public static final int tabInformation = 1;
    public static final int tabWallet = 2;
    public static final int tabGift = 3;
    public static final int tabSetting = 4;
    boolean dirty = false;

    public UserCenterMenuView(Context context) {
        this(context, null);
    }

    public UserCenterMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserCenterMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Passing null makes setMenus fall back to the cached menu, or to the built-ins alone when
        // nothing is cached.
        setMenus(null);
    }

    public void setOnMenuClick(OnMenuClickListener listener) {
        this.onMenuClickListener = listener;
    }

    public void setMenus(List<MenuItem> list) {
        // Clears the old rows and rebuilds both collections, so each call starts again from the
        // four built-ins instead of adding to the previous menu.
        removeAllViews();
        menuById = new HashMap<>();
        menuItems = new ArrayList<>();
        menuById.put(tabInformation, new MenuItem("资讯", "", true, "sy233_information", "", tabInformation, 0, false));
        menuById.put(tabWallet, new MenuItem("钱包", "", true, "sy233wallet", "", tabWallet, 1, false));
        menuById.put(tabGift, new MenuItem("礼包", "", true, "sy233_gift", "", tabGift, 2, false));
        // Sort 10 puts Setting after any menu with a lower sort value.
        menuById.put(tabSetting, new MenuItem("设置", "", true, "sy233_setting", "", tabSetting, 10, false));
        if (list == null) {
            // The default passed to getOrDefault is an empty list, so with nothing cached the size
            // check falls back to the built-in entries.
            list = getSaveMenus();
            if (list == null || list.size() == 0) {
                list = new ArrayList<>();
                for (Integer id : menuById.keySet()) {
                    list.add(menuById.get(id));
                }
            }
        }
        // The built-ins are always taken from menuById, whatever the list holds.
        for (Map.Entry<Integer, MenuItem> item : menuById.entrySet()) {
            menuItems.add(item.getValue());
        }
        // Entries flagged isorgmenu are skipped; the rest are appended after the four built-ins.
        for (MenuItem item : list) {
            if (!item.isorgmenu) {
                menuItems.add(item);
            }
        }
        saveMenus();
        // Ascending by sort: the built-ins use 0, 1, 2 and 10, so an appended entry with sort 5
        // lands between tabGift and tabSetting. Collections.sort is stable, so equal values keep
        // their insertion order.
        Collections.sort(menuItems, new Comparator<MenuItem>() {
            @Override
            public int compare(MenuItem a, MenuItem b) {
                return a.sort - b.sort;
            }
        });
        layoutRows();
    }

    private void saveMenus() {
        CacheManager.peekInstance().put(menuCacheKey, menuItems);
    }

    private List<MenuItem> getSaveMenus() {
        return (List<MenuItem>) CacheManager.peekInstance().getOrDefault(menuCacheKey, new ArrayList<MenuItem>());
    }

    /**
     * Appends rows without clearing this view; setMenus removes the old views first. A new row
     * starts at every fourth item, so six items give one full row and a row of two.
     */
    public void layoutRows() {
        LinearLayout currentRow = null;
        for (int i = 0; i < menuItems.size(); i++) {
            if (i % 4 == 0) {
                currentRow = new LinearLayout(getContext());
                currentRow.setOrientation(HORIZONTAL);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, DensityUtil.dpToPx(getContext(), 10), 0, 0);
                currentRow.setLayoutParams(params);
                currentRow.setGravity(Gravity.CENTER);
                addView(currentRow);
            }
            currentRow.addView(createMenuItemView(i));
        }
        // Pads the last row with weighted blank cells so it still splits into four equal-weight
        // columns: for six items, 4 - 6 % 4 = 2 blanks.
        if (menuItems.size() % 4 != 0) {
            //补齐
            int blankCount = 4 - menuItems.size() % 4;
            for (int i = 0; i < blankCount; i++) {
                LinearLayout blankCell = new LinearLayout(getContext());
                blankCell.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
                View spacer = new View(getContext());
                spacer.setLayoutParams(new LayoutParams(DensityUtil.dpToPx(getContext(), 60), DensityUtil.dpToPx(getContext(), 40)));
                blankCell.addView(spacer);
                currentRow.addView(blankCell);
            }
        }
    }

    private View createMenuItemView(int index) {
        MenuItem item = menuItems.get(index);
        LinearLayout itemLayout = new LinearLayout(getContext());
        // The tag holds the index into menuItems that onClick uses to find the item, so it matches
        // only the list this cell was built from.
        itemLayout.setTag(index);
        itemLayout.setOnClickListener(this);
        itemLayout.setId(item.id);
        itemLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
        itemLayout.setGravity(Gravity.CENTER);
        itemLayout.setOrientation(VERTICAL);
        FrameLayout iconFrame = new FrameLayout(getContext());
        iconFrame.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        View dot = new View(getContext());
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(DensityUtil.dpToPx(getContext(), 12), DensityUtil.dpToPx(getContext(), 12));
        dotParams.gravity = Gravity.TOP | Gravity.RIGHT;
        dot.setLayoutParams(dotParams);
        dot.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "sy233red_dot"));
        // 红点的id为菜单id * 11
        dot.setId(item.id * 11);
        dot.setVisibility(item.isnew ? VISIBLE : GONE);
        ImageView icon = new ImageView(getContext());
        icon.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dpToPx(getContext(), 40), DensityUtil.dpToPx(getContext(), 40)));
        // Entries flagged isorgmenu use a bundled mipmap named by iconpath; other entries load
        // iconpath through ImageLoader.
        if (item.isorgmenu) {
            icon.setImageResource(ResourceUtils.getMipmapId(getContext(), item.iconpath));
        } else {
            ImageLoader.getInstance().display(item.iconpath, icon, true);
        }
        iconFrame.addView(icon);
        iconFrame.addView(dot);
        itemLayout.addView(iconFrame);
        TextView title = ViewFactory.createTextView(getContext(), item.name, 14);
        title.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dpToPx(getContext(), 60), LayoutParams.WRAP_CONTENT));
        title.setPadding(0, DensityUtil.dpToPx(getContext(), 3), 0, 0);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(UiConstants.colorText);
        itemLayout.addView(title);
        return itemLayout;
    }

    /**
     * Finds each dot by item id times 11 and shows it only while the item is new.
     */
    public void refreshDots() {
        for (MenuItem item : menuItems) {
            findViewById(item.id * 11).setVisibility(item.isnew ? VISIBLE : GONE);
        }
    }

    private void syncShowDotState() {
        boolean hasNew = false;
        for (MenuItem item : menuItems) {
            if (item.isnew) {
                hasNew = true;
                break;
            }
        }
        // Stores the flag as the string "true" or "false" and dispatches the same string under
        // "showDot".
        CacheManager.peekInstance().put("showDot", hasNew + "");
        CallbackManager.getInstance().dispatchAllWith("showDot", true, hasNew + "");
    }

    @Override
    public void onClick(View view) {
        // Reads the index tag set in createMenuItemView. The new flag is cleared before the dots
        // are updated, the overall flag is published and the menu is saved, so the cache reflects
        // the click before the listener runs.
        int index = (int) view.getTag();
        menuItems.get(index).isnew = false;
        refreshDots();
        syncShowDotState();
        saveMenus();
        if (onMenuClickListener != null) {
            onMenuClickListener.onMenuClick(menuItems.get(index));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
