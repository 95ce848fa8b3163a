/*
 * Turns incoming Firebase notification payloads into system notifications. onMessageReceived
 * ignores messages without a notification part or with a blank title or body. It then uses the
 * channel-based builder on API 26 and newer, and the legacy builder below that. Both paths post
 * under the same id 0, so each new message replaces the one already shown. Only the legacy path
 * attaches a tap action, which opens ScheduleActivity.
 */
package za.co.cysato.gt.ui.messaging

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v7.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import za.co.cysato.gt.ui.R
import za.co.cysato.gt.ui.ScheduleActivity

class GtBuddyMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        remoteMessage.notification?.let {
            // A missing title or body becomes an empty string, so the single blank check below
            // rejects it as well.
            val title = it.title ?: ""
            val body = it.body ?: ""

            if (title.isNotBlank() && body.isNotBlank()) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    showNotification(title, body)
                } else {
                    showLegacyNotification(title, body)
                }
            }
        }
    }

    /**
     * For Android 8.0 and above
     */
    private fun showNotification(title: String, message: String) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = getString(R.string.channel_id)
        // Nothing else creates the channel; creating an existing one again changes nothing.
        notificationManager.createNotificationChannel(NotificationChannel(channelId, getString(R.string.channel_name), NotificationManager.IMPORTANCE_DEFAULT))

        // The fixed id 0 overwrites any notification this service posted earlier instead of adding
        // a second one.
        notificationManager.notify(0,
                NotificationCompat.Builder(this)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setSmallIcon(R.drawable.ic_train_notification)
                        .setAutoCancel(true)
                        .setChannelId(channelId)
                        .build())
    }

    /**
     * For Android 7.1 and below
     */
    private fun showLegacyNotification(title: String, message: String) {
        val intent = Intent(this, ScheduleActivity::class.java)
        // CLEAR_TOP reuses an existing ScheduleActivity in the task and finishes the activities
        // above it, rather than stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // FLAG_ONE_SHOT lets this PendingIntent fire only once, so a tap opens the schedule a
        // single time.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        // Build the new message notification
        val builder = NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_train_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(0, builder.build())
    }
}
