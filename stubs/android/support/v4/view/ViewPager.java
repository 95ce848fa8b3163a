// Stand-in for the Android support library's ViewPager: pages from a PagerAdapter laid side by
// side and scrolled so that the current one fills the pager. It keeps the current page and
// mOffscreenPageLimit pages on each side instantiated, shows only the current page while at rest,
// tells its listeners of scrolls, page selections and scroll states, pages by horizontal drag,
// and animates page changes with mScroller.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * mItems keeps one {position, object} entry for each page from mCurItem minus mOffscreenPageLimit
 * to mCurItem plus it. Page p is laid out at p times the page width, and the pager scrolls to
 * mCurItem times that width. Unlike the library's ViewPager, this one makes every page but the
 * current one INVISIBLE while the scroll state is idle, and it draws no edge glow.
 */
public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0, SCROLL_STATE_DRAGGING = 1, SCROLL_STATE_SETTLING = 2;

    private static final Interpolator sInterpolator = new DecelerateInterpolator(2f);
    private static final int SETTLE_DURATION = 400;

    private Scroller mScroller;
    private PagerAdapter mAdapter;
    private final ArrayList<Object[]> mItems = new ArrayList<>(); // {position, object}
    private int mCurItem;
    private int mOffscreenPageLimit = 1;
    private int mScrollState = SCROLL_STATE_IDLE;
    private OnPageChangeListener mListener;
    private final ArrayList<OnPageChangeListener> mListeners = new ArrayList<>();
    private final int mTouchSlop;
    private float mDownX, mLastX;
    private boolean mDragging;

    private final Runnable mSettle = new Runnable() {
        @Override
        public void run() {
            boolean more = mScroller.computeScrollOffset();
            if (more) {
                scrollTo(mScroller.getCurrX(), 0);
                pageScrolled();
            }
            if (more && !mScroller.isFinished()) postOnAnimation(this);
            else setScrollState(SCROLL_STATE_IDLE);
        }
    };

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, sInterpolator);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.mPager = null;
            mAdapter.startUpdate(this);
            for (Object[] item : mItems) mAdapter.destroyItem(this, (Integer) item[0], item[1]);
            mAdapter.finishUpdate(this);
            mItems.clear();
            removeAllViews();
            mCurItem = 0;
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mPager = this;
            populate();
        }
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    /** Animates to the page once the pager has been laid out, as the real one does. */
    public void setCurrentItem(int item) {
        setCurrentItem(item, isLaidOut());
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() == 0) return;
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        if (item == mCurItem && mScrollState == SCROLL_STATE_IDLE) return;
        go(item, smoothScroll);
    }

    public void setOffscreenPageLimit(int limit) {
        limit = Math.max(1, limit);
        if (limit == mOffscreenPageLimit) return;
        mOffscreenPageLimit = limit;
        populate();
    }

    @Deprecated
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    void dataSetChanged() {
        int count = mAdapter.getCount();
        mCurItem = Math.max(0, Math.min(mCurItem, count - 1));
        populate();
        scrollTo(mCurItem * pageWidth(), 0);
    }

    private void go(int item, boolean smooth) {
        boolean changed = item != mCurItem;
        mCurItem = item;
        if (changed) {
            populate();
            for (OnPageChangeListener l : listeners()) l.onPageSelected(item);
        }
        int dx = item * pageWidth() - getScrollX();
        removeCallbacks(mSettle);
        if (smooth && dx != 0) {
            mScroller.startScroll(getScrollX(), 0, dx, 0, SETTLE_DURATION);
            setScrollState(SCROLL_STATE_SETTLING);
            postOnAnimation(mSettle);
        } else {
            mScroller.abortAnimation();
            scrollTo(getScrollX() + dx, 0);
            pageScrolled();
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    private void populate() {
        if (mAdapter == null) return;
        int start = Math.max(0, mCurItem - mOffscreenPageLimit);
        int end = Math.min(mAdapter.getCount() - 1, mCurItem + mOffscreenPageLimit);
        mAdapter.startUpdate(this);
        for (Iterator<Object[]> it = mItems.iterator(); it.hasNext(); ) {
            Object[] item = it.next();
            int position = (Integer) item[0];
            if (position < start || position > end) {
                it.remove();
                mAdapter.destroyItem(this, position, item[1]);
            }
        }
        for (int p = start; p <= end; p++) {
            if (find(p) == null) mItems.add(new Object[] {p, mAdapter.instantiateItem(this, p)});
        }
        Object[] current = find(mCurItem);
        mAdapter.setPrimaryItem(this, mCurItem, current != null ? current[1] : null);
        mAdapter.finishUpdate(this);
        for (int i = 0; i < getChildCount(); i++) updateVisibility(getChildAt(i));
        requestLayout();
    }

    private Object[] find(int position) {
        for (Object[] item : mItems) {
            if ((Integer) item[0] == position) return item;
        }
        return null;
    }

    private Object[] itemFor(View child) {
        for (Object[] item : mItems) {
            if (mAdapter.isViewFromObject(child, item[1])) return item;
        }
        return null;
    }

    private void updateVisibility(View child) {
        Object[] item = itemFor(child);
        if (item == null) return;
        boolean shown = mScrollState != SCROLL_STATE_IDLE || (Integer) item[0] == mCurItem;
        child.setVisibility(shown ? VISIBLE : INVISIBLE);
    }

    private void setScrollState(int state) {
        boolean changed = state != mScrollState;
        mScrollState = state;
        for (int i = 0; i < getChildCount(); i++) updateVisibility(getChildAt(i));
        if (changed) {
            for (OnPageChangeListener l : listeners()) l.onPageScrollStateChanged(state);
        }
    }

    private void pageScrolled() {
        int width = pageWidth();
        int x = getScrollX();
        int position = width > 0 ? x / width : mCurItem;
        int px = width > 0 ? x % width : 0;
        float offset = width > 0 ? (float) px / width : 0f;
        for (OnPageChangeListener l : listeners()) l.onPageScrolled(position, offset, px);
    }

    private ArrayList<OnPageChangeListener> listeners() {
        ArrayList<OnPageChangeListener> all = new ArrayList<>();
        if (mListener != null) all.add(mListener);
        all.addAll(mListeners);
        return all;
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        updateVisibility(child);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = pageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Object[] item = itemFor(child);
            if (item == null) continue;
            int left = getPaddingLeft() + (Integer) item[0] * width;
            child.layout(left, getPaddingTop(), left + width, getPaddingTop() + child.getMeasuredHeight());
        }
        if (mScrollState == SCROLL_STATE_IDLE) scrollTo(mCurItem * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move becomes a drag once its horizontal travel passes the touch slop, whatever
                // its vertical travel. The library's ViewPager also needs the horizontal move to
                // outweigh the vertical one before it takes over the touch.
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) startDrag(ev.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) return false;
        int width = pageWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) startDrag(ev.getX());
                if (mDragging) {
                    int max = (mAdapter.getCount() - 1) * width;
                    scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (mLastX - ev.getX()))), 0);
                    mLastX = ev.getX();
                    pageScrolled();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging && width > 0) {
                    mDragging = false;
                    // A drag of more than about a third of a page turns to the page it moved toward.
                    float pages = (float) getScrollX() / width;
                    // Only the final scroll position picks the page, because touch velocity is
                    // never tracked here, whereas in the library's ViewPager a fling also turns
                    // the page. For example, with a width of 1000, mCurItem 2 and a scroll of
                    // 2350, pages is 2.35, and floor(2.35 + 0.7) gives page 3.
                    int target = (int) Math.floor(pages + (pages > mCurItem ? 0.7f : 0.3f));
                    go(Math.max(0, Math.min(target, mAdapter.getCount() - 1)), true);
                }
                break;
        }
        return true;
    }

    private void startDrag(float x) {
        mDragging = true;
        mLastX = x;
        removeCallbacks(mSettle);
        mScroller.abortAnimation();
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
