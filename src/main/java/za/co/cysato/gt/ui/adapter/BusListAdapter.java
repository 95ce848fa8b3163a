/*
 * Shows bus areas as one text row each, using the area name from BusCalculator.Area. The dark or
 * light row layout is chosen from the isBlackTheme preference only when a row is first inflated.
 * Recycled rows keep the layout they were built with and only get new text.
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
import za.co.cysato.gt.ui.helper.BusCalculator;
import za.co.cysato.gt.ui.manager.AppPreferences;

public class BusListAdapter extends BaseAdapter {

    private static final String TAG = BusListAdapter.class.getSimpleName();
    private List<BusCalculator.Area> _items;
    private LayoutInflater inflater;
    private AppPreferences prefs;
    public BusListAdapter(List<BusCalculator.Area> items, Context context) {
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
        // Every row reports id 0, so nothing may rely on row ids to tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        if(row == null) {
            // Only the exact string "true" picks the dark layout; a missing or different value
            // picks the light one.
            if("true".equals(prefs.loadPreference("isBlackTheme"))){
                row = inflater.inflate(R.layout.add_station_item_dark, null);
            }else{
                row = inflater.inflate(R.layout.add_station_item, null);
            }
        }

        TextView itemName = (TextView) row.findViewById(R.id.itemText);
        itemName.setText(_items.get(position).getAreaName());

        return row;
    }
}
