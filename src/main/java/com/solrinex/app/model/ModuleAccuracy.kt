/*
 * Summarizes a module's hit and miss counts, accuracy and streaks, read from snake_case JSON keys.
 */
package com.solrinex.app.model

import com.google.gson.annotations.SerializedName

data class ModuleAccuracy(
    val hits: Int = 0,
    val misses: Int = 0,
    val total: Int = 0,
    val accuracy: Double = 0.0,
    @SerializedName("miss_streak")
    val missStreak: Int = 0,
    @SerializedName("hit_streak")
    val hitStreak: Int = 0,
    @SerializedName("max_miss_streak")
    val maxMissStreak: Int = 0,
    @SerializedName("max_hit_streak")
    val maxHitStreak: Int = 0
) {
    /**
     * Derived on each read: a missStreak of 4 or more gives true, and 3 gives false.
     */
    val warning: Boolean
        get() = missStreak >= 4
}
