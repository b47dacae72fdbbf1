/*
 * Builds a PropPurchaseView in code and checks that the ids in PropPurchaseIds reach views of the
 * expected kinds. Titles, prices and labels must be text views, platform coin and balance must be
 * check boxes, and the pay button must carry the UiConstants label.
 */
package cn.sy233.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.sy233.sdk.view.PropPurchaseView.PropPurchaseIds;

import org.junit.Test;

import testing.SdkTestBase;

public class PropPurchaseViewTest extends SdkTestBase {

    @Test
    public void buildsWithItsIds() {
        PropPurchaseView panel = new PropPurchaseView(activity);
        // The title is looked up by resource name, while the other views are looked up by the
        // constant ids in PropPurchaseIds.
        assertEquals(UiConstants.purchasePropTitle, ((TextView) panel.findViewById(id("title"))).getText().toString());
        for (int textId : new int[]{PropPurchaseIds.propTitleId, PropPurchaseIds.priceId, PropPurchaseIds.discountPriceId,
                PropPurchaseIds.discountLabelId, PropPurchaseIds.platformCoinLabelId, PropPurchaseIds.balanceLabelId,
                PropPurchaseIds.remainingPayId}) {
            // The message names the failing id, so a missing view shows which constant it was.
            assertTrue("text " + textId, panel.findViewById(textId) instanceof TextView);
        }
        assertTrue(panel.findViewById(PropPurchaseIds.platformCoinValueId) instanceof CheckBox);
        assertTrue(panel.findViewById(PropPurchaseIds.balanceValueId) instanceof CheckBox);
        assertEquals(UiConstants.payNowLabel, ((Button) panel.findViewById(PropPurchaseIds.payButtonId)).getText().toString());
        // Rows and icons only need to exist; their view class is not checked.
        for (int rowId : new int[]{PropPurchaseIds.platformCoinRowId, PropPurchaseIds.balanceRowId, PropPurchaseIds.paymentRowId,
                PropPurchaseIds.wechatIconId, PropPurchaseIds.alipayIconId, 3333}) {
            assertTrue("row " + rowId, panel.findViewById(rowId) != null);
        }
    }
}
