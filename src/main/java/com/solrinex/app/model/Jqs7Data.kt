/*
 * Pairs a list of Jqs7Record entries with optional ModuleStats, null when absent.
 */
package com.solrinex.app.model

data class Jqs7Data(
    val records: List<Jqs7Record> = emptyList(),
    val stats: ModuleStats? = null
)
