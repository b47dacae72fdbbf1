// Stand-in for the outside pull-to-refresh library's refresh listener (no registry serves it).
package com.jwenfeng.library.pulltorefresh;

/**
 * Listener of PullToRefreshLayout.
 */
public interface a_2 {
    /**
     * 下拉刷新: a pull down while the list is at its top.
     */
    void a();

    /**
     * 上拉加载更多: a pull up while the list is at its bottom.
     */
    void b();
}
