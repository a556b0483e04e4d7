/*
 * Pairs a name and its numbers with a hit flag.
 */
package com.solrinex.app.model

data class ZodiacNumber(
    val name: String = "",
    val numbers: List<Int> = emptyList(),
    val hit: Boolean = false
)
