/*
 * Fills rows for a widget-style trip list. Each train item gets a countdown ring, a colored side
 * bar, a minutes-or-seconds ETA and a status line. Bus items get a fixed blue ring and a dark bar.
 * Status text is written into the Item with setMoreInfo and read back when the info line is built,
 * so the status step must run before the location step.
 */
package za.co.cysato.gt.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.entity.Item;
import za.co.cysato.gt.ui.entity.Station;
import za.co.cysato.gt.ui.helper.BusCalculator;
import za.co.cysato.gt.ui.helper.TrainCalculator;
import za.co.cysato.gt.ui.widget.TimerControl;

public class WidgetListItemAdapter extends BaseAdapter {
    private static final String TAG = WidgetListItemAdapter.class.getSimpleName();
    private List<Item> _items;
    private LayoutInflater _inflater;
    private Context _context;

    public WidgetListItemAdapter(List<Item> items, Context context) {
        _items = items;
        _inflater = LayoutInflater.from(context);
        _context = context;
    }

    public int getCount() {
     return _items.size();
    }

    public Object getItem(int aPosition) {
        return _items != null ? _items.get(aPosition) : null;
    }

    public long getItemId(int anId) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Remains 0 for items that are not trains.
        int secsTo=0;        
        if (convertView == null) {
            // No holder is used, so every bind looks up each view with findViewById.
            convertView = _inflater.inflate(R.layout.widgetlistitem, null);
        }
        
        Item listItem = _items.get(position);
        LinearLayout leftItem = (LinearLayout)convertView.findViewById(R.id.colorItem);
        TextView etaText = (TextView)convertView.findViewById(R.id.leftItemNumber);
        TextView etaUnit = (TextView)convertView.findViewById(R.id.leftItemText);
        // A calculator is created on every bind.
        TrainCalculator tc = new TrainCalculator(_context);
        new BusCalculator(_context);

        TimerControl timer = (TimerControl)convertView.findViewById(R.id.timer);

        // Train items update the timer; bus rows show a full circle, as the trips list does.
        if (listItem.getItemType() == Item.ItemType.TRAIN){
            Station from=Station.NOSELECTION, to=Station.NOSELECTION;
            // A station matching the from id is never also taken as the destination, and ids with
            // no match stay NOSELECTION.
            for (Station station : Station.values()) {
                if(station.getId().equals(listItem.getFromID())) {
                    from=station;
                }else if(station.getId().equals(listItem.getToID())) {
                    to=station;
                }
            }

            // Index 0 is the countdown in seconds, and index 1 is the ring's total span.
            int[] returnVal=tc.nextTime(from, to);
            secsTo=returnVal[0];
            timer.setTotalTime(returnVal[1]);
            timer.setCurrentTime(secsTo);
        } else {
            timer.setTimerColor(R.color.blue_200);
            timer.redrawCircle(360);
        }
        
        try{
            ((TextView) convertView.findViewById(R.id.locationInfo)).setTextColor(_context.getResources().getColor(R.color.main_list_text));
            if (listItem.getItemType() == Item.ItemType.TRAIN){
                // Over a minute, the ETA shows whole minutes by integer division: 119 seconds
                // gives 1 mins, and 150 gives 2. At sixty seconds or less it shows the raw seconds
                // with secs.
                if (secsTo > 60) {
                    listItem.setMoreInfo("Next train from " + listItem.getFromData1());
                    etaText.setText(String.valueOf(Math.round(secsTo / 60)));
                    etaUnit.setText("mins");
                } else {
                    listItem.setMoreInfo("Next train from " + listItem.getFromData1());
                    etaText.setText(String.valueOf(secsTo));
                    etaUnit.setText("secs");
                }
                // The nearing-departure branch sets no timer color: setCurrentTime has already
                // turned the ring yellow or red for 60 seconds or less.
                if (secsTo <= 0) {
                    // Each state colors the side bar: time passed at zero or below, in progress
                    // for 1 to 60 seconds, and good for longer waits.
                    leftItem.setBackgroundColor(_context.getResources().getColor(R.color.time_passed));
                    listItem.setMoreInfo("Trip completed");
                    timer.setTimerColor(R.color.time_passed);
                } else if (secsTo > 0 && secsTo <= 60) {
                    leftItem.setBackgroundColor(_context.getResources().getColor(R.color.time_in_progress));
                    listItem.setMoreInfo("Nearing departure");
                } else {
                    leftItem.setBackgroundColor(_context.getResources().getColor(R.color.time_good));
                    timer.setTimerColor(R.color.time_good);
                }
            } else {
                // Bus rows show Bus trip on the dark bar, and the timer step above has already
                // drawn the blue ring.
                leftItem.setBackgroundColor(_context.getResources().getColor(R.color.app_dark_color));
                if (secsTo > 60) {
                    listItem.setMoreInfo("Next bus from " + listItem.getFromData2());
                    etaText.setText("Bus");
                    etaUnit.setText("trip");
                } else {
                    listItem.setMoreInfo("Next bus from " + listItem.getFromData2());
                    etaText.setText("Bus");
                    etaUnit.setText("trip");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR", e);
        }

        // When both second-leg values are present, the row uses the two-leg layout with joined
        // names and times.
        if (listItem.getToData1_1()!=null && !"".equals(listItem.getToData1_1()) &&
                listItem.getFromData1_1()!=null && !"".equals(listItem.getFromData1_1())) {
            ((TextView) convertView.findViewById(R.id.locationFromTime))
                    .setText(listItem.getFromData1() + " - " + listItem.getToData1());
            ((TextView) convertView.findViewById(R.id.locationToTime))
                    .setText(listItem.getFromData1_1() + " - " + listItem.getToData1_1());
            ((TextView) convertView.findViewById(R.id.locationFromName))
                    .setText(listItem.getFromData2() + " - " + listItem.getFromData2_2());
            ((TextView) convertView.findViewById(R.id.locationToName))
                    .setText(listItem.getToData2());
            ((TextView) convertView.findViewById(R.id.locationInfo))
                    .setText(listItem.getMoreInfo() + ("Trip completed".equals(listItem.getMoreInfo()) ? "" : ("\nDepart from " + listItem.getFromData2_2() + " at " + listItem.getFromData1_1())));
        } else {
            ((TextView) convertView.findViewById(R.id.locationFromTime))
                    .setText(listItem.getFromData1());
            ((TextView) convertView.findViewById(R.id.locationToTime))
                    .setText(listItem.getToData1());
            ((TextView) convertView.findViewById(R.id.locationFromName))
                    .setText(listItem.getFromData2());
            ((TextView) convertView.findViewById(R.id.locationToName))
                    .setText(listItem.getToData2());
            ((TextView) convertView.findViewById(R.id.locationInfo)).setText(listItem.getMoreInfo());
        }

        return convertView;
    }

    /**
     * Clears and refills the list given to the constructor. Because clear runs first, the argument
     * must be a different list.
     */
    public synchronized void refreshAdapter(List<Item> items) {
        _items.clear();
        _items.addAll(items);
        this.notifyDataSetChanged();
    }
}
