// Stand-in for the Android support library's FragmentPagerAdapter: each page is a fragment that
// the FragmentManager adds into the pager (as its container), detaches when the page is dropped
// and attaches again when it comes back. The current page's fragment gets setUserVisibleHint(true),
// the others false.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    private Fragment mCurrentPrimaryItem;

    public FragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (container.getId() == View.NO_ID) container.setId(View.generateViewId());
        // The real adapter tags pages "android:switcher:" + id + ":" + getItemId(position) and
        // commits once in finishUpdate.
        String tag = "pager:" + container.getId() + ":" + position;
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (fragment != null) {
            ft.attach(fragment);
        } else {
            fragment = getItem(position);
            ft.add(container.getId(), fragment, tag);
        }
        if (fragment != mCurrentPrimaryItem) fragment.setUserVisibleHint(false);
        ft.commit();
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mFragmentManager.beginTransaction().detach((Fragment) object).commit();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment == mCurrentPrimaryItem) return;
        if (mCurrentPrimaryItem != null) mCurrentPrimaryItem.setUserVisibleHint(false);
        if (fragment != null) fragment.setUserVisibleHint(true);
        mCurrentPrimaryItem = fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
