/*
 * Click handler that passes the schedule entry captured at construction to a Kotlin callback; the
 * clicked view itself is ignored.
 */
package za.co.cysato.gt.ui.adapter;

import kotlin.jvm.functions.Function1;

import android.view.View;

import za.co.cysato.gt.ui.data.ScheduleEntry;

final class ScheduleItemClickListener implements View.OnClickListener {
   @Override
   public final void onClick(View v) {
      listener.invoke(item);
   }

   ScheduleItemClickListener(Function1 listener, ScheduleEntry item) {
      this.listener = listener;
      this.item = item;
   }

   final Function1 listener;
   final ScheduleEntry item;
}
