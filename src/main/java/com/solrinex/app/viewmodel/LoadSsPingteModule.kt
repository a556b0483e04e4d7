/*
 * Delegates to MainViewModel; if loadSsPingte throws, the ss_pingte key stays unmarked.
 */
package com.solrinex.app.viewmodel

/** 加载 ss_pingte 模块数据，完成后标记为已加载。 */
class LoadSsPingteModule(private val model: MainViewModel) {
    suspend fun run() {
        model.loadSsPingte()
        model.markModuleLoaded("ss_pingte")
    }
}
