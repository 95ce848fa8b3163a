/*
 * Lists Schedule entries by name, one text row per entry, in the station-item layouts. The dark
 * variant is inflated only when the isBlackTheme preference reads exactly "true". That preference
 * is checked only when a new row has to be made, so a recycled row keeps its earlier theme and
 * just has its text replaced.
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
import za.co.cysato.gt.ui.entity.Schedule;
import za.co.cysato.gt.ui.manager.AppPreferences;

public class BusScheduleListAdapter extends BaseAdapter {

    private static final String TAG = BusScheduleListAdapter.class.getSimpleName();
    private List<Schedule> _items;
    private LayoutInflater inflater;
    private AppPreferences prefs;
    public BusScheduleListAdapter(List<Schedule> items, Context context) {
        _items = items;
        inflater = LayoutInflater.from(context);
        prefs = new AppPreferences(context);
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public Object getItem(int position) {
        return _items != null ? _items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        // A non-null row is a recycled one, so it skips both inflation and the preference lookup.
        if(row == null) {
            if("true".equals(prefs.loadPreference("isBlackTheme"))){
                row = inflater.inflate(R.layout.add_station_item_dark, null);
            }else{
                row = inflater.inflate(R.layout.add_station_item, null);
            }
        }

        TextView itemName = (TextView) row.findViewById(R.id.itemText);
        // The text comes from Schedule.getName for this position.
        itemName.setText(_items.get(position).getName());

        return row;
    }
}
