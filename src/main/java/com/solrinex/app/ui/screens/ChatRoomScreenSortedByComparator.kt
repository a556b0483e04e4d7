/*
 * Orders pairs by their String first component in natural order through compareValues, so "a"
 * sorts before "b".
 */
package com.solrinex.app.ui.screens

import kotlin.Pair
import kotlin.comparisons.compareValues

class ChatRoomScreenSortedByComparator : java.util.Comparator<kotlin.Pair<String, *>> {
    override fun compare(a: kotlin.Pair<String, *>, b: kotlin.Pair<String, *>): Int = compareValues(a.first, b.first)
}
