/*
 * Builds the messaging service, hands it messages as RemoteMessage bundles and reads the
 * notification it posts from the shadowed NotificationManager. The one test sends three messages
 * in turn: notification fields only, the same fields plus data fields, and data with no title or
 * text. Every notification must use the small icon and the default channel checked here.
 */
package com.example.employee_hrms

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
    private val service = Robolectric.setupService(MyFirebaseService::class.java)
    private val manager = shadowOf(service.getSystemService(NotificationManager::class.java))

    /** A message as FCM hands it over: notification fields under gcm.n., data under plain keys. */
    private fun message(vararg fields: Pair<String, String>) =
        RemoteMessage(Bundle().apply { fields.forEach { (k, v) -> putString(k, v) } })

    /** Delivers the message and answers the one notification shown: title, text, channel. */
    private fun shown(message: RemoteMessage): List<Any?> {
        service.onMessageReceived(message)
        // All three deliveries share one manager, so single() passes only if each message replaces
        // the notification before it instead of adding another.
        val shown: Notification = manager.allNotifications.single()
        assertEquals(R.drawable.ic_notifications_none, shown.smallIcon.resId)
        return listOf(shown.extras.getString(Notification.EXTRA_TITLE),
            shown.extras.getString(Notification.EXTRA_TEXT), shown.channelId)
    }

    @Test
    fun eachMessageShowsOneNotificationWithDataOverNotification() {
        val notification = arrayOf("gcm.n.e" to "1", "gcm.n.title" to "Leave approved", "gcm.n.body" to "Enjoy your day off")
        assertEquals(listOf("Leave approved", "Enjoy your day off", "default_channel"), shown(message(*notification)))
        // The data keys title and message win over the notification's title and body.
        assertEquals(listOf("New task", "Quarterly report is due", "default_channel"),
            shown(message(*notification, "title" to "New task", "message" to "Quarterly report is due")))
        // With no title or text anywhere, the notification falls back to HRMS and New
        // Notification.
        assertEquals(listOf("HRMS", "New Notification", "default_channel"), shown(message("type" to "ping")))
    }
}
