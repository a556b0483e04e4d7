/*
 * Awaits loadSsSqbk, then marks the underscored key "ss_sqbk" as loaded.
 */
package com.solrinex.app.viewmodel

/** 静默刷新 ssSqbk 模块 */
class SilentRefreshSsSqbk(private val model: MainViewModel) {
    suspend fun execute() { model.loadSsSqbk(); model.markModuleLoaded("ss_sqbk") }
}
