/*
 * Tests the gift list dialog against the stub server. `open` shows the dialog, waits for exactly
 * one gifts request and lets the rows render. The tests then read row views by resource name,
 * answer claims with a chosen gift code, and check the rows and the clipboard. The request log of
 * the `giftreceive` endpoint proves when a claim did or did not reach the server. A failing list
 * answer is checked through the retry view and its reload.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import testing.SdkTestBase;

/** The gift list, claiming a gift, copying its code, and the gift's detail. */
public class GiftPackageDialogTest extends SdkTestBase {

    private static final String GIFTS = "/sdk/game/gifts";
    private static final String RECEIVE = "/sdk/game/giftreceive";

    private GiftPackageDialog open() {
        initSdk();
        new GiftPackageDialog().show(activity.getFragmentManager(), "GiftPackageDialog");
        GiftPackageDialog dialog = (GiftPackageDialog) dialog("GiftPackageDialog");
        // The gifts request is asynchronous. Waiting for it and then idling 300 ms lets the answer
        // be parsed and the rows laid out before any row is read.
        waitFor(() -> server.requests(GIFTS).size() == 1);
        idle(300);
        return dialog;
    }

    private ListView list(GiftPackageDialog dialog) {
        // The list is looked up by numeric id, unlike the named views that go through `id(name)`.
        return dialog.getView().findViewById(810);
    }

    private TextView in(View parent, String name) {
        return parent.findViewById(id(name));
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // `getPrimaryClip` is null when nothing was copied, so this throws rather than returning a
        // value that could pass by accident.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private void answerClaim(String code) {
        JSONObject data = new JSONObject();
        data.put("giftCode", code);
        // The claim answer carries the code under `giftCode`. The tests then expect this code on
        // the row, in the detail and on the clipboard.
        server.setAnswer(RECEIVE, 200, "ok", data);
    }

    @Test
    public void listClaimsAGiftAndCopiesCodes() {
        ListView list = list(open());
        // The default gifts answer yields three rows: one claimable, one sold out with a disabled
        // button, and one already claimed.
        assertEquals(3, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("新手礼包", in(first, "sy233tv_title").getText().toString());
        assertEquals("领取", in(first, "sy233bt_receive").getText().toString());
        TextView emptyButton = in(list.getChildAt(1), "sy233bt_receive");
        assertEquals("已领完", emptyButton.getText().toString());
        assertFalse(emptyButton.isEnabled());

        answerClaim("GIFT-NEW-1");
        in(first, "sy233bt_receive").performClick();
        // The claim runs asynchronously, so the row is fetched again on each poll. The button
        // turning to 复制 marks the claim as done.
        waitFor(() -> "复制".contentEquals(in(list.getChildAt(0), "sy233bt_receive").getText()));
        // After the claim, the row reads 649 remaining and 351 claimed, showing the counts were
        // refreshed along with the button.
        assertEquals("剩余649份  已领取351份", in(list.getChildAt(0), "sy233tv_count").getText().toString());
        assertEquals("GIFT-NEW-1", clipboard());

        // a claimed gift's button copies its code without asking the server
        in(list.getChildAt(2), "sy233bt_receive").performClick();
        idle(100);
        assertEquals("GIFT-303-7K2M", clipboard());
        // Still one claim request: the third row's copy went straight to the clipboard.
        assertEquals(1, server.requests(RECEIVE).size());
    }

    @Test
    public void detailShowsTheGiftAndItsClaimReachesTheList() {
        ListView list = list(open());
        // Tapping the first row opens the gift's detail as a separate dialog, found by its tag.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(100);
        GiftDetailFragment detail = (GiftDetailFragment) dialog("GiftDetailDialog");
        assertNotNull(detail);
        assertEquals("新手礼包", ((TextView) view(detail, "sy233tv_title")).getText().toString());
        assertEquals("金币x1000，体力药水x5", ((TextView) view(detail, "sy233tv_gift_content")).getText().toString());
        assertEquals("在游戏设置-兑换码中输入", ((TextView) view(detail, "sy233tv_function")).getText().toString());

        answerClaim("GIFT-NEW-2");
        click(detail, "sy233bt_receive");
        waitFor(() -> server.requests(RECEIVE).size() == 1);
        // Once the single claim request is seen, the idle lets its answer fill the code, button,
        // gift layout and clipboard checked below.
        idle(300);
        assertEquals("GIFT-NEW-2", ((TextView) view(detail, "sy233tv_gift_code")).getText().toString());
        assertEquals("已领取", ((TextView) view(detail, "sy233bt_receive")).getText().toString());
        assertEquals(View.VISIBLE, view(detail, "sy233rl_giftlayout").getVisibility());
        assertEquals("GIFT-NEW-2", clipboard());
        // the list row of the same gift now offers to copy
        assertEquals("复制", in(list.getChildAt(0), "sy233bt_receive").getText().toString());
    }

    @Test
    public void failedListShowsStateThreeWithTheMessageAndItsTapReloads() {
        // The failing answer is set before opening, so the first load fails with status 500, and
        // the dialog shows this message as a toast.
        server.setAnswer(GIFTS, 500, "礼包服务维护中", null);
        GiftPackageDialog dialog = open();
        View retry = ((PullToRefreshLayout) dialog.getView().findViewById(811)).b(3);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("礼包服务维护中", ShadowToast.getTextOfLatestToast());

        // The reload answer holds a single gift, so an adapter count of 1 proves the new answer
        // was used.
        server.setAnswer(GIFTS, 200, "ok", JSONObject.parseObject("{\"gifts\":[{\"giftId\":\"9\",\"giftName\":\"补偿礼包\","
                + "\"giftCount\":10,\"giftRemain\":10}]}"));
        retry.performClick();
        waitFor(() -> list(dialog).getAdapter().getCount() == 1);
        // Two gifts requests in all: the failed first load and the retry.
        assertEquals(2, server.requests(GIFTS).size());
    }
}
