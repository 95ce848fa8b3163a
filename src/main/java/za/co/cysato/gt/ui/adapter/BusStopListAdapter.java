/*
 * Lists bus stops, each row showing the public name field of a Stops entry in the fare-station row
 * layout. The layout follows the isBlackTheme preference at inflate time only, so existing rows
 * keep their theme while their text is rebound for each position.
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
import za.co.cysato.gt.ui.entity.Stops;
import za.co.cysato.gt.ui.manager.AppPreferences;

public class BusStopListAdapter extends BaseAdapter {

    private static final String TAG = BusStopListAdapter.class.getSimpleName();
    /**
     * Held by reference, not copied; getCount and getView read the caller's list live.
     */
    private List<Stops> _items;
    private LayoutInflater inflater;
    private AppPreferences prefs;

    public BusStopListAdapter(List<Stops> items, Context context) {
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

        if (row == null) {
            if("true".equals(prefs.loadPreference("isBlackTheme"))){
                row = inflater.inflate(R.layout.list_item_fare_station_dark, null);
            }else{
                row = inflater.inflate(R.layout.list_item_fare_station, null);
            }
        }

        TextView itemName = (TextView) row.findViewById(R.id.itemText);
        // Reads the name field directly; a null name leaves the row's text empty.
        itemName.setText(_items.get(position).name);

        return row;
    }
}
