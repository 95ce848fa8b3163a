// Stand-in for the Android support library's GridLayoutManager (recyclerview-v7): tells the
// stand-in RecyclerView to lay its items out in rows of spanCount equal-width cells.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        // No check here; the real one throws IllegalArgumentException for a span count below 1.
        this.spanCount = spanCount;
    }

    @Override
    int spans() {
        return spanCount;
    }
}
