/*
 * Supplies plain station name strings to an AdapterView, each shown as-is in a row inflated from a
 * caller-chosen layout. getView reuses a recycled row whose tag holds a StationNameViewHolder.
 * Otherwise it inflates a row without attaching it and tags it with a holder that caches the
 * item_text view, so repeated binds skip the view lookup. The string list is kept by reference.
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

public final class StationNameAdapter extends BaseAdapter {

   private final Context context;
   private final List<String> stations;
   private final int layoutResId;
   private final LayoutInflater inflater;

   public StationNameAdapter(Context context, List<String> stations, int layoutResId) {
      this.context = context;
      this.stations = stations;
      this.layoutResId = layoutResId;
      inflater = LayoutInflater.from(this.context);
   }

   @Override
   public int getCount() {
      return stations.size();
   }

   @Override
   public Object getItem(int i) {
      return stations.get(i);
   }

   @Override
   public long getItemId(int i) {
      // Ids are all 0; no position gets its own id.
      return 0L;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      StationNameViewHolder holder = (convertView == null) ? null : (StationNameViewHolder) convertView.getTag();
      if (holder == null) {
         View view = inflater.inflate(this.layoutResId, parent, false);
         holder = new StationNameViewHolder(view);
         view.setTag(holder);
      }
      // The string itself is the displayed text, with no formatting applied.
      holder.getItemText().setText(stations.get(position));
      return holder.getView();
   }

   public final class StationNameViewHolder {
      private final View view;
      private final TextView itemText;

      public StationNameViewHolder(View view) {
         this.view = view;
         itemText = (TextView) this.view.findViewById(R.id.item_text);
      }

      public final TextView getItemText() {
         return itemText;
      }

      public final View getView() {
         return view;
      }
   }
}
