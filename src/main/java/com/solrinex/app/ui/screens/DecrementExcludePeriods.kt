/*
 * Lowers the exclude-periods setting by one, reading the current value from the state and passing
 * the new value to the view model.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.State
import com.solrinex.app.viewmodel.MainViewModel

internal class DecrementExcludePeriods(
    private val viewModel: MainViewModel,
    private val excludePeriods: State<Int>
) : Function0<Unit> {
    override operator fun invoke() {
        // No lower bound is applied before the call, so a value of 5 is sent as 4.
        viewModel.setExcludePeriods(excludePeriods.value - 1)
    }
}
