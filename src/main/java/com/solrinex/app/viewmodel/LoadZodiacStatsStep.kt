/*
 * Delegates synchronously to MainViewModel; run neither suspends nor marks a module loaded.
 */
package com.solrinex.app.viewmodel

/** 计算生肖统计。 */
class LoadZodiacStatsStep(private val model: MainViewModel) {
    fun run() {
        model.loadZodiacStats()
    }
}
