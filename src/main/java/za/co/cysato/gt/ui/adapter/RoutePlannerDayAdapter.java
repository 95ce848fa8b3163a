/*
 * Shows the planner's day choices as rows of date text, with one row highlighted as selected.
 * Items map row positions to date strings, so keys are looked up by position and are expected to
 * run from 0 to count minus 1. getView themes each row from the isBlackTheme preference,
 * highlights the row equal to the selected index and renders the date. refreshAdapter replaces the
 * map contents in place and notifies.
 */
package za.co.cysato.gt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.manager.AppPreferences;

public class RoutePlannerDayAdapter extends BaseAdapter {

    private static final String TAG = RoutePlannerDayAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    private Map<Integer, String> items;
    /**
     * Index of the highlighted row; it starts at 0, so the first row is highlighted until
     * setSelectedItem changes it.
     */
    private int selected;
    private AppPreferences prefs;

    public RoutePlannerDayAdapter(Map<Integer, String> items, Context context) {

        this.items = items;
        this.selected = 0;
        this.inflater = LayoutInflater.from(context);
        prefs = new AppPreferences(context);

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {

        // The position is looked up as an Integer key, so a map without that key gives null.
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null) {

            if ("true".equals(prefs.loadPreference("isBlackTheme")))
                convertView = inflater.inflate(R.layout.daylistitem_dark, null);
            else
                convertView = inflater.inflate(R.layout.daylistitem, null);
        }

        // The background is set on every bind, because a recycled row may carry the highlight from
        // a different position.
        if(position == selected) {
            convertView.setBackgroundResource(R.drawable.list_item_background_alt_reg);
        } else {
            if ("true".equals(prefs.loadPreference("isBlackTheme")))
                convertView.setBackgroundResource(R.drawable.list_item_background_dark);
            else
                convertView.setBackgroundResource(R.drawable.list_item_background_planner);
        }

        // With no explicit Locale, the month abbreviation follows the device's default locale.
        SimpleDateFormat df = new SimpleDateFormat("dd MMM");
        String dateString = items.get(position);

        TextView txt = (TextView) convertView.findViewById(R.id.itemText);

        try {

            // Stored strings must be in yyyy/MM/dd form; position 0 then shows "Today" whatever
            // its date, and other rows show the two-digit day and short month name.
            Date date = new SimpleDateFormat("yyyy/MM/dd").parse(dateString);
            if(position == 0) {
                txt.setText("Today");
            } else {
                txt.setText(df.format(date));
            }
        } catch(ParseException pex) {

            // A string that does not parse is shown unchanged, including at position 0.
            txt.setText(dateString);
        }

        return convertView;
    }

    /**
     * Only stores the index; no notify is issued here, so the highlight moves on the next getView.
     */
    public void setSelectedItem(int pos) {
        this.selected = pos;
    }

    public synchronized void refreshAdapter(Map<Integer, String> items) {

        this.items.clear();
        this.items.putAll(items);

        notifyDataSetChanged();
    }
}
