/*
 * Runs a prediction by reading each rule setting from Compose state and parsing the manual-exclude
 * text into a set of numbers. It passes all of these to MainViewModel.getPrediction. The result
 * comes back through a PredictionResultSetter, which stores it in predictionResult.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.solrinex.app.viewmodel.MainViewModel

private class PredictAction(
    private val viewModel: MainViewModel,
    private val manualExcludeText: MutableState<String>,
    private val trendMode: MutableState<String>,
    private val zodiacCount: MutableState<Int>,
    private val ruleExcludeSpecial: MutableState<Boolean>,
    private val ruleExcludeAll: MutableState<Boolean>,
    private val excludePeriods: State<Int>,
    private val ruleExcludeSameZodiac: MutableState<Boolean>,
    private val ruleOddOnly: MutableState<Boolean>,
    private val ruleEvenOnly: MutableState<Boolean>,
    private val ruleBigOnly: MutableState<Boolean>,
    private val ruleSmallOnly: MutableState<Boolean>,
    private val predictionResult: MutableState<Pair<List<Int>, List<Int>>>
) : () -> Unit {
    /**
     * Duplicates collapse and non-numbers drop out, so " 3 50 3 x" yields {3}: the empty leading
     * token and "x" fail toIntOrNull, and 50 is out of range.
     */
    override operator fun invoke() {
        // Whitespace-separated numbers typed by the user; only 1..49 are kept
        val ids = manualExcludeText.value.split(Regex("\\s+")).mapNotNull { it.trim().toIntOrNull() }.filter { it in 1..49 }.toSet()
        // The arguments are positional, so their order must match getPrediction's parameters; the
        // state values are read only once, when invoked.
        viewModel.getPrediction(
            trendMode.value,
            zodiacCount.value,
            ruleExcludeSpecial.value,
            ruleExcludeAll.value,
            excludePeriods.value,
            ruleExcludeSameZodiac.value,
            ruleOddOnly.value,
            ruleEvenOnly.value,
            ruleBigOnly.value,
            ruleSmallOnly.value,
            ids,
            PredictionResultSetter(predictionResult)
        )
    }
}
