/*
 * Suspending execute awaits MainViewModel.loadAllDraws; no module key gets marked loaded.
 */
package com.solrinex.app.viewmodel

/** 静默刷新 allDraws 模块 */
class SilentRefreshAllDraws(private val model: MainViewModel) {
    suspend fun execute() { model.loadAllDraws() }
}
