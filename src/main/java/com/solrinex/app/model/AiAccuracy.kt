/*
 * Immutable record of counts, accuracy and streak; every field defaults to zero or empty.
 */
package com.solrinex.app.model

data class AiAccuracy(
    val total: Int = 0,
    val hits: Int = 0,
    val accuracy: Double = 0.0,
    val streak: Int = 0,
    val streakType: String = ""
)
