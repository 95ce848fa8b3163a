/*
 * Shows a list of GuideEntity places, one name and one icon per row. The caller's list is kept by
 * reference, so refresh() rewrites that same list in place and then notifies the view. getView
 * picks the light or dark row layout from the isBlackTheme preference when a row is first
 * inflated. It picks the icon on every bind by asking DataManager whether history exists for the
 * entry's id. getFilter builds case-insensitive prefix matches on the names.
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

public class LocationAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = LocationAdapter.class.getSimpleName();

    /**
     * This is the same list object the caller passed in; refresh() clears and refills it, so the
     * caller sees those changes too.
     */
    private List<GuideEntity> addressList;
    private LayoutInflater inflater;
    private DataManager db;
    private AppPreferences prefs;


    public LocationAdapter(Context context, List<GuideEntity> addressList) {
        this.addressList = addressList;
        inflater = LayoutInflater.from(context);
        // getView calls histroyExists on this for every bound row, so each bind does one lookup.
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

        // Only a fresh view is inflated, so the layout is fixed when the row is created; a
        // recycled row keeps that layout even if the theme preference has changed since.
        if(convertView == null) {

            viewHolder = new ViewHolder();
            if ("true".equals(prefs.loadPreference("isBlackTheme")))
                convertView = inflater.inflate(R.layout.list_item_location_dark, parent, false);
            else
                convertView = inflater.inflate(R.layout.list_item_location, parent, false);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            // Storing the holder as the tag lets recycled rows skip findViewById on later binds.
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        GuideEntity address = addressList.get(position);
        if(address != null) {

            viewHolder.name.setText(address.getName());
            // The icon is set in both branches on every bind, because a recycled row would
            // otherwise show the previous entry's icon; entries with history get the history icon,
            // others the location icon, each in a dark or light variant.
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
     * The list is cleared before addAll, so it is briefly empty; synchronized on the adapter so
     * the filter loop never walks a half-rebuilt list.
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
                // A null constraint returns FilterResults with values left null and count 0.
                if(constraint != null) {

                    String filterString = constraint.toString();
                    List<GuideEntity> matches = new ArrayList<GuideEntity>();
                    // When StringUtil.isNull accepts the string, no scan happens and an empty
                    // match list with count 0 is returned.
                    if(!StringUtil.isNull(filterString)) {

                        // Reads addressList from the filter's worker thread under refresh()'s
                        // lock, so refresh() cannot change it meanwhile.
                        synchronized (LocationAdapter.this) {
                            for(GuideEntity entity : addressList) {

                                // Both sides are upper-cased, so the prefix test ignores case:
                                // typing "ha" becomes "HA", which matches "Harbour" as "HARBOUR"
                                // but not "Old Harbour".
                                String name = entity.getName().toUpperCase();

                                if(name.startsWith(filterString.toUpperCase()))
                                    matches.add(entity);
                            }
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

    /**
     * Caches the row's child views; one instance is attached to each inflated row through setTag.
     */
    private class ViewHolder {

        public TextView name;
        public ImageView icon;
        public String id;
    }
}
