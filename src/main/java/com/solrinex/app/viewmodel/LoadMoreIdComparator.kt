package com.solrinex.app.viewmodel

import com.solrinex.app.model.ChatMessage

//对应 loadMore 里的排序
//按消息 ID 排序
private class LoadMoreIdComparator : Comparator<ChatMessage> {
    /**
     * Same ascending id order as the loadMessages comparator.
     */
    override fun compare(a: ChatMessage, b: ChatMessage): Int = a.id.compareTo(b.id)
}
