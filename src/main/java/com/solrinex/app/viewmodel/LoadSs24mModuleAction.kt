/*
 * Runs loadSs24m, then marks the key "ss_24m" loaded only if that load returns without throwing.
 */
package com.solrinex.app.viewmodel

import kotlinx.coroutines.CoroutineScope

internal class LoadSs24mModuleAction(private val viewModel: MainViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.loadSs24m()
        viewModel.markModuleLoaded("ss_24m")
    }
}
