/*
 * Runs the view model's jqs6 load, then marks "jqs6" loaded only if that call returns without
 * throwing.
 */
package com.solrinex.app.viewmodel

import kotlinx.coroutines.CoroutineScope

internal class LoadJqs6ModuleAction(private val viewModel: MainViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.loadJqs6()
        viewModel.markModuleLoaded("jqs6")
    }
}
