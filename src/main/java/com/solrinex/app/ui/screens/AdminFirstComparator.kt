/*
 * Refines another member comparator: only when that comparator ties does it put admins ahead of
 * other members.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.model.ChatMember

import kotlin.comparisons.compareValues

class AdminFirstComparator(private val comparator: Comparator<ChatMember>) : Comparator<ChatMember> {
    override fun compare(a: ChatMember, b: ChatMember): Int {
        val cmp = comparator.compare(a, b)
        // false sorts before true, so comparing b's flag against a's puts admins first.
        return if (cmp != 0) cmp else compareValues(b.role == "admin", a.role == "admin")
    }
}
