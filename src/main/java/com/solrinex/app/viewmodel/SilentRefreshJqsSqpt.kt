/*
 * Awaits loadJqsSqpt, then marks the underscored key "jqs_sqpt" as loaded.
 */
package com.solrinex.app.viewmodel

/** 静默刷新 jqsSqpt 模块 */
class SilentRefreshJqsSqpt(private val model: MainViewModel) {
    suspend fun execute() { model.loadJqsSqpt(); model.markModuleLoaded("jqs_sqpt") }
}
