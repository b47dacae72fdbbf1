/*
 * Shows the coupons of one state and asks PayController to load them. The answer comes back
 * through the methods marked with CallbackMethad ids. The fragment registers itself under a
 * per-state tag in onCreate, starts the query in onCreateView and unregisters in onDestroy. The
 * success handler refills the list in place and reports the count. Because the adapter wraps that
 * same list, changes show after notifyDataSetChanged.
 */
package app.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import app.payment.PayController;
import cn.sy233.sdk.callback.CallbackManager;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.CouponModel;
import cn.sy233.sdk.usercenter.model.CouponParser;
import usercenter.adapter.CouponAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One coupon page: the coupons of one state (0 unused, 1 used, 2 expired), which is also the
 * CouponAdapter type they are drawn with. The number loaded is reported to the listener.
 */
public class CouponListFragment extends Fragment {

    public interface OnCountChangeListener {
        void onCountChanged(int state, int count);
    }

    private static final String ARG_STATE = "state";
    private static final int PAGE_SIZE = 100;

    private int state;
    /**
     * Set only by newInstance and not stored in the arguments, so a fragment the system recreates
     * has no listener and reports no counts.
     */
    private OnCountChangeListener countChangeListener;
    private ListView couponListView;
    /**
     * Shared with the adapter, so it is cleared and refilled in place and never replaced.
     */
    private List<CouponModel> coupons = new ArrayList<>();
    private CouponAdapter couponAdapter;

    public static CouponListFragment newInstance(int state, OnCountChangeListener listener) {
        CouponListFragment fragment = new CouponListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STATE, state);
        fragment.setArguments(args);
        fragment.countChangeListener = listener;
        return fragment;
    }

    // Each page has its own callback key, so the three pages' answers do not mix.
    private String getCallbackTag() {
        return "CouponListFragment" + state;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments that newInstance sets; state 0 is used if the key is absent.
        state = getArguments().getInt(ARG_STATE, 0);
        CallbackManager.getInstance().register(getCallbackTag(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        couponListView = new ListView(getActivity());
        couponListView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        couponAdapter = new CouponAdapter(getActivity(), coupons, state);
        couponListView.setAdapter(couponAdapter);
        // Runs again every time the view is created and asks for up to PAGE_SIZE coupons of this
        // state. The answer goes to getSuccess or getError under this page's own tag.
        PayController.getInstance(getActivity()).queryCoupons(getCallbackTag(), state, 0, PAGE_SIZE, 1, "getSuccess", "getError");
        return couponListView;
    }

    @CallbackMethad(id = "getSuccess")
    private void onLoadSuccess(CouponParser couponParser) {
        coupons.clear();
        // A null list leaves the page empty, and the listener is told 0.
        if (couponParser.couponList != null) {
            coupons.addAll(couponParser.couponList);
        }
        couponAdapter.notifyDataSetChanged();
        if (countChangeListener != null) {
            countChangeListener.onCountChanged(state, coupons.size());
        }
    }

    @CallbackMethad(id = "getError")
    private void onLoadError(Object... args) {
        // args[1] holds the message string.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), String.valueOf(args[1]), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate and uses the same per-state tag.
        CallbackManager.getInstance().unregister(getCallbackTag());
    }
}
