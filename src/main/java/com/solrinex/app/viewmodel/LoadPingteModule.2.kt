package com.solrinex.app.viewmodel

/** 加载平特模块数据，完成后标记为已加载。 */
class LoadPingteModule(private val model: MainViewModel) {
    suspend fun run() {
        model.loadPingte()
        // Reached only after loadPingte returns; an exception leaves "pingte" unmarked.
        model.markModuleLoaded("pingte")
    }
}
