/*
 * Supplies fare types to an AdapterView, one row per entry showing the fare's name, inflated from
 * the layout id the caller passes in. getView reuses a recycled row only when its tag holds a
 * FareViewHolder. Otherwise it inflates a new row and tags it with a fresh holder, so the
 * item_text lookup happens once per row rather than on every bind. The list is kept as passed, not
 * copied.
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
import za.co.cysato.gt.ui.data.FareType;

public final class FareTypeAdapter extends BaseAdapter {

   private final Context context;
   private final List<FareType> fareTypes;
   private final int layoutResId;
   private final LayoutInflater inflater;

   public FareTypeAdapter(Context context, List<FareType> fareTypes, int layoutResId) {
      this.context = context;
      this.fareTypes = fareTypes;
      this.layoutResId = layoutResId;
      inflater = LayoutInflater.from(this.context);
   }

   @Override
   public int getCount() {
      return fareTypes.size();
   }

   @Override
   public Object getItem(int i) {
      return fareTypes.get(i);
   }

   @Override
   public long getItemId(int i) {
      // Every position reports id 0, so ids do not distinguish rows.
      return 0L;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      FareViewHolder holder = (convertView == null) ? null : (FareViewHolder) convertView.getTag();
      if (holder == null) {
         // Passing the parent with attachToRoot false gives the row the parent's layout params
         // while leaving the attaching to the AdapterView.
         View view = inflater.inflate(this.layoutResId, parent, false);
         holder = new FareViewHolder(view);
         view.setTag(holder);
      }
      holder.getItemText().setText(fareTypes.get(position).getName());
      return holder.getView();
   }

   public final class FareViewHolder {
      private final View view;
      private final TextView itemText;

      public FareViewHolder(View view) {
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
