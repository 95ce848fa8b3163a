/*
 * Binds a list of GuideEntity entries to history rows, each showing a name and an icon. The
 * caller's list is held by reference and refilled in place by refresh(), which then notifies the
 * widget. The row layout is chosen from the isBlackTheme preference when a row is inflated. The
 * icon is chosen on each bind from DataManager.histroyExists for the entry's id. getFilter
 * collects entries whose names contain the typed text, matched with case counting.
 */
package za.co.cysato.gt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.entity.GuideEntity;
import za.co.cysato.gt.ui.manager.AppPreferences;
import za.co.cysato.gt.ui.manager.DataManager;
import za.co.cysato.gt.ui.util.StringUtil;

public class LocationHistoryAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = LocationHistoryAdapter.class.getSimpleName();

    /**
     * This is the caller's own list object, so the in-place changes made by refresh() are visible
     * to the caller.
     */
    private List<GuideEntity> addressList;
    private LayoutInflater inflater;
    private DataManager db;
    private AppPreferences prefs;


    public LocationHistoryAdapter(Context context, List<GuideEntity> addressList) {
        this.addressList = addressList;
        inflater = LayoutInflater.from(context);
        // getView queries this once per bound row to decide between the history and location icon.
        db = new DataManager(context, null);
        prefs = new AppPreferences(context);


    }

    @Override
    public int getCount() {
        return addressList != null ? addressList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return addressList != null ? addressList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // The theme is read only when a new row is inflated; recycled rows keep the layout they
        // were created with.
        if(convertView == null) {

            viewHolder = new ViewHolder();
            if ("true".equals(prefs.loadPreference("isBlackTheme")))
                convertView = inflater.inflate(R.layout.list_item_location_history_dark, parent, false);
            else
                convertView = inflater.inflate(R.layout.list_item_location_history, parent, false);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            // The holder rides on the view's tag so recycled rows reuse the found child views.
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        GuideEntity address = addressList.get(position);
        if(address != null) {

            viewHolder.name.setText(address.getName());
            // Both icon branches run on every bind so a recycled row never keeps the icon of the
            // entry it showed before.
            if(db.histroyExists(address.getId())) {

                if ("true".equals(prefs.loadPreference("isBlackTheme")))
                    viewHolder.icon.setImageResource(R.drawable.ic_history_dark);
                else
                    viewHolder.icon.setImageResource(R.drawable.ic_history);
            } else {
                if ("true".equals(prefs.loadPreference("isBlackTheme")))
                    viewHolder.icon.setImageResource(R.drawable.ic_location_dark);
                else
                    viewHolder.icon.setImageResource(R.drawable.ic_location);
            }
        }

        return convertView;
    }

    /**
     * Refills the held list in place and then notifies, so the widget re-reads getCount and
     * getView.
     */
    public synchronized void refresh(List<GuideEntity> addressList) {
        this.addressList.clear();
        this.addressList.addAll(addressList);

        notifyDataSetChanged();
    }

    public Filter getFilter(){

        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                // A null constraint leaves values null and count 0 in the returned results.
                if(constraint != null) {

                    String filterString = constraint.toString();
                    List<GuideEntity> matches = new ArrayList<GuideEntity>();
                    // When StringUtil.isNull accepts the string, the match list stays empty and
                    // count is 0.
                    if(!StringUtil.isNull(filterString)) {

                        for(GuideEntity entity : addressList) {

                            // contains matches anywhere in the name and is case-sensitive: "ark"
                            // matches "Park" and "Parkview", while "park" matches neither.
                            if(entity.getName().contains(filterString))
                                matches.add(entity);
                        }
                    }
                    filterResults.values = matches;
                    filterResults.count = matches.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {}
        };

        return myFilter;
    }

    private class ViewHolder {

        public TextView name;
        public ImageView icon;
        public String id;
    }
}
