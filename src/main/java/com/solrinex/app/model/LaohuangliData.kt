/*
 * Wraps a list of LaohuangliRecord entries, which defaults to empty.
 */
package com.solrinex.app.model

data class LaohuangliData(
    val records: List<LaohuangliRecord> = emptyList()
)
