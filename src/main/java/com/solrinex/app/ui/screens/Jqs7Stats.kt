/*
 * Same fields and defaults as Jqs6Stats, but a separate type, so one cannot be passed where the
 * other is expected.
 */
package com.solrinex.app.ui.screens

data class Jqs7Stats(
    val hits: Int = 0,
    val misses: Int = 0,
    val pending: Int = 0,
    val accuracy: Double = 0.0,
    val streak: Int = 0,
    val streakType: String = "",
    val maxHitStreak: Int = 0,
    val maxMissStreak: Int = 0
)
