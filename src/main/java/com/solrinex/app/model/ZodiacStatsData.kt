/*
 * Groups two separate lists of ZodiacStat values into one value.
 */
package com.solrinex.app.model

/**
 * Either list defaults to empty when the caller omits it.
 */
data class ZodiacStatsData(
    val special: List<ZodiacStat> = emptyList(),
    val pingte: List<ZodiacStat> = emptyList()
)
