/*
 * Orders numbers by where their zodiac, for the given lunar year, sits in ZODIAC_CYCLE.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.Constants

class ZodiacOrderComparator<T>(private val lunarYear: Int) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val n1 = o1 as Int
        val n2 = o2 as Int
        val z1 = Constants.ZODIAC_CYCLE.indexOf(Constants.getZodiacForNumber(n1, lunarYear))
        val z2 = Constants.ZODIAC_CYCLE.indexOf(Constants.getZodiacForNumber(n2, lunarYear))
        // Numbers that share a zodiac compare as 0, so the sort decides their relative order.
        return z1.compareTo(z2)
    }
}
