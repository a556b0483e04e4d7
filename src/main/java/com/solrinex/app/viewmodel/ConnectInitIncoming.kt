package com.solrinex.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.solrinex.app.data.ChatLocalDb
import com.solrinex.app.model.ChatMessage
import kotlinx.coroutines.launch

/**
 * 接收新消息
 */
internal fun ChatViewModel.connectInitIncoming(msg: ChatMessage) {
    // Lock keeps the duplicate check and append atomic across concurrent arrivals.
    synchronized(messageLock) {
        if (msg.isPrivate && msg.isMine) {
            // Runs before the call_record skip, so own private messages are always scheduled.
            schedulePrivateSelfDelete(msg.id)
        }

        // 通话记录消息在此直接跳过
        if (msg.type == "call_record") {
          return@synchronized
        }

        val curG = currentGroup
        if (curG != null && curG.id == msg.groupId) {
          // 按加入时间过滤
          val start = joinStartMs(msg.groupId)
          // A start of 0 or less means no join time, so nothing is filtered.
          if (start > 0 && parseMsgTimeMs(msg.time) < start) {
            // 加入前的消息，属于前任历史，不显示
            return@synchronized
          }

          // The same id arriving twice is added only once.
          if (messages.any { it.id == msg.id }) return@synchronized
          messages = messages + msg

          // 写入本地库
          appContext?.let { ctx ->
            try {
              ChatLocalDb.getInstance(ctx)
                .upsertMessage(msg)
            } catch (_: Exception) {
              // 忽略本地写入错误
            }
          }

          if (msg.type == "text" && !msg.isMine) {
            // 对方发送文本消息时停止语音播放
            stopVoicePlayback()
          }
          if (msg.type == "voice" && !msg.isMine && voicePlayingId != null) {
            // 如果当前有语音在播放，自动切换到新语音
            val tt = token
            if (tt != null) {
              // 先停止当前播放
              stopVoicePlayback()
              // 再播放新语音
              startVoiceFrom(msg, tt, msg.groupId)
            }
          }

          if (msg.isMine) {
            playTone(0) // 发送提示音
          } else {
            playTone(1) // 接收提示音
            val tt = token
            if (tt != null) {
              // Network call runs later in a coroutine, not inside the lock.
              viewModelScope.launch { connectInitMarkRead(tt, msg.groupId) }
            }
            // 进聊天即已读，本地未读置 0
            conversations =
              conversations.map { c ->
                if (c.id == msg.groupId) c.copy(unread = 0) else c
              }
          }
        } else {
          // 其他群/私聊：未读+1 + 弹窗
          conversations =
            conversations.map { c ->
              if (c.id == msg.groupId) c.copy(unread = c.unread + 1) else c
            }
          // Banner only for messages outside the open group.
          showBanner(msg)
        }
      }
}
