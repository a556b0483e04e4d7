/*
 * Wraps a base ordering of conversations and breaks its ties by last message id, highest first.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.model.Conversation

//对应 mergeLocalConversations 里的排序
//base 相等时按最后消息 ID 降序
internal class LastMsgIdDescendingComparator(
    private val base: Comparator<Conversation>,
) : Comparator<Conversation> {
    override fun compare(a: Conversation, b: Conversation): Int {
        val cmp = base.compare(a, b)
        return if (cmp != 0) cmp else {
            // No last message counts as 0; with a at 5 and b at 9 the result is 1, putting b
            // first.
            val bLast = b.lastMsg?.id ?: 0
            val aLast = a.lastMsg?.id ?: 0
            bLast.compareTo(aLast)
        }
    }
}
