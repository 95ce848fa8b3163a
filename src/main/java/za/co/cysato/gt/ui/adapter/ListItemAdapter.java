/*
 * Binds trip items to timetable rows that show an ETA badge, times, and place names, plus a
 * car-count badge for trains when enabled. For each row it works out a span in minutes from the
 * item's times, then compares the item's ETA against that span to color the badge and mark the
 * item as departed or completed. Views are looked up once for each inflated row and cached in a
 * ViewHolder kept as the row's tag. The car badge appears only after setShowCars(true), and
 * refreshAdapter replaces the list contents in place.
 */
package za.co.cysato.gt.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.entity.Item;
import za.co.cysato.gt.ui.manager.AppPreferences;
import za.co.cysato.gt.ui.util.TimeUtil;

public class ListItemAdapter extends BaseAdapter {

    private static final String TAG = ListItemAdapter.class.getSimpleName();
    private List<Item> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Read on each bind; setShowCars does not notify the list, so the change shows as rows are
     * next bound.
     */
    private boolean showCars;
    private AppPreferences prefs;
    /**
     * Parses and formats bare HH:mm times; every parsed value falls on the same reference day, so
     * comparisons depend only on the time of day.
     */
    private SimpleDateFormat df;

    public ListItemAdapter(List<Item> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.prefs = new AppPreferences(context);
        df = new SimpleDateFormat("HH:mm");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void setShowCars(boolean showCars) {
        this.showCars = showCars;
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

        final Item listItem = items.get(position);
        ViewHolder viewHolder;

        if (convertView == null) {

            viewHolder = new ViewHolder();

            if ("true".equals(prefs.loadPreference("isBlackTheme"))) {
                convertView = inflater.inflate(R.layout.list_item_dark, null);
            } else {
                convertView = inflater.inflate(R.layout.list_item, null);
            }

            viewHolder.leftItem = (LinearLayout) convertView.findViewById(R.id.colorItem);
            viewHolder.etaText = (TextView) convertView.findViewById(R.id.leftItemNumber);
            viewHolder.etaTextUnits = (TextView) convertView.findViewById(R.id.leftItemText);
            viewHolder.etaImage = (TextView) convertView.findViewById(R.id.leftItemImage);
            viewHolder.carImage = (TextView) convertView.findViewById(R.id.rightItemImage);
            viewHolder.rightItem = (RelativeLayout) convertView.findViewById(R.id.rightLayout);
            viewHolder.locationFromTime = (TextView) convertView.findViewById(R.id.locationFromTime);
            viewHolder.locationToTime = (TextView) convertView.findViewById(R.id.locationToTime);
            viewHolder.locationFromName = (TextView) convertView.findViewById(R.id.locationFromName);
            viewHolder.locationToName = (TextView) convertView.findViewById(R.id.locationToName);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Any failure inside this block, such as a non-numeric ETA or an unparseable time, is
        // logged. The row is then returned with only the steps before the failure applied.
        try {
            Calendar fromDate = Calendar.getInstance();
            Calendar toDate = Calendar.getInstance();

            // Picks the span that minutes measures. With no time in toData1, it runs from now to
            // fromData1. With times in both, it runs from fromData1 to toData1_1 when that is a
            // time, else to toData1. With no time in fromData1, it runs from now to toData1_1 when
            // that is a time, else from now to now.
            if (!TimeUtil.isTimeString(listItem.getToData1())) {
                // Formatting and then parsing the current time drops the date and seconds, so now
                // can be compared with the other HH:mm values.
                fromDate.setTime(df.parse(df.format(new Date())));
                toDate.setTime(df.parse(listItem.getFromData1()));
            } else {
                if (TimeUtil.isTimeString(listItem.getFromData1())) {
                    fromDate.setTime(df.parse(listItem.getFromData1()));
                    if (!"".equals(listItem.getToData1_1())) {
                        if (TimeUtil.isTimeString(listItem.getToData1_1())) {
                            toDate.setTime(df.parse(listItem.getToData1_1()));
                        } else {
                            toDate.setTime(df.parse(listItem.getToData1()));
                        }
                    } else {
                        toDate.setTime(df.parse(listItem.getToData1()));
                    }
                } else {
                    if (!"".equals(listItem.getToData1_1())) {
                        if (TimeUtil.isTimeString(listItem.getToData1_1())) {
                            toDate.setTime(df.parse(listItem.getToData1_1()));
                        } else {
                            toDate.setTime(df.parse(df.format(new Date())));
                        }
                    } else {
                        toDate.setTime(df.parse(df.format(new Date())));
                    }
                    fromDate.setTime(df.parse(df.format(new Date())));
                }
            }

            // The from-to gap as TimeUtil reports it; it sets the boundary between departed and
            // completed below.
            long minutes = TimeUtil.getTimeDiffMinutes(fromDate.getTime(), toDate.getTime());

            int mins = 0, hours = 0;
            boolean endTrip = false, depart = false, ignoreTime = false;

            // The ETA is treated as minutes; a non-numeric value throws here and ends binding for
            // this row.
            int time = Integer.parseInt(listItem.getEta());
            // Under an hour either way, the minute count is kept. Otherwise it is rounded to hours
            // with Math.round, so 90 becomes 2 and -90 becomes -1, since halves round up.
            if (time > -60 && time < 60) {
                mins = time;
            } else {
                hours = Math.round(time / 60f);
            }

            // With minutes = 45, an ETA of -50 is past the whole span and marks the trip completed
            // (red), -10 lies within it and marks it departed (yellow), and 5 is still ahead
            // (green). The first two cases also store the status text in the Item itself.
            if (time <= -minutes) {
                endTrip = true;
                viewHolder.leftItem.setBackgroundColor(context.getResources().getColor(R.color.red_200));
                listItem.setMoreInfo("Trip completed");
            } else if (time <= 0 && time > -minutes) {
                depart = true;
                viewHolder.leftItem.setBackgroundColor(context.getResources().getColor(R.color.yellow_200));
                listItem.setMoreInfo("Departed");
            } else {
                viewHolder.leftItem.setBackgroundColor(context.getResources().getColor(R.color.green_200));
            }

            // When the ETA was rounded to hours, the hour count replaces the minutes as the
            // displayed number.
            if (hours > 0 || hours < 0) {
                mins = hours;
            }

            String timeVal = String.valueOf(mins);

            // After that swap, mins lies beyond ±60 only for hour counts above 60; for example, an
            // ETA of 3660 gives 61 and blanks the badge.
            if (mins < -60 || mins > 60) {
                ignoreTime = true;
            }

            viewHolder.etaImage.setVisibility(View.GONE);

            // rightItem is shown only for trains with car display on and hidden otherwise, so
            // recycled rows drop a car badge from a previous train.
            if (showCars && listItem.getItemType() == Item.ItemType.TRAIN) {
                viewHolder.rightItem.setVisibility(View.VISIBLE);
                if (listItem.isEightCar()) {
                    if ("true".equals(prefs.loadPreference("isBlackTheme"))) {
                        viewHolder.carImage.setText("x8");
                    } else {
                        viewHolder.carImage.setText("x8");
                    }
                } else {
                    if ("true".equals(prefs.loadPreference("isBlackTheme"))) {
                        viewHolder.carImage.setText("x4");
                    } else {
                        viewHolder.carImage.setText("x4");
                    }
                }
            } else {
                viewHolder.rightItem.setVisibility(View.GONE);
            }

            if (!ignoreTime) {
                // For departed or completed trips the minus sign is dropped, so an ETA of -10
                // shows as 10, with the status shown by the badge color.
                viewHolder.etaText.setText(endTrip || depart ? timeVal.replace("-", "") : timeVal);
                viewHolder.etaTextUnits.setText(listItem.getEtaUnits());
            } else {
                viewHolder.etaText.setText("");
                viewHolder.etaTextUnits.setText("");
                // Overrides the status color chosen above, so a row with hidden times gets a
                // neutral badge.
                viewHolder.leftItem.setBackgroundColor(context.getResources().getColor(R.color.list_item_start));
            }

            // The two-leg form is used only when both toData1_1 and fromData1_1 are non-null and
            // non-empty. The first time row then holds the first leg's times, the second row holds
            // the second leg's, and the from-name row joins fromData2 and fromData2_2.
            if (!(listItem.getToData1_1() == null || "".equals(listItem.getToData1_1())) && !(listItem.getFromData1_1() == null || "".equals(listItem.getFromData1_1()))) {
                viewHolder.locationFromTime.setText(listItem.getFromData1() + " - " + listItem.getToData1());
                viewHolder.locationToTime.setText(listItem.getFromData1_1() + " - " + listItem.getToData1_1());
                viewHolder.locationFromName.setText(listItem.getFromData2() + " - " + listItem.getFromData2_2());
                viewHolder.locationToName.setText(listItem.getToData2());
            } else {
                viewHolder.locationFromTime.setText(listItem.getFromData1());
                viewHolder.locationToTime.setText(listItem.getToData1());
                viewHolder.locationFromName.setText(listItem.getFromData2());
                viewHolder.locationToName.setText(listItem.getToData2());
            }

            // Set again on every bind, so it reports the car count of the item now shown, not of
            // the item the row was first made for.
            viewHolder.rightItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listItem.isEightCar()) {
                        Toast.makeText(v.getContext(), "This indicates an eight car train", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(v.getContext(), "This indicates a four car train", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "ERROR", e);
        }

        return convertView;
    }

    /**
     * The new items are copied into the held list after it is cleared, so the argument must be a
     * different list instance or it would be emptied first. synchronized keeps two refreshes from
     * interleaving.
     */
    public synchronized void refreshAdapter(List<Item> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Holds the views found once for a row; getView reads it back from the row tag when the row is
     * reused.
     */
    private class ViewHolder {
        public LinearLayout leftItem;
        public RelativeLayout rightItem;
        public TextView etaText;
        public TextView etaTextUnits;
        public TextView etaImage;
        public TextView carImage;
        public TextView locationFromTime;
        public TextView locationToTime;
        public TextView locationFromName;
        public TextView locationToName;
    }
}
