/*
 * Runs the view model's laohuangli load, then marks "laohuangli" loaded only if that call returns
 * without throwing.
 */
package com.solrinex.app.viewmodel

import kotlinx.coroutines.CoroutineScope

internal class LoadLaohuangliModuleAction(private val viewModel: MainViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.loadLaohuangli()
        viewModel.markModuleLoaded("laohuangli")
    }
}
