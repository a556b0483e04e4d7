/*
 * Immutable snapshot counters and streaks; every field defaults to zero or false, which gives an
 * empty starting value.
 */
package com.solrinex.app.ui.screens

data class SnapshotStats(
        val total: Int = 0, val hits: Int = 0, val misses: Int = 0,
        val skips: Int = 0, val accuracy: Double = 0.0, val inDrawdown: Boolean = false,
        val hitStreak: Int = 0, val missStreak: Int = 0
    )
