/*
 * Feeds a ViewPager from a fixed list of PageView objects, building each page's view on demand and
 * using that view itself as the page key. instantiateItem builds the view, attaches it to the
 * pager and then calls show on the page. destroyItem detaches the view, and isViewFromObject
 * matches a view to its key by equality. The three page-change callbacks do nothing.
 */
package za.co.cysato.gt.ui.adapter;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The Adapter class which loads the view pages.
 */

public final class StationPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener
{
    private final ViewGroup rootView;
    private final List<PageView> pages;
    private final LayoutInflater inflater;

    public StationPagerAdapter(ViewGroup rootView, final Context context, List<? extends PageView> pageList)
    {
        Intrinsics.checkParameterIsNotNull(rootView, "rootView");
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(pageList, "pageList");
        this.rootView = rootView;
        // The list is kept as given, so getPages and getPageItems return the very object the
        // caller passed in.
        this.pages = (List<PageView>) pageList;
        final LayoutInflater from = LayoutInflater.from(context);
        Intrinsics.checkExpressionValueIsNotNull(from, "LayoutInflater.from(context)");
        this.inflater = from;
    }

    @Override
    public int getCount()
    {
        return this.pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object any)
    {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(any, "any");
        // instantiateItem returns the page view as the key, so a view belongs to a key only when
        // the two are equal.
        return Intrinsics.areEqual(view, any);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int value) {

    }

    @Override
    public void onPageScrollStateChanged(int value) {

    }

    @Override
    public Object instantiateItem(final ViewGroup collection, int position)
    {
        Intrinsics.checkParameterIsNotNull(collection, "collection");
        PageView page = pages.get(position);
        // The view is built with rootView as its parent argument rather than the collection, and
        // is then added to the collection by hand. show runs only after the view is attached.
        View pageView = page.createView(inflater, rootView);
        collection.addView(pageView);
        page.show();
        return pageView;
    }

    @Override
    public void destroyItem(final ViewGroup collection, int position, Object view)
    {
        Intrinsics.checkParameterIsNotNull(collection, "collection");
        Intrinsics.checkParameterIsNotNull(view, "view");
        // The key is the view that instantiateItem returned, which is why it can be cast back to
        // View and removed.
        collection.removeView((View) view);
    }

    public final List<PageView> getPages() {
        return pages;
    }

    public final List<PageView> getPageItems() {
        return this.getPages();
    }
}
