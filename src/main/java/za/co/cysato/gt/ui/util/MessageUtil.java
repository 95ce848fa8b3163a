/*
 * Static helpers that show alert dialogs, vibrate the device, open a plain-text share chooser,
 * widen a dialog, and build the dialogs for creating or deleting train departure reminders. The
 * two creation dialogs share one layout. Each has a time field prefilled with a suggested time, a
 * time picker that writes back only a time inside an allowed window, and a save button. The save
 * button stores a one-off Notification through DataManager, using the item's notification ID.
 * Every helper works on the caller's Context, so dialog-building calls need a Context that can
 * show dialogs.
 */
package za.co.cysato.gt.ui.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.entity.Item;
import za.co.cysato.gt.ui.entity.Notification;
import za.co.cysato.gt.ui.entity.Station;
import za.co.cysato.gt.ui.helper.TrainCalculator;
import za.co.cysato.gt.ui.manager.DataManager;

public class MessageUtil {

    /**
     * Log tag for the catch blocks below; getSimpleName gives the class name without its package.
     */
    private static final String TAG = MessageUtil.class.getSimpleName();

    /**
     * Shows an alert with no icon; -1 is the value the four-argument form treats as no icon.
     */
    public static void alert(String message, String title, Context c) {
        alert(message, title, c, -1);
    }

    /**
     * resource is a drawable resource ID for the title icon, or -1 to leave the icon unset; the
     * dialog has no buttons, so it is closed by cancelling it, for example with the back key.
     */
    public static void alert(String message, String title, Context c, int resource) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(message);
        builder.setTitle(title);
        if (resource != -1) {
            builder.setIcon(resource);
        }
        AlertDialog alert = builder.create();

