/*
 * Gives the game one static entry point, which opens the user center through SdkManager's shared
 * instance.
 */
package cn.sy233.sdk;

import android.app.Activity;

import app.sdk.SdkManager;

public class SYAPI {

    /**
     * 打开用户中心（悬浮球点击）
     */
    public static void startUserCenter(Activity activity) {
        SdkManager.getInstance().openUserCenter(activity);
    }
}
