package com.solrinex.app.viewmodel

import com.solrinex.app.model.ChatMessage

//对应 loadMessages 里的排序
//按消息 ID 排序
internal class LoadMessagesIdComparator : Comparator<ChatMessage> {
    /**
     * Ascending by id; equal ids compare as zero.
     */
    override fun compare(a: ChatMessage, b: ChatMessage): Int =
        a.id.compareTo(b.id)
}
