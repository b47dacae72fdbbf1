/*
 * Checks the dialogs DialogHelper builds: the loading dialog, two button dialogs and the six-digit
 * password dialog. Each one is shown and its views are looked up by resource name. The listeners'
 * answers are collected into lists to check the codes they report and whether the dialog closes.
 */
package cn.sy233.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import testing.SdkTestBase;

public class DialogHelperTest extends SdkTestBase {

    /**
     * Looks a view up by resource name and returns null when the dialog has no view with that id.
     */
    private View find(Dialog dialog, String name) {
        return dialog.findViewById(id(name));
    }

    private String text(Dialog dialog, String name) {
        return ((TextView) find(dialog, name)).getText().toString();
    }

    @Test
    public void loadingButtonAndPasswordDialogsInflateWithTheirViewsAndAnswer() {
        Dialog loading = DialogHelper.createLoadingDialog(activity, "加载中");
        loading.show();
        assertEquals("加载中", text(loading, "tipTextView"));
        // An animation on the image is what marks the spinner as running.
        assertNotNull(find(loading, "img").getAnimation());
        // The loading dialog is not cancelable, so back does not dismiss it.
        assertFalse(shadowOf(loading).isCancelable());
        Dialog silent = DialogHelper.createLoadingDialog(activity, "");
        // An empty tip hides the text view rather than showing blank text.
        assertEquals(View.GONE, silent.findViewById(id("tipTextView")).getVisibility());

        // Button dialogs: OK reports 0, cancel 1, and both close the dialog.
        List<Integer> answers = new ArrayList<>();
        Dialog custom = DialogHelper.createCustomDialog(activity, "是否需要注销？", "取消", "确定", (d, which) -> answers.add(which));
        Dialog operator = DialogHelper.createOperatorDialog(activity, "绑定手机", "稍后", "去绑定", (d, which) -> answers.add(which));
        custom.show();
        operator.show();
        assertEquals("是否需要注销？", text(custom, "tiptitle"));
        assertEquals("确定", text(custom, "bt_ok"));
        assertEquals("稍后", text(operator, "bt_cancel"));
        find(custom, "bt_ok").performClick();
        find(operator, "bt_cancel").performClick();
        // OK reports 0 and cancel reports 1, in click order.
        assertEquals(List.of(0, 1), answers);
        assertFalse(custom.isShowing() || operator.isShowing());

        // Password dialog: six digits only, shown or hidden by its box; OK leaves closing to the caller.
        List<String> entered = new ArrayList<>();
        Dialog pwd = DialogHelper.createPasswordDialog(activity, "请输入支付密码", "取消", "确定",
                (edit, code) -> entered.add(edit.getText() + ":" + code));
        pwd.show();
        EditText edit = (EditText) find(pwd, "ed_pwd");
        // The letter makes the whole input rejected, so the field stays empty rather than being
        // trimmed to "12".
        edit.setText("12a");
        assertEquals("", edit.getText().toString());
        // Seven digits are cut to the first six.
        edit.setText("1234567");
        assertEquals("123456", edit.getText().toString());
        // Masking keeps only the variation bits, so the comparison ignores the input class.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType() & InputType.TYPE_MASK_VARIATION);
        ((CheckBox) find(pwd, "ib_pwd_show")).setChecked(true);
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, edit.getInputType() & InputType.TYPE_MASK_VARIATION);
        find(pwd, "bt_ok").performClick();
        // OK reports its code but leaves the dialog open; cancel below both reports and closes.
        assertTrue(pwd.isShowing());
        find(pwd, "bt_cancel").performClick();
        // The listener gets the EditText and the code, so OK gives "123456:0" and cancel gives
        // "123456:1".
        assertEquals(List.of("123456:0", "123456:1"), entered);
        assertFalse(pwd.isShowing());
    }
}
