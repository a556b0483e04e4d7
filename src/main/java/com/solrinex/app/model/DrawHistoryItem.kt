/*
 * Holds one past draw record; every field is required, with no defaults.
 */
package com.solrinex.app.model

data class DrawHistoryItem(
    val issue: Int,
    val date: String,
    val numbers: List<Int>,
    val special: Int,
    val zodiac: String,
    val zodiacs: List<String>,
    val year: Int
)
