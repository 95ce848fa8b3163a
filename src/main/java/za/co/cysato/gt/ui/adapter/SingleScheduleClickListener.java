package za.co.cysato.gt.ui.adapter;

import a.d.a.b_2;

import android.view.View;

import za.co.cysato.gt.ui.data.StationScheduleEntry;

/**
 * Forwards a click to the listener with the station entry captured at bind time.
 */
final class SingleScheduleClickListener implements View.OnClickListener {
   @Override
   public final void onClick(View v) {
      listener.a(item);
   }

   SingleScheduleClickListener(b_2 listener, StationScheduleEntry item) {
      this.listener = listener;
      this.item = item;
   }

   final b_2 listener;
   final StationScheduleEntry item;
}
