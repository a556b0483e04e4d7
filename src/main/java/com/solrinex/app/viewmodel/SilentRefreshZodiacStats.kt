/*
 * Non-suspending execute forwarding to loadZodiacStats, without any loaded-module marking.
 */
package com.solrinex.app.viewmodel

/** 静默刷新 zodiacStats 模块 */
class SilentRefreshZodiacStats(private val model: MainViewModel) {
    fun execute() { model.loadZodiacStats() }
}
