/*
 * Pairs a list of records with optional stats, defaulting to an empty list and null.
 */
package com.solrinex.app.model

data class Jqs6Data(
    val records: List<Jqs6Record> = emptyList(),
    val stats: ModuleStats? = null
)
