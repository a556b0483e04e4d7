/*
 * Non-suspending execute forwarding to loadSegmentStats, with no loaded-module marking.
 */
package com.solrinex.app.viewmodel

/** 静默刷新 segmentStats 模块 */
class SilentRefreshSegmentStats(private val model: MainViewModel) {
    fun execute() { model.loadSegmentStats() }
}
