package com.solrinex.app.ui.screens

/**
 * Defaults describe an empty snapshot: zero counts, 0.0 accuracy, no warning.
 */
data class SnapshotStats(
        val total: Int = 0, val hit: Int = 0, val miss: Int = 0,
        val pending: Int = 0, val accuracy: Double = 0.0, val warning: Boolean = false,
        val hitStreak: Int = 0, val missStreak: Int = 0
    )
