/*
 * Lists the user's transaction records one page at a time in a pull-to-refresh list. initViews
 * wires the refresh listener, the adapter and item clicks, then requests page 1. Each request asks
 * AccountManager for PAGE_SIZE records of the current page and answers through "getSuccess" or
 * "getError". The loading flag keeps pull gestures to one request at a time, and isRefresh decides
 * whether a result replaces or extends the records. Tapping a row opens its detail dialog.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.core.Logger;
import app.payment.AccountManager;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.TransactionRecordModel;
import cn.sy233.sdk.usercenter.model.TransactionRecordParse;
import cn.sy233.sdk.view.ConsumeRecordView;

import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.jwenfeng.library.pulltorefresh.a_2;

import java.util.ArrayList;
import java.util.List;

import usercenter.adapter.TransactionRecordAdapter;

public class RecordDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    private List<TransactionRecordModel> records;
    private TransactionRecordAdapter adapter;
    private ListView listView;
    private boolean isRefresh = false;
    protected int PAGE_SIZE = 10;
    protected int page = 1;
    private View placeholderView;
    PullToRefreshLayout refreshLayout;
    /**
     * True while a pull-started request is out; both result handlers clear it. The initial load
     * and the retry view do not set it.
     */
    boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ConsumeRecordView recordView = new ConsumeRecordView(activity);
        initRootView(recordView);
        initViews();
        return recordView;
    }

    @Override
    public String getDialogName() {
        return "RecordDialog";
    }

    public void initViews() {
        listView = (ListView) findViewById(810);
        refreshLayout = (PullToRefreshLayout) findViewById(811);
        refreshLayout.setRefreshListener(new a_2() {
            // pull down: reload the first page
            @Override
            public void a() {
                if (!loading) {
                    loading = true;
                    page = 1;
                    loadRecords();
                    isRefresh = true;
                }
            }

            // pull up: load the next page
            @Override
            public void b() {
                if (!loading) {
                    loading = true;
                    isRefresh = false;
                    page++;
                    loadRecords();
                }
            }
        });
        // The adapter holds this same list, so changing records and then calling
        // notifyDataSetChanged updates the view.
        records = new ArrayList<>();
        adapter = new TransactionRecordAdapter(activity, records);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The first request runs with page 1 and isRefresh false; since records is empty,
        // appending gives the same result as replacing.
        loadRecords();
        showLoading("加载数据中...");
    }


    private void loadRecords() {
        AccountManager.getInstance(activity)
                .queryTransactionList(getDialogName(), PAGE_SIZE, page, "getSuccess", "getError");
    }

    @CallbackMethad(id = "getSuccess")
    private void onRecordsLoaded(TransactionRecordParse parse) {
        loading = false;
        loadingDialog.dismiss();
        refreshLayout.c();
        // An empty or missing page leaves the current records alone. With nothing loaded yet the
        // layout shows its empty view; otherwise the user is told there are no more records.
        if (parse.itemList == null || parse.itemList.size() <= 0) {
            if (records.size() == 0) {
                // empty state
                refreshLayout.a(2);
            } else if (parse.itemList == null || parse.itemList.size() == 0) {
                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (isRefresh) {
                records.clear();
            }
            records.addAll(parse.itemList);
            // Rows slide in from the right: each starts one list width to the side and moves to 0
            // over 300 ms, and each next row starts 0.3 of that, 90 ms, later.
            TranslateAnimation translateAnimation = new TranslateAnimation(listView.getWidth(), 0, 0, 0);
            translateAnimation.setDuration(300);
            LayoutAnimationController layoutAnimationController = new LayoutAnimationController(translateAnimation, 0.3f);
            layoutAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
            listView.setLayoutAnimation(layoutAnimationController);
            adapter.notifyDataSetChanged();
        }
        Logger.log("getSuccess");
    }

    @CallbackMethad(id = "getError")
    private void onRecordsLoadError(Object... args) {
        loading = false;
        loadingDialog.dismiss();
        refreshLayout.c();
        // Undoes the increment of a failed pull-up so the next pull-up asks for the same page
        // again; a failed page 3 leaves page at 2. Page never drops below 1.
        if(page>1){
            page--;
        }
        if (records.size() == 0) {
            // error state; tapping its view retries
            refreshLayout.a(3);
            View view = refreshLayout.b(3);
            setRetryListener(view);
        }
        // The second dispatch argument is shown as the error message.
        showToast(args[1].toString());
    }

    private void setRetryListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry always restarts from page 1 and hides the error view while the request
                // runs.
                page = 1;
                loadRecords();
                v.setVisibility(View.GONE);
                showLoading("加载数据中...");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes records directly, so the list must hold no header rows.
        TransactionDetailDialog.newInstance(records.get(position)).show(getFragmentManager(), "TransactionDetailDialog");
    }
}
