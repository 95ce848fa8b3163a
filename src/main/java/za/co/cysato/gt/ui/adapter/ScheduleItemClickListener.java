package za.co.cysato.gt.ui.adapter;

import a.d.a.b_2;

import android.view.View;

import za.co.cysato.gt.ui.data.ScheduleEntry;

/**
 * Forwards a click to the listener with the entry captured when the row was bound.
 */
final class ScheduleItemClickListener implements View.OnClickListener {
   @Override
   public final void onClick(View v) {
      listener.a(item);
   }

   ScheduleItemClickListener(b_2 listener, ScheduleEntry item) {
      this.listener = listener;
      this.item = item;
   }

   final b_2 listener;
   final ScheduleEntry item;
}
