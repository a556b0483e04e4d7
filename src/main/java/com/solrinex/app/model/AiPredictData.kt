/*
 * Immutable record of one issue's numbers and result, plus earlier records; result defaults to
 * pending.
 */
package com.solrinex.app.model

data class AiPredictData(
    val issue: Int = 0,
    val numbers: List<Int> = emptyList(),
    val result: String = "pending",
    val history: List<AiPredictRecord> = emptyList()
)
