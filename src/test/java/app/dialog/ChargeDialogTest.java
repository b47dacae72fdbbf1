/*
 * Tests recharging through ChargeDialog's RechargeView, with views found by ViewIds constants.
 * Preset amount buttons fill the amount field. A custom amount is validated before any channel is
 * tried. A paid order closes the dialog with a toast.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.sy233.sdk.view.ButtonGroup;
import cn.sy233.sdk.view.RechargeView.ViewIds;
import cn.sy233.sdk.view.UiConstants;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Recharge through ChargeDialog's RechargeView. */
public class ChargeDialogTest extends GamePayTestBase {

    /**
     * Set by open(); find() reads views from its dialog window.
     */
    private ChargeDialog d;

    /** Opened as the wallet's recharge button opens it (the wallet's names are hidden). */
    private void open() {
        signIn();
        new ChargeDialog().show(activity.getFragmentManager(), "ChargeDialog");
        d = (ChargeDialog) dialog("ChargeDialog");
    }

    private <V extends View> V find(int id) {
        return d.getDialog().findViewById(id);
    }

    /**
     * Idles so that work posted by the pay click runs before the assertions.
     */
    private void tapPay() {
        find(ViewIds.payButtonId).performClick();
        idle(100);
    }

    @Test
    public void amountButtonFillsTheAmountAndPayPlacesAPaidAlipayOrder() {
        open();
        ButtonGroup group = find(ViewIds.groupId);
        EditText amount = find(ViewIds.amountInputId);
        // There is one button per preset amount; clicking one copies its value into the field and
        // selects it.
        assertEquals(UiConstants.rechargeAmountOptions.length, group.getChildCount());
        group.getChildAt(1).performClick();
        assertEquals(UiConstants.rechargeAmountOptions[1], amount.getText().toString());
        assertTrue(group.getChildAt(1).isSelected());

        // The PayTask stub returns "9000" and the status query answers 2; this combination ends in
        // the success toast, one placed order and a closed dialog.
        PayTask.setResult("9000", "");
        server.setAnswer("/sdk/user/paystatus", 200, "ok", Map.of("status", 2));
        find(ViewIds.alipayId).performClick();
        tapPay();
        waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.requests("/sdk/user3rd/placeorder").size());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertNull(dialog("ChargeDialog"));
    }

    @Test
    public void deletingTheFirstDigitKeepsTheRestAsTheAmount() {
        open();
        EditText amount = find(ViewIds.amountInputId);
        amount.setText("88");
        // "88" becomes "8". Pay then reaches the channel check and not the empty-amount toast, so
        // the remaining digit is taken as the amount.
        amount.getText().delete(0, 1);
        tapPay();
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customAmountAndItsRulesAndTouchingItClearsTheButtons() {
        open();
        EditText amount = find(ViewIds.amountInputId);
        amount.setText("88");
        tapPay(); // WeChat, the preset channel, is not installed
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
        // An empty amount is refused before any channel is tried.
        amount.setText("");
        tapPay();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());

        ButtonGroup group = find(ViewIds.groupId);
        group.getChildAt(0).performClick();
        long now = SystemClock.uptimeMillis();
        // Touching the amount field deselects the preset buttons; no order is placed anywhere in
        // this test.
        amount.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(group.getChildAt(0).isSelected());
        assertEquals(0, server.requests("/sdk/user3rd/placeorder").size());
    }
}
