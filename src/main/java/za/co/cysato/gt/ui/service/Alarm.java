/*
 * Runs on each alarm broadcast to refresh the home-screen widget and fire due reminders. onReceive
 * first updates the widget, then loads every stored notification and shows those whose HH:mm time
 * has passed, deleting each one once shown. SetAlarm schedules this same receiver to be broadcast
 * repeatedly, starting at once.
 */
package za.co.cysato.gt.ui.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import za.co.cysato.gt.ui.entity.Notification;
import za.co.cysato.gt.ui.manager.DataManager;
import za.co.cysato.gt.ui.notification.NotificationPreset;
import za.co.cysato.gt.ui.widget.GTWidgetProvider;

/**
 * Broadcast receiver
 * @description this is the background task called by the android system to update the widget timers
 */
@SuppressLint("SimpleDateFormat")
public class Alarm extends BroadcastReceiver {
    private static final String TAG = Alarm.class.getSimpleName();

    /**
     * Repeat period in milliseconds: 30 * 1000 = 30000, so the receiver runs about every half
     * minute.
     */
    private static long UPDATE_INTERVAL = 30 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any failure, such as a time string that does not parse as HH:mm, is logged and ends the
        // scan for this broadcast; the remaining notifications wait for the next one.
        try {
            /* load widget to manipulate */
            GTWidgetProvider widgetProvider = new GTWidgetProvider();
            /* update widget timer */
            widgetProvider.updateWidget(context);

			/* update notifications table */
            DataManager dm = new DataManager(context, null);
            List<Notification> notifications = dm.getAllNotifications();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            for (Notification n : notifications) {
                if (n.getNotificationTime() != null) {
                    // Both times are reduced to hour and minute and parsed with the same format,
                    // so only the time of day is compared. For example, "08:30" fires once now
                    // reads "08:31" but not at "08:30", and a time earlier than now in the day
                    // fires straight away.
                    String nowTime = sdf.format(new Date());
                    Calendar notificationTime = Calendar.getInstance();
                    Calendar now = Calendar.getInstance();
                    notificationTime.setTime(sdf.parse(n.getNotificationTime()));
                    now.setTime(sdf.parse(nowTime));
                    if (now.after(notificationTime)) {
                        NotificationPreset.createNotification(context, n.getNotificationName(), n.getNotificationMessage());
                        // Deleting after showing keeps a notification from firing again on later
                        // broadcasts.
                        dm.deleteNotification(n.getNotificationID());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR", e);
        }
    }

    public void SetAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, Alarm.class);
        // Request code 0 and the same intent give a matching PendingIntent each call, so
        // AlarmManager replaces the earlier repeating alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), UPDATE_INTERVAL, pi);
    }
}
