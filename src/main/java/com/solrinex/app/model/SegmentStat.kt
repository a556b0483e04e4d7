/*
 * Streak state for one segment with an alert flag, read by Gson from snake_case JSON keys.
 */
package com.solrinex.app.model

import com.google.gson.annotations.SerializedName

/**
 * The defaults describe a segment with no streaks: both maximums are zero and currentType is none.
 */
data class SegmentStat(
    val id: String = "",
    val label: String = "",
    @SerializedName("current_streak") val currentStreak: Int = 0,
    @SerializedName("current_type") val currentType: String = "none",
    @SerializedName("max_hit_streak") val maxHitStreak: Int = 0,
    @SerializedName("max_miss_streak") val maxMissStreak: Int = 0,
    val alert: Boolean = false,
)
