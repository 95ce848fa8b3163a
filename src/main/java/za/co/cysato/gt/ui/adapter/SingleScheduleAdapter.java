/*
 * Binds station schedule entries to RecyclerView rows showing cars, the scheduled time and a
 * countdown, which is always computed with no flag to switch it off. setItems copies the given
 * list into the adapter's own list and clearItems empties it, each followed by a full redraw
 * notice. onCreateViewHolder and onBindViewHolder forward to createHolder and bindViewHolder,
 * which inflate the themed layout and call the holder's bind. One HH:mm formatter in the default
 * locale is shared by all holders.
 */
package za.co.cysato.gt.ui.adapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.data.StationScheduleEntry;
import za.co.cysato.gt.ui.util.CalendarKt;

public final class SingleScheduleAdapter extends RecyclerView.Adapter {

    private final boolean darkTheme;

    private final Function1<StationScheduleEntry, Unit> listener;

    private final ArrayList<StationScheduleEntry> items;

    private final Context context;

    private final SimpleDateFormat timeFormat;


    public final void setItems(List<StationScheduleEntry> items) {
        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list do not appear until setItems runs again.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public SingleScheduleAdapter(Context context, boolean darkTheme, Function1<? super StationScheduleEntry, Unit> listener) {
        this.context = context;
        this.darkTheme = darkTheme;
        // Unchecked narrowing; the listener is only ever invoked with a StationScheduleEntry.
        this.listener = (Function1<StationScheduleEntry, Unit>) listener;
        this.items = new ArrayList<>();
        this.timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public SingleScheduleAdapter.SingleScheduleViewHolder createHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so the theme flag alone picks the layout; attachToRoot false leaves
        // attaching to RecyclerView.
        View view = LayoutInflater.from(this.context).inflate(darkTheme ? R.layout.single_schedule_list_item_dark : R.layout.single_schedule_list_item, parent, false);

        return new SingleScheduleViewHolder(this.context, view, timeFormat);
    }

    public void bindViewHolder(SingleScheduleAdapter.SingleScheduleViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position), listener);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates SingleScheduleViewHolder.
        bindViewHolder((SingleScheduleViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Empties the rows without touching the listener or formatter; getItemCount becomes 0.
     */
    public final void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public static final class SingleScheduleViewHolder
            extends RecyclerView.ViewHolder {
        private final RelativeLayout colorBar;
        private final TextView timeToDepartureDescription;
        private final TextView timeToDeparture;
        private final TextView fromTime;
        private final SimpleDateFormat timeFormat;
        private final TextView fromCars;
        private final Context context;

        private void setCountdown(String time, String estimation, int colorRes) {

            // texts are hidden when the time is null or blank
            if (!(time == null || StringsKt.isBlank(time))) {
                timeToDeparture.setText(time);
            } else {
                timeToDeparture.setVisibility(View.INVISIBLE);
            }

            if (!(time == null || StringsKt.isBlank(time))) {
                timeToDepartureDescription.setText(estimation);
            } else {
                timeToDepartureDescription.setVisibility(View.INVISIBLE);
            }
            // The bar color is set in every case, whatever the time.
            colorBar.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        }


        private void setItemClickListener(final StationScheduleEntry item, Function1 listener) {
            fromTime.setOnClickListener(new SingleScheduleClickListener(listener, item));
        }

        private void updateCountdown(StationScheduleEntry item) {

            try {
                Date currentTime = Calendar.getInstance().getTime();
                // A null schedule time is parsed as 00:00, and the parsed time of day goes to
                // setTimeOfDay on a Calendar for the current moment.
                Calendar scheduleTime = CalendarKt.setTimeOfDay(Calendar.getInstance(), timeFormat.parse(item.getScheduleTime() == null ? "00:00" : item.getScheduleTime()));
                long differenceInMillis = scheduleTime.getTime().getTime() - currentTime.getTime();
                // Both conversions truncate toward zero. A gap of +2h10m gives hours 2, so hours
                // are shown, and -50 minutes gives hours 0 and minutes -50. Less than a minute
                // either way gives 0 and 0.
                long hours = TimeUnit.MILLISECONDS.toHours(differenceInMillis);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(differenceInMillis);

                if (hours != 0) {
                    if (hours < 0) {

                        // Past times drop the minus sign, so hours -3 shows 3 with the negative
                        // wording and a red bar.
                        setCountdown(String.valueOf(hours).replace("-", ""),
                                context.getString(R.string.schedule_hours_time_variation_negative),
                                R.color.red_300);

                    } else {
                        setCountdown(String.valueOf(hours),
                                context.getString(R.string.schedule_hours_time_variation),
                                R.color.teal_300);
                    }
                } else if (minutes != 0) {
                    if (minutes < 0) {
                        // The gap is under an hour but a minute or more: -50 minutes shows 50 in
                        // red, and early gaps show in teal.
                        setCountdown(String.valueOf(minutes).replace("-", ""),
                                context.getString(R.string.schedule_minutes_time_variation_negative),
                                R.color.red_300);
                    } else {
                        setCountdown(String.valueOf(minutes),
                                context.getString(R.string.schedule_minutes_time_variation),
                                R.color.teal_300);
                    }
                } else {
                    // Within a minute of the scheduled time, the row shows 0 with the now text on
                    // an amber bar.
                    setCountdown(String.valueOf(minutes),
                            context.getString(R.string.schedule_now),
                            R.color.amber_500);
                }
            } catch (ParseException e) {
                // the parse failure propagates unchanged, without being declared
                throw SingleScheduleViewHolder.<RuntimeException>rethrowUnchecked(e);
            }


        }

        public final void bind(StationScheduleEntry item, Function1<? super StationScheduleEntry, Unit> listener) {

            fromCars.setText(item.getCars());
            // A null time shows as empty, though updateCountdown counts it as 00:00.
            fromTime.setText(item.getScheduleTime() != null ? item.getScheduleTime() : "");

            updateCountdown(item);

            // The listener is rebuilt around this item on every bind, so recycled holders report
            // their current entry; only the time view reacts to clicks.
            setItemClickListener(item, listener);
        }


        /**
         * Views are looked up once per holder; both themed layouts need these ids with these view
         * types.
         */
        public SingleScheduleViewHolder(Context context, View itemView, SimpleDateFormat simpleDateFormat) {
            super(itemView);
            this.context = context;
            this.timeFormat = simpleDateFormat;
            this.fromCars = (TextView) itemView.findViewById(R.id.from_cars);
            this.fromTime = (TextView) itemView.findViewById(R.id.from_time);
            this.timeToDeparture = (TextView) itemView.findViewById(R.id.time_to_departure);
            this.timeToDepartureDescription = (TextView) itemView.findViewById(R.id.time_to_departure_description);
            this.colorBar = (RelativeLayout) itemView.findViewById(R.id.color_bar);
        }

        /**
         * T is inferred as RuntimeException at the call site, so no throws clause is required, and
         * the erased cast rethrows the checked exception unchanged. The return type exists only so
         * callers can write throw.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
