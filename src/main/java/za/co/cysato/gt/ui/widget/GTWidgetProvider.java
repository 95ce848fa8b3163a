/*
 * Fills the home-screen widgets with the next departures of a saved train trip. onUpdate first
 * gives every widget of this provider a layout whose update view opens MainActivity, then calls
 * updateWidget. updateWidget walks the widget-to-trip records from DataManager, rebuilds that
 * trip's departures through getItems and buildTimesList, and writes up to two upcoming ones into a
 * fresh layout. It also points the update view at a broadcast that runs onUpdate again. For a
 * widget with a saved record, this second layout replaces the first, so a tap refreshes the widget
 * instead of opening the app.
 */
package za.co.cysato.gt.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import za.co.cysato.gt.ui.MainActivity;
import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.entity.Item;
import za.co.cysato.gt.ui.entity.Station;
import za.co.cysato.gt.ui.entity.TrainSchedule;
import za.co.cysato.gt.ui.entity.WidgetEntity;
import za.co.cysato.gt.ui.helper.TrainCalculator;
import za.co.cysato.gt.ui.manager.DataManager;
import za.co.cysato.gt.ui.util.DateUtil;
import za.co.cysato.gt.ui.util.TimeUtil;

public class GTWidgetProvider extends AppWidgetProvider {

    private static final String TAG = GTWidgetProvider.class.getSimpleName();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Uses every widget ID of this provider rather than the appWidgetIds argument, so any
        // update broadcast refreshes all of them.
        ComponentName thisWidget = new ComponentName(context, GTWidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);

