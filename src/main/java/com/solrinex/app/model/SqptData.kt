/*
 * Pairs a list of groups with optional module stats.
 */
package com.solrinex.app.model

data class SqptData(
    val groups: List<SqptGroup> = emptyList(),
    val stats: ModuleStats? = null
)
