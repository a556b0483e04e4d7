/*
 * Puts pinned conversations before unpinned ones, since false orders below true and the operands
 * are swapped.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.model.Conversation

//对应 mergeLocalConversations 里的排序
//按置顶状态降序
internal class PinnedDescendingComparator : Comparator<Conversation> {
    override fun compare(a: Conversation, b: Conversation): Int =
        b.pinned.compareTo(a.pinned)
}
