/*
 * Awaits loadLiuxiao, then marks "liuxiao" loaded once that load has returned.
 */
package com.solrinex.app.viewmodel

/** 静默刷新 liuxiao 模块 */
class SilentRefreshLiuxiao(private val model: MainViewModel) {
    suspend fun execute() { model.loadLiuxiao(); model.markModuleLoaded("liuxiao") }
}
