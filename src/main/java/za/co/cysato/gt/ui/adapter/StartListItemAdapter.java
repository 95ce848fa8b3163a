/*
 * Binds saved trips to list rows. Each train trip shows a countdown to its next departure, and
 * each bus trip shows a fixed blue ring. getView resolves the trip's stations, asks
 * TrainCalculator for the next time, writes status text back into the Item, fills the row, and
 * then wires the delete and notification buttons. The notification id that getView writes onto the
 * item is the key handleNotificationButton looks up, so binding must happen before that call.
 * DataManager serves both the notification lookup and the delete and default-trip updates.
 */
package za.co.cysato.gt.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.entity.Item;
import za.co.cysato.gt.ui.entity.Notification;
import za.co.cysato.gt.ui.entity.Station;
import za.co.cysato.gt.ui.helper.TrainCalculator;
import za.co.cysato.gt.ui.listenerinterface.DataListener;
import za.co.cysato.gt.ui.manager.AppPreferences;
import za.co.cysato.gt.ui.manager.DataManager;
import za.co.cysato.gt.ui.util.MessageUtil;
import za.co.cysato.gt.ui.widget.TimerControl;

public class StartListItemAdapter extends BaseAdapter {
    private static final String TAG = StartListItemAdapter.class.getSimpleName();
    /**
     * The list object passed in is kept, not copied; refresh clears and refills it, so the
     * caller's list changes as well.
     */
    private List<Item> items;
    private LayoutInflater inflater;
    private Context context;
    private TrainCalculator tc;
    private DataManager db;
    private AppPreferences prefs;
    private DataListener listener;

