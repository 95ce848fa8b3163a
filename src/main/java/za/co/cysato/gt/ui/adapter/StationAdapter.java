/*
 * Supplies train stations to an AdapterView, showing each station's short name in a row built from
 * the layout id given at construction. A recycled row is reused only when its tag carries a
 * StationViewHolder. Otherwise a new row is inflated and tagged with a holder that caches its
 * item_text view, so the lookup runs once per row. The station list is held as passed in.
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
import za.co.cysato.gt.ui.data.TrainStation;

public final class StationAdapter extends BaseAdapter {

   private final Context context;
   private final List<TrainStation> stations;
   private final int layoutResId;
   private final LayoutInflater inflater;

   public StationAdapter(Context context, List<TrainStation> stations, int layoutResId) {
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
      // Id 0 for every position, so ids carry no row identity.
      return 0L;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      StationViewHolder holder = (convertView == null) ? null : (StationViewHolder) convertView.getTag();
      if (holder == null) {
         View view = inflater.inflate(this.layoutResId, parent, false);
         holder = new StationViewHolder(view);
         view.setTag(holder);
      }
      holder.getItemText().setText(stations.get(position).getShortName());
      return holder.getView();
   }

   public final class StationViewHolder {
      private final View view;
      private final TextView itemText;

      public StationViewHolder(View view) {
         this.view = view;
         // The layout passed to the adapter must contain a TextView with id item_text.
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
