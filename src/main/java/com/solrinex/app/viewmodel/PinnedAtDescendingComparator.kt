/*
 * Wraps a base ordering and breaks its ties by pin time text, greatest string first.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.model.Conversation

//对应 mergeLocalConversations 里的排序
//按置顶时间降序；同状态才比时间
internal class PinnedAtDescendingComparator(
    private val base: Comparator<Conversation>,
) : Comparator<Conversation> {
    override fun compare(a: Conversation, b: Conversation): Int {
        val cmp = base.compare(a, b)
        return if (cmp != 0) cmp else {
            val bPinnedAt = b.pinnedAt ?: ""
            val aPinnedAt = a.pinnedAt ?: ""
            // Plain string comparison, not parsed; a null pinnedAt becomes empty and so sorts
            // after any non-empty value.
            bPinnedAt.compareTo(aPinnedAt)
        }
    }
}
