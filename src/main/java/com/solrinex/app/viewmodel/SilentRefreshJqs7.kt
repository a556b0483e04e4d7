/*
 * Awaits loadJqs7, then marks "jqs7" loaded, only after the load returns.
 */
package com.solrinex.app.viewmodel

/** 静默刷新 jqs7 模块 */
class SilentRefreshJqs7(private val model: MainViewModel) {
    suspend fun execute() { model.loadJqs7(); model.markModuleLoaded("jqs7") }
}