        alert.show();
    }


    /**
     * duration is in milliseconds and is widened to long for Vibrator.vibrate; without the VIBRATE
     * permission the platform throws a SecurityException.
     */
    public static void makeVibration(Context c, int duration) {
        Vibrator vibe = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
        vibe.vibrate(duration);
    }

    /**
     * pattern alternates off and on durations in milliseconds, starting with a delay, and
     * repeatCount is passed as the index in pattern where repetition restarts, with -1 meaning
     * play once.
     */
    public static void makePatternVibration(Context c, long[] pattern, int repeatCount) {
        Vibrator vibe = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
        vibe.vibrate(pattern, repeatCount);
        vibe.cancel();
    }

    /**
     * Sends subject and content as EXTRA_SUBJECT and EXTRA_TEXT of a text/plain ACTION_SEND
     * intent, wrapped in a chooser so the user picks the receiving app each time.
     */
    public static void shareContent(Context c, String subject, String content ) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        share.putExtra(android.content.Intent.EXTRA_TEXT, content );
        c.startActivity(Intent.createChooser(share, "Share with"));
    }

    /**
     * copyFrom starts from the window's current attributes so other settings such as gravity
     * survive; only width and height are replaced, so the window fills the screen width while its
     * height follows the content.
     */
    public static void setFullScreenDialog(Dialog dialog){
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Builds a reminder dialog for the next train between the item's two stations. The time field
     * starts at now plus the minutes until that departure, and the picker accepts only times after
     * now and up to the departure minute; saving stores whatever time the field holds.
     */
    public static void buildNotification(final Context context, final Item listItem) {
        final Dialog notificationDialog = new Dialog(context);
        notificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        notificationDialog.setContentView(R.layout.dialog_notification_layout);
        notificationDialog.setCancelable(true);

        final TextView quickNotificationHeading = (TextView) notificationDialog.findViewById(R.id.quickNotificationHeading);
        final TextView quickNotificationSubHeading = (TextView) notificationDialog.findViewById(R.id.quickNotificationSubHeading);
        final TextView addNotification = (TextView) notificationDialog.findViewById(R.id.saveNotificationButton);
        TextView cancelNotification = (TextView) notificationDialog.findViewById(R.id.cancelNotificationButton);
        final EditText numText = (EditText)notificationDialog.findViewById(R.id.value);

        final TrainCalculator tc = new TrainCalculator(context);
        // nowTime, latestTime and current all start at the moment the dialog is built and are
        // captured by the listeners, so the allowed window does not move while the dialog stays
        // open.
        final Calendar nowTime = Calendar.getInstance();
        final Calendar latestTime = Calendar.getInstance();
        final Calendar current = Calendar.getInstance();
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        quickNotificationHeading.setText("New Notification");
        quickNotificationSubHeading.setText("Departure " + listItem.getFromData1());

        // A station whose ID matches neither item ID leaves NOSELECTION in place; because of the
        // else, a station that matches the from ID is not also checked against the to ID.
        Station from = Station.NOSELECTION;
        Station to = Station.NOSELECTION;
        for( Station station : Station.values()){
            if( station.getId().equals( listItem.getFromID() )){
                from = station;
            }else if( station.getId().equals( listItem.getToID() )){
                to = station;
            }
        }
        
        // Element 0 of nextTime divided by 60 is taken as the minutes to the departure, then cut
        // to whole minutes by the int casts; with 900 the field shows now plus 15 minutes.
        float mins = tc.nextTime(from, to )[0]/60;
        current.add(Calendar.MINUTE, (int)mins);
        numText.setText(sdf.format(current.getTime()));
        // latestTime is one minute past the suggested departure, so the strict less-than check
        // below still accepts the departure minute itself; e.g. at 14:50 with 15 minutes to go,
        // picks from 14:51 through 15:05 are accepted.
        latestTime.add(Calendar.MINUTE, (int) mins + 1);

        numText.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current hour and minute in 24-hour mode, set by the
                // final true.
                TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener(){
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Hour and minute are zero-padded to two digits so a picked value has the
                        // same HH:mm form as the default, e.g. 9 and 5 become 09:05.
                        String modMin;
                        if( minute < 10 ){
                            modMin = "0" + minute;
                        } else {
                            modMin = String.valueOf(minute);
                        }
                        String modHour;
                        if( hourOfDay < 10 ){
                            modHour = "0" + hourOfDay;
                        } else {
                            modHour = String.valueOf(hourOfDay);
                        }
                        // Only accept a time between now and the next departure, compared as
                        // minutes of the day so that the two may fall in different hours
                        if (hourOfDay * 60 + minute > nowTime.get(Calendar.HOUR_OF_DAY) * 60 + nowTime.get(Calendar.MINUTE)) {
                            if (hourOfDay * 60 + minute < latestTime.get(Calendar.HOUR_OF_DAY) * 60 + latestTime.get(Calendar.MINUTE)) {
                                numText.setText(modHour + ":" + modMin);
                            } else {
                                Toast.makeText(context, "You have selected an invalid time", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "You have selected an invalid time", Toast.LENGTH_SHORT).show();
                        }

                    }}, nowTime.get(Calendar.HOUR_OF_DAY), nowTime.get(Calendar.MINUTE), true);

                timePickerDialog.show();
            }
        });

        // A blank field shows an alert instead of saving; an exception while saving is logged and
        // leaves the dialog open, because dismiss is reached only after insertNotification
        // returns.
        addNotification.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isNull(numText.getText().toString().trim())) {
                    try {
                        DataManager db = new DataManager( context, null );
                        Notification n = new Notification();
                        n.setDaily(false);
                        // The stored ID comes from the list item rather than from the database.
                        n.setNotificationID(listItem.getNotificationItemID());
                        n.setNotificationTime(numText.getText().toString());
                        // The name carries the time the dialog was opened, not the chosen reminder
                        // time.
                        n.setNotificationName("Departure Reminder (" + sdf.format( nowTime.getTime()) + ")" );
                        n.setNotificationMessage("Reminder that the train from "+listItem.getFromData1()+" to " +listItem.getToData1()+" will depart soon");
                        db.insertNotification(n);
                        notificationDialog.dismiss();
                        Toast.makeText(context, "Notification created", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.e(TAG, "ERROR", e);
                    }
                }else{
                    alert("You have to enter a value", "Invalid input", context);
                }
            }
        });

        cancelNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationDialog.dismiss();
            }
        });

        notificationDialog.show();
    }

    /**
     * Builds the same reminder dialog for a departure given as HH:mm text in getFromData1. The
     * field starts at the current time, and the picker accepts only times later than now and
     * earlier than the departure on the same day.
     */
    public static void buildFutureNotification(final Context context, final Item listItem) {

        // The catch covers building the dialog, so a getFromData1 value that does not parse as
        // HH:mm logs the ParseException and no dialog appears; the click handlers run later,
        // outside this block.
        try {
            final Dialog notificationDialog = new Dialog(context);
            notificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            notificationDialog.setContentView(R.layout.dialog_notification_layout);
            notificationDialog.setCancelable(true);

            final TextView quickNotificationHeading = (TextView) notificationDialog.findViewById(R.id.quickNotificationHeading);
            final TextView quickNotificationSubHeading = (TextView) notificationDialog.findViewById(R.id.quickNotificationSubHeading);
            final TextView addNotification = (TextView) notificationDialog.findViewById(R.id.saveNotificationButton);
            TextView cancelNotification = (TextView) notificationDialog.findViewById(R.id.cancelNotificationButton);
            final EditText numText = (EditText) notificationDialog.findViewById(R.id.value);

            final Calendar departureTime = Calendar.getInstance();
            final Calendar to = Calendar.getInstance();
            final Calendar nowTime = Calendar.getInstance();
            final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            // Parsing HH:mm alone yields a date on 1 January 1970, so only the hour and minute of
            // departureTime are read later.
            departureTime.setTime(sdf.parse(listItem.getFromData1()));

            to.set(Calendar.HOUR_OF_DAY, departureTime.get(Calendar.HOUR_OF_DAY));
            to.set(Calendar.MINUTE, departureTime.get(Calendar.MINUTE));

            quickNotificationHeading.setText("New Notification");
            quickNotificationSubHeading.setText("Departure " + listItem.getFromData1());

            numText.setText(sdf.format(nowTime.getTime()));

            numText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            String modMin;
                            if (minute < 10) {
                                modMin = "0" + minute;
                            } else {
                                modMin = String.valueOf(minute);
                            }
                            String modHour;
                            if (hourOfDay < 10) {
                                modHour = "0" + hourOfDay;
                            } else {
                                modHour = String.valueOf(hourOfDay);
                            }
                            // In the departure hour, any minute before the departure is accepted
                            // that has not passed yet when the current time is in that same hour.
                            if (hourOfDay == departureTime.get(Calendar.HOUR_OF_DAY)) {
                                if (minute < departureTime.get(Calendar.MINUTE) && (hourOfDay != nowTime.get(Calendar.HOUR_OF_DAY) || minute > nowTime.get(Calendar.MINUTE))) {
                                    numText.setText(modHour + ":" + modMin);
                                } else {
                                    Toast.makeText(context, "You have selected an invalid time", Toast.LENGTH_SHORT).show();
                                }
                            } else if( hourOfDay >= nowTime.get(Calendar.HOUR_OF_DAY)
                                    && hourOfDay < departureTime.get(Calendar.HOUR_OF_DAY)){

                                    // Hours from the current hour up to the hour before the
                                    // departure hour: in the current hour only later minutes pass,
                                    // and any minute of a later hour passes; e.g. with now 08:40
                                    // and departure 10:15, picks from 08:41 to 10:14 are accepted.
                                    if( hourOfDay == nowTime.get(Calendar.HOUR_OF_DAY) ){
                                        if( minute > nowTime.get(Calendar.MINUTE) ){
                                            numText.setText(modHour + ":" + modMin);
                                        }else{
                                            Toast.makeText(context, "You have selected an invalid time", Toast.LENGTH_SHORT).show();
                                        }
                                    }else {
                                        numText.setText(modHour + ":" + modMin);
                                    }
                            } else {
                                // Hours before the current hour or after the departure hour are
                                // refused.
                                Toast.makeText(context, "You have selected an invalid time", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }, nowTime.get(Calendar.HOUR_OF_DAY), nowTime.get(Calendar.MINUTE), true);

                    timePickerDialog.show();
                }
            });

            // Saves the field's time as a one-off reminder in the same way as buildNotification,
            // then closes the dialog.
            addNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtil.isNull(numText.getText().toString().trim())) {

                            DataManager db = new DataManager(context, null);
                            Notification n = new Notification();
                            n.setDaily(false);
                            n.setNotificationID(listItem.getNotificationItemID());
                            n.setNotificationTime(numText.getText().toString());
                            n.setNotificationName("Departure Reminder (" + sdf.format(nowTime.getTime()) + ")");
                            n.setNotificationMessage("Reminder that the train from " + listItem.getFromData1() + " to " + listItem.getToData1() + " will depart soon");
                            db.insertNotification(n);
                            notificationDialog.dismiss();
                            Toast.makeText(context, "Notification created", Toast.LENGTH_SHORT).show();

                    } else {
                        alert("You have to enter a value", "Invalid input", context);
                    }
                }
            });

            cancelNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notificationDialog.dismiss();
                }
            });

            notificationDialog.show();
        }catch( Exception e ){
            Log.e(TAG, "ERROR", e);
        }
    }

    /**
     * Shows a saved reminder with a delete button; db and notification come from the caller, and
     * delete removes the row by the notification's ID and closes the dialog without updating any
     * other view.
     */
    public static void buildSavedNotificationsDialog(final Context context, final Item listItem, final DataManager db, final Notification notification){
        final Dialog notificationDialog = new Dialog(context);
        notificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        notificationDialog.setContentView(R.layout.dialog_saved_notification_layout);
        notificationDialog.setCancelable(true);

        TextView content = (TextView)notificationDialog.findViewById(R.id.content);
        TextView delete = (TextView)notificationDialog.findViewById(R.id.deleteNotificationButton);
        String station = listItem.getFromData1();
        // When getFromData1 looks like a time such as 08:15, the station name is taken from
        // getFromData2 instead.
        if( TimeUtil.isTimeString( station )){
            station = listItem.getFromData2();
        }
        content.setText("This notification set for the train departing from "+station+" Station will alert you at "+notification.getNotificationTime());

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.deleteNotification( notification.getNotificationID() );
                notificationDialog.dismiss();
            }
        });

        notificationDialog.show();
    }

}