    public StartListItemAdapter(List<Item> items, Context context, DataListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        this.tc = new TrainCalculator(context);
        this.db=new DataManager(context, listener);
        this.prefs = new AppPreferences(context);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int aPosition) {
        return items != null ? items.get(aPosition) : null;
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int anId) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled through the ViewHolder tag. The theme is read only when a row is first
        // inflated, so a recycled row keeps the layout chosen at that time.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if ("true".equals(prefs.loadPreference("isBlackTheme"))) {
                convertView = inflater.inflate(R.layout.list_item_startx_dark, null);
            } else {
                convertView = inflater.inflate(R.layout.list_item_startx, null);
            }
            // The six views are looked up once per inflated row and cached in the holder, so later
            // binds skip findViewById for them.
            viewHolder.dots = (ImageView) convertView.findViewById(R.id.dots);
            viewHolder.etaText = (TextView) convertView.findViewById(R.id.leftItemNumber);
            viewHolder.etaTextMins = (TextView) convertView.findViewById(R.id.leftItemNumberMins);
            viewHolder.timer = (TimerControl) convertView.findViewById(R.id.timer);
            viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.deleteButton);
            viewHolder.notificationButton = (ImageView) convertView.findViewById(R.id.notifButton);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Item listItem = items.get(position);

        // Stays 0 unless the item is a train.
        int secsTo = 0;
        if (listItem.getItemType() == Item.ItemType.TRAIN){
            Station from=Station.NOSELECTION, to=Station.NOSELECTION;
            // Scans every station. Because of the else-if, a station whose id matches the from id
            // is never also taken as the destination. An id with no match leaves NOSELECTION.
            for (Station station : Station.values()) {
                if(station.getId().equals(listItem.getFromID())) {
                    from=station;
                }else if(station.getId().equals(listItem.getToID())) {
                    to=station;
                }
            }

            // Index 0 becomes secsTo and index 1 becomes the timer's total span. Index 2 is
            // appended to the item id to form the notification id: item id 7 and an index-2 value
            // of 14 give 7_14.
            int[] returnVal=tc.nextTime(from, to);
            secsTo=returnVal[0];
            int timeBetween = returnVal[1];
            listItem.setNotificationItemID(listItem.getItemID() + "_" + returnVal[2]);
            viewHolder.timer.setTotalTime(timeBetween);
            viewHolder.timer.setCurrentTime(secsTo);
        }else if(listItem.getItemType() == Item.ItemType.BUS){
            // Bus items get no countdown, only a blue ring drawn as a full 360-degree circle.
            viewHolder.timer.setTimerColor(R.color.blue_200);
            viewHolder.timer.redrawCircle(360);
        }

        // Any exception while filling the status is logged, and binding still goes on to the
        // location text and buttons.
        try{
            if (listItem.getItemType() == Item.ItemType.TRAIN){
                viewHolder.dots.setVisibility(View.VISIBLE);
                // Above one minute the time shows as minutes plus zero-padded seconds. For
                // example, 125 seconds gives mins 2 by integer division and secs 5, displayed as 2
                // and :05. At exactly 60 seconds the else branch shows 60 and hides the seconds
                // field.
                if (secsTo > 60) {
                    listItem.setMoreInfo("Next train from " + listItem.getFromData1());
                    int mins = Math.round(secsTo / 60);
                    int secs = secsTo - (mins * 60);
                    viewHolder.etaText.setText(String.valueOf(mins));
                    viewHolder.etaTextMins.setText(":" + String.valueOf((secs < 10) ? ("0" + secs) : secs));
                    viewHolder.etaTextMins.setVisibility(View.VISIBLE);
                } else {
                    listItem.setMoreInfo("Next train from " + listItem.getFromData1());
                    viewHolder.etaText.setText(String.valueOf(secsTo));
                    viewHolder.etaTextMins.setVisibility(View.GONE);
                }
                // This status overrides the moreInfo just set. A value of 0 or less marks the trip
                // completed with a red ring, and 1 to 60 seconds reads nearing departure and sets
                // no ring color here. Anything longer turns the ring green.
                if (secsTo <= 0) {
                    listItem.setMoreInfo("Trip completed");
                    viewHolder.timer.setTimerColor(R.color.red_200);
                } else if (secsTo > 0 && secsTo <= 60) {
                    listItem.setMoreInfo("Nearing departure");
                } else {
                    viewHolder.timer.setTimerColor(R.color.green_200);
                }
            }else {
                // Bus rows hide the dots, show Bus in place of a time, and clear the seconds
                // field.
                viewHolder.dots.setVisibility(View.INVISIBLE);
                if (secsTo > 60) {
                    listItem.setMoreInfo("Next bus from " + listItem.getFromData2());
                    viewHolder.etaText.setText("Bus");
                } else {
                    listItem.setMoreInfo("Next bus from " + listItem.getFromData2());
                    viewHolder.etaText.setText("Bus");
                }
                viewHolder.etaTextMins.setText("");
                // This runs before the location text below, so a bus row's second line reads
                // Routes unless both second-leg fields are set.
                listItem.setToData1("Routes");
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR", e);
        }

        // When both second-leg values are non-empty, the row shows two ranges: the first leg, then
        // the second leg. Otherwise it shows the first leg's from and to values on separate lines.
        if (listItem.getToData1_1()!=null && !"".equals(listItem.getToData1_1()) &&
                listItem.getFromData1_1()!=null && !"".equals(listItem.getFromData1_1())) {
            ((TextView) convertView.findViewById(R.id.locationFromTime))
                    .setText(listItem.getFromData1() + " - " + listItem.getToData1());
            ((TextView) convertView.findViewById(R.id.locationToTime))
                    .setText(listItem.getFromData1_1() + " - " + listItem.getToData1_1());
        } else {
            ((TextView) convertView.findViewById(R.id.locationFromTime))
                    .setText(listItem.getFromData1());
            ((TextView) convertView.findViewById(R.id.locationToTime))
                    .setText(listItem.getToData1());
        }

        handleDeleteButton(viewHolder, listItem);
        handleNotificationButton(viewHolder, listItem);
        return convertView;
    }

    private void handleNotificationButton(ViewHolder viewHolder, final Item listItem) {
        if (listItem.getItemType() == Item.ItemType.TRAIN) {
            // Looks up the id built in getView. A non-null result means a notification is already
            // saved for this departure, and that choice decides both the icon and what a tap
            // opens.
            final Notification notification = db.getGetNotificationById(listItem.getNotificationItemID());
            viewHolder.notificationButton.setVisibility(View.VISIBLE);
            viewHolder.notificationButton.setTag(listItem);
            // The set icon is the same in both themes.
            if (notification != null) {
                //Notification exists
                if ("true".equals(prefs.loadPreference("isBlackTheme"))) {
                    viewHolder.notificationButton.setImageResource(R.drawable.notification_icon_set);
                } else {
                    viewHolder.notificationButton.setImageResource(R.drawable.notification_icon_set);
                }
            } else {
                //No notification exists
                if ("true".equals(prefs.loadPreference("isBlackTheme"))) {
                    viewHolder.notificationButton.setImageResource(R.drawable.notification_icon_dark);
                } else {
                    viewHolder.notificationButton.setImageResource(R.drawable.notification_icon);
                }
            }
            // The notification found at bind time is captured, so a tap acts on that lookup even
            // if the saved state has changed since the row was last bound.
            viewHolder.notificationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Item i = (Item) v.getTag();
                    if (notification != null) {
                        MessageUtil.buildSavedNotificationsDialog(context, listItem, db, notification);
                    }  else {
                        MessageUtil.buildNotification(context, i);
                    }
                }
            });
        } else {
            // Bus rows never show the notification button.
            viewHolder.notificationButton.setVisibility(View.GONE);
        }
    }

    private void handleDeleteButton(final ViewHolder viewHolder, Item listItem) {
        // The item is carried on the button tag, so a recycled row's click acts on the item it was
        // most recently bound to.
        viewHolder.deleteButton.setTag(listItem);
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Item i = (Item)v.getTag();
                // Nothing is deleted until the user confirms, and no leaves the trip untouched.
                // The adapter's own list is not changed here.
                new AlertDialog.Builder(context)
                        .setTitle("Confirm")
                        .setMessage("Are you sure you want to delete this item?")
                        .setPositiveButton("yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The default trip id is cleared only when the deleted
                                        // trip was the default.
                                        if (i.getItemID().equals(db.getDefaultSelectedTrip())) db.updateDefaultTripID("");
                                        db.deleteTrip(i.getItemID());
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("no", null).show();
            }
        });
    }

    /**
     * Refills the adapter's existing list rather than replacing it. Because clear runs first, the
     * argument must not be that same list, or the adapter ends up empty.
     */
    public synchronized void refresh(List<Item> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    private class ViewHolder
    {
        public TextView etaText;
        public TextView etaTextMins;
        public ImageView dots;
        public TimerControl timer;
        public ImageView deleteButton;
        public ImageView notificationButton;
    }
}
