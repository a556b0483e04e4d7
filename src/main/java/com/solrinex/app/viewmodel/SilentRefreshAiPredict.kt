/*
 * Non-suspending execute that just delegates to MainViewModel.loadAiPredict.
 */
package com.solrinex.app.viewmodel

/** 静默刷新 aiPredict 模块 */
class SilentRefreshAiPredict(private val model: MainViewModel) {
    fun execute() { model.loadAiPredict() }
}
