/*
 * Holds one labelled streak record: its category, current and longest hit and miss streaks, alert
 * flag, and optional totals.
 */
package com.solrinex.app.model

data class UnifiedStat(
    val label: String,
    val category: String,
    val currentStreak: Int,
    val currentType: String,
    val maxHitStreak: Int,
    val maxMissStreak: Int,
    val alert: Boolean,
    val color: Long = 0,
    val lastHitIssue: Int? = null,
    val hitCount: Int = 0,
    val totalIssues: Int = 0
)
