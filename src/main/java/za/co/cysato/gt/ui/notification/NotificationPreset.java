/*
 * Posts one notification per call with the caller's title and message: tapping it opens
 * MainActivity and dismisses it. On Android O and later the channel it names is created first,
 * since a channel-less notification there is not shown.
 */
package za.co.cysato.gt.ui.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.NotificationCompat;

import za.co.cysato.gt.ui.MainActivity;
import za.co.cysato.gt.ui.R;

/**
 * Posts the departure reminders that service/Alarm finds due; tapping one opens the app.
 */
public class NotificationPreset {

    private static final String CHANNEL_ID = "reminders";

    public static void createNotification(Context ctx, String title, String message) {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, and creating one again with the same id leaves it in
        // place, so each call can repeat this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_HIGH));
        }
        PendingIntent open = PendingIntent.getActivity(ctx, 0, new Intent(ctx, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // The id comes from the clock, so reminders posted in different milliseconds get different
        // ids and do not replace one another.
        manager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(ctx)
                .setSmallIcon(R.drawable.ic_train_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setChannelId(CHANNEL_ID)
                .setContentIntent(open)
                .build());
    }
}
