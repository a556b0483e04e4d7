/*
 * Runs the view model's sqbk load, then marks "sqbk" loaded only if that call returns without
 * throwing.
 */
package com.solrinex.app.viewmodel

import kotlinx.coroutines.CoroutineScope

internal class LoadSqbkModuleAction(private val viewModel: MainViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.loadSqbk()
        viewModel.markModuleLoaded("sqbk")
    }
}
