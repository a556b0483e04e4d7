/*
 * Posts system notifications for other people's chat messages on a high-importance channel,
 * keeping one notification per group that a newer message replaces. Text messages show their
 * decrypted content, and images and voice show fixed labels. A tap delivers the group id and
 * private flag to MainActivity as intent extras.
 */
package com.solrinex.app.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.solrinex.app.MainActivity
import com.solrinex.app.model.ChatMessage
import com.solrinex.app.ui.theme.ChatNotifyManager

/**
 * System notifications of incoming chat messages (fed by WsConnectionHolder's notify callback).
 * A tap opens MainActivity with chat_group_id / chat_is_private, which navigates to that room.
 */
object ChatNotifier {
    const val CHANNEL_ID = "chat_messages"

    fun createChannel(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "聊天消息", NotificationManager.IMPORTANCE_HIGH)
        )
    }

    /** One notification per conversation (the id is the group id), for messages of others only. */
    fun notifyMessage(context: Context, msg: ChatMessage, isPrivate: Boolean) {
        // Own messages, and any message while the chat-notification setting is off, post nothing.
        if (msg.isMine || !ChatNotifyManager.isChatMsgEnabled()) return
        val intent = Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("chat_group_id", msg.groupId)
            .putExtra("chat_is_private", isPrivate)
        // Using the group id as the request code keeps one PendingIntent per group, and
        // FLAG_UPDATE_CURRENT replaces its extras with the latest ones. FLAG_IMMUTABLE supplies
        // the mutability flag that the platform requires.
        val pending = PendingIntent.getActivity(context, msg.groupId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // For types other than image and voice, the content is decrypted with the group key. A
        // null result falls back to the locked label, so undecryptable text is never shown raw.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(msg.senderName)
            .setContentText(when (msg.type) {
                "image" -> "[图片]"
                "voice" -> "[语音]"
                else -> ChatCrypto.decrypt(msg.content, msg.groupId) ?: "🔒 无法解密"
            })
            .setAutoCancel(true)
            .setContentIntent(pending)
            .build()
        // The notification id is the same group id, so a group's new message replaces its earlier
        // notification instead of stacking.
        context.getSystemService(NotificationManager::class.java)?.notify(msg.groupId, notification)
    }
}
