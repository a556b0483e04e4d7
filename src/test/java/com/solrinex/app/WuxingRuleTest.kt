/*
 * Checks Constants.getWuxing against a full table for one lunar year, against its shift of one
 * number per year, and against its 60-year cycle.
 */
package com.solrinex.app

import org.junit.Assert.assertEquals
import org.junit.Test

/** Constants.getWuxing, the five element of a number (the current-issue dialog shows it under the special). */
class WuxingRuleTest {
    @Test
    fun getWuxingGivesTheNayinElementOfTheNumbersYear() {
        // 2024 (甲辰): the published table of that year
        val y2024 = mapOf(
            "金" to listOf(2, 3, 10, 11, 24, 25, 32, 33, 40, 41), "木" to listOf(6, 7, 14, 15, 22, 23, 36, 37, 44, 45),
            "水" to listOf(12, 13, 20, 21, 28, 29, 42, 43), "火" to listOf(1, 8, 9, 16, 17, 30, 31, 38, 39, 46, 47),
            "土" to listOf(4, 5, 18, 19, 26, 27, 34, 35, 48, 49))
        y2024.forEach { (e, nums) -> nums.forEach { assertEquals("$it", e, Constants.getWuxing(it, 2024)) } }
        // the table moves on one number a lunar year, like the zodiacs: 2025's 2 is 2024's 1
        for (n in 1..48) assertEquals(Constants.getWuxing(n, 2024), Constants.getWuxing(n + 1, 2025))
        // The elements repeat after 60 years.
        assertEquals(Constants.getWuxing(1, 2024), Constants.getWuxing(1, 2024 + 60))
    }
}
