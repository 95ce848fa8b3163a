/*
 * Lists planned route legs as from/to rows and highlights a selected one. The constructor removes
 * every BUS item from the passed list in place, so the caller's list loses them too.
 * refreshAdapter later copies items in as given. getView resets each row's background and both
 * text colours on every bind. It uses the highlight when the position equals the selected index
 * and a theme-dependent style otherwise.
 */
package za.co.cysato.gt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.entity.Item;
import za.co.cysato.gt.ui.manager.AppPreferences;

public class RoutePlannerItemsAdapter extends BaseAdapter {

    private static final String TAG = RoutePlannerItemsAdapter.class.getSimpleName();

    private List<Item> items;
    private LayoutInflater inflater;
    /**
     * A value of -1 matches no position, so no row is highlighted until setSelectedItem is called.
     */
    private int selected;
    private Context context;
    private AppPreferences prefs;

    public RoutePlannerItemsAdapter(List<Item> items, Context context) {

        this.items = items;

        // Iterator.remove is used because removing through the list during a for-each loop would
        // throw ConcurrentModificationException.
        Iterator<Item> iter = items.iterator();
        while(iter.hasNext()) {

            Item item = iter.next();
            if(item.getItemType() == Item.ItemType.BUS) {
                iter.remove();
            }
        }

        this.inflater = LayoutInflater.from(context);
        selected = -1;
        this.context = context;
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
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null) {
            if ("true".equals(prefs.loadPreference("isBlackTheme")))
                convertView = inflater.inflate(R.layout.routeplannerlistitem_dark, null);
            else
                convertView = inflater.inflate(R.layout.routeplannerlistitem, null);
        }

        TextView from = (TextView) convertView.findViewById(R.id.fromName);
        TextView to = (TextView) convertView.findViewById(R.id.toName);

        // Colours are reset in every branch so a recycled row never keeps the highlight or theme
        // of the position it showed before; the selected row uses terminal_text_color in either
        // theme.
        if(position == selected) {
            convertView.setBackgroundResource(R.drawable.list_item_background_alt_reg);
            from.setTextColor(context.getResources().getColor(R.color.terminal_text_color));
            to.setTextColor(context.getResources().getColor(R.color.terminal_text_color));
        } else {
            if ("true".equals(prefs.loadPreference("isBlackTheme"))) {
                convertView.setBackgroundResource(R.drawable.list_item_background_dark);
                from.setTextColor(context.getResources().getColor(R.color.app_dark_color_text));
                to.setTextColor(context.getResources().getColor(R.color.app_dark_color_text));
            } else {
                convertView.setBackgroundResource(R.drawable.list_item_background_alt);
                from.setTextColor(context.getResources().getColor(R.color.main_list_text));
                to.setTextColor(context.getResources().getColor(R.color.main_list_text));
            }
        }

        Item listItem = items.get(position);
        // Only getFromData1 and getToData1 of each item are shown.
        from.setText(listItem.getFromData1());
        to.setText(listItem.getToData1());

        return convertView;
    }


    /**
     * Only stores the index; no notify happens here, so the highlight appears on the next getView.
     */
    public void setSelectedItem(int pos) {
        this.selected = pos;
    }

    /**
     * Replaces the contents of the held list, which is the caller's original list object, then
     * notifies.
     */
    public synchronized void refreshAdapter(List<Item> items) {

        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }
}
