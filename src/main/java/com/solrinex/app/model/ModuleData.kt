/*
 * Wraps a list of ModuleRecord entries, which defaults to empty.
 */
package com.solrinex.app.model

data class ModuleData(
    val records: List<ModuleRecord> = emptyList()
)
