/*
 * Streak statistics for one labelled entry, read through Gson, with snake_case JSON keys mapped by
 * SerializedName.
 */
package com.solrinex.app.model

import com.google.gson.annotations.SerializedName

/**
 * currentType defaults to "none" and lastHitIssue to null, so a missing last hit is not confused
 * with issue zero.
 */
data class ZodiacStat(
    val id: String = "",
    val label: String = "",
    @SerializedName("current_streak") val currentStreak: Int = 0,
    @SerializedName("current_type") val currentType: String = "none",
    @SerializedName("max_hit_streak") val maxHitStreak: Int = 0,
    @SerializedName("max_miss_streak") val maxMissStreak: Int = 0,
    val alert: Boolean = false,
    @SerializedName("last_hit_issue") val lastHitIssue: Int? = null,
    @SerializedName("hit_count") val hitCount: Int = 0,
    @SerializedName("total_issues") val totalIssues: Int = 0
)
