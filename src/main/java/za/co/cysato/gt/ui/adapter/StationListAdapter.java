/*
 * Shows train stations in a RecyclerView, one card per TrainStation with its short name, and
 * reports taps through a callback supplied by the caller. setItems fills the list the adapter owns
 * and forces a full rebind. The RecyclerView then calls onCreateViewHolder, which hands off to
 * createHolder to inflate a light or dark row. It also calls onBindViewHolder, which hands off to
 * bindHolder to fill a StationViewHolder from the item at that position. The theme is fixed at
 * construction, so every row of one adapter uses the same layout.
 */
package za.co.cysato.gt.ui.adapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.data.TrainStation;
import za.co.cysato.gt.ui.util.ListExtensionsKt;

public final class StationListAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Set once in the constructor and read by createHolder for every row, so changing the theme
     * needs a new adapter.
     */
    private final boolean showDark;
    private final Function1<TrainStation, Unit> listener;
    private final ArrayList<TrainStation> items;

    public StationListAdapter(Context context, boolean showDark, Function1<? super TrainStation, Unit> listener) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.context = context;
        this.showDark = showDark;
        // The cast only narrows the wildcard type; the callback is only ever invoked with
        // TrainStation values taken from items.
        this.listener = (Function1<TrainStation, Unit>) listener;
        // The field is never reassigned; setItems changes its contents, so getItemCount and
        // bindHolder always read the same list object.
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The second argument receives the view type from onCreateViewHolder, not a position, and is
     * ignored; only showDark picks the layout. The row is inflated against parent without being
     * attached, because RecyclerView adds it itself.
     */
    public StationViewHolder createHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(showDark ? R.layout.train_station_list_item_dark : R.layout.train_station_list_item, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(cont\u2026list_item, parent, false)");
        return new StationViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates StationViewHolder instances.
        bindHolder((StationViewHolder) holder, position);
    }

    public final void setItems(List<TrainStation> list) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        // Old contents are replaced through the replaceAll helper. notifyDataSetChanged then makes
        // the RecyclerView rebind every visible row; an empty list leaves zero rows.
        ListExtensionsKt.replaceAll(items, list);
        notifyDataSetChanged();
    }

    public void bindHolder(StationViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // position must lie between 0 and size minus 1, otherwise ArrayList.get throws
        // IndexOutOfBoundsException.
        TrainStation item = items.get(position);
        Intrinsics.checkExpressionValueIsNotNull(item, "data[position]");
        holder.bind(item, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static final class StationViewHolder extends RecyclerView.ViewHolder {

        private final Context context;
        private final CardView cardView;
        private final TextView titleText;

        public StationViewHolder(Context context, View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            this.context = context;
            // Both view lookups run once per holder and are kept in fields, so bind does no view
            // searches when rows are recycled.
            CardView cardLayout = (CardView) itemView.findViewById(R.id.content_layout);
            Intrinsics.checkExpressionValueIsNotNull(cardLayout, "itemView.content_layout");
            this.cardView = cardLayout;
            TextView titleView = (TextView) itemView.findViewById(R.id.title_text);
            Intrinsics.checkExpressionValueIsNotNull(titleView, "itemView.title_text");
            this.titleText = titleView;
        }

        public final void bind(TrainStation item, Function1<? super TrainStation, Unit> listener) {
            Intrinsics.checkParameterIsNotNull(item, "item");
            Intrinsics.checkParameterIsNotNull(listener, "listener");
            titleText.setText(item.getShortName());
            // Each bind sets a new listener, replacing the one from the previous item, so a
            // recycled card reports the station it currently shows.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    listener.invoke(item);
                }
            });
        }
    }
}
