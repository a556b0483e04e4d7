/*
 * Breaks ties left by the wrapped comparator by comparing joinedAt as text. A missing joinedAt
 * becomes empty, so it sorts first.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.model.ChatMember

import kotlin.comparisons.compareValues

class JoinedAtTieBreaker(private val comparator: Comparator<ChatMember>) : Comparator<ChatMember> {
    override fun compare(a: ChatMember, b: ChatMember): Int {
        val cmp = comparator.compare(a, b)
        return if (cmp != 0) cmp else compareValues(a.joinedAt ?: "", b.joinedAt ?: "")
    }
}
