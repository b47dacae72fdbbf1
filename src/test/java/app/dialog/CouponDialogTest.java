/*
 * Tests CouponDialog's three pages. Each page makes its own coupon-list request, and its tab title
 * carries the count that page loaded. The stub answers each request with two coupons.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import testing.SdkTestBase;

/** The coupon dialog's three pages and their counted tabs. */
public class CouponDialogTest extends SdkTestBase {

    @Test
    public void threeTabsCarryTheCountsTheirPagesLoaded() {
        initSdk();
        new CouponDialog().show(activity.getFragmentManager(), "CouponDialog");
        CouponDialog dialog = (CouponDialog) dialog("CouponDialog");
        // Waits for all three requests, then idles so their answers reach the tabs and the lists.
        waitFor(() -> server.requests("/sdk/user3rd/couponlist").size() == 3);
        idle(300);

        // The strip's first child holds one TextView per tab.
        ViewGroup tabs = (ViewGroup) ((PagerSlidingTabStrip) view(dialog, "pagertab_strip")).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("未使用(2)", "已使用(2)", "已过期(2)"), titles);

        // each page is a list of the coupons it loaded
        ViewPager pager = view(dialog, "viewpager");
        // All three pages are attached to the pager, each a list of the coupons it loaded.
        assertEquals(3, pager.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(2, ((ListView) pager.getChildAt(i)).getAdapter().getCount());
        }
    }
}
