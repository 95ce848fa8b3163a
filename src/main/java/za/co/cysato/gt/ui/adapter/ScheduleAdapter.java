/*
 * Binds schedule entries to RecyclerView rows showing cars, departure and arrival text, plus an
 * optional countdown to departure. setItems swaps the data and sets whether countdowns show.
 * onCreateViewHolder and onBindViewHolder forward to the typed createHolder and bindViewHolder,
 * which inflate the themed layout and call the holder's bind. One HH:mm formatter in the default
 * locale is shared by the adapter and every holder it creates. Binding measures the gap between
 * now and the entry's departure, then picks the text and bar color from that gap's sign and size.
 */
package za.co.cysato.gt.ui.adapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import za.co.cysato.gt.ui.data.ScheduleEntry;
import za.co.cysato.gt.ui.util.CalendarKt;
import za.co.cysato.gt.ui.util.DensityKt;
import za.co.cysato.gt.ui.util.ListExtensionsKt;

public final class ScheduleAdapter extends RecyclerView.Adapter {

    private final boolean darkTheme;

    private final Function1<ScheduleEntry, Unit> listener;

    private final ArrayList<ScheduleEntry> items;

    private final Context context;

    private final SimpleDateFormat timeFormat;

    private boolean showCountdown;

    public final void setItems(List<ScheduleEntry> list, boolean showCountdown) {
        // Stored before notifying, so the rebinds that the notification triggers read the new
        // flag.
        this.showCountdown = showCountdown;
        ListExtensionsKt.replaceAll(items, list);
        notifyDataSetChanged();
    }

    /**
     * The listener is narrowed by an unchecked cast; it is only ever invoked with a ScheduleEntry,
     * so the cast holds.
     */
    public ScheduleAdapter(Context context, boolean darkTheme, Function1<? super ScheduleEntry, Unit> listener) {
        this.context = context;
        this.darkTheme = darkTheme;
        this.listener = (Function1<ScheduleEntry, Unit>) listener;
        this.items = new ArrayList<>();
        this.timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public ScheduleAdapter.ScheduleViewHolder createHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because all rows share one layout; attachToRoot false lets
        // RecyclerView attach the row itself.
        View view = LayoutInflater.from(this.context).inflate(darkTheme ? R.layout.schedule_list_item_dark : R.layout.schedule_list_item, parent, false);

        return new ScheduleViewHolder(this.context, view, timeFormat);
    }

