/*
 * Puts the member whose id equals ownerId ahead of every other member; all other pairs compare
 * equal.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.model.ChatMember

import kotlin.comparisons.compareValues

class OwnerFirstComparator(private val ownerId: Int) : Comparator<ChatMember> {
    override fun compare(a: ChatMember, b: ChatMember): Int =
        compareValues(b.id == ownerId, a.id == ownerId)
}
