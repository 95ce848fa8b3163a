package za.co.cysato.gt.ui.adapter;

import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.r;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over fragments added in order; titles are kept in step with fragments but are not
 * read here.
 */
public final class TabPagerAdapter extends r {

    private final ArrayList<i> fragments = new ArrayList();
    private final ArrayList<String> titles = new ArrayList<>();


    public TabPagerAdapter(n manager) {
        super(manager);
    }

    @Override
    public i a(int i) {
        return fragments.get(i);
    }

    /**
     * Fragment and title are appended together, so index i in both lists refers to the same page.
     */
    public final void addFragment(i fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public final List<i> getFragments() {
        return fragments;
    }
}
