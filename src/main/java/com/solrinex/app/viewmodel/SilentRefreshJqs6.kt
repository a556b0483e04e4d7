/*
 * Awaits loadJqs6, then marks key "jqs6" loaded; a throwing load skips the mark.
 */
package com.solrinex.app.viewmodel

/** 静默刷新 jqs6 模块 */
class SilentRefreshJqs6(private val model: MainViewModel) {
    suspend fun execute() { model.loadJqs6(); model.markModuleLoaded("jqs6") }
}
