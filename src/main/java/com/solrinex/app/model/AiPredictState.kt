/*
 * Closed set of prediction states: loading, success with issue, numbers and result, empty, or an
 * error message.
 */
package com.solrinex.app.model

sealed class AiPredictState {
    object Loading : AiPredictState()
    data class Success(val issue: Int, val numbers: List<Int>, val result: String) : AiPredictState()
    object Empty : AiPredictState()
    data class Error(val message: String) : AiPredictState()
}
