package za.co.cysato.gt.ui.widget.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled by its adapter's page titles: tapping a tab
 * shows its page, and a bar under the tab of the page shown marks it.
 */
public class SlidingTabLayout extends LinearLayout {

    private final Paint indicatorPaint = new Paint();
    private int[] indicatorColors = {0xFF000000};
    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups are flagged not to draw by default; clearing the flag keeps the row's own
        // drawing from being skipped.
        setWillNotDraw(false);
    }

    /** The colour of the bar under the tab at position p is colors[p % colors.length]. */
    public void setSelectedIndicatorColors(int... colors) {
        // Needs at least one colour: an empty array makes the modulo in dispatchDraw throw.
        indicatorColors = colors;
        invalidate();
    }

    /** A line of the first colour between tabs. */
    public void setDividerColors(int... colors) {
        GradientDrawable divider = new GradientDrawable();
        // Only the first colour is used; a call with none throws.
        divider.setColor(colors[0]);
        divider.setSize(2, 1);
        setDividerDrawable(divider);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
    }

    public void setViewPager(final ViewPager pager) {
        viewPager = pager;
        // Clearing first makes a second call rebuild the tabs rather than add to them.
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 shares the row equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Redraws so the bar moves under the newly selected tab.
                invalidate();
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The bounds check skips the bar when the current page has no tab, e.g. after the adapter
        // gained pages.
        if (viewPager != null && viewPager.getCurrentItem() < getChildCount()) {
            int position = viewPager.getCurrentItem();
            View tab = getChildAt(position);
            indicatorPaint.setColor(indicatorColors[position % indicatorColors.length]);
            // Drawn after the children so it lies over them; it is 1/12 of the row's height, e.g.
            // 4 px in a 48 px row.
            canvas.drawRect(tab.getLeft(), getHeight() - getHeight() / 12f, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
