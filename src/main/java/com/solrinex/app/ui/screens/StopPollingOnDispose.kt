/*
 * Disposal handle that stops the view model's live polling when its owning effect leaves
 * composition.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.solrinex.app.viewmodel.MainViewModel

private class StopPollingOnDispose(private val viewModel: MainViewModel) :
    DisposableEffectResult {
    override fun dispose() { viewModel.stopLivePolling() }
}
