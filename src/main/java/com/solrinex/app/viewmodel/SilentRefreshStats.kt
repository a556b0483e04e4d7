/*
 * Suspending execute awaits MainViewModel.loadStats and marks no module key loaded.
 */
package com.solrinex.app.viewmodel

/** 静默刷新 stats 模块 */
class SilentRefreshStats(private val model: MainViewModel) {
    suspend fun execute() { model.loadStats() }
}
