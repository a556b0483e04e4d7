/*
 * Delegates synchronously to MainViewModel; run neither suspends nor marks a module loaded.
 */
package com.solrinex.app.viewmodel

/** 计算波色统计。 */
class LoadWaveStatsStep(private val model: MainViewModel) {
    fun run() {
        model.loadWaveStats()
    }
}
