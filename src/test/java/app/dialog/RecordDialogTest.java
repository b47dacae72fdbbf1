/*
 * Tests the transaction-record dialog against the `txnlist` endpoint. `open` waits for the first
 * page request and lets rows render, while `list` and `layout` find the `ListView` and the
 * pull-to-refresh layout by numeric id. `page` and `record` build answer bodies, and `pull` sends
 * a full touch gesture to trigger loading. `row` builds a row's view from the adapter to read its
 * description, amount and time. Paging is checked on `dialog.page` and the request count, and
 * empty or failed first pages on the layout's state views.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.Arrays;

import org.junit.Test;

import testing.SdkTestBase;

/** The paged transaction records, their rows and their detail. */
public class RecordDialogTest extends SdkTestBase {

    private static final String TXN = "/sdk/user3rd/txnlist";

    private RecordDialog open() {
        initSdk();
        new RecordDialog().show(activity.getFragmentManager(), "RecordDialog");
        RecordDialog dialog = (RecordDialog) dialog("RecordDialog");
        waitFor(() -> server.requests(TXN).size() == 1);
        idle(300);
        return dialog;
    }

    private ListView list(RecordDialog dialog) {
        return dialog.getView().findViewById(810);
    }

    private PullToRefreshLayout layout(RecordDialog dialog) {
        return dialog.getView().findViewById(811);
    }

    private static Object page(Object... records) {
        JSONObject data = new JSONObject();
        // Records go under `itemList`; with no arguments this is an empty page.
        data.put("itemList", Arrays.asList(records));
        return data;
    }

    private static JSONObject record(String desc, int type, int amount) {
        JSONObject r = new JSONObject();
        // Every record shares one time, and `txNumber` is derived from the description; only
        // description, type and amount vary between records.
        r.put("time", "2024-06-01 08:00:00");
        r.put("txNumber", "TX-" + desc);
        r.put("txTypes", type);
        r.put("txDesc", desc);
        r.put("amount", amount);
        return r;
    }

    /** A finger pulling the layout from fromY to toY, as the touch system delivers it. */
    private void pull(View layout, float fromY, float toY) {
        // All events share down time `t`. Five moves 20 ms apart split the distance evenly: from
        // 400 to 100 they reach 340, 280, 220, 160 and 100.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50,
                    fromY + (toY - fromY) * i / 5, 0));
        }
        // The up event at t+120 ends the gesture at `toY`; the idle lets the layout start its
        // load.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
        idle(100);
    }

    private String[] row(ListView list, int position) {
        // A fresh view from the adapter, with no view to recycle, can read any position, not only
        // rows laid out on screen.
        View row = list.getAdapter().getView(position, null, list);
        return new String[]{((TextView) row.findViewById(800)).getText().toString(),
                ((TextView) row.findViewById(801)).getText().toString(),
                ((TextView) row.findViewById(803)).getText().toString()};
    }

    @Test
    public void rowsShowDescriptionSignedAmountAndTimeAndOpenTheirDetail() {
        RecordDialog dialog = open();
        ListView list = list(dialog);
        assertEquals(3, list.getAdapter().getCount());
        // The default answer has three records: a top-up shown with a plus sign, a game purchase
        // with a minus sign, and one counted in 个 rather than 元.
        assertEquals(Arrays.asList("余额充值", "+10.00元", "2024-05-01 10:20:30"), Arrays.asList(row(list, 0)));
        assertEquals("-6.00元", row(list, 1)[1]);
        assertEquals("+50个", row(list, 2)[1]);

        // a tap on the game purchase opens its detail
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle(100);
        TransactionDetailDialog detail = (TransactionDetailDialog) dialog("TransactionDetailDialog");
        assertNotNull(detail);
        assertEquals("游戏消费", text(detail, "tv_transaction_type"));
        assertEquals("6.00元", text(detail, "tv_order_money"));
        assertEquals("TX202405020002", text(detail, "tv_transaction_order_number"));
        assertEquals("G-0001", text(detail, "tv_game_order_number"));
        assertEquals("微信支付", text(detail, "tv_external_pay_type"));
        assertEquals("-5.00元", text(detail, "tv_external_money"));
        assertEquals("-1.00元", text(detail, "tv_discount_money"));
        assertEquals("不打折", text(detail, "tv_prop_discount"));
        // For this purchase the content detail is shown and the balance-pay row is hidden.
        assertEquals(View.VISIBLE, view(detail, "ll_transacion_content_detail").getVisibility());
        assertEquals(View.GONE, view(detail, "ll_balance_pay").getVisibility());
    }

    private String text(TransactionDetailDialog detail, String name) {
        return ((TextView) view(detail, name)).getText().toString();
    }

    @Test
    public void pullUpLoadsPageTwoAndPullDownLoadsPageOneAgain() {
        RecordDialog dialog = open();
        ListView list = list(dialog);
        PullToRefreshLayout layout = layout(dialog);

        server.setAnswer(TXN, 200, "ok", page(record("第二页", 1, 200)));
        // Pulling up from 400 to 100 asks for the next page, whose one record is appended to make
        // four rows.
        pull(layout, 400, 100);
        waitFor(() -> list.getAdapter().getCount() == 4);
        // request bodies are encrypted, so the page asked for is read from the dialog
        assertEquals(2, server.requests(TXN).size());
        // The dialog's own page counter confirms page two was requested.
        assertEquals(2, dialog.page);
        assertEquals("第二页", row(list, 3)[0]);

        server.setAnswer(TXN, 200, "ok", page(record("刷新", 1, 300), record("刷新2", 2, 100)));
        // Pulling down refreshes: the page goes back to 1, and the list is replaced by the two new
        // records rather than appended to.
        pull(layout, 100, 400);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(3, server.requests(TXN).size());
        assertEquals(1, dialog.page);
        assertEquals("刷新", row(list, 0)[0]);
        // Type 2 with amount 100 shows as -1.00元, so amounts arrive in hundredths and type 2 is
        // shown as spending.
        assertEquals("-1.00元", row(list, 1)[1]);
    }

    @Test
    public void emptyFirstPageShowsStateTwoAndFailedOneStateThreeWhoseTapReloads() {
        server.setAnswer(TXN, 200, "ok", page());
        RecordDialog empty = open();
        assertEquals(View.VISIBLE, layout(empty).b(2).getVisibility());
        // The empty dialog is dismissed before the next one opens under the same tag, so
        // `dialog("RecordDialog")` finds the new one.
        empty.dismiss();
        idle(100);

        server.setAnswer(TXN, 500, "服务器错误", null);
        new RecordDialog().show(activity.getFragmentManager(), "RecordDialog");
        RecordDialog failed = (RecordDialog) dialog("RecordDialog");
        // The second dialog's first load is the second `txnlist` request overall.
        waitFor(() -> server.requests(TXN).size() == 2);
        idle(300);
        View retry = layout(failed).b(3);
        assertEquals(View.VISIBLE, retry.getVisibility());

        server.setAnswer(TXN, 200, "ok", page(record("重试", 1, 100)));
        retry.performClick();
        waitFor(() -> list(failed).getAdapter().getCount() == 1);
        assertEquals(3, server.requests(TXN).size());
        // Three requests in all (empty, failed, retry); after the successful reload the retry view
        // is hidden.
        assertEquals(View.GONE, retry.getVisibility());
    }
}
