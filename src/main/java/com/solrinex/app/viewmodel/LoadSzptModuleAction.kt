/*
 * Runs the view model's szpt load, then marks "szpt" loaded only if that call returns without
 * throwing.
 */
package com.solrinex.app.viewmodel

import kotlinx.coroutines.CoroutineScope

internal class LoadSzptModuleAction(private val viewModel: MainViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.loadSzpt()
        viewModel.markModuleLoaded("szpt")
    }
}
