/*
 * Shows a pull-to-refresh list of gift packs. The list is requested through GiftController with
 * this dialog's name and the ids of the annotated callbacks, and the answers arrive in
 * onGiftsLoaded or onGiftsError. The first load starts in initViews; a pull sets loadingGifts and
 * refreshing, so the next success replaces the rows instead of appending to them. Tapping an
 * unclaimed gift's button calls receiveGift, and its "receiveSuccess" answer updates that row in
 * place and copies the code to the clipboard. Tapping a row hands the model to GiftDetailFragment
 * through CacheManager.
 */
package app.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.core.Logger;
import app.payment.GiftController;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.usercenter.model.GiftCode;
import cn.sy233.sdk.usercenter.model.GiftModel;
import cn.sy233.sdk.view.GiftPackView;

import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.jwenfeng.library.pulltorefresh.a_2;

import java.util.ArrayList;
import java.util.List;

import usercenter.adapter.GiftAdapter;

public class GiftPackageDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener,GiftAdapter.OnGiftClickListener
{
    /**
     * 礼包列表
     */
    private ListView giftListView;

    /**
     * 刷新
     */
    PullToRefreshLayout refreshLayout;

    /**
     * 是否是刷新 还是加载更多
     */
    private boolean refreshing = false;


    /**
     * The same list instance backs giftAdapter, so every change to it is followed by
     * notifyDataSetChanged or refreshItem to redraw.
     */
    private List<GiftModel> gifts;

    private GiftAdapter giftAdapter;

    /**
     * 礼包数据是否正在加载
     */
    boolean loadingGifts = false;

    /**
     * The view is built in code rather than inflated, and initRootView must run before initViews
     * so that findViewById searches inside it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        GiftPackView giftPackView = new GiftPackView(activity);

        initRootView(giftPackView);

        initViews();

        return giftPackView;
    }

    @Override
    public String getDialogName()
    {
        // This string is passed as the first argument of both GiftController calls, together with
        // the callback ids.
        return "GiftPackageDialog";
    }

    /**
     * Records the length before and after appending, so the span covers only the new text. For
     * example, "ab" plus "cd" puts the span on 2..4. It returns the same builder so calls can be
     * chained.
     */
    public static SpannableStringBuilder appendSpan(SpannableStringBuilder builder,
                                                    CharSequence text, Object span, int flags) {
        int start = builder.length();
        builder.append(text);
        int end = builder.length();

        builder.setSpan(span, start, end, flags);

        return builder;
    }

    private void initViews()
    {
        giftListView = (ListView) findViewById(810);
        refreshLayout = (PullToRefreshLayout) findViewById(811);
        // Only pull-down refresh is enabled; the whole list comes from one query.
        refreshLayout.setCanLoadMore(false);

        refreshLayout.setRefreshListener(new a_2()
        {
            @Override
            public void a() {
                // Blocks a second query while one is in flight; both callbacks clear loadingGifts
                // again.
                if (!loadingGifts)
                {
                    GiftPackageDialog.this.requestGifts();
                    loadingGifts = true;
                    // Tells onGiftsLoaded to clear the old rows before adding the new ones.
                    refreshing = true;
                }

            }

            @Override
            public void b() {
                // Returns the next success to append mode.
                refreshing = false;
            }
        });

        gifts  = new ArrayList<GiftModel>();

        giftAdapter  = new GiftAdapter(activity, gifts);

        giftAdapter.setOnGiftClickListener(this);

        giftListView.setAdapter(giftAdapter);

        // For the first load refreshing is still false, so results are appended to the empty list;
        // the loading dialog shown next is dismissed by either callback.
        requestGifts();

        showLoading("");

        giftListView.setOnItemClickListener(this);

    }

    private void requestGifts()
    {
        // The result comes back to the method annotated "getSuccess" or "getError".
        GiftController.getInstance(activity).queryGifts(getDialogName(), "getSuccess", "getError");
    }

