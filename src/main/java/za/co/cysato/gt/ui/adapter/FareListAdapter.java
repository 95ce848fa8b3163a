/*
 * Renders a list of strings as rows in the fare-station layout, one string per row. The theme is
 * decided for each newly inflated row from the isBlackTheme preference. After a theme change, only
 * rows created later use the new layout.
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
import za.co.cysato.gt.ui.manager.AppPreferences;

public class FareListAdapter extends BaseAdapter {

    private static final String TAG = FareListAdapter.class.getSimpleName();
    /**
     * The caller's list itself; each getView reads it live by position.
     */
    private List<String> items;
    private LayoutInflater inflater;
    private AppPreferences prefs;

    public FareListAdapter(List<String> items, Context context) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        prefs = new AppPreferences(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        // An existing row skips inflation and the preference lookup, so it keeps whichever layout
        // it was made with.
        if (row == null) {
            if("true".equals(prefs.loadPreference("isBlackTheme"))){
                row = inflater.inflate(R.layout.list_item_fare_station_dark, null);
            }else{
                row = inflater.inflate(R.layout.list_item_fare_station, null);
            }
        }

        TextView itemName = (TextView) row.findViewById(R.id.itemText);
        itemName.setText(items.get(position));

        return row;
    }
}
