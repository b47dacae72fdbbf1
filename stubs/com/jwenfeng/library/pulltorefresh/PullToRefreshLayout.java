// Stand-in for the outside pull-to-refresh library's layout (no registry serves it).
package com.jwenfeng.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A layout around one list (its first child). A pull down while the list is at its top calls the
 * listener's a() (refresh); a pull up while it is at its bottom calls b() (load more) unless
 * setCanLoadMore(false). c() ends the refresh or load. a(2) / a(3) show the empty / failed state
 * view over the list; b(int) returns that view.
 */
public class PullToRefreshLayout extends FrameLayout {
    /** 空数据 */
    private static final int STATUS_EMPTY = 2;
    /** 加载失败 */
    private static final int STATUS_ERROR = 3;

    private a_2 refreshListener;
    private boolean canLoadMore = true;
    // true from a() / b() being called until c()
    private boolean refreshing = false;
    // 0: no drag, 1: pulling down, -1: pulling up
    private int dragDirection = 0;
    private float downY;
    private final int touchSlop;
    // distance a pull must reach before release to fire
    private final int triggerDistance;
    private TextView emptyView;
    private TextView errorView;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setRefreshListener(a_2 listener) {
        this.refreshListener = listener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /**
     * 结束刷新/加载: the list is shown again (a caller shows a state view after this when needed).
     */
    public void c() {
        refreshing = false;
        dragDirection = 0;
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(0);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the state view for status 2 (empty) or 3 (failed, tap to retry) over the list.
     */
    public void a(int status) {
        View shown = b(status);
        if (emptyView != null && emptyView != shown) {
            emptyView.setVisibility(View.GONE);
        }
        if (errorView != null && errorView != shown) {
            errorView.setVisibility(View.GONE);
        }
        if (shown != null) {
            shown.setVisibility(View.VISIBLE);
            shown.bringToFront();
        }
    }

    /**
     * Returns the state view for status 2 or 3 (made on first use, hidden until a(int)), else null.
     */
    public View b(int status) {
        if (status == STATUS_EMPTY) {
            if (emptyView == null) {
                emptyView = createStateView("暂无数据");
            }
            return emptyView;
        }
        if (status == STATUS_ERROR) {
            if (errorView == null) {
                errorView = createStateView("加载失败，点击重试");
                errorView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.GONE);
                        startRefresh(1);
                    }
                });
            }
            return errorView;
        }
        return null;
    }

    private TextView createStateView(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(16);
        view.setVisibility(View.GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * The list: the first child, added by the caller before any state view.
     */
    private View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    // Decides from a move of dy whether a pull starts; returns its direction or 0.
    private int pullDirection(float dy) {
        View content = getContentView();
        if (refreshing || refreshListener == null || content == null) {
            return 0;
        }
        if (dy > touchSlop && !content.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < -touchSlop && canLoadMore && !content.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    private void startRefresh(int direction) {
        if (refreshing || refreshListener == null) {
            return;
        }
        refreshing = true;
        if (direction > 0) {
            refreshListener.a();
        } else {
            refreshListener.b();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                dragDirection = pullDirection(ev.getY() - downY);
                return dragDirection != 0;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        View content = getContentView();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // no child took the touch: follow it here
                downY = ev.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    dragDirection = pullDirection(dy);
                }
                if (dragDirection != 0 && content != null) {
                    // the list follows the finger at half speed, only in the pull's direction
                    float offset = dragDirection > 0 ? Math.max(dy, 0) : Math.min(dy, 0);
                    content.setTranslationY(offset / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int direction = dragDirection;
                dragDirection = 0;
                if (content != null) {
                    content.setTranslationY(0);
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && direction != 0
                        && Math.abs(dy) >= triggerDistance) {
                    startRefresh(direction);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
