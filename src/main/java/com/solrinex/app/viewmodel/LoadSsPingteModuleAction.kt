/*
 * Runs loadSsPingte, then marks the key "ss_pingte" loaded only if that load returns without
 * throwing.
 */
package com.solrinex.app.viewmodel

import kotlinx.coroutines.CoroutineScope

internal class LoadSsPingteModuleAction(private val viewModel: MainViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.loadSsPingte()
        viewModel.markModuleLoaded("ss_pingte")
    }
}
