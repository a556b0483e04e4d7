/*
 * Immutable tally of hits, misses, pending items, accuracy and streaks, where every field defaults
 * to zero or an empty string.
 */
package com.solrinex.app.ui.screens

data class Jqs6Stats(
    val hits: Int = 0,
    val misses: Int = 0,
    val pending: Int = 0,
    val accuracy: Double = 0.0,
    val streak: Int = 0,
    val streakType: String = "",
    val maxHitStreak: Int = 0,
    val maxMissStreak: Int = 0
)
