/*
 * Runs loadSsSqbk, then marks the key "ss_sqbk" loaded only if that load returns without throwing.
 */
package com.solrinex.app.viewmodel

import kotlinx.coroutines.CoroutineScope

internal class LoadSsSqbkModuleAction(private val viewModel: MainViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.loadSsSqbk()
        viewModel.markModuleLoaded("ss_sqbk")
    }
}
