/*
 * Holds a draw's issue and number strings, plus optional date and source.
 */
package com.solrinex.app.model

data class LiveDrawResult(
    val issue: String = "",
    val numbers: List<String> = emptyList(),
    val date: String? = null,
    val source: String? = null
)
