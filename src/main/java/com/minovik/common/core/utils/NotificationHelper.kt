/*
 * Builds and posts one notification with a custom layout that opens an activity when tapped. show
 * uses the platform builder on Android O and later and the compat builder below it, and
 * clickCancel decides whether the user can dismiss it. It then stamps the intent with the current
 * time, wraps it in a PendingIntent, registers the channel on O and later, and posts under a fixed
 * id.
 */
package com.minovik.common.core.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import java.text.SimpleDateFormat
import java.util.Date

object NotificationHelper {

    /**
     * Shared by every call to show; the pattern gives 24-hour time, for example 14:05:09.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss")

    fun show(
        context: Context,
        intent: Intent,
        channelId: String,
        channelName: String,
        remoteView: RemoteViews,
        smallIconResId: Int,
        clickCancel: Boolean
    ) {
        val notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val builder = Notification.Builder(context, channelId)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(smallIconResId)
                .setCustomContentView(remoteView)
                .setColor(Color.parseColor("#FEDA26"))
            // True lets a tap or swipe remove the notification; false makes it ongoing, so it
            // stays until code cancels it.
            if (clickCancel) {
                builder.setAutoCancel(true).setOngoing(false)
            } else {
                //不可以删除
                builder.setAutoCancel(false).setOngoing(true)
            }
            builder.build()
        } else {
            val builder = NotificationCompat.Builder(context, channelId)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(smallIconResId)
                .setCustomContentView(remoteView)
                .setColor(Color.parseColor("#FEDA26"))
            if (clickCancel) {
                builder.setAutoCancel(true).setOngoing(false)
            } else {
                //不可以删除
                builder.setAutoCancel(false).setOngoing(true)
            }
            builder.build()
        }

        // The extra is set only after the notification is built, for example ":14:05:09".
        intent.putExtra("message", ":" + timeFormat.format(Date()))
        // The request code is the current millis truncated to Int, so successive calls usually get
        // distinct PendingIntents.
        val pendingIntent = PendingIntent.getActivity(
            context, Date().time.toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        notification?.contentIntent = pendingIntent
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // On O and later the channel has to exist before notify posts to channelId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            channel.enableLights(true)
            channel.lightColor = Color.GREEN
            channel.setShowBadge(false)
            manager.createNotificationChannel(channel)
        }
        // The fixed id 1 means each call replaces the notification shown by the previous call.
        manager.notify(1, notification)
    }

}
