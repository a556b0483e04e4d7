/*
 * Registers the notification channel that draw alerts are posted under, identified by CHANNEL_ID.
 */
package com.solrinex.app.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

/** The notification channel of the draw alerts that AlertSettingsManager switches. */
object AlertNotifier {
    const val CHANNEL_ID = "draw_alerts"

    /**
     * Repeated calls add no second channel: the system keeps an existing channel with this id,
     * along with its importance and the user's changes.
     */
    fun createChannel(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "开奖提醒", NotificationManager.IMPORTANCE_DEFAULT)
        )
    }
}
