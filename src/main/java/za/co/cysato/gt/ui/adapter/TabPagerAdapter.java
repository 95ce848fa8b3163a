/*
 * Feeds fragments to a ViewPager through FragmentPagerAdapter, with fragments and titles held in
 * two parallel lists that must stay index-aligned.
 */
package za.co.cysato.gt.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over fragments added in order, each titled by the title added with it.
 */
public final class TabPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();


    public TabPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public TabPagerAdapter(FragmentManager manager, List<Fragment> fragments, List<String> titles) {
        super(manager);
        // Both lists are copied in order; titles needs at least as many entries as fragments, or
        // getPageTitle fails for the extra positions.
        this.fragments.addAll(fragments);
        this.titles.addAll(titles);
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    public final void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Returns the live backing list, not a copy; adding through it changes getCount without adding
     * a title.
     */
    public final List<Fragment> getFragments() {
        return fragments;
    }
}
