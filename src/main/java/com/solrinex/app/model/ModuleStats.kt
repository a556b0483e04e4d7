/*
 * Aggregate hit, miss and pending counts plus accuracy and streak figures for a module, read by
 * Gson from snake_case JSON keys.
 */
package com.solrinex.app.model

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to zero or an empty string.
 */
data class ModuleStats(
    val hits: Int = 0,
    val misses: Int = 0,
    val pending: Int = 0,
    val accuracy: Double = 0.0,
    val streak: Int = 0,
    @SerializedName("streak_type") val streakType: String = "",
    @SerializedName("max_hit_streak") val maxHitStreak: Int = 0,
    @SerializedName("max_miss_streak") val maxMissStreak: Int = 0,
)
