/*
 * Receives Firebase Cloud Messaging events. A new registration token is only printed, and each
 * incoming message becomes one local notification. onMessageReceived starts from fixed defaults
 * for the title and text, overrides them from the notification payload and then from the data
 * payload, and hands them to showNotification, which creates the channel and posts the
 * notification.
 */
package com.example.employee_hrms

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        println("TOKEN: $token")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        var title = "HRMS"
        var message = "New Notification"

        // Notification payload
        remoteMessage.notification?.let {
            // A null field keeps the default, so a message with only a body still shows the title
            // "HRMS".
            title = it.title ?: title
            message = it.body ?: message
        }

        // Data payload
        if (remoteMessage.data.isNotEmpty()) {
            // This runs after the notification payload, so the data keys "title" and "message" win
            // when both payloads are present.
            title = remoteMessage.data["title"] ?: title
            message = remoteMessage.data["message"] ?: message
        }

        showNotification(title, message)
    }

    private fun showNotification(title: String, message: String) {

        val channelId = "default_channel"
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from Android 8.0; creating a channel whose id already exists does
        // not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val channel = NotificationChannel(
                channelId,
                "Default Channel",
                NotificationManager.IMPORTANCE_HIGH
            )

            manager.createNotificationChannel(channel)
        }

        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notifications_none)
            .setContentTitle(title)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)

        // Because the id is always 1, each new message replaces the previous notification instead
        // of stacking.
        manager.notify(1, builder.build())
    }
}
