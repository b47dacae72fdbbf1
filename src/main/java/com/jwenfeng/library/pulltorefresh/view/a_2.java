package com.jwenfeng.library.pulltorefresh.view;

import android.view.View;

/**
 * 刷新视图的回调接口，两个 float 参数为 x、y 方向的值
 */
public interface a_2 {
    void a();

    void a(float dx, float dy);

    void b(float dx, float dy);

    void b();

    void c();

    View getView();
}
