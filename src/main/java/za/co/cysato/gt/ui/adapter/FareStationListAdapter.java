/*
 * Lists Station objects by name, one text row each in the fare-station layout. getItem returns the
 * Station itself, so a click handler can take the chosen station from it by position. The light or
 * dark layout is chosen from the isBlackTheme preference when a row is first inflated.
 */
package za.co.cysato.gt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.entity.Station;
import za.co.cysato.gt.ui.manager.AppPreferences;

public class FareStationListAdapter extends BaseAdapter {

    private static final String TAG = FareStationListAdapter.class.getSimpleName();
    private List<Station> stations;
    private LayoutInflater inflater;
    private AppPreferences prefs;

    public FareStationListAdapter(List<Station> stations, Context context) {
        this.stations = stations;
        inflater = LayoutInflater.from(context);
        prefs = new AppPreferences(context);
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public Object getItem(int position) {
        return stations != null ? stations.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0, so callers should use the position or getItem, not the id.
        return 0;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        if (row == null) {
            if("true".equals(prefs.loadPreference("isBlackTheme"))){
                row = inflater.inflate(R.layout.list_item_fare_station_dark, null);
            }else{
                row = inflater.inflate(R.layout.list_item_fare_station, null);
            }
        }

        TextView itemName = (TextView) row.findViewById(R.id.itemText);
        // Only the station name is shown; nothing else from the Station reaches the row.
        itemName.setText(stations.get(position).getName());

        return row;
    }
}
