/*
 * Delegates synchronously to MainViewModel; run neither suspends nor marks a module loaded.
 */
package com.solrinex.app.viewmodel

/** 计算段位统计。 */
class LoadSegmentStatsStep(private val model: MainViewModel) {
    fun run() {
        model.loadSegmentStats()
    }
}
