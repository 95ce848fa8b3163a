/*
 * Supplies Station entries to a spinner, one name per row, with the row layout chosen from the
 * isBlackTheme preference when a view is first inflated. BaseAdapter's default getDropDownView
 * calls getView, so the open drop-down uses these same rows.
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

/**
 * Spinner adapter showing station names.
 */
public class SpinnerListAdapter extends BaseAdapter {

    private static final String TAG = SpinnerListAdapter.class.getSimpleName();

    /**
     * The caller's list is held by reference, so later changes to it show up on the next getCount
     * and getView.
     */
    private List<Station> stations;
    private LayoutInflater inflater;
    private AppPreferences prefs;

    public SpinnerListAdapter(List<Station> stations, Context context) {

        this.stations = stations;
        this.inflater = LayoutInflater.from(context);
        prefs = new AppPreferences(context);
    }

    @Override
    public int getCount() {
        // The stations list must be non-null here, since size() is called on it directly.
        return stations.size();
    }

    @Override
    public Object getItem(int position) {

        return stations != null ? stations.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null) {

            // The theme is read only for new views; a recycled view keeps the layout it was
            // inflated with.
            if ("true".equals(prefs.loadPreference("isBlackTheme")))
                convertView = inflater.inflate(R.layout.list_item_spinner_dark, null);
            else
                convertView = inflater.inflate(R.layout.list_item_spinner, null);
        }

        TextView txt = (TextView) convertView.findViewById(R.id.itemText);
        // The text is set on every bind, so a recycled view shows the name for its new position.
        txt.setText(stations.get(position).getName());
        return convertView;
    }
}
