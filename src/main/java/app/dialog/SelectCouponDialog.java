/*
 * Lists coupons for selection in a pull-to-refresh ListView that has a "no coupon" header row.
 * Coupons handed to the constructor show at once. A pull either reloads page 1 or fetches the next
 * page through PayController, and the results return through the "getSuccess" and "getError"
 * callback ids. The loading flag blocks overlapping requests, refreshing decides whether a result
 * replaces or extends the list, and a failed page rolls pageNumber back. Picking a row dispatches
 * "onCouponSelect" to GameChargeDialog and closes the dialog.
 */
package app.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.core.DensityUtil;
import app.core.Logger;
import app.core.ResourceUtils;
import app.payment.PayController;
import cn.sy233.sdk.callback.CallbackManager;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.CouponModel;
import cn.sy233.sdk.usercenter.model.CouponParser;
import cn.sy233.sdk.view.DialogHelper;

import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.jwenfeng.library.pulltorefresh.a_2;

import java.util.ArrayList;
import java.util.List;

import usercenter.adapter.CouponAdapter;

/**
 * 优惠券选择
 */
public class SelectCouponDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    private static String ARG_KEY = "data1";
    private ListView couponListView;
    private CouponAdapter couponAdapter;
    private PullToRefreshLayout refreshLayout;
    /**
     * Each request asks for 100 items. pageNumber is 1-based and returns to 1 on every refresh.
     */
    protected int pageSize = 100;
    protected int pageNumber = 1;
    /**
     * The same list instance backs the adapter: clear and addAll followed by notifyDataSetChanged
     * update the display, so the field must not be reassigned once the adapter exists.
     */
    private List<CouponModel> coupons;
    /**
     * When true, the next successful load replaces the list instead of appending to it. loading
     * stays true until a success or error handler runs, which ignores pulls made while a request
     * is in flight.
     */
    private boolean refreshing = false;
    boolean loading = false;

    /**
     * Used when the system recreates the dialog. The handed-in coupons are gone then, so the list
     * starts empty (see initView) until a pull loads them again.
     */
    public SelectCouponDialog() {
    }

    public SelectCouponDialog(List<CouponModel> coupons) {
        this.coupons = coupons;
    }

    /**
     * cover goes into the arguments, but the coupons are held only in the field.
     */
    public static SelectCouponDialog newInstance(int cover, List<CouponModel> coupons) {
        SelectCouponDialog dialog = new SelectCouponDialog(coupons);
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_KEY, cover);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        int layoutId = ResourceUtils.getLayoutId(activity, "sy233dialog_select_coupon");
        // initRootView must run before initView, whose findViewByName lookups depend on it.
        rootView = layoutInflater.inflate(layoutId, null);
        initRootView(rootView);
        setTitle("选择优惠券");
        initView();
        return rootView;
    }

    @Override
    public String getDialogName() {
        return "SelectCouponListDialog";
    }

    private void initView() {
        refreshLayout = (PullToRefreshLayout) findViewByName("sy233refresh_layout");
        this.couponListView = (ListView) findViewByName("sy233list_view");
        this.couponListView.setBackgroundColor(activity.getResources().getColor(ResourceUtils.getColorId(activity, "sy233bg")));
        refreshLayout.setRefreshListener(new a_2() {
            // 下拉刷新
            @Override
            public void a() {
                if (!loading) {
                    loading = true;
                    pageNumber = 1;
                    loadCoupons();
                    refreshing = true;
                }
            }

            // 上拉加载更多
            @Override
            public void b() {
                if (!loading) {
                    loading = true;
                    refreshing = false;
                    // Advances to the next page; onLoadError undoes this step if the request
                    // fails.
                    pageNumber++;
                    loadCoupons();
                }
            }

        });
        // The list is null after a system recreation through the no-arg constructor.
        if (coupons == null) {
            coupons = new ArrayList<>();
        }
        this.couponAdapter = new CouponAdapter(activity, this.coupons, CouponAdapter.TYPE_SELECTABLE);
        this.couponListView.setAdapter(this.couponAdapter);
        TextView headerTextView = new TextView(activity);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout headerView = new FrameLayout(activity);
        headerTextView.setLayoutParams(layoutParams);
        headerTextView.setGravity(Gravity.CENTER);
        headerTextView.setPadding(DensityUtil.dpToPx(activity, 10.0F),
                DensityUtil.dpToPx(activity, 10.0F),
                DensityUtil.dpToPx(activity, 10.0F),
                DensityUtil.dpToPx(activity, 10.0F));
        headerTextView.setText("不使用优惠券");
        headerTextView.setTextSize(16);
        headerTextView.setBackgroundDrawable(activity.getResources()
                .getDrawable(ResourceUtils.getDrawableId(activity, "sy233no_select_coupon_bg")));
        headerView.addView(headerTextView);
        // The header occupies position 0, which shifts every coupon down by one in onItemClick.
        this.couponListView.addHeaderView(headerView);
        this.couponListView.setOnItemClickListener(this);
        // The handed-in coupons show at once. The loading dialog is only created here, not shown, so
        // the load handlers after a pull can dismiss it.
        loadingDialog = DialogHelper.createLoadingDialog(activity, "加载数据中...");
    }

    private void loadCoupons() {
        // The results return to the methods tagged "getSuccess" and "getError", routed by this
        // dialog's name.
        PayController.getInstance(activity).queryCoupons(getDialogName(), 0, 5000, pageSize, pageNumber, "getSuccess", "getError");
    }

    @CallbackMethad(id = "getSuccess")
    private void onLoadSuccess(CouponParser couponParser) {
        loading = false;
        loadingDialog.dismiss();
        refreshLayout.c();
        if (couponParser.couponList != null && couponParser.couponList.size() > 0) {
            if (refreshing) {
                coupons.clear();
            }
            coupons.addAll(couponParser.couponList);
            TranslateAnimation animation = new TranslateAnimation(couponListView.getWidth(), 0, 0, 0);
            animation.setDuration(300);
            LayoutAnimationController controller = new LayoutAnimationController(animation, 0.3f);
            controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
            couponListView.setLayoutAnimation(controller);
            couponAdapter.notifyDataSetChanged();
        } else if (coupons.size() == 0) {
            refreshLayout.a(2);
        } else if (couponParser.couponList == null || couponParser.couponList.size() == 0) {
            Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
        }
        Logger.log("getSuccess");
    }

    @CallbackMethad(id = "getError")
    private void onLoadError(Object... args) {
        this.loading = false;
        this.loadingDialog.dismiss();
        refreshLayout.c();
        // Undoes the increment made in b() so the next pull retries the same page; for example, a
        // failure on page 3 leaves 2. The value never drops below 1.
        if (this.pageNumber > 1) {
            this.pageNumber--;
        }
        // Only when nothing is shown does the view from b(3) get a click handler. That handler
        // reloads page 1, hides the view and shows the loading dialog.
        if (this.coupons.size() == 0) {
            refreshLayout.a(3);
            View view = refreshLayout.b(3);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    pageNumber = 1;
                    loadCoupons();
                    v.setVisibility(View.GONE);
                    showLoading("加载数据中...");
                }
            });
        }
        // The error arguments are expected to carry the message at index 1.
        showToast(args[1].toString());
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The header row sends a CouponModel with isNull set to stand for "no coupon". Any other
        // row maps to coupons.get(position - 1); for example, position 3 picks index 2.
        if (position == 0) {
            CouponModel couponModel = new CouponModel();
            couponModel.isNull = true;
            CallbackManager.getInstance().dispatch("onCouponSelect", "GameChargeDialog", true, couponModel);
        } else {
            CallbackManager.getInstance().dispatch("onCouponSelect", "GameChargeDialog", true, this.coupons.get(position - 1));
        }

        dismiss();
    }
}
