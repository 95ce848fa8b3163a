// Stand-in for the Android support library's RecyclerView (recyclerview-v7): a ScrollView that,
// whenever its adapter or layout manager is set or the adapter reports a change, makes and binds one
// holder per item and lists them top to bottom (in rows of spanCount for a GridLayoutManager).
// Nothing is recycled.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {

    private final LinearLayout list;
    private Adapter adapter;
    private LayoutManager layoutManager;
    private int pendingScroll = -1;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.views.remove(this);
        this.adapter = adapter;
        if (adapter != null) adapter.views.add(this);
        fill();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        if (this.layoutManager != null) this.layoutManager.view = null;
        this.layoutManager = layoutManager;
        if (layoutManager != null) layoutManager.view = this;
        fill();
    }

    @SuppressWarnings("unchecked")
    void fill() {
        list.removeAllViews();
        // Like the real one, nothing is shown until both an adapter and a layout manager are set.
        if (adapter == null || layoutManager == null) return;
        int spans = layoutManager.spans();
        LinearLayout row = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            adapter.onBindViewHolder(holder, i);
            View item = holder.itemView;
            if (spans == 1) {
                list.addView(item);
                continue;
            }
            if (i % spans == 0) {
                row = new LinearLayout(getContext());
                row.setWeightSum(spans);
                list.addView(row);
            }
            ViewGroup.LayoutParams p = item.getLayoutParams();
            LinearLayout.LayoutParams cell = p instanceof MarginLayoutParams
                    ? new LinearLayout.LayoutParams((MarginLayoutParams) p)
                    : new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            cell.width = 0;
            cell.weight = 1;
            row.addView(item, cell);
        }
    }

    void scrollToItem(int position) {
        // Applied at the next layout, when the item's place is known.
        pendingScroll = position;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingScroll < 0 || layoutManager == null) return;
        View target = adapter != null && pendingScroll < adapter.getItemCount()
                ? list.getChildAt(pendingScroll / layoutManager.spans()) : null;
        pendingScroll = -1;
        if (target != null) scrollTo(0, list.getTop() + target.getTop());
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        final List<RecyclerView> views = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            for (RecyclerView view : views) view.fill();
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {

        RecyclerView view;

        int spans() {
            return 1;
        }

        /** Scrolls the list so that the item at this position is at the top (or as far as it goes). */
        public void scrollToPosition(int position) {
            if (view != null) view.scrollToItem(position);
        }
    }
}
