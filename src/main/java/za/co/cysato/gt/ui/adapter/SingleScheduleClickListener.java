/*
 * Click handler that hands the station schedule entry fixed at construction to a Kotlin callback,
 * whichever view was clicked.
 */
package za.co.cysato.gt.ui.adapter;

import kotlin.jvm.functions.Function1;

import android.view.View;

import za.co.cysato.gt.ui.data.StationScheduleEntry;

final class SingleScheduleClickListener implements View.OnClickListener {
   @Override
   public final void onClick(View v) {
      listener.invoke(item);
   }

   SingleScheduleClickListener(Function1 listener, StationScheduleEntry item) {
      this.listener = listener;
      this.item = item;
   }

   final Function1 listener;
   final StationScheduleEntry item;
}
