/*
 * Runs the view model's jqs7 load, then marks "jqs7" loaded only if that call returns without
 * throwing.
 */
package com.solrinex.app.viewmodel

import kotlinx.coroutines.CoroutineScope

internal class LoadJqs7ModuleAction(private val viewModel: MainViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.loadJqs7()
        viewModel.markModuleLoaded("jqs7")
    }
}
