/*
 * Turns vertical scrolling of this list into show or hide calls on a MainActivityCallback.
 * setListener installs an OnScrollListener that compares each scroll offset with the one from the
 * previous callback. Moving up by more than BUFFER pixels shows the navigation, moving down by
 * more hides it, and an empty visible range shows it. Calling setListener replaces any earlier
 * scroll listener.
 */
package za.co.cysato.gt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;

import za.co.cysato.gt.ui.listenerinterface.MainActivityCallback;

public class ScrollDetectingListView extends ListView {

    private static final int BUFFER = 10;
    private int mLastFirstVisibleItem;
    private boolean mIsScrollingUp;

    public ScrollDetectingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(final MainActivityCallback listener) {

        setOnScrollListener(new OnScrollListener() {

            private int mInitialScroll = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                int scrolledOffset = computeVerticalScrollOffset();
                // Builds a dead zone of BUFFER pixels around the last offset: after 100, an offset
                // of 85 shows the navigation, 115 hides it and 95 does nothing.
                int neg = mInitialScroll - BUFFER;
                int pos = mInitialScroll + BUFFER;

                if (visibleItemCount == 0) {
                    listener.showNavigation(true);
                }

                Log.d("scrollview", "[" + scrolledOffset + "] neg : " + neg + ", pos : " + pos);
                // neg is positive only when the previous offset was above BUFFER, so near the top
                // of the list no show or hide is sent here.
                if (pos > 0 && neg > 0) { //init value
                    if (scrolledOffset < neg) {
                        listener.showNavigation(true);
                    } else if (scrolledOffset > pos) {
                        listener.showNavigation(false);
                    }
                }
                // Only the step since the previous callback counts, so scrolling in steps of
                // BUFFER pixels or less never toggles the navigation.
                mInitialScroll = scrolledOffset;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reacts only to scroll-state changes from this list itself; when the first
                // visible item stays the same, mIsScrollingUp keeps its earlier value.
                if (view.getId() == ScrollDetectingListView.this.getId()) {
                    final int currentFirstVisibleItem = ScrollDetectingListView.this
                            .getFirstVisiblePosition();

                    if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                        mIsScrollingUp = false;
                    } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                        mIsScrollingUp = true;
                    }

                    mLastFirstVisibleItem = currentFirstVisibleItem;
                }
            }
        });
    }
}