            Intent i =new Intent(context,MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Intents that differ only in extras would match each other, so the widget ID is used
            // as the action to give each widget its own PendingIntent under the shared request
            // code 0.
            i.setAction(String.valueOf(widgetId));
            // Newer platform versions require an explicit mutability flag; immutable is enough
            // because nothing fills in this intent later.
            PendingIntent viewPending = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.update, viewPending);
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
        updateWidget(context);
    }


    public void updateWidget(Context context) {

        DataManager db = new DataManager(context,null);
        ArrayList<WidgetEntity> weList = db.getSavedWidgets();

        //loop through all widgets
        for (WidgetEntity we : weList) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);
            // Pushes the unfilled layout at once, so if a later step throws before the final
            // update, the widget shows the layout defaults rather than old departures.
            appWidgetManager.updateAppWidget(we.getWidgetID(), views);

            // Null when the saved trip no longer exists, which leads to the setup prompt in the
            // else branch below.
            Item item = db.getTripByID(we.getItemID());

            if(item != null){
                // Only train trips produce items; for any other trip the list is empty, nothing is
                // set, and the layout keeps its own texts.
                List<Item> items = getItems(context, item);

                int counter =0;
                for (Item i : items) {
                    if(i !=null){
                        // Departed items (units "hrs ago" or "mins ago") and items without an eta
                        // go to the else branch, which writes the not-running texts into both
                        // slots. Any upcoming item handled afterwards overwrites its slot again,
                        // so those texts stay only where no later upcoming departure lands.
                        if(i.getEta()!= null && !i.getEtaUnits().contains("ago")){
                            int eta = Integer.parseInt(i.getEta());

                            // Values above 60 are taken as minutes and shown as whole hours, to
                            // match the "hrs" units: an eta of "125" becomes 2.
                            if(eta> 60) eta = eta/60;

                            // "now" items have eta 0 and are shown; negative values are skipped.
                            if(eta>=0){
                                // There are only two slots, so the third qualifying item stops the
                                // loop.
                                if(counter == 2){
                                    break;
                                }

                                if(counter == 0){
                                    if(i.getItemType().toString().equals(Item.ItemType.TRAIN.toString())){
                                        views.setTextViewText(R.id.topViewText, "Train Departure");
                                    }else{
                                        views.setTextViewText(R.id.topViewText, "Bus Departure");
                                    }

                                    // FromData1 holds the departure time and FromData2 holds the
                                    // trip's own from label, as buildTimesList fills them.
                                    views.setTextViewText(R.id.locationFromTime, i.getFromData1());
                                    views.setTextViewText(R.id.locationFromName, i.getFromData2());

                                    views.setTextViewText(R.id.leftItemNumber, String.valueOf(eta));
                                    views.setTextViewText(R.id.leftItemText, i.getEtaUnits());
                                }
                                else if(counter == 1){
                                    views.setTextViewText(R.id.locationFromTime2, i.getFromData1());
                                    views.setTextViewText(R.id.locationFromName2, i.getFromData2());

                                    views.setTextViewText(R.id.leftItemNumber2, String.valueOf(eta));
                                    views.setTextViewText(R.id.leftItemText2, i.getEtaUnits());
                                }
                                ++counter;
                            }
                        }
                        else{
                            if(i.getItemType().toString().equals(Item.ItemType.TRAIN.toString())){
                                views.setTextViewText(R.id.topViewText, "Train Departure");
                                views.setTextViewText(R.id.locationFromName, "Trains not");
                                views.setTextViewText(R.id.locationFromName2, "Trains not");
                            }else{
                                views.setTextViewText(R.id.topViewText, "Bus Departure");
                                views.setTextViewText(R.id.locationFromName, "Busses not");
                                views.setTextViewText(R.id.locationFromName2, "Busses not");
                            }

                            views.setTextViewText(R.id.locationFromTime, "running");

                            views.setTextViewText(R.id.leftItemNumber, "-");
                            views.setTextViewText(R.id.leftItemText, "-");

                            views.setTextViewText(R.id.locationFromTime2, "running");
                            views.setTextViewText(R.id.leftItemNumber2, "-");
                            views.setTextViewText(R.id.leftItemText2, "-");
                        }
                    }
                    else{
                        //clear all texts
                        views.setTextViewText(R.id.topViewText, "");
                        views.setTextViewText(R.id.locationFromName, "");
                        views.setTextViewText(R.id.locationFromName2, "");

                        views.setTextViewText(R.id.locationFromTime, "");
                        views.setTextViewText(R.id.leftItemNumber, "");
                        views.setTextViewText(R.id.leftItemText, "");
                        views.setTextViewText(R.id.locationFromTime2, "");
                        views.setTextViewText(R.id.leftItemNumber2, "");
                        views.setTextViewText(R.id.leftItemText2, "");
                    }
                }
            }
            else{
                // The trip behind this widget is gone, so both slots ask for the widget to be set
                // up again.
                views.setTextViewText(R.id.topViewText, "Departure");
                views.setTextViewText(R.id.locationFromName, "Please remove and setup widget");
                views.setTextViewText(R.id.locationFromTime, "");
                views.setTextViewText(R.id.leftItemNumber, "-");
                views.setTextViewText(R.id.leftItemText, "");

                views.setTextViewText(R.id.locationFromName2, "Please remove and setup widget");
                views.setTextViewText(R.id.locationFromTime2, "");
                views.setTextViewText(R.id.leftItemNumber2, "-");
                views.setTextViewText(R.id.leftItemText2, "");
            }

            // Register an onClickListener
            Intent intent = new Intent(context, GTWidgetProvider.class);

            // Broadcasting the standard update action to this provider makes the system call
            // onUpdate, which refreshes every widget.
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {we.getWidgetID()});
            // Every widget uses request code 0 and the same action, so all of them share one
            // PendingIntent whose extras FLAG_UPDATE_CURRENT replaces on each pass. This still
            // works because onUpdate ignores the passed IDs.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.update, pendingIntent);

            appWidgetManager.updateAppWidget(we.getWidgetID(), views);
        }
    }

    public List<Item> getItems(Context context, Item item){
        // Any trip type other than TRAIN returns this empty list.
        List<Item> times = new ArrayList<Item>();

        if (item.getItemType() == Item.ItemType.TRAIN) {
            Station from, to;
            from = to = Station.NOSELECTION;
            // Matches the trip's stored IDs against every Station. An ID found for neither end
            // leaves that end as NOSELECTION, and the else-if means one station can fill only the
            // from end.
            for(Station station : Station.values()){
                if (station.getId().equals(item.getFromID())){
                    from = station;
                }else if (station.getId().equals(item.getToID())){
                    to = station;
                }
            }
            times = buildTimesList(context, item, from, to);
        }

        return times;
    }

    /**
     * Builds one Item per valid first-leg departure time. schedules.get(0) is the first leg and
     * get(1) is the leg after the switch station, if there is one. Any exception, including a
     * missing station schedule or a missing second list, is caught below, and the items built
     * before it are returned.
     */
    private synchronized List<Item> buildTimesList(Context context, Item item, Station from, Station to) {
        TrainCalculator trainCalculator = new TrainCalculator(context);
        List<List<TrainSchedule>> schedules = trainCalculator.calculateTimes(from, to);

        List<Item> items = new ArrayList<Item>();
        try {
            List<TrainSchedule> l1 = schedules.get(0);
            List<TrainSchedule> l2 = schedules.get(1);
            boolean cPosSet = false;
            // Formatting now as HH:mm and parsing it back puts the current clock time on the same
            // default date that sdf gives every schedule time, so differences compare only times
            // of day.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String nowTime = sdf.format(new Date());
            Calendar fromDate = Calendar.getInstance();
            Station sStop = trainCalculator.getSwitchStationStop();
            fromDate.setTime(sdf.parse(nowTime));
            TrainSchedule f1s = null, t1s = null, f2s = null, t2s = null;
            // With a switch station the first leg ends there, otherwise it ends at the
            // destination. Names match case-insensitively, and a later match replaces an earlier
            // one.
            for (int i = 0; i < l1.size(); i++) {
                TrainSchedule temp = l1.get(i);
                if (sStop != Station.NOSELECTION) {
                    if (temp.getName().toLowerCase().equals(from.getName().toLowerCase())) {
                        f1s = temp;
                    }
                    if (temp.getName().toLowerCase().equals(sStop.getName().toLowerCase())) {
                        t1s = temp;
                    }
                } else {
                    if (temp.getName().toLowerCase().equals(from.getName().toLowerCase())) {
                        f1s = temp;
                    }
                    if (temp.getName().toLowerCase().equals(to.getName().toLowerCase())) {
                        t1s = temp;
                    }
                }
            }

            // The second leg runs from the switch station to the destination.
            if (l2 != null && l2.size() > 0) {
                for (int i = 0; i < l2.size(); i++) {
                    TrainSchedule temp = l2.get(i);
                    if (temp.getName().toLowerCase().equals(sStop.getName().toLowerCase())) {
                        f2s = temp;
                    }
                    if (temp.getName().toLowerCase().equals(to.getName().toLowerCase())) {
                        t2s = temp;
                    }
                }
            }

            // Throws if either first-leg station was not found, which ends the build through the
            // catch below with no items.
            List<String> fromTimes1 = f1s.getTimes();
            List<String> toTimes1 = t1s.getTimes();
            // Eight-car entries are 1-based positions in fromTimes1, held as strings: "3" marks
            // the third departure, index x = 2, in the check further down.
            LinkedList<String> eightCors = f1s.getEightCarTimes();
            List<String> fromTimes2 = null;
            List<String> toTimes2 = null;
            if (f2s != null && t2s != null) {
                fromTimes2 = f2s.getTimes();
                toTimes2 = t2s.getTimes();
            }

            Calendar tempTo1 = Calendar.getInstance();
            Calendar tempFrom2 = Calendar.getInstance();

            LinkedList<Integer> eightCorsInt = new LinkedList<Integer>();
            if (eightCors != null && eightCors.size() > 0) {
                for (String s : eightCors) {
                    try {
                        eightCorsInt.add(Integer.parseInt(s));
                    } catch (NumberFormatException ex) {
                        // skip entries that are not numbers
                    }
                }
            }

            if (fromTimes1 != null) {

                String fromTime1, toTime1, fromTime2;
                String toTime2;

                String fromName2 ="";
                String toName2 ="";
                for (int x = 0; x < fromTimes1.size(); x++) {
                    fromTime2 = "";
                    toTime2 = "";
                    fromName2 ="";
                    toName2 ="";
                    if (l2.size() > 0) {
                        fromTime1 = fromTimes1.get(x);
                        // The from and to lists are read at the same index, so position x in one
                        // is the same train in the other.
                        toTime1 = toTimes1.get(x);
                        fromName2 = f2s.getName();
                        toName2 = t2s.getName();

                        //find connecting time
                        if (DateUtil.isValidDate("HH:mm", toTime1)) {
                            // Takes the first valid second-leg departure at least 6 minutes after
                            // the first-leg arrival: arriving at 07:40 gives 07:46, so 07:45 is
                            // skipped and 07:50 is taken. tempTo1 is parsed again on every pass,
                            // so the 6 minutes never add up. Without a match, both second-leg
                            // times stay empty.
                            for (int y = 0; y < fromTimes2.size(); y++) {
                                //find next possible
                                if (DateUtil.isValidDate("HH:mm", fromTimes2.get(y))) {
                                    tempTo1.setTime(sdf.parse(toTime1));
                                    tempFrom2.setTime(sdf.parse(fromTimes2.get(y)));
                                    tempTo1.add(Calendar.MINUTE, 6);

                                    if (tempTo1.before(tempFrom2) || tempTo1.equals(tempFrom2)) {
                                        //This is the connecting train;
                                        fromTime2 = fromTimes2.get(y);
                                        toTime2 = toTimes2.get(y);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        fromTime1 = fromTimes1.get(x);
                        toTime1 = toTimes1.get(x);
                    }

                    // Departures whose text is not a valid HH:mm time produce no item.
                    if (DateUtil.isValidDate("HH:mm", fromTime1)) {
                        if (fromTime1 != null && toTime1 != null) {
                            Calendar toDate = Calendar.getInstance();
                            toDate.setTime(sdf.parse(fromTime1));

                            long hours, minutes;
                            hours = TimeUtil.getTimeDiffHours(fromDate.getTime(), toDate.getTime());
                            minutes = TimeUtil.getTimeDiffMinutesModded(fromDate.getTime(), toDate.getTime()) - 1;

                            //show text
                            Item temp = new Item();
                            if (eightCorsInt.contains((x + 1))) {
                                temp.setHasEightCar(true);
                            } else {
                                temp.setHasEightCar(false);
                            }

                            temp.setItemID(item.getItemID() + System.currentTimeMillis());
                            temp.setFromID(item.getFromID());
                            temp.setToID(item.getToID());
                            // The fields cross over: FromData2 and ToData2 take the trip's station
                            // labels from its FromData1 and ToData1, while FromData1 and ToData1
                            // now hold the departure and arrival times.
                            temp.setFromData2(item.getFromData1());
                            // Capitalizes only the first letter of the second-leg start name; an
                            // empty or null name gives an empty string.
                            temp.setFromData2_2(fromName2 != null && fromName2.length() > 0 ? Character.toUpperCase(fromName2.charAt(0)) + fromName2.substring(1, fromName2.length()) : "");
                            temp.setFromData1(fromTime1);
                            temp.setFromData1_1(fromTime2);
                            temp.setToData2(item.getToData1());
                            temp.setToData2_2(toName2);
                            temp.setToData1(toTime1);
                            temp.setToData1_1(toTime2);
                            temp.setItemType(Item.ItemType.TRAIN);
                            // eta is the total in minutes: hours 1 and minutes 15 give "75" with
                            // units "hrs", which updateWidget shows as 75 / 60 = 1.
                            temp.setEta(String.valueOf(((hours * 60) + minutes)));

                            // Units follow the first non-zero part and its sign: hours -1 gives
                            // "hrs ago", hours 0 with minutes 12 gives "mins", and both zero give
                            // "now".
                            temp.setEtaUnits(hours != 0 ? (hours > 0 ? "hrs" : "hrs ago") : minutes != 0 ? (minutes > 0 ? "mins" : "mins ago") : "now");
                            temp.setMoreInfo((hours <= 0 && minutes <= 0) ? "Train departed" : "Departure " + (hours > 0 ? String.valueOf(hours) + " hrs " : "") + (minutes > 0 ? String.valueOf(minutes) + " mins" : ""));
                            items.add(temp);
                            if (hours == 0 && minutes > 0 && !cPosSet) {
                                cPosSet = true;
                            }
                        }
                    }
                }
            }


        } catch (Exception ex) {
            // Logs and falls through, returning whatever items were added before the failure.
            Log.e(TAG, "ERROR", ex);
        }

        return items;
    }
}
