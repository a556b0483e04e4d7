/*
 * Stores the predicted and excluded lists as one Pair, so both change in a single state write.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class PredictionResultSetter(private val predictionResult: MutableState<Pair<List<Int>, List<Int>>>) : (List<Int>, List<Int>) -> Unit {
    override operator fun invoke(pred: List<Int>, excl: List<Int>) { predictionResult.value = pred to excl }
}
