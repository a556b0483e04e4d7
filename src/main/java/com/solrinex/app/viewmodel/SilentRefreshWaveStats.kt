/*
 * Non-suspending execute forwarding to loadWaveStats, without any loaded-module marking.
 */
package com.solrinex.app.viewmodel

/** 静默刷新 waveStats 模块 */
class SilentRefreshWaveStats(private val model: MainViewModel) {
    fun execute() { model.loadWaveStats() }
}
