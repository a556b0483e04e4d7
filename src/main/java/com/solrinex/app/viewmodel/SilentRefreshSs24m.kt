/*
 * Awaits loadSs24m, then marks the key "ss_24m", not "ss24m", as loaded.
 */
package com.solrinex.app.viewmodel

/** 静默刷新 ss24m 模块 */
class SilentRefreshSs24m(private val model: MainViewModel) {
    suspend fun execute() { model.loadSs24m(); model.markModuleLoaded("ss_24m") }
}
