/*
 * Shows coupons on three tabbed pages, with one CouponListFragment for each state index 0, 1 and
 * 2. Each fragment reports its count through the adapter's OnCountChangeListener. The adapter
 * forwards that count to updateTabTitle, which rebuilds that page's title from the base title and
 * refreshes the tab strip.
 */
package app.dialog;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;
import app.core.ResourceUtils;
import app.fragment.BasePagerAdapter;
import app.fragment.CouponListFragment;

public class CouponDialog extends BaseDialogFragment {

    /**
     * Fixed base titles; pageTitles is rebuilt from these each time, so counts never pile up in a
     * title.
     */
    private String[] baseTitles = {"未使用", "已使用", "已过期"};
    private String[] pageTitles = {"未使用", "已使用", "已过期"};
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "sy233coupon_popu"), null);
        initRootView(rootView);
        setTitle("优惠券");
        viewPager = (ViewPager) findViewByName("viewpager");
        tabStrip = (PagerSlidingTabStrip) findViewByName("pagertab_strip");
        initPager();
        // A limit of 3 with three pages keeps every page alive, so each list stays loaded while
        // switching tabs.
        viewPager.setOffscreenPageLimit(3);
        return rootView;
    }

    public void updateTabTitle(int position, int count) {
        // For example, position 1 with count 4 gives the second base title followed by "(4)".
        // position must be 0 to 2 to fit both arrays.
        pageTitles[position] = baseTitles[position] + "(" + count + ")";
        tabStrip.notifyDataSetChanged();
    }

    @Override
    public String getDialogName() {
        return "CouponDialog";
    }

    private void initPager() {
        viewPager.setAdapter(new CouponPagerAdapter(getChildFragmentManager()));
        tabStrip.setViewPager(viewPager);
    }

    class CouponPagerAdapter extends BasePagerAdapter implements CouponListFragment.OnCountChangeListener {

        private List<CouponListFragment> fragments = new ArrayList<>();

        public CouponPagerAdapter(FragmentManager fm) {
            super(fm);
            // The index given to each fragment is the state it reports back, and it doubles as the
            // tab position in onCountChanged.
            fragments.add(CouponListFragment.newInstance(0, this));
            fragments.add(CouponListFragment.newInstance(1, this));
            fragments.add(CouponListFragment.newInstance(2, this));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void onCountChanged(int state, int count) {
            updateTabTitle(state, count);
        }
    }
}
