package za.co.cysato.gt.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over fragments added in order; titles are kept in step with fragments but are not
 * read here.
 */
public final class TabPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragments = new ArrayList();
    private final ArrayList<String> titles = new ArrayList<>();


    public TabPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    /**
     * Fragment and title are appended together, so index i in both lists refers to the same page.
     */
    public final void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public final List<Fragment> getFragments() {
        return fragments;
    }
}
