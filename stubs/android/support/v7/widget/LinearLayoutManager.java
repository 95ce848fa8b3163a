// Stand-in for the Android support library's LinearLayoutManager (recyclerview-v7): tells the
// stand-in RecyclerView to list its items in one vertical column.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