    public void bindViewHolder(ScheduleAdapter.ScheduleViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position), showCountdown, listener);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ScheduleViewHolder.
        bindViewHolder((ScheduleViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static final class ScheduleViewHolder
            extends RecyclerView.ViewHolder {
        private final RelativeLayout colorBar;
        private final LinearLayout departureLayout;
        private final TextView timeToDepartureDescription;
        private final TextView timeToDeparture;
        private final TextView toTime;
        private final TextView fromTime;
        private final SimpleDateFormat timeFormat;
        private final TextView fromCars;
        private final Context context;

        /**
         * Collapsing sets the width to 2 dp and hides the column; a later bind with a time restores
         * the layout's 88 dp and shows it again.
         */
        private void setCountdown(String time, String estimation, int colorRes) {

            // null or blank time: collapse the departure column
            if (time == null || StringsKt.isBlank(time)) {
                departureLayout.getLayoutParams().width = (int) DensityKt.dpToPx(2, context);
                departureLayout.setVisibility(View.INVISIBLE);
            } else {
                departureLayout.getLayoutParams().width = (int) DensityKt.dpToPx(88, context);
                departureLayout.setVisibility(View.VISIBLE);
            }

            timeToDeparture.setText(time);
            timeToDepartureDescription.setText(estimation);
            colorBar.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, colorRes));
        }


        private void setItemClickListener(final ScheduleEntry item, Function1 listener) {
            fromTime.setOnClickListener(new ScheduleItemClickListener(listener, item));
        }

        private void updateCountdown(ScheduleEntry item, boolean showCountdown) {

            try {
                Date currentTime = Calendar.getInstance().getTime();
                // A null departure time is parsed as 00:00, and the parsed time of day is applied
                // through setTimeOfDay to a Calendar for the current moment.
                Calendar scheduleTime = CalendarKt.setTimeOfDay(Calendar.getInstance(), timeFormat.parse(item.getFromTime() == null ? "00:00" : item.getFromTime()));
                long differenceInMillis = scheduleTime.getTime().getTime() - currentTime.getTime();
                // Both conversions truncate toward zero. A gap of +90 minutes gives hours 1 and
                // minutes 90, and -45 minutes gives hours 0 and minutes -45. Anything under a
                // minute either way gives 0 and 0, so hours win whenever the gap is an hour or
                // more.
                long hours = TimeUnit.MILLISECONDS.toHours(differenceInMillis);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(differenceInMillis);

                if (showCountdown) {
                    if (hours != 0) {
                        if (hours < 0) {

                            // Late departures show the size of the gap without its sign, so hours
                            // -2 becomes 2, with the negative wording and a red bar.
                            setCountdown(String.valueOf(hours).replace("-", ""),
                                    context.getString(R.string.schedule_hours_time_variation_negative),
                                    R.color.red_300);

                        } else {
                            setCountdown(String.valueOf(hours),
                                    context.getString(R.string.schedule_hours_time_variation),
                                    R.color.teal_300);
                        }
                    } else if (minutes != 0) {
                        // Here the gap is under an hour but at least a minute: -45 minutes shows
                        // 45 in red, +45 shows 45 in teal.
                        if (minutes < 0) {
                            setCountdown(String.valueOf(minutes).replace("-", ""),
                                    context.getString(R.string.schedule_minutes_time_variation_negative),
                                    R.color.red_300);
                        } else {
                            setCountdown(String.valueOf(minutes),
                                    context.getString(R.string.schedule_minutes_time_variation),
                                    R.color.teal_300);
                        }
                    } else {
                        // Under a full minute on either side, minutes is 0, so the row shows 0
                        // with the now text on an amber bar.
                        setCountdown(String.valueOf(minutes),
                                context.getString(R.string.schedule_now),
                                R.color.amber_500);
                    }

                } else {
                    // With countdowns off, the blank time collapses the departure column and the
                    // bar turns blue-grey.
                    setCountdown("", "", R.color.blue_grey_700);
                }
            } catch (ParseException e) {
                // the parse failure propagates unchanged, without being declared
                throw ScheduleViewHolder.<RuntimeException>rethrowUnchecked(e);
            }

        }

        public final void bind(ScheduleEntry item, boolean showCountdown, Function1<? super ScheduleEntry, Unit> listener) {

            fromCars.setText(item.getFromCars());
            // A null time shows as empty here, while updateCountdown treats the same null as
            // 00:00.
            fromTime.setText(item.getFromTime() != null ? item.getFromTime() : "");
            toTime.setText(item.getToTime() != null ? item.getToTime() : "");

            updateCountdown(item, showCountdown);

            // Each bind installs a new listener that captures this item, so a recycled holder
            // reports the entry it now shows; only the departure time view is clickable.
            setItemClickListener(item, listener);
        }


        /**
         * Views are looked up once per holder; both themed layouts must provide these ids with
         * these view types for the casts to hold.
         */
        public ScheduleViewHolder(Context context, View itemView, SimpleDateFormat simpleDateFormat) {
            super(itemView);
            this.context = context;
            this.timeFormat = simpleDateFormat;
            this.fromCars = (TextView) itemView.findViewById(R.id.from_cars);
            this.fromTime = (TextView) itemView.findViewById(R.id.from_time);
            this.toTime = (TextView) itemView.findViewById(R.id.to_time);
            this.timeToDeparture = (TextView) itemView.findViewById(R.id.time_to_departure);
            this.timeToDepartureDescription = (TextView) itemView.findViewById(R.id.time_to_departure_description);
            this.departureLayout = (LinearLayout) itemView.findViewById(R.id.departure_layout);
            this.colorBar = (RelativeLayout) itemView.findViewById(R.id.color_bar);
        }

        /**
         * T is inferred as RuntimeException at the call site, so the compiler demands no throws
         * clause, while the erased cast leaves the original checked exception to be thrown
         * unchanged. The method never returns; its return type only lets callers write throw so
         * the branch counts as ending.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
