/*
 * Batches page adds, reattaches and detaches into one FragmentTransaction per pager update.
 * instantiateItem and destroyItem open the transaction lazily, and finishUpdate commits it and
 * runs it at once. Each page is found again through a tag built from the container id and the
 * position, so getItem is called only when no fragment with that tag exists. setPrimaryItem tracks
 * the page in front and moves menu visibility and the user-visible hint to it.
 */
package app.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager adapter whose pages are android.app.Fragment instances kept in the given
 * FragmentManager. A page that leaves the pager is detached, not removed, so it keeps its state
 * and is attached again when it comes back.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * Open from the first instantiateItem or destroyItem call of an update until finishUpdate, and
     * null otherwise.
     */
    private FragmentTransaction currentTransaction = null;
    /**
     * The page last made primary; every other page is kept with its menu and visible hint turned
     * off.
     */
    private Fragment currentPrimaryItem = null;

    public BasePagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    /**
     * The fragment shown at the position. Called once per position, when it is first needed.
     */
    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // The tag ties the fragment to this container and position: container id 7 and position 2
        // give android:switcher:7:2.
        String name = "android:switcher:" + container.getId() + ":" + position;
        // A fragment the manager still holds, whether detached earlier or restored after the
        // activity was recreated, is reattached instead of being built again.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            currentTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            currentTransaction.add(container.getId(), fragment, name);
        }
        // New and reattached pages start hidden; setPrimaryItem later turns on the page in front.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Detaching destroys the page's view but keeps the fragment and its state in the manager,
        // so instantiateItem can find it by tag and reattach it.
        currentTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // The pages' views are added to the pager when the transaction runs.
        if (currentTransaction != null) {
            // Allows the commit even after the activity has saved its state, at the cost of losing
            // this change if the activity is then restored.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            // Running the transaction now creates the pages' views before the pager asks
            // isViewFromObject about them.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This matches only once the fragment's view exists, which the executePendingTransactions
        // call in finishUpdate ensures.
        return ((Fragment) object).getView() == view;
    }
}
