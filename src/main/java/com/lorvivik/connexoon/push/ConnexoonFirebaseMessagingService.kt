/*
 * Turns incoming Firebase data pushes into high-importance notifications while the app is in the
 * background, using the icons, title, group and channel that each concrete subclass supplies.
 * onMessageReceived takes the value of the first data entry and, when EPOSAgent.isAppInForeground
 * is false, passes it to sendNotification. sendNotification builds an intent to the splash
 * activity, creates the channel and posts the notification. The base handler runs afterwards in
 * every case.
 */
package com.lorvivik.connexoon.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.drarefen.epos.agent.EPOSAgent
import com.lorvivik.connexoon.activities.ConnexoonSplashActivityNew

abstract class ConnexoonFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * These are resource ids for the large and small notification icons; bigIcon is decoded into a
     * bitmap for the large icon.
     */
    abstract val bigIcon: Int
    abstract val smallIcon: Int
    abstract val contentTitle: String
    abstract val groupKey: String
    abstract val channelId: String
    abstract val channelName: String
    abstract val splashActivity: Class<out ConnexoonSplashActivityNew>


    override fun onMessageReceived(message: RemoteMessage) {
        Log.i("Connexoon", "Push Received!")

        val data = message.data
        if (data.isNotEmpty()) {
            // Only the value of the first data entry is shown
            val content = message.data[message.data.keys.toTypedArray().first()]
            content?.let {
                if (!EPOSAgent.isAppInForeground) {
                    Log.i("Connexoon", "Push notified!")
                    sendNotification(content)
                } else {
                    Log.i("Connexoon", "Push not shown as app in foreground")
                }
            }
        }


        super.onMessageReceived(message)
    }

    private fun sendNotification(message: String) {
        val intent = Intent(this, splashActivity)
        // CLEAR_TOP closes the activities above an existing splash activity in the task and brings
        // that activity to the top, instead of stacking a new one over them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // The id is in the range 0..9999, e.g. 123456789 ms % 10000 gives 6789. Two pushes whose
        // times differ by a multiple of 10000 ms get the same id, and the later one replaces the
        // earlier. It is also the request code, so each notification has its own one-shot intent.
        val id: Int = (System.currentTimeMillis() % 10000).toInt()
        // FLAG_IMMUTABLE is required for pending intents on Android 12 and later, and ONE_SHOT
        // lets the intent be sent only once.
        val pendingIntent =
            PendingIntent.getActivity(
                this,
                id,
                intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )

        val largeIcon = BitmapFactory.decodeResource(resources, bigIcon)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(smallIcon)
            .setLargeIcon(largeIcon)
            .setContentTitle(contentTitle)
            .setContentText(message)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentIntent(pendingIntent)
            .setGroup(groupKey)

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel is built again on every push; creating a channel whose id already exists
        // does not reset it, so the user's changes to that channel are kept.
        val channel =
            NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            )

        // The builder already got channelId in its constructor, so this sets the same id again.
        notificationBuilder.setChannelId(channel.id)

        // A NullPointerException here is only logged, so the service keeps running.
        try {
            notificationManager.createNotificationChannel(channel)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        // If notify throws a NullPointerException, that push is logged and dropped.
        try {
            notificationManager.notify(id, notificationBuilder.build())
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

    }
}