    @CallbackMethad(id = "getSuccess")
    private void onGiftsLoaded(Object... results)
    {
        // Flags and the spinner are reset before the result is inspected, so a new pull is allowed
        // whatever the outcome.
        loadingGifts = false;
        loadingDialog.dismiss();
        refreshLayout.c();

        // Unchecked cast; anything other than a list in results[0] throws ClassCastException.
        List<GiftModel> loaded = (List<GiftModel>) results[0];

        if (loaded != null && loaded.size() > 0)
        {
            // refreshing is not cleared here; it stays true until the listener's b() resets it.
            if (this.refreshing)
            {
                this.gifts.clear();
            }

            this.gifts.addAll(loaded);

            // ListView item 出现动画
            TranslateAnimation animation = new TranslateAnimation(
                    giftListView.getWidth(), 0, 0, 0);
            animation.setDuration(300);
            // Each row starts 0.3 × 300 ms = 90 ms after the one before it and slides in from the
            // list's right edge.
            LayoutAnimationController controller = new LayoutAnimationController(animation,
                    0.3f);
            controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
            giftListView.setLayoutAnimation(controller);

            giftAdapter.notifyDataSetChanged();
        } else
        {
            // An empty answer with no rows on screen calls a(2) on the layout; with rows already
            // shown, a toast is shown instead.
            if (this.gifts.size() == 0)
            {
                refreshLayout.a(2);
            } else {
                if (loaded == null || loaded.size() == 0) {
                    Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                }
            }
        }

        Logger.log("getSuccess");

    }

    @CallbackMethad(id = "getError")
    private void onGiftsError(Object... results)
    {
        loadingGifts = false;
        loadingDialog.dismiss();
        refreshLayout.c();

        // The retry view is attached only when nothing is listed. Its click hides it, queries
        // again and shows the spinner.
        if (this.gifts.size() == 0) {
            refreshLayout.a(3);

            refreshLayout.b(3)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.setVisibility(View.GONE);
                            requestGifts();
                            showLoading("");
                        }
                    });
        }

        // Expects the message in results[1]; fewer than two results throws
        // ArrayIndexOutOfBoundsException.
        showToast(results[1].toString());
    }

    @CallbackMethad(id = "receiveGift")
    private void onReceiveGift(Object... params)
    {
        // Matches by giftId and copies claim state, code and remaining count onto every matching
        // entry, redrawing each one's row. The loop does not stop at the first match.
        GiftModel model = (GiftModel) params[0];

        int index = 0;
        for(GiftModel giftModel : this.gifts)
        {
            if (giftModel.giftId.equals(model.giftId))
            {
                giftModel.isReceive = true;
                giftModel.giftCode = model.giftCode;
                giftModel.giftRemain = model.giftRemain;
                refreshItem(index);
            }

            index++;
        }
    }

    @CallbackMethad(id = "receiveSuccess")
    private void onReceiveSuccess(GiftCode giftCode, int position)
    {
        loadingDialog.dismiss();

        // position is the adapter position that onGiftClick passed to receiveGift. The remaining
        // count is lowered by one locally, not taken from the response.
        gifts.get(position).isReceive = true;
        gifts.get(position).giftCode = giftCode.giftCode;
        gifts.get(position).giftRemain = gifts.get(position).giftRemain - 1;

        refreshItem(position);

        showToast("领取礼包成功");

        copyGiftCode(activity, gifts.get(position));
    }

    /**
     * Rebinds only a row that is on screen, because getChildAt counts from the first visible row.
     * For example, with first visible 5, item 7 is child 2, and item 3 is skipped until it is
     * scrolled into view.
     */
    private void refreshItem(int itemIdx)
    {
        int firstPos = giftListView.getFirstVisiblePosition();
        if (itemIdx - firstPos >= 0)
        {
            // getChildAt 使用相对于第一个可见项的位置
            View giftView = giftListView.getChildAt(itemIdx - firstPos);

            giftAdapter.bindView(giftView,itemIdx);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The clicked model is handed over through CacheManager under GIFT_CACHE_KEY rather than
        // fragment arguments, so the put must come before show.
        CacheManager.peekInstance().put(GiftDetailFragment.GIFT_CACHE_KEY, parent.getAdapter().getItem(position));

        GiftDetailFragment giftDetailDialog = new GiftDetailFragment();
        giftDetailDialog.show(getFragmentManager(), "GiftDetailDialog");
    }

    @Override
    public void onGiftClick(GiftModel gift, int position)
    {
        // A claimed gift only copies its code again. Otherwise a claim is sent, and its failure
        // goes to the same "getError" handler as list loading.
        if (gift.isReceive)
        {
            // 复制礼包码 到剪切板
            copyGiftCode(activity, gift);
        } else
        {
            GiftController.getInstance(activity)
                    .receiveGift(getDialogName(), gift.giftId, position, "receiveSuccess", "getError");

            showLoading("");
        }
    }

    /**
     * Static, so it works with any Context. It copies giftCode as plain text and confirms with a
     * toast.
     */
    public static void copyGiftCode(Context context, GiftModel gift)
    {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", gift.giftCode);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(context, "复制礼包成功", Toast.LENGTH_SHORT).show();

    }
}
