/*
 * One issue's numbers and result, like AiPredictData without the history; result defaults to
 * pending.
 */
package com.solrinex.app.model

data class AiPredictRecord(
    val issue: Int = 0,
    val numbers: List<Int> = emptyList(),
    val result: String = "pending"
)
