/*
 * A Dialog whose back key can be taken over by a listener: onBackPressed asks the listener first,
 * and the normal Dialog back handling runs only when no listener is set or it returns false.
 */
package cn.sy233.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class BackInterceptDialog extends Dialog {

    public interface OnBackPressListener {
        boolean interceptBackPress();
    }

    private OnBackPressListener backPressListener;

    public void setOnBackPressListener(OnBackPressListener listener) {
        this.backPressListener = listener;
    }

    public BackInterceptDialog(Context context) {
        super(context);
    }

    public BackInterceptDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BackInterceptDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onBackPressed() {
        // With no listener set, the back key behaves as in a plain Dialog.
        if (backPressListener != null) {
            if (backPressListener.interceptBackPress()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
