/*
 * Shows stations as clickable text rows and reports the tapped station to a
 * StationSelectedListener. Each holder's click handler reads the station field set during binding.
 * The adapter then forwards that station through a private callback to the outer listener, so the
 * reported station is the one the row showed when it was clicked.
 */
package za.co.cysato.gt.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.entity.Station;
import za.co.cysato.gt.ui.manager.AppPreferences;

public class StationRecyclerAdapter extends RecyclerView.Adapter<StationRecyclerAdapter.ViewHolder>{
    private static final String TAG = StationRecyclerAdapter.class.getSimpleName();
    private AppPreferences prefs;
    private List<Station> items;
    private StationSelectedListener listener;

    // Holds the text view of a station row and the station it shows
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public Station station;
        private StationItemClickListener clickListener;
        /**
         * The click handler is registered once per holder and reads station at click time, so it
         * follows whatever onBindViewHolder last assigned. Before the first bind it would pass
         * null.
         */
        public ViewHolder(TextView v, StationItemClickListener listener) {
            super(v);
            mTextView = v;
            clickListener = listener;
            mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(v, station);
                }
            });
        }
    }

    public StationRecyclerAdapter(Context context, List<Station> dataset, StationSelectedListener stationSelectedListener) {
        this.items = dataset;
        this.listener = stationSelectedListener;
        this.prefs = new AppPreferences(context);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public StationRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        // create a new view
        View v;
        // The theme is read each time a holder is created, so holders made before a theme change
        // keep the old layout.
        if ("true".equals(prefs.loadPreference("isBlackTheme"))) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.add_station_item_dark, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.add_station_item, parent, false);
        }

        // The holder wraps only the itemText view taken from the inflated layout.
        ViewHolder vh = new ViewHolder((TextView)v.findViewById(R.id.itemText), new StationItemClickListener() {
            @Override
            public void onClick(View v, Station station) {
                listener.onStationSelected(station);
            }
        });
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Setting station here is what makes the click handler report the right station for a
        // reused holder.
        holder.station = items.get(position);
        holder.mTextView.setText(items.get(position).getName());
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public interface StationSelectedListener {
        void onStationSelected(Station station);
    }
    private interface StationItemClickListener {
        void onClick(View view, Station station);
    }
}
