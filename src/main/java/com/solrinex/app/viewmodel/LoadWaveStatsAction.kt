/*
 * Suspending action that only forwards to the view model's loadWaveStats and marks no module
 * loaded.
 */
package com.solrinex.app.viewmodel

import kotlinx.coroutines.CoroutineScope

internal class LoadWaveStatsAction(private val viewModel: MainViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.loadWaveStats()
    }
}
